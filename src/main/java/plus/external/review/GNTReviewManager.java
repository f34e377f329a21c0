/*
 * Shows a prompt to rate the app once enough days and launches have passed. monitor(), called at
 * each launch, keeps the install time and a launch count in a private preferences file. with() and
 * its setters store the thresholds, and the static showRateDialogIfMeetsConditions() checks them
 * against the stored values before it shows the dialog. The dialog's buttons write back flags that
 * later checks read.
 */
package plus.external.review;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.AlertDialog;

/**
 * Asks the user to rate the app once it has been installed for some days and opened some times.
 * "Later" asks again after the remind interval; after "Rate" it never asks again.
 */
public class GNTReviewManager {

    /**
     * One day in milliseconds, 86,400,000; as a long, it keeps installDays * DAY from overflowing
     * int.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * The most recent with() result; the static check uses it and does nothing while it is null.
     */
    private static GNTReviewManager instance;

    private final SharedPreferences preferences;
    /**
     * Defaults: 10 days after install, 10 launches, and 1 day after "Later".
     */
    private int installDays = 10;
    private int launchTimes = 10;
    private int remindInterval = 1;
    private boolean debug;

    private GNTReviewManager(Context context) {
        // The application context is used, so the preferences do not hold on to an activity.
        preferences = context.getApplicationContext().getSharedPreferences("gnt_review", Context.MODE_PRIVATE);
    }

    /** The settings that the next showRateDialogIfMeetsConditions checks against. */
    public static GNTReviewManager with(Context context) {
        // Each call makes a new instance, so settings made on an earlier one are dropped.
        return instance = new GNTReviewManager(context);
    }

    public GNTReviewManager setInstallDays(int days) {
        installDays = days;
        return this;
    }

    public GNTReviewManager setLaunchTimes(int times) {
        launchTimes = times;
        return this;
    }

    public GNTReviewManager setRemindInterval(int days) {
        remindInterval = days;
        return this;
    }

    /** In debug the prompt shows on every check. */
    public GNTReviewManager setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    /** Counts this launch; the first one also records the install time. */
    public void monitor() {
        SharedPreferences.Editor editor = preferences.edit();
        // The install time is written only on the first monitored launch and is never changed
        // after that.
        if (!preferences.contains("install_date")) {
            editor.putLong("install_date", System.currentTimeMillis());
        }
        // The count and, on the first launch, the install time are applied in one edit.
        editor.putInt("launch_times", preferences.getInt("launch_times", 0) + 1).apply();
    }

    public static void showRateDialogIfMeetsConditions(Activity activity) {
        if (instance != null && activity != null && instance.shouldShow()) {
            instance.showDialog(activity);
        }
    }

    private boolean shouldShow() {
        if (debug) {
            return true;
        }
        long now = System.currentTimeMillis();
        // All four must hold; without a stored install_date the install age counts as 0, so
        // nothing shows before monitor() has run, while a missing remind_date counts as long ago.
        // Example: installed 11 days ago, 12 launches and "Later" 2 days ago pass with the
        // defaults.
        return preferences.getBoolean("agree_show", true)
                && preferences.getInt("launch_times", 0) >= launchTimes
                && now - preferences.getLong("install_date", now) >= installDays * DAY
                && now - preferences.getLong("remind_date", 0) >= remindInterval * DAY;
    }

    private void showDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(LocaleController.getString("RateAppTitle", R.string.RateAppTitle));
        builder.setMessage(LocaleController.getString("RateAppText", R.string.RateAppText));
        builder.setPositiveButton(LocaleController.getString("RateAppNow", R.string.RateAppNow), (dialog, which) -> {
            // The flag is saved before the store is opened, so the prompt stops even if no app can
            // open the link.
            preferences.edit().putBoolean("agree_show", false).apply();
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
            } catch (Exception e) {
                // Starting the store screen fails with an exception when no app handles the market
                // link; it is logged and the dialog closes as normal.
                FileLog.e(e);
            }
        });
        // Restarts the remind interval from now; only the two buttons write preferences, so
        // closing the dialog any other way leaves it to show at the next check.
        builder.setNegativeButton(LocaleController.getString("RateAppLater", R.string.RateAppLater), (dialog, which) ->
                preferences.edit().putLong("remind_date", System.currentTimeMillis()).apply());
        builder.show();
    }
}
