/*
 * Builds a list cell that shows one Google Mobile Ads native ad. A NativeAdView fills the cell and
 * holds a FrameLayout with the icon, headline, body, a fixed "Ad" label, call-to-action and
 * advertiser views, plus an AdChoicesView at the top corner; every horizontal placement mirrors
 * when LocaleController.isRTL is set. setNativeAd fills those views from the ad's assets,
 * registers them with the NativeAdView, and only then hands it the ad. updateColor reapplies theme
 * colors after a theme change, onDraw adds an optional bottom divider, and the icon's vibrant
 * color can tint the background.
 */
package plus.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.palette.graphics.Palette;

import com.google.android.gms.ads.nativead.AdChoicesView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;

import plus.marketplace.utils.ShopUtils;

public class AdmobNativeAdCell extends FrameLayout {

    private BackupImageView avatarImageView;
    private TextView titleTextView;
    private TextView descTextView;
    private TextView priceTextView;
    private TextView buttonTextView;
    private TextView providerTextView;
    private BackupImageView adOptionButton;
    /**
     * Last ad bound by setNativeAd; an equal ad passed again is ignored, so views are not refilled
     * or re-registered.
     */
    private NativeAd currentNativeAdd;
    /**
     * Read by onDraw on every draw; it is fixed at construction.
     */
    private boolean needDivider;
    private boolean isLineCountGreater2 = true;

    /**
     * Root ad view: every visible child lives inside it, so the SDK can see the asset views it is
     * told about.
     */
    private final NativeAdView nativeAdmobView;
    /**
     * Defaults to drawing the divider and leaving the background untinted.
     */
    public AdmobNativeAdCell(Context context) {
        this(context, true, false);
    }

    public AdmobNativeAdCell(Context context, boolean needDividerView, boolean isTintBackgroundColor) {
        super(context);
        // FrameLayout skips onDraw by default, so without this the divider in onDraw would never
        // be drawn.
        setWillNotDraw(false);
        setEnabled(true);
        needDivider = needDividerView;
        nativeAdmobView = new NativeAdView(context);
        nativeAdmobView.setSelected(true);
        addView(nativeAdmobView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, (Gravity.LEFT | Gravity.TOP)));

        // Until an ad is bound, the whole ad view is the call-to-action view; setNativeAd hands
        // that role to buttonTextView.
        nativeAdmobView.setCallToActionView(nativeAdmobView);

        // An AdChoicesView has to be registered with the ad view. It is shown above the other ad
        // subviews and the SDK decides what to show in it.
        AdChoicesView adChoicesView = new AdChoicesView(context);
        adChoicesView.setVisibility(VISIBLE);
        nativeAdmobView.setAdChoicesView(adChoicesView);

        FrameLayout container = new FrameLayout(context);
        nativeAdmobView.addView(container, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, (Gravity.LEFT | Gravity.TOP)));
        // Added after the content container, so it is drawn above it, in the corner opposite the
        // text start (right for LTR, left for RTL).
        nativeAdmobView.addView(adChoicesView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP));

        avatarImageView = new BackupImageView(context);
        // A radius of half the 54dp size makes the icon a circle.
        avatarImageView.getImageReceiver().setRoundRadius(AndroidUtilities.dp(54 / 2));
        container.addView(avatarImageView, LayoutHelper.createFrame(54, 54, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT), 10, 10, 10, 10));

        // Runs whenever the icon receiver reports an image; an unset image is ignored. Palette
        // picks the vibrant color, or light gray if it finds none. Only when isTintBackgroundColor
        // was passed is the cell background set to that color with 0.1f given to
        // ShopUtils.getIntAlphaColor.
        avatarImageView.getImageReceiver().setDelegate((imageReceiver, set, thumb, memCache) -> {
            if (!set) return;
            Palette.from(imageReceiver.getBitmap()).generate(palette -> {
                int vibrantColor = palette.getVibrantColor(Color.LTGRAY);
                if (isTintBackgroundColor) {
                    setBackgroundColor(ShopUtils.getIntAlphaColor(vibrantColor, .1f));
                }
            });
        });

        titleTextView = new TextView(context);
        titleTextView.setMaxLines(1);
        titleTextView.setPadding(0, 0, AndroidUtilities.dp(5), 0);
        titleTextView.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
        titleTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleTextView.setGravity(LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT);
        // The 75dp start margin clears the avatar (10 + 54 + 10 = 74dp). The 70dp end margin
        // leaves room for the option icon and the "Ad" label. Left and right margins swap under
        // RTL.
        container.addView(titleTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT), LocaleController.isRTL ? 70 : 75, 5, LocaleController.isRTL ? 75 : 70, 0));

        adOptionButton = new BackupImageView(context);
        adOptionButton.setImageResource(R.drawable.ic_ab_other);
        adOptionButton.setColorFilter(new PorterDuffColorFilter(Theme.getColor(Theme.key_chats_menuItemIcon), PorterDuff.Mode.SRC_IN));
        // An 18dp overflow icon at the top end, 10dp from the edge, tinted with the menu icon
        // color; updateColor reapplies the tint.
        container.addView(adOptionButton, LayoutHelper.createFrame(18, 18.0f, (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP, LocaleController.isRTL ? 10 : 0, 5, LocaleController.isRTL ? 0 : 10, 0));

        descTextView = new TextView(context);
        descTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        descTextView.setMaxLines(2);
        descTextView.setEllipsize(TextUtils.TruncateAt.END);
        descTextView.setGravity(LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT | Gravity.CENTER_VERTICAL);
        descTextView.setTextColor(Theme.getColor(Theme.key_dialogTextGray3));
        container.addView(descTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT), 75, 28, 45, 20));

        priceTextView = new TextView(context);
        priceTextView.setAllCaps(true);
        // A constant label, not an ad asset; setAllCaps upper-cases it when shown. It sits 30dp
        // below the top at the end side, under the option icon.
        priceTextView.setText("Ad");
        priceTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        priceTextView.setTextColor(Theme.getColor(Theme.key_chat_attachFileText));
        container.addView(priceTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP, LocaleController.isRTL ? 14 : 0, 30, LocaleController.isRTL ? 0 : 14, 0));

        buttonTextView = new TextView(context);
        buttonTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        buttonTextView.setAllCaps(true);
        buttonTextView.setTextColor(Theme.getColor(Theme.key_chat_attachFileText));
        // Pinned to the bottom end corner, 14dp in from the edge and 5dp up; providerTextView
        // takes the matching bottom start corner.
        container.addView(buttonTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.BOTTOM, LocaleController.isRTL ? 14 : 0, 0, LocaleController.isRTL ? 0 : 14, 5));

        providerTextView = new TextView(context);
        providerTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        providerTextView.setTextColor(Theme.getColor(Theme.key_dialogTextGray3));
        container.addView(providerTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.BOTTOM, LocaleController.isRTL ? 70 : 75, 0, LocaleController.isRTL ? 75 : 70, 5));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (needDivider) {
            // Drawn on the last pixel row (height - 1). It is inset by leftBaseline dp on the
            // start side: for LTR it runs from dp(leftBaseline) to the full width, and for RTL
            // from 0 to the width minus that inset.
            canvas.drawLine(LocaleController.isRTL ? 0 : AndroidUtilities.dp(AndroidUtilities.leftBaseline), getMeasuredHeight() - 1, getMeasuredWidth() - (LocaleController.isRTL ? AndroidUtilities.dp(AndroidUtilities.leftBaseline) : 0), getMeasuredHeight() - 1, Theme.dividerPaint);
        }
    }

    /**
     * A null ad returns early and leaves the previous ad shown. Each asset is handled the same
     * way: a null or empty text hides its view, and a null icon clears the image.
     */
    public void setNativeAd(NativeAd add) {
        if (add == null) {
            return;
        }
        if (!add.equals(currentNativeAdd)) {
            currentNativeAdd = add;
            // If an asset is null, its view is cleared or hidden, so no content from the
            // previously bound ad remains.
            if (avatarImageView != null && add.getIcon() != null) {
                avatarImageView.setImageDrawable(add.getIcon().getDrawable());
            } else if (avatarImageView != null) {
                avatarImageView.setImageDrawable(null);
            }

            if (buttonTextView != null && add.getCallToAction() != null) {
                // The text is still set when empty, but the view is GONE, so it takes no space at
                // the bottom end.
                buttonTextView.setVisibility(add.getCallToAction().isEmpty() ? GONE : VISIBLE);
                buttonTextView.setText(add.getCallToAction());
            } else if (buttonTextView != null) {
                buttonTextView.setVisibility(GONE);
            }

            if (titleTextView != null && add.getHeadline() != null) {
                titleTextView.setVisibility(add.getHeadline().isEmpty() ? GONE : VISIBLE);
                titleTextView.setText(add.getHeadline());
            } else if (titleTextView != null) {
                titleTextView.setVisibility(GONE);
            }
            if (descTextView != null && add.getBody() != null) {
                // An empty body falls back to the headline. If both are empty, the body text is
                // cleared.
                if (!add.getBody().isEmpty()) {
                    descTextView.setText(add.getBody());
                } else if (add.getHeadline() != null && !add.getHeadline().isEmpty()) {
                    descTextView.setText(add.getHeadline());
                } else {
                    descTextView.setText("");
                }
            } else if (descTextView != null) {
                // A null body clears the description, with no headline fallback, unlike the
                // empty-body case above.
                descTextView.setText("");
            }
            if (providerTextView != null && add.getAdvertiser() != null) {
                providerTextView.setVisibility(add.getAdvertiser().isEmpty() ? GONE : VISIBLE);
                providerTextView.setText(add.getAdvertiser());
            } else if (providerTextView != null) {
                providerTextView.setVisibility(GONE);
            }

            // The asset views are registered before setNativeAd, so the SDK tracks clicks and
            // impressions on them, and the call-to-action role moves from the whole ad view to
            // buttonTextView.
            nativeAdmobView.setIconView(avatarImageView);
            nativeAdmobView.setCallToActionView(buttonTextView);
            nativeAdmobView.setHeadlineView(titleTextView);
            nativeAdmobView.setBodyView(descTextView);
            nativeAdmobView.setAdvertiserView(providerTextView);
            // Must come after the set*View calls, since the SDK binds the ad to whichever views
            // are registered at this point.
            nativeAdmobView.setNativeAd(add);

        }
    }

    /**
     * The background becomes the pinned overlay color, which replaces any palette tint. Only the
     * title, the description and the option icon are recolored; the other text views keep the
     * colors set at construction.
     */
    public void updateColor() {
        setBackgroundColor(Theme.getColor(Theme.key_chats_pinnedOverlay));
        titleTextView.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
        descTextView.setTextColor(Theme.getColor(Theme.key_dialogTextGray3));
        adOptionButton.setColorFilter(new PorterDuffColorFilter(Theme.getColor(Theme.key_chats_menuItemIcon), PorterDuff.Mode.SRC_IN));
    }
}
