// Stand-in for the host's ThemeDescription: which views take which theme colour. Kept as given;
// there is no theme switching here.
package org.telegram.ui.ActionBar;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

public class ThemeDescription {

    public static final int FLAG_BACKGROUND = 1;
    public static final int FLAG_LINKCOLOR = 2;
    public static final int FLAG_TEXTCOLOR = 4;
    public static final int FLAG_IMAGECOLOR = 8;
    public static final int FLAG_CELLBACKGROUNDCOLOR = 16;
    public static final int FLAG_BACKGROUNDFILTER = 32;
    public static final int FLAG_AB_ITEMSCOLOR = 64;
    public static final int FLAG_AB_TITLECOLOR = 128;
    public static final int FLAG_AB_SELECTORCOLOR = 256;
    public static final int FLAG_AB_AM_ITEMSCOLOR = 512;
    public static final int FLAG_AB_SUBTITLECOLOR = 1024;
    public static final int FLAG_PROGRESSBAR = 2048;
    public static final int FLAG_SELECTOR = 4096;
    public static final int FLAG_CHECKBOX = 8192;
    public static final int FLAG_CHECKBOXCHECK = 16384;
    public static final int FLAG_LISTGLOWCOLOR = 32768;
    public static final int FLAG_DRAWABLESELECTEDSTATE = 65536;
    public static final int FLAG_USEBACKGROUNDDRAWABLE = 131072;
    public static final int FLAG_CHECKTAG = 262144;
    public static final int FLAG_HINTTEXTCOLOR = 8388608;

    public final View viewToInvalidate;
    public final int changeFlags;
    public final int key;

    /**
     * The classes, paint, drawables and delegate are dropped in this stub and only the view, flags
     * and key are kept, whereas the host stores them to recolour those targets when the theme
     * changes.
     */
    public ThemeDescription(View view, int flags, Class<?>[] classes, Paint paint, Drawable[] drawables, Object delegate, int key) {
        viewToInvalidate = view;
        changeFlags = flags;
        this.key = key;
    }

    public ThemeDescription(View view, int flags, Class<?>[] classes, String[] fields, Paint[] paints, Drawable[] drawables, Object delegate, int key) {
        this(view, flags, classes, (Paint) null, drawables, delegate, key);
    }
}
