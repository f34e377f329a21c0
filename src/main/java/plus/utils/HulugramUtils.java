/*
 * Static helpers with no shared state: system font faces, alpha scaling, restarting the app and
 * building a story link.
 */
package plus.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;

public class HulugramUtils {

    public static Typeface getRobotoMediumTypeface() {
        // Typeface.create with a family name falls back to a default face when that family is
        // absent on the device.
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    public static Typeface getRoboBoldTypeface() {
        return Typeface.create("sans-serif", Typeface.BOLD);
    }

    public static Typeface getRobotoItalicTypeface() {
        return Typeface.create("sans-serif", Typeface.ITALIC);
    }

    /** The colour with its alpha scaled by factor (0..1). */
    public static int getTransparentColor(int color, float factor) {
        // Only the alpha changes. For example, alpha 255 with factor 0.5 gives round(127.5) = 128,
        // while red, green and blue stay as they were.
        return Color.argb(Math.round(Color.alpha(color) * factor), Color.red(color), Color.green(color), Color.blue(color));
    }

    /** Starts the app again from its launcher screen, e.g. so that a new font takes effect. */
    public static void triggerRebirth(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            // NEW_TASK together with CLEAR_TASK drops the current task's activities, so the
            // launcher screen starts on a fresh task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
        // This runs even when there is no launch intent; in that case the app closes without
        // starting again.
        activity.finish();
        // Ending the process after finish forces all static state to be rebuilt when the launcher
        // activity starts.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /** The link that opens the user's stories. */
    public static String formatStoryLink(long userId) {
        return "tg://story?user_id=" + userId;
    }
}
