/*
 * Reports whether the device declares GPS hardware. It uses the application context, so no
 * activity is needed.
 */
package plus.utils;

import android.content.pm.PackageManager;

import org.telegram.messenger.ApplicationLoader;

public class SystemUtils {

    public static boolean hasGps() {
        return ApplicationLoader.applicationContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
    }
}
