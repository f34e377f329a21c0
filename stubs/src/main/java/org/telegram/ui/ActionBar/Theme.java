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
    public static final int key_avatar_text = key(0xffffffff);
    public static final int key_calls_callReceivedGreenIcon = key(0xff00c853);
    public static final int key_chat_topPanelClose = key(0xff8b969b);
    public static final int key_chats_archiveBackground = key(0xff66a9e0);
    public static final int key_chats_archiveText = key(0xffffffff);
    public static final int key_chats_menuItemCheck = key(0xff598fba);
    public static final int key_chats_menuItemIcon = key(0xff889198);
    public static final int key_chats_secretName = key(0xff00a60e);
    public static final int key_chats_unreadCounterMuted = key(0xffc7c7c7);
    public static final int key_chats_unreadCounterText = key(0xffffffff);
    public static final int key_color_green = key(0xff29a944);
    public static final int key_color_red = key(0xffe53935);
    public static final int key_dialogScrollGlow = key(0xfff5f6f7);
    public static final int key_dialogTextBlue = key(0xff2f8cc9);
    public static final int key_dialogTextGray3 = key(0xff999999);
    public static final int key_dialogTextHint = key(0xff979797);
    public static final int key_divider = key(0xffd9d9d9);
    public static final int key_featuredStickers_addedIcon = key(0xff50a8eb);
    public static final int key_inappPlayerClose = key(0xff8b969b);
    public static final int key_passport_authorizeBackground = key(0xff45abef);
    public static final int key_passport_authorizeBackgroundSelected = key(0xff409ddb);
    public static final int key_passport_authorizeText = key(0xffffffff);
    public static final int key_stickers_menuSelector = key(0x0f000000);
    public static final int key_text_RedRegular = key(0xffcc2929);
    public static final int key_windowBackgroundWhiteBlueText4 = key(0xff1c93e3);
    public static final int key_windowBackgroundWhiteGrayText2 = key(0xff8a8a8a);
    public static final int key_windowBackgroundWhiteGrayText3 = key(0xff999999);
    public static final int key_windowBackgroundWhiteGreenText = key(0xff26972c);
    public static final int key_windowBackgroundWhiteHintText = key(0xffa8a8a8);
    public static final int key_windowBackgroundWhiteInputField = key(0xffdbdbdb);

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

    public static final android.graphics.Paint dividerPaint = new android.graphics.Paint();

    static {
        dividerPaint.setStrokeWidth(1);
        dividerPaint.setColor(getColor(key_divider));
    }

    public static Drawable createRoundRectDrawable(int radius, int color) {
        android.graphics.drawable.GradientDrawable drawable = new android.graphics.drawable.GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }

    public static android.graphics.drawable.ShapeDrawable createCircleDrawable(int size, int color) {
        android.graphics.drawable.ShapeDrawable drawable = new android.graphics.drawable.ShapeDrawable(new android.graphics.drawable.shapes.OvalShape());
        drawable.setIntrinsicWidth(size);
        drawable.setIntrinsicHeight(size);
        drawable.getPaint().setColor(color);
        return drawable;
    }

    /** A background of the colour that turns the pressed colour while pressed. */
    public static Drawable createSelectorWithBackgroundDrawable(int backgroundColor, int color) {
        android.graphics.drawable.StateListDrawable drawable = new android.graphics.drawable.StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new android.graphics.drawable.ColorDrawable(color));
        drawable.addState(new int[0], new android.graphics.drawable.ColorDrawable(backgroundColor));
        return drawable;
    }

    /** A pressed-state highlight of the colour (maskType 1: round, 2: the whole bounds). */
    public static Drawable createSelectorDrawable(int color, int maskType) {
        return createSelectorDrawable(color, maskType, 0);
    }

    public static Drawable createSelectorDrawable(int color, int maskType, int radius) {
        android.graphics.drawable.StateListDrawable drawable = new android.graphics.drawable.StateListDrawable();
        Drawable pressed = maskType == 1 ? createCircleDrawable(radius * 2, color) : new android.graphics.drawable.ColorDrawable(color);
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[0], new android.graphics.drawable.ColorDrawable(0));
        return drawable;
    }

    public static Drawable getSelectorDrawable(boolean whiteBackground) {
        return whiteBackground ? createSelectorWithBackgroundDrawable(getColor(key_windowBackgroundWhite), getColor(key_listSelector)) : createSelectorDrawable(getColor(key_listSelector), 2);
    }
}
