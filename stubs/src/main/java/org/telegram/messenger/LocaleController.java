// Stand-in for the host's LocaleController: strings come from R.string.
package org.telegram.messenger;

import android.content.Context;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class LocaleController {

    /**
     * The key is ignored here, unlike the host class, which first looks it up in the loaded
     * language pack.
     */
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

    /**
     * Always false here, unlike the host class, where it follows the chosen language.
     */
    public static boolean isRTL = false;

    /** The plural resource of that name, for the count, else its key_one/key_other strings. */
    public static String formatPluralString(String key, int plural) {
        Context context = ApplicationLoader.applicationContext;
        int res = context.getResources().getIdentifier(key, "plurals", context.getPackageName());
        return res == 0 ? formatPluralString(key, plural, new Object[0]) : context.getResources().getQuantityString(res, plural, plural);
    }

    private static final LocaleController instance = new LocaleController();

    public static LocaleController getInstance() {
        return instance;
    }

    public java.util.Locale getCurrentLocale() {
        return java.util.Locale.getDefault();
    }

    public static String formatString(String key, int res, Object... args) {
        return String.format(getString(key, res), args);
    }

    /** The "_one" or "_other" string of the key, with the count. */
    public static String formatPluralString(String key, int count, Object... args) {
        Context context = ApplicationLoader.applicationContext;
        int res = context.getResources().getIdentifier(key + (count == 1 ? "_one" : "_other"), "string", context.getPackageName());
        return res == 0 ? key : String.format(Locale.US, context.getString(res), count);
    }

    /** 999, 1.2K, 3.4M. */
    public static String formatShortNumber(int number, int[] rounded) {
        // The rounded array is never written here, unlike the host class, which puts the rounded
        // count in its first slot.
        if (number < 1000) {
            return Integer.toString(number);
        }
        String[] units = {"K", "M", "B"};
        double value = number;
        int unit = -1;
        while (value >= 1000 && unit < units.length - 1) {
            value /= 1000;
            unit++;
        }
        String text = value >= 100 ? String.format(Locale.US, "%d", (int) value) : String.format(Locale.US, "%.1f", Math.floor(value * 10) / 10).replace(".0", "");
        return text + units[unit];
    }

    /** The time for today, the weekday within a week, the day this year, else the full date. */
    public static String stringForMessageListDate(long date) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(date * 1000);
        String pattern;
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            pattern = "HH:mm";
        } else if (Math.abs(now.getTimeInMillis() - then.getTimeInMillis()) < 7 * 86400000L) {
            pattern = "EEE";
        } else if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            pattern = "MMM d";
        } else {
            pattern = "dd.MM.yy";
        }
        return new SimpleDateFormat(pattern, Locale.US).format(then.getTime());
    }

    /** A span of seconds in its largest whole unit, like "3 hours". */
    public static String formatTTLString(int ttl) {
        if (ttl < 60) {
            return formatPluralString("Seconds", ttl);
        } else if (ttl < 3600) {
            return formatPluralString("Minutes", ttl / 60);
        } else if (ttl < 86400) {
            return formatPluralString("Hours", ttl / 3600);
        } else if (ttl < 7 * 86400) {
            return formatPluralString("Days", ttl / 86400);
        }
        return formatPluralString("Weeks", ttl / (7 * 86400));
    }

    /** The distance in m (under 1 km) or km, as "120 m away". */
    public static String formatDistance(float distance, int type) {
        // The type is ignored and the text is always English here, unlike the host class, which
        // localizes it.
        if (distance < 1000) {
            return String.format(java.util.Locale.US, "%d m away", (int) Math.max(1, distance));
        }
        return String.format(java.util.Locale.US, "%.1f km away", distance / 1000.0f);
    }
}
