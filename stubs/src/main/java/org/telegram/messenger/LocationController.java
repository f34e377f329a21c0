// Stand-in for the host's LocationController: the device's last known location, as a run or test
// sets it, and an address lookup (that finds none).
package org.telegram.messenger;

import android.location.Location;

import org.telegram.tgnet.TLRPC;

public class LocationController {

    private static final LocationController[] instances = new LocationController[UserConfig.MAX_ACCOUNT_COUNT];

    private Location lastKnownLocation;

    public static synchronized LocationController getInstance(int account) {
        if (instances[account] == null) {
            instances[account] = new LocationController();
        }
        return instances[account];
    }

    public Location getLastKnownLocation() {
        // Null until setLastKnownLocation is called, because this stub reads no location provider,
        // unlike the host class, which tracks the device.
        return lastKnownLocation;
    }

    public void setLastKnownLocation(Location location) {
        lastKnownLocation = location;
    }

    public interface LocationFetchCallback {
        void onLocationAddressAvailable(String address, String displayAddress, TLRPC.TL_messageMediaVenue city, TLRPC.TL_messageMediaVenue street, Location location);
    }

    /** Looks up the place's address: no geocoder answers here, so the callback gets the place alone. */
    public static void fetchLocationAddress(Location location, LocationFetchCallback callback) {
        AndroidUtilities.runOnUIThread(() -> callback.onLocationAddressAvailable(null, null, null, null, location));
    }
}
