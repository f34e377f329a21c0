// Stand-in for the host's LocaleController: strings come from R.string.
package org.telegram.messenger;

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

    /** The distance in m (under 1 km) or km, as "120 m away". */
    public static String formatDistance(float distance, int type) {
        if (distance < 1000) {
            return String.format(java.util.Locale.US, "%d m away", (int) Math.max(1, distance));
        }
        return String.format(java.util.Locale.US, "%.1f km away", distance / 1000.0f);
    }

    /** "1 Day", "3 Days": the count with the key as the noun, singular for 1. */
    public static String formatPluralString(String key, int count) {
        String noun = count == 1 && key.endsWith("s") ? key.substring(0, key.length() - 1) : key;
        return count + " " + noun;
    }
}
