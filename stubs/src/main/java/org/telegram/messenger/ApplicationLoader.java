// Stand-in for the host app's Application class: it only keeps the application context.
package org.telegram.messenger;

import android.os.Handler;
import android.os.Looper;

import android.app.Application;
import android.content.Context;

public class ApplicationLoader extends Application {

    public static volatile Context applicationContext;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = getApplicationContext();
    }

    public static volatile Handler applicationHandler = new Handler(Looper.getMainLooper());
}
