/*
 * Builds a native ad card styled like an incoming message bubble, with a top image, a one-line
 * title, a description of up to three lines, a full-width action button and a small "Ad" badge.
 * The constructor creates the whole view tree once, and setNativeAd later fills it from a
 * HuluNativeAd and stores that ad. The stored ad is the only state the button's click handler
 * reads, so clicks do nothing until setNativeAd has been called with a non-null ad. A click opens
 * the ad's link and reports the ad id through HuluAdDataController for the selected account.
 */
package plus.ads.hulu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ImageLocation;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.browser.Browser;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.ReplyMessageLine;

import plus.ads.base.BaseAdFrameLayout;

public class NativeChannelHuluAd extends BaseAdFrameLayout {
    /**
     * Card width, computed in the constructor as a quarter of the real screen width and passed as
     * the width of nativeAdView to createFrame.
     */
    public int width;
    private ReplyMessageLine linkLine;
    boolean showAvatar;
    /**
     * Image height given to createFrame, and also the base for the badge's top margin, so changing
     * it moves both the image bottom and the badge.
     */
    public int height = 250;

    /**
     * Eight radii, an x/y pair for each of the four corners, all 16.
     */
    private final float[] outerRadii = new float[] {16, 16, 16, 16, 16, 16, 16, 16};

    private FrameLayout nativeAdView;
    private BackupImageView photoImageView;
    private TextView titleTextView;
    private TextView descTextView;
    private TextView buttonTextView;
    private TextView adTitleTextView;

    private boolean needDivider;
    /**
     * Last ad given to setNativeAd; stays null until then, which makes the button click a no-op.
     */
    private HuluAdDataSerializer.HuluAdResponse.HuluNativeAd currentNativeAdd;

    /**
     * Delegates with showAvatar set to false.
     */
    public NativeChannelHuluAd(Context context, Theme.ResourcesProvider resourcesProvider) {
        this(context, false, resourcesProvider);
    }

    public NativeChannelHuluAd(Context context, boolean showAvatar, Theme.ResourcesProvider resourcesProvider) {
        super(context);
        this.showAvatar = showAvatar;
        LinearLayout parent = new LinearLayout(context);
        addView(parent, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        // For example, a screen 1080 pixels wide gives 270.
        width = AndroidUtilities.getRealScreenSize().x / 4;
        linkLine = new ReplyMessageLine(this);
        linkLine.check(null, null, null, resourcesProvider, 3);
        // A FrameLayout skips onDraw unless this flag is cleared, so this lets onDraw run.
        setWillNotDraw(false);
        setFocusable(true);
        setHapticFeedbackEnabled(true);
        
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.START | Gravity.BOTTOM);
        LinearLayout des_layout = new LinearLayout(context);
        des_layout.setOrientation(LinearLayout.VERTICAL);
        this.needDivider = this.needDivider;

        nativeAdView = new FrameLayout(context);
        nativeAdView.setSelected(true);
        nativeAdView.setBackground(new Theme.MessageDrawable(Theme.MessageDrawable.TYPE_TEXT, false, false));
        // Horizontal padding is converted from dp, but the vertical padding of 5 is raw pixels.
        nativeAdView.setPadding(AndroidUtilities.dp(8), 5, AndroidUtilities.dp(2), 5);

        photoImageView = new BackupImageView(context);
        // Only the two top corners are rounded, so the image meets the text below with a square
        // edge.
        photoImageView.setRoundRadius(AndroidUtilities.dp(8), AndroidUtilities.dp(8), 0, 0);
        des_layout.addView(photoImageView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, height, Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0, 0, 0));

        titleTextView = new TextView(context);
        titleTextView.setMaxLines(1);
        titleTextView.setPadding(0, 0, AndroidUtilities.dp(5), 0);
        titleTextView.setTextColor(Theme.getColor(Theme.key_chat_messageTextIn));
        titleTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleTextView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT));
        des_layout.addView(titleTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT, 20, 10, 20, 0));


        adTitleTextView = new TextView(context);
        adTitleTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        adTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        adTitleTextView.setPadding(AndroidUtilities.dp(4),
                AndroidUtilities.dp(4),
                AndroidUtilities.dp(4),
                AndroidUtilities.dp(2));
        adTitleTextView.setTextColor(Theme.getColor(Theme.key_avatar_text));
        adTitleTextView.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(4), Theme.getColor(Theme.key_chats_actionBackground)));
        adTitleTextView.setText("Ad");
        // The badge is a child of nativeAdView, not of the vertical column, so margins alone place
        // it: a top margin of height+25 (275 with the default 250) puts it just below the image, 5
        // from the right edge.
        nativeAdView.addView(adTitleTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT, 0, height+25, 5, 0));

        descTextView = new TextView(context);
        descTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        descTextView.setMaxLines(3);
        // In RTL only right alignment is used; otherwise the text is left-aligned and vertically
        // centered.
        descTextView.setGravity(LocaleController.isRTL ? Gravity.RIGHT : (Gravity.LEFT | Gravity.CENTER_VERTICAL));
        descTextView.setTextColor(Theme.getColor(Theme.key_chat_messageTextIn));
        des_layout.addView(descTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT, 20, 10, 20, 0));


        buttonTextView = new TextView(context);
        buttonTextView.setGravity(Gravity.CENTER);
        buttonTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        buttonTextView.setTypeface(Typeface.DEFAULT_BOLD);
        buttonTextView.setTextColor(Theme.getColor(Theme.key_avatar_text));
        buttonTextView.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(6), Theme.getColor(Theme.key_chats_actionBackground)));
        // Button spans the column width inside 20-unit margins on every side, with a fixed height
        // of 50.
        des_layout.addView(buttonTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 50, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 20, 20, 20, 20));

        buttonTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The link is opened before the click is counted, both using the ad stored by the
                // latest setNativeAd call.
                if (currentNativeAdd != null) {
                    Browser.openUrl(getContext(), currentNativeAdd.link);
                    HuluAdDataController.getInstance(UserConfig.selectedAccount).incrementAdClick(currentNativeAdd.id);
                }
            }
        });


        // The column fills the bubble frame and stacks image, title, description and button in
        // that order.
        nativeAdView.addView(des_layout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP | Gravity.RIGHT));
        linearLayout.addView(nativeAdView, LayoutHelper.createFrame(width, LayoutHelper.MATCH_PARENT, Gravity.TOP | Gravity.LEFT));
        parent.addView(linearLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.FILL, 0, 0, 0, 0));
    }

    /**
     * Creates an outline-only rounded rectangle: corner radius 10, a 2dp stroke in the dialog link
     * color, with no fill.
     */
    private ShapeDrawable getDefaultBackground() {

        int cornerRadius = 10;
        float[] radii = new float[] {
                cornerRadius, cornerRadius,
                cornerRadius, cornerRadius,
                cornerRadius, cornerRadius,
                cornerRadius, cornerRadius
        };

        RoundRectShape roundRectShape = new RoundRectShape(radii, null, null);


        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);


        shapeDrawable.getPaint().setColor(Theme.getColor(Theme.key_dialogTextLink));
        shapeDrawable.getPaint().setStyle(Paint.Style.STROKE);
        shapeDrawable.getPaint().setStrokeWidth(AndroidUtilities.dp(2));

        return shapeDrawable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Only updates the showAvatar field; the view tree built in the constructor is not changed
     * here.
     */
    public void setAvatarImageView(boolean showAvatar){
        this.showAvatar = showAvatar;
    }

    /**
     * A null ad is ignored, and the previously shown ad and its click target stay in place.
     */
    public void setNativeAd(HuluAdDataSerializer.HuluAdResponse.HuluNativeAd tlNativeAd) {
        if (tlNativeAd == null) return;
        currentNativeAdd = tlNativeAd;
        if (photoImageView != null) {
            // The image comes only from the second resource, so the list needs at least two
            // entries; with fewer, the image keeps whatever was set before.
            if (tlNativeAd.adResource != null &&
                    !tlNativeAd.adResource.isEmpty() &&
                    tlNativeAd.adResource.size()>1) {
                HuluAdDataSerializer.HuluAdResponse.HuluNativeAd.AdResource adResource = tlNativeAd.adResource.get(1);
                if (adResource != null
                        && adResource.media != null
                        && "horizontal_photo".equals(adResource.type)) {

                    Log.d("HuluNativeAdCell", "thumbSmallUrl: " + adResource.media.mediaUrl);

                    photoImageView.setImage(ImageLocation.getForPath(adResource.media.mediaUrl), "500_500", null, null, null, null);
                }
            }
        }

        if (buttonTextView != null) {
            // Texts are assigned as given, so a null field from the ad clears the corresponding
            // view.
            buttonTextView.setText(tlNativeAd.actionText);
        }
        if (buttonTextView != null) {
            titleTextView.setText(tlNativeAd.title);
        }
        if (descTextView != null) {
            descTextView.setText(tlNativeAd.description);
        }
    }
}
