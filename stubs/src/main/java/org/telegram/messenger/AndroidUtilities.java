// Stand-in for the host's AndroidUtilities: density, the UI thread and list refresh.
package org.telegram.messenger;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import java.util.Locale;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class AndroidUtilities {

    public static float density = 1;
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());

    static {
        if (ApplicationLoader.applicationContext != null) {
            density = ApplicationLoader.applicationContext.getResources().getDisplayMetrics().density;
        }
    }

    public static int dp(float value) {
        if (value == 0) {
            return 0;
        }
        return (int) Math.ceil(density * value);
    }

    public static void runOnUIThread(Runnable runnable) {
        runOnUIThread(runnable, 0);
    }

    public static void runOnUIThread(Runnable runnable, long delay) {
        if (delay == 0 && Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            uiHandler.postDelayed(runnable, delay);
        }
    }

    public static void cancelRunOnUIThread(Runnable runnable) {
        uiHandler.removeCallbacks(runnable);
    }

    /** Rebinds every row of the list that is on screen. */
    public static void updateVisibleRows(RecyclerView listView) {
        if (listView == null || listView.getAdapter() == null) {
            return;
        }
        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            int position = listView.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION) {
                listView.getAdapter().notifyItemChanged(position);
            }
        }
    }

    public static int statusBarHeight = 0;
    public static boolean isInMultiwindow;
    public static DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();

    public static boolean isTablet() {
        return false;
    }

    public static Typeface bold() {
        return Typeface.DEFAULT_BOLD;
    }

    /** A font of the app's assets, or the default one where it is missing. */
    public static Typeface getTypeface(String assetPath) {
        try {
            return Typeface.createFromAsset(ApplicationLoader.applicationContext.getAssets(), assetPath);
        } catch (Exception e) {
            return Typeface.DEFAULT;
        }
    }

    public static float lerp(float[] ab, float f) {
        return ab[0] + (ab[1] - ab[0]) * f;
    }

    public static void requestAdjustResize(Activity activity, int classGuid) {
        if (activity != null) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    public static void updateViewVisibilityAnimated(View view, boolean show, float scaleFactor, boolean animated) {
        view.animate().cancel();
        view.setVisibility(show ? View.VISIBLE : View.GONE);
        view.setAlpha(show ? 1f : 0f);
        view.setScaleX(show ? 1f : scaleFactor);
        view.setScaleY(show ? 1f : scaleFactor);
    }

    /** Like 0:07 or 1:02:03. */
    public static String formatShortDuration(int duration) {
        int hours = duration / 3600, minutes = duration / 60 % 60, seconds = duration % 60;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds) : String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
