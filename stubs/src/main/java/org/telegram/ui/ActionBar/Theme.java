// Stand-in for the host's Theme: each colour key is an int mapped to one fixed light-theme colour.
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;

public class Theme {

    public interface ResourcesProvider {
        default int getColor(int key) {
            return Theme.getColor(key);
        }
    }

    private static final SparseIntArray colors = new SparseIntArray();
    private static int keysCount;

    private static int key(int color) {
        colors.put(keysCount, color);
        return keysCount++;
    }

    public static final int key_windowBackgroundWhite = key(0xffffffff);
    public static final int key_windowBackgroundGray = key(0xfff0f0f0);
    public static final int key_windowBackgroundGrayShadow = key(0xffe0e0e0);
    public static final int key_windowBackgroundWhiteBlackText = key(0xff222222);
    public static final int key_windowBackgroundWhiteGrayText = key(0xff838c96);
    public static final int key_windowBackgroundWhiteBlueHeader = key(0xff3a8ccf);
    public static final int key_windowBackgroundWhiteGrayIcon = key(0xff81868b);
    public static final int key_windowBackgroundWhiteGrayText4 = key(0xff808080);
    public static final int key_switchTrack = key(0xffa0a8b0);
    public static final int key_switchTrackChecked = key(0xff52ade9);
    public static final int key_checkbox = key(0xff5ec245);
    public static final int key_checkboxCheck = key(0xffffffff);
    public static final int key_actionBarDefault = key(0xff527da3);
    public static final int key_actionBarDefaultTitle = key(0xffffffff);
    public static final int key_actionBarDefaultIcon = key(0xffffffff);
    public static final int key_profile_tabSelectedLine = key(0xff4fa6e9);
    public static final int key_profile_tabSelectedText = key(0xff3a95d5);
    public static final int key_profile_tabText = key(0xff8a8a8a);
    public static final int key_profile_tabSelector = key(0x0f000000);
    public static final int key_dialogTextBlue2 = key(0xff3a95d5);
    public static final int key_dialogTextBlack = key(0xff222222);
    public static final int key_dialogBackground = key(0xffffffff);
    public static final int key_radioBackground = key(0xffb3b3b3);
    public static final int key_dialogRadioBackgroundChecked = key(0xff37a9f0);
    public static final int key_listSelector = key(0x0f000000);
    public static final int key_premiumGradient1 = key(0xff6b93ff);
    public static final int key_premiumGradient2 = key(0xff8878ff);
    public static final int key_premiumGradient3 = key(0xffe46ace);
    public static final int key_premiumGradient4 = key(0xffff9e54);
    public static final int key_dialogTextGray3 = key(0xff8c8c8c);
    public static final int key_dialogTextHint = key(0xff979797);
    public static final int key_windowBackgroundWhiteBlueText = key(0xff3a95d5);
    public static final int key_text_RedRegular = key(0xffcc2929);

    public static int getColor(int key) {
        return colors.get(key, 0xffff00ff);
    }

    public static int getColor(int key, ResourcesProvider resourcesProvider) {
        return resourcesProvider != null ? resourcesProvider.getColor(key) : getColor(key);
    }

    /** The drawable, tinted with the key's colour. */
    public static Drawable getThemedDrawable(Context context, int resId, int key) {
        Drawable drawable = context.getResources().getDrawable(resId, null).mutate();
        drawable.setColorFilter(new PorterDuffColorFilter(getColor(key), PorterDuff.Mode.MULTIPLY));
        return drawable;
    }

    /** The colour with its alpha multiplied by the factor. */
    public static int multAlpha(int color, float multiply) {
        return (color & 0x00ffffff) | ((int) (((color >>> 24) & 0xff) * multiply) << 24);
    }

    /** A ripple in the colour: type 1 is borderless (a circle), others fill the bounds. */
    public static Drawable createSelectorDrawable(int color, int type) {
        android.graphics.drawable.Drawable mask = type == 1 ? null : new android.graphics.drawable.ColorDrawable(0xffffffff);
        return new android.graphics.drawable.RippleDrawable(android.content.res.ColorStateList.valueOf(color), null, mask);
    }
}
