// Stand-in for the host's AndroidUtilities: density, the UI thread and list refresh.
package org.telegram.messenger;

import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Locale;
import android.app.Activity;
import android.view.animation.DecelerateInterpolator;
import android.content.ClipData;
import android.content.ClipboardManager;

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
        // With no delay on the UI thread the runnable runs at once, before this returns; the host
        // always posts it, so it runs later.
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

    public static int leftBaseline = 72;
    public static Point displaySize = new Point();
    public static RectF rectTmp = new RectF();

    static {
        if (ApplicationLoader.applicationContext != null) {
            DisplayMetrics metrics = ApplicationLoader.applicationContext.getResources().getDisplayMetrics();
            displaySize.set(metrics.widthPixels, metrics.heightPixels);
        }
    }

    private static final HashMap<String, Typeface> typefaces = new HashMap<>();

    /** The font at this path of the app's assets (e.g. "fonts/rmedium.ttf"), or null if it can't be read. */
    public static Typeface getTypeface(String assetPath) {
        synchronized (typefaces) {
            if (!typefaces.containsKey(assetPath)) {
                Typeface typeface = null;
                try {
                    typeface = Typeface.createFromAsset(ApplicationLoader.applicationContext.getAssets(), assetPath);
                } catch (Exception e) {
                    FileLog.e("Could not get typeface '" + assetPath + "' because " + e.getMessage());
                }
                typefaces.put(assetPath, typeface);
            }
            return typefaces.get(assetPath);
        }
    }

    public static Point getRealScreenSize() {
        Point size = new Point();
        WindowManager windowManager = (WindowManager) ApplicationLoader.applicationContext.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealSize(size);
        return size;
    }

    public static int getPhotoSize() {
        return 1280;
    }

    /** Text between ** marks is made bold and the marks dropped. */
    public static SpannableStringBuilder replaceTags(String str) {
        // Only ** pairs are handled; the host's replaceTags also turns <br> into a line break and
        // <b> tags into bold.
        SpannableStringBuilder builder = new SpannableStringBuilder(str);
        int start;
        while ((start = builder.toString().indexOf("**")) >= 0) {
            int end = builder.toString().indexOf("**", start + 2);
            if (end < 0) {
                break;
            }
            builder.delete(end, end + 2);
            builder.delete(start, start + 2);
            builder.setSpan(new StyleSpan(Typeface.BOLD), start, end - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /** Seconds as h:mm:ss, or m:ss under an hour. */
    public static String formatDuration(int duration, boolean isLong) {
        // isLong is ignored; under an hour the host pads minutes to two digits when it is set, so
        // 65 gives 01:05 there and 1:05 here.
        int h = duration / 3600, m = duration / 60 % 60, s = duration % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%d:%02d", m, s);
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Stays 0 here; the host sets it from the system's status bar height.
     */
    public static int statusBarHeight = 0;
    public static boolean isInMultiwindow;
    public static DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();

    public static boolean isTablet() {
        // Always false; the host's answer depends on the device's screen.
        return false;
    }

    public static Typeface bold() {
        return Typeface.DEFAULT_BOLD;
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
        // animated is ignored: the view jumps to its end state at once, where the host fades and
        // scales it over time.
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

    public static float dpf2(float value) {
        return density * value;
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

    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static boolean isSmallTablet() {
        // Always false; the host's answer depends on the device's screen.
        return false;
    }

    public static boolean addToClipboard(CharSequence str) {
        ClipboardManager clipboard = (ClipboardManager) ApplicationLoader.applicationContext.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("label", str));
        // Always true; the host catches a failure to set the clip and returns false.
        return true;
    }

    /**
     * Empty: the color is not applied, unlike the host, which tints the pager's edge effects.
     */
    public static void setViewPagerEdgeEffectColor(androidx.viewpager.widget.ViewPager viewPager, int color) {
    }

    public static final String TYPEFACE_ROBOTO_MEDIUM = "fonts/rmedium.ttf";

    public static int getMinTabletSide() {
        return Math.min(displaySize.x, displaySize.y);
    }

    /** "dual_sim-phones" as "Dual sim phones". */
    public static String unslug(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        String plain = text.replace('_', ' ').replace('-', ' ').trim();
        return plain.isEmpty() ? plain : Character.toUpperCase(plain.charAt(0)) + plain.substring(1);
    }

    public static android.view.animation.AccelerateInterpolator accelerateInterpolator = new android.view.animation.AccelerateInterpolator();

    public static void updateViewVisibilityAnimated(View view, boolean show, float scaleFactor, boolean goneOnHide, boolean animated) {
        // goneOnHide is dropped, so a hidden view is always GONE; the host leaves it INVISIBLE
        // when goneOnHide is false.
        updateViewVisibilityAnimated(view, show, scaleFactor, animated);
    }

    /** The rotation (first) and mirroring (second, 1 when flipped) that the picture's EXIF asks for. */
    public static android.util.Pair<Integer, Integer> getImageOrientation(String path) {
        int rotation = 0, flip = 0;
        try {
            android.media.ExifInterface exif = new android.media.ExifInterface(path);
            switch (exif.getAttributeInt(android.media.ExifInterface.TAG_ORIENTATION, 1)) {
                case android.media.ExifInterface.ORIENTATION_ROTATE_90: rotation = 90; break;
                case android.media.ExifInterface.ORIENTATION_ROTATE_180: rotation = 180; break;
                case android.media.ExifInterface.ORIENTATION_ROTATE_270: rotation = 270; break;
                case android.media.ExifInterface.ORIENTATION_FLIP_HORIZONTAL: flip = 1; break;
            }
        } catch (Exception ignore) {
        }
        return new android.util.Pair<>(rotation, flip);
    }

    /** A new file for a camera picture, in the app's pictures directory. */
    public static java.io.File generatePicturePath() {
        java.io.File dir = ApplicationLoader.applicationContext.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            return null;
        }
        dir.mkdirs();
        return new java.io.File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    /** Tells the media scanner about a new picture. */
    public static void addMediaToGallery(String path) {
        if (path == null) {
            return;
        }
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(android.net.Uri.fromFile(new java.io.File(path)));
        ApplicationLoader.applicationContext.sendBroadcast(intent);
    }
}
