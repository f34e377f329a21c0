// Stand-in for the host's Theme: each colour key is an int mapped to one fixed light-theme colour.
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.SparseIntArray;

import androidx.core.graphics.ColorUtils;

import org.telegram.messenger.AndroidUtilities;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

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
    public static final int key_dialogTextGray3 = key(0xff8a8a8a);
    public static final int key_dialogTextLink = key(0xff2678b6);
    public static final int key_dialogTopBackground = key(0xff6fb2e5);
    public static final int key_chats_menuItemIcon = key(0xff737373);
    public static final int key_chats_pinnedOverlay = key(0x08000000);
    public static final int key_chats_actionBackground = key(0xff65a9e0);
    public static final int key_chat_attachFileText = key(0xff43a1e0);
    public static final int key_chat_messageTextIn = key(0xff000000);
    public static final int key_chat_inBubble = key(0xffffffff);
    public static final int key_chat_outBubble = key(0xffefffde);
    public static final int key_chat_topPanelTitle = key(0xff3a8ccf);
    public static final int key_chat_topPanelMessage = key(0xff878787);
    public static final int key_chat_topPanelClose = key(0xff8c959a);
    public static final int key_avatar_text = key(0xffffffff);
    public static final int key_featuredStickers_addButton = key(0xff50a8eb);
    public static final int key_featuredStickers_buttonText = key(0xffffffff);
    public static final int key_color_green = key(0xff4fae4e);
    public static final int key_inappPlayerClose = key(0xff8b969b);
    public static final int key_divider = key(0xffd9d9d9);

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

    public static Paint dividerPaint = new Paint();

    static {
        dividerPaint.setColor(getColor(key_divider));
        dividerPaint.setStrokeWidth(1);
    }

    public static Drawable createRoundRectDrawable(int rad, int defaultColor) {
        ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(new float[]{rad, rad, rad, rad, rad, rad, rad, rad}, null, null));
        drawable.getPaint().setColor(defaultColor);
        return drawable;
    }

    public static Drawable createSimpleSelectorRoundRectDrawable(int rad, int defaultColor, int pressedColor) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, createRoundRectDrawable(rad, pressedColor));
        drawable.addState(new int[]{}, createRoundRectDrawable(rad, defaultColor));
        return drawable;
    }

    /** Shows the colour while pressed: a circle of the radius for mask type 1, else the bounds. */
    public static Drawable createSelectorDrawable(int color, int maskType, int radius) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, maskType == 1 ? createCircleDrawable(radius * 2, color) : new ColorDrawable(color));
        drawable.addState(new int[]{}, new ColorDrawable(0));
        return drawable;
    }

    public static ShapeDrawable createCircleDrawable(int size, int color) {
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.setIntrinsicWidth(size);
        drawable.setIntrinsicHeight(size);
        drawable.getPaint().setColor(color);
        return drawable;
    }

    public static Drawable getSelectorDrawable(boolean whiteBackground) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(getColor(key_listSelector)));
        drawable.addState(new int[]{}, new ColorDrawable(whiteBackground ? getColor(key_windowBackgroundWhite) : 0));
        return drawable;
    }

    public static class AdaptiveRipple {

        public static Drawable filledRect() {
            return filledRect(getColor(key_windowBackgroundWhite));
        }

        /** A rounded rectangle of the colour (radius in dp), darker while pressed. */
        public static Drawable filledRect(int backgroundColor, float... radiiDp) {
            int radius = radiiDp.length > 0 ? AndroidUtilities.dp(radiiDp[0]) : 0;
            return createSimpleSelectorRoundRectDrawable(radius, backgroundColor, ColorUtils.compositeColors(getColor(key_listSelector), backgroundColor));
        }
    }

    /** A chat bubble: a rounded rectangle in the incoming or outgoing bubble colour. */
    public static class MessageDrawable extends Drawable {

        public static final int TYPE_TEXT = 0;

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF rect = new RectF();

        public MessageDrawable(int type, boolean isOut, boolean isSelected) {
            this.isOut = isOut;
        }

        @Override
        public void draw(Canvas canvas) {
            paint.setColor(getCurrentColor(isOut ? key_chat_outBubble : key_chat_inBubble));
            rect.set(getBounds());
            canvas.drawRoundRect(rect, AndroidUtilities.dp(16), AndroidUtilities.dp(16), paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
        public static final int TYPE_MEDIA = 1;

        private final boolean isOut;

        protected int getColor(int key) {
            return Theme.getColor(key);
        }

        protected int getCurrentColor(int key) {
            return getColor(key);
        }

        public void setTop(int top, int backgroundWidth, int backgroundHeight, boolean topNear, boolean bottomNear) {
        }

        public void setTop(int top, int backgroundWidth, int backgroundHeight, int heightOffset, int blurredBackgroundTopOffset, int blurredBackgroundHeight, boolean topNear, boolean bottomNear) {
        }

        public void setDrawFullBubble(boolean drawFullBubble) {
        }
    }

    public static final int key_windowBackgroundWhiteGrayText2 = key(0xff8a8a8a);
    public static final int key_windowBackgroundWhiteBlueText = key(0xff4092cd);
    public static final int key_glass_defaultIcon = key(0xff50575e);
    public static final int key_chat_goDownButton = key(0xffffffff);
    public static final int key_chat_goDownButtonCounter = key(0xffffffff);
    public static final int key_chat_goDownButtonCounterBackground = key(0xff4da6ea);
    public static final int key_emptyListPlaceholder = key(0xff959595);
    public static final int key_chat_messagePanelBackground = key(0xffffffff);
    public static final int key_dialogFloatingButton = key(0xff4ea6ea);
    public static final int key_dialogFloatingButtonPressed = key(0xff4092cd);
    public static final int key_dialogFloatingIcon = key(0xffffffff);

    public static boolean isCurrentThemeDark() {
        return false;
    }

    public static void createChatResources(Context context, boolean fontsOnly) {
    }

    /** The colour "over" laid on "base", by the over colour's alpha. */
    public static int blendOver(int base, int over) {
        float a = Color.alpha(over) / 255f;
        float outA = a + Color.alpha(base) / 255f * (1 - a);
        if (outA == 0) {
            return 0;
        }
        int r = (int) ((Color.red(over) * a + Color.red(base) * Color.alpha(base) / 255f * (1 - a)) / outA);
        int g = (int) ((Color.green(over) * a + Color.green(base) * Color.alpha(base) / 255f * (1 - a)) / outA);
        int b = (int) ((Color.blue(over) * a + Color.blue(base) * Color.alpha(base) / 255f * (1 - a)) / outA);
        return Color.argb((int) (outA * 255), r, g, b);
    }

    public static int multAlpha(int color, float multiply) {
        return (color & 0x00ffffff) | ((int) Math.max(0, Math.min(255, Color.alpha(color) * multiply)) << 24);
    }

    public static Drawable createSimpleSelectorCircleDrawable(int size, int defaultColor, int pressedColor) {
        return selector(createCircleDrawable(size, defaultColor), createCircleDrawable(size, pressedColor));
    }

    public static Drawable createSelectorDrawable(int color) {
        return createSelectorDrawable(color, 1);
    }

    /** Clear until pressed, then the colour. */
    public static Drawable createSelectorDrawable(int color, int maskType) {
        return selector(new ColorDrawable(0), new ColorDrawable(color));
    }

    private static GradientDrawable roundRect(int radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }

    private static Drawable selector(Drawable normal, Drawable pressed) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }
    public static final int key_premiumGradient1 = key(0xff6b93ff);
    public static final int key_premiumGradient2 = key(0xff8878ff);
    public static final int key_premiumGradient3 = key(0xffe46ace);
    public static final int key_premiumGradient4 = key(0xffff9e54);
    public static final int key_dialogTextHint = key(0xff979797);
    public static final int key_text_RedRegular = key(0xffcc2929);
    public static final int key_player_actionBarTitle = key(0xff2f3438);
    public static final int key_player_actionBarSubtitle = key(0xff8a8a8a);
    public static final int key_chats_actionIcon = key(0xffffffff);
    public static final int key_actionBarActionModeDefaultSelector = key(0x0f000000);
    public static final int key_chats_actionPressedBackground = key(0xff3a8bd1);
    public static final int key_location_actionBackground = key(0xffffffff);
    public static final int key_location_actionPressedBackground = key(0xfff2f2f2);
    public static final int key_location_actionActiveIcon = key(0xff4290e6);
    public static final int key_chat_replyPanelLine = key(0xffe8e8e8);
    public static final int key_featuredStickers_addButtonPressed = key(0xff3a8bd1);
    public static final int key_dialogTextGray = key(0xff757575);
    public static final int key_actionBarActionModeDefault = key(0xffffffff);
    public static final int key_windowBackgroundWhiteBlueText4 = key(0xff1c93e3);
    public static final int key_calls_callReceivedGreenIcon = key(0xff00c853);
    public static final int key_chats_archiveBackground = key(0xff66a9e0);
    public static final int key_chats_archiveText = key(0xffffffff);
    public static final int key_chats_menuItemCheck = key(0xff598fba);
    public static final int key_chats_secretName = key(0xff00a60e);
    public static final int key_chats_unreadCounterMuted = key(0xffc7c7c7);
    public static final int key_chats_unreadCounterText = key(0xffffffff);
    public static final int key_color_red = key(0xffe53935);
    public static final int key_dialogScrollGlow = key(0xfff5f6f7);
    public static final int key_dialogTextBlue = key(0xff2f8cc9);
    public static final int key_featuredStickers_addedIcon = key(0xff50a8eb);
    public static final int key_passport_authorizeBackground = key(0xff45abef);
    public static final int key_passport_authorizeBackgroundSelected = key(0xff409ddb);
    public static final int key_passport_authorizeText = key(0xffffffff);
    public static final int key_stickers_menuSelector = key(0x0f000000);
    public static final int key_windowBackgroundWhiteGrayText3 = key(0xff999999);
    public static final int key_windowBackgroundWhiteGreenText = key(0xff26972c);
    public static final int key_windowBackgroundWhiteHintText = key(0xffa8a8a8);
    public static final int key_windowBackgroundWhiteInputField = key(0xffdbdbdb);

    /** A background of the colour that turns the pressed colour while pressed. */
    public static Drawable createSelectorWithBackgroundDrawable(int backgroundColor, int color) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(color));
        drawable.addState(new int[]{}, new ColorDrawable(backgroundColor));
        return drawable;
    }
    public static final int key_actionBarDefaultArchived = key(0xff6f7a87);
    public static final int key_avatar_actionBarIconBlue = key(0xff212121);
    public static final int key_avatar_actionBarSelectorBlue = key(0x0f000000);
    public static final int key_avatar_backgroundGreen = key(0xff76c84d);
    public static final int key_avatar_backgroundRed = key(0xffe56555);
    public static final int key_chat_inGreenCall = key(0xff00c853);
    public static final int key_chat_serviceText = key(0xffffffff);
    public static final int key_chats_archivePullDownBackground = key(0xffc6c9cc);
    public static final int key_dialogBackgroundGray = key(0xfff0f0f0);
    public static final int key_dialogTextGray2 = key(0xff757575);
    public static final int key_groupcreate_spanBackground = key(0xfff2f2f2);

    public static final String key_paint_chatActionBackground = "paintChatActionBackground";
    private static final java.util.HashMap<String, Paint> paints = new java.util.HashMap<>();

    /** The shared paint of that name (service message backgrounds: translucent grey). */
    public static Paint getThemePaint(String key) {
        Paint paint = paints.get(key);
        if (paint == null) {
            paints.put(key, paint = new Paint(Paint.ANTI_ALIAS_FLAG));
            paint.setColor(0x66000000);
        }
        return paint;
    }

    /** A rounded rectangle in the paint's colour, behind a view over the chat background. */
    public static Drawable createServiceDrawable(int rad, android.view.View view, android.view.View containerView, Paint backgroundPaint) {
        return createRoundRectDrawable(rad, backgroundPaint.getColor());
    }

    public static Drawable profile_verifiedDrawable = createCircleDrawable(AndroidUtilities.dp(16), 0xff58a8ed);
    public static Drawable profile_verifiedCheckDrawable = createCircleDrawable(AndroidUtilities.dp(6), 0xffffffff);
    public static Drawable chat_attachEmptyDrawable = new ColorDrawable(0xffe6e6e6);

    /** The host builds the profile screen's drawables here; the stand-in's are made up front. */
    public static void createProfileResources(Context context) {
    }
    public static final int key_color_yellow = key(0xfff5bd25);

    public static final int key_dialogTextGray4 = key(0xff999999);
    public static final int key_chats_menuItemText = key(0xff444444);
    public static final int key_windowBackgroundWhiteBlueText2 = key(0xff3a8cd0);
    public static final int key_avatar_background2Green = key(0xff5fd572);
    public static final int key_statisticChartLine_golden = key(0xffdeac1f);
    public static final int key_windowBackgroundWhiteBlueIcon = key(0xff3e9ae0);
    public static final int key_windowBackgroundWhiteBlueButton = key(0xff1e88d3);

    /** A circle of the size with the icon in its middle. */
    public static org.telegram.ui.Components.CombinedDrawable createCircleDrawableWithIcon(int size, int iconRes) {
        Drawable icon = iconRes != 0 ? org.telegram.messenger.ApplicationLoader.applicationContext.getResources().getDrawable(iconRes).mutate() : null;
        android.graphics.drawable.ShapeDrawable circle = new android.graphics.drawable.ShapeDrawable(new android.graphics.drawable.shapes.OvalShape());
        circle.setIntrinsicWidth(size);
        circle.setIntrinsicHeight(size);
        circle.getPaint().setColor(0xffffffff);
        return new org.telegram.ui.Components.CombinedDrawable(circle, icon);
    }

    public static final int key_dialogButtonSelector = key(0x0f000000);

    public static final int key_dialogShadowLine = key(0x12000000);

    public static final int key_location_sendLocationIcon = key(0xffffffff);

    /** The background's colour (iconDrawable false) or the icon's (true). */
    public static void setCombinedDrawableColor(android.graphics.drawable.Drawable combinedDrawable, int color, boolean iconDrawable) {
        if (!(combinedDrawable instanceof org.telegram.ui.Components.CombinedDrawable)) {
            return;
        }
        android.graphics.drawable.Drawable drawable = iconDrawable ? ((org.telegram.ui.Components.CombinedDrawable) combinedDrawable).getIcon() : ((org.telegram.ui.Components.CombinedDrawable) combinedDrawable).getBackground();
        if (drawable instanceof android.graphics.drawable.ShapeDrawable) {
            ((android.graphics.drawable.ShapeDrawable) drawable).getPaint().setColor(color);
        } else if (drawable != null) {
            drawable.setColorFilter(new android.graphics.PorterDuffColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN));
        }
    }

    public static android.text.TextPaint dialogs_countTextPaint;
    public static Paint dialogs_countPaint;
    static {
        dialogs_countTextPaint = new android.text.TextPaint(Paint.ANTI_ALIAS_FLAG);
        dialogs_countTextPaint.setColor(0xffffffff);
        dialogs_countTextPaint.setTextSize(org.telegram.messenger.AndroidUtilities.dp(13));
        dialogs_countPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dialogs_countPaint.setColor(0xff4ecc5e);
    }

    public static android.graphics.ColorFilter getShareColorFilter(int color, boolean selected) {
        return new android.graphics.PorterDuffColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN);
    }

    public static final int key_dialogInputField = key(0xffdbdbdb);
    public static final int key_dialogInputFieldActivated = key(0xff37a9f0);
    public static final int key_dialogSearchBackground = key(0xfff2f4f5);
    public static final int key_dialogSearchHint = key(0xff98a0a7);
    public static final int key_dialogSearchIcon = key(0xffa1a8af);
    public static final int key_dialogSearchText = key(0xff222222);
    public static final int key_text_RedBold = key(0xffcc2929);

    /** An edit field's background: a line under it. */
    public static Drawable createEditTextDrawable(Context context, boolean alert) {
        android.graphics.drawable.GradientDrawable line = new android.graphics.drawable.GradientDrawable();
        line.setColor(getColor(alert ? key_dialogInputField : key_windowBackgroundWhiteInputField));
        android.graphics.drawable.LayerDrawable drawable = new android.graphics.drawable.LayerDrawable(new Drawable[]{line});
        drawable.setLayerInset(0, 0, 0, 0, 0);
        drawable.setLayerGravity(0, android.view.Gravity.BOTTOM);
        drawable.setLayerHeight(0, org.telegram.messenger.AndroidUtilities.dp(1));
        return drawable;
    }
}
