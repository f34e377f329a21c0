// Stand-in for the host's LocationController: only the callback of an address lookup.
package org.telegram.messenger;

import android.location.Location;

import org.telegram.tgnet.TLRPC;

public class LocationController {

    public interface LocationFetchCallback {
        void onLocationAddressAvailable(String address, String displayAddress, TLRPC.TL_messageMediaVenue city, TLRPC.TL_messageMediaVenue street, Location location);
    }
}
