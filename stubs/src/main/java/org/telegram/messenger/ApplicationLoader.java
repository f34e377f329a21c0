// Stand-in for the host app's Application class: it only keeps the application context.
package org.telegram.messenger;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ApplicationLoader extends Application {

    public static volatile Context applicationContext;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = getApplicationContext();
    }

    /** Whether ads are loaded one at a time (true) or as a list. */
    public static boolean isSingleNativeAd;

    public static volatile Handler applicationHandler = new Handler(Looper.getMainLooper());

    public static String getApplicationId() {
        return applicationContext.getPackageName();
    }
}
