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

    public static android.graphics.Typeface bold() {
        return android.graphics.Typeface.DEFAULT_BOLD;
    }

    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) view.getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
