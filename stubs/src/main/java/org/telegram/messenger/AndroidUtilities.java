// Stand-in for the host's AndroidUtilities: density, the UI thread and list refresh.
package org.telegram.messenger;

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
    private static final java.util.HashMap<String, android.graphics.Typeface> typefaceCache = new java.util.HashMap<>();

    public static float dpf2(float value) {
        return density * value;
    }

    public static float lerp(float[] ab, float f) {
        return ab[0] + (ab[1] - ab[0]) * f;
    }

    public static boolean isTablet() {
        return ApplicationLoader.applicationContext != null && ApplicationLoader.applicationContext.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** The font at this path of the app's assets (e.g. "fonts/rmedium.ttf"), or null if it can't be read. */
    public static android.graphics.Typeface getTypeface(String assetPath) {
        synchronized (typefaceCache) {
            if (!typefaceCache.containsKey(assetPath)) {
                android.graphics.Typeface typeface = null;
                try {
                    typeface = android.graphics.Typeface.createFromAsset(ApplicationLoader.applicationContext.getAssets(), assetPath);
                } catch (Exception e) {
                    FileLog.e("Could not get typeface '" + assetPath + "' because " + e.getMessage());
                }
                typefaceCache.put(assetPath, typeface);
            }
            return typefaceCache.get(assetPath);
        }
    }

    /** Moves the view left and right a few times, as a "no" gesture. */
    public static void shakeView(View view) {
        if (view == null) {
            return;
        }
        float d = dp(8);
        android.animation.ObjectAnimator animator = android.animation.ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0, -d, d, -d / 2, d / 2, 0);
        animator.setDuration(300);
        animator.start();
    }

    public static boolean showKeyboard(View view) {
        if (view == null) {
            return false;
        }
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) view.getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        return imm != null && imm.showSoftInput(view, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) view.getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void requestAdjustResize(android.app.Activity activity, int classGuid) {
        if (activity != null) {
            activity.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /** The text with each **part** in bold, the stars taken out. */
    public static android.text.SpannableStringBuilder replaceTags(String text) {
        android.text.SpannableStringBuilder builder = new android.text.SpannableStringBuilder();
        String[] parts = text.split("\\*\\*", -1);
        for (int i = 0; i < parts.length; i++) {
            int start = builder.length();
            builder.append(parts[i]);
            if (i % 2 == 1 && i < parts.length - 1) {
                builder.setSpan(new android.text.style.StyleSpan(android.graphics.Typeface.BOLD), start, builder.length(), android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (i % 2 == 1) {
                builder.insert(start, "**");
            }
        }
        return builder;
    }

    /** "1:02:03" with hours, else "2:03" ("02:03" when isLong). */
    public static String formatDuration(int duration, boolean isLong) {
        int h = duration / 3600;
        int m = duration / 60 % 60;
        int s = duration % 60;
        if (h != 0) {
            return String.format(java.util.Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(java.util.Locale.US, isLong ? "%02d:%02d" : "%d:%02d", m, s);
    }
}
