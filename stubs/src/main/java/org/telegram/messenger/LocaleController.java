// Stand-in for the host's LocaleController: strings come from R.string.
package org.telegram.messenger;

import android.content.Context;

public class LocaleController {

    public static String getString(String key, int res) {
        return getString(res);
    }

    public static String getString(int res) {
        try {
            return ApplicationLoader.applicationContext.getString(res);
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isRTL = false;

    /** The plural resource of that name, for the count. */
    public static String formatPluralString(String key, int plural) {
        Context context = ApplicationLoader.applicationContext;
        int res = context.getResources().getIdentifier(key, "plurals", context.getPackageName());
        return res == 0 ? key : context.getResources().getQuantityString(res, plural, plural);
    }

    public static String formatString(String key, int res, Object... args) {
        return String.format(getString(key, res), args);
    }

    /** A distance in metres: "N m away", or kilometres from 1000 m on. */
    public static String formatDistance(float distance, int type) {
        return distance < 1000 ? String.format(java.util.Locale.US, "%d m away", (int) distance) : String.format(java.util.Locale.US, "%.1f km away", distance / 1000f);
    }
}
