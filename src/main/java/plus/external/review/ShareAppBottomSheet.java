/*
 * Builds and shows a bottom sheet that invites the user to share the app. It stacks a sticker, a
 * title, a description, a share button and a cancel button in a vertical column inside a
 * scrollable container. The constructor builds the whole view tree from the fragment's parent
 * activity and sets it as the sheet's custom view. Tapping share opens a share alert carrying the
 * store URL from build variables and then closes the sheet, while tapping cancel only closes it.
 * The static entry point builds the sheet, makes it non-cancelable and shows it.
 */
package plus.external.review;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.BuildVars;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.ShareAlert;
import org.telegram.ui.Components.StickerImageView;

public class ShareAppBottomSheet extends BottomSheet {

    /**
     * Needs a fragment attached to an activity, because getParentActivity supplies the context for
     * the sheet and for every child view.
     */
    public ShareAppBottomSheet(BaseFragment fragment) {

        super(fragment.getParentActivity(), false);
        Activity activity = fragment.getParentActivity();

        // The FrameLayout wraps the column so the ScrollView, which accepts a single child, can
        // host everything.
        FrameLayout layoutMain = new FrameLayout(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);

        layoutMain.addView(layout);

        StickerImageView stickerImageView = new StickerImageView(activity,currentAccount);
        stickerImageView.setStickerPackName("tg_placeholders");
        stickerImageView.setStickerNum(3);
        stickerImageView.getImageReceiver().setAutoRepeat(1);
        // The sticker is 144 by 144 dp, centered horizontally, with a 16 dp top margin.
        layout.addView(stickerImageView, LayoutHelper.createLinear(144, 144, Gravity.CENTER_HORIZONTAL, 0, 16, 0, 0));

        TextView textView = new TextView(activity);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        textView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        textView.setText(LocaleController.getString("ShareAPK",R.string.ShareAPK));
        layout.addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.NO_GRAVITY, 21, 20, 21, 0));

        TextView descriptionText = new TextView(activity);
        descriptionText.setGravity(Gravity.CENTER_HORIZONTAL);
        descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        descriptionText.setTextColor(Theme.getColor(Theme.key_dialogTextGray3));
        // replaceTags turns formatting tags in the localized string into styled text before
        // display.
        descriptionText.setText(AndroidUtilities.replaceTags(LocaleController.getString("ShareAPKInfo",R.string.ShareAPKInfo)));
        layout.addView(descriptionText, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.NO_GRAVITY, 21, 15, 21, 16));

        TextView button = new TextView(activity);
        // Only horizontal padding is set, because the button's height is fixed at 48 dp by its
        // layout params.
        button.setPadding(AndroidUtilities.dp(34), 0, AndroidUtilities.dp(34), 0);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        button.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        button.setText(LocaleController.getString("ShareAPK",R.string.ShareAPK));
        button.setOnClickListener(view -> {
            var url = BuildVars.PLAYSTORE_APP_URL;

            // The message puts a quoted app name on the first line and the URL on the next.
            String message = "Check out \"Hulugram\"\n" + url;
            // The URL is passed both inside the message text and as a separate argument.
            ShareAlert alert = ShareAlert.createShareAlert(getContext(), null, message, false, url, true);
            alert.show();


            // The sheet is dismissed after the share alert is shown, so the alert stays open as
            // the sheet closes.
            dismiss();
        });
        button.setTextColor(Theme.getColor(Theme.key_featuredStickers_buttonText));
        // The background is a 6 dp rounded rectangle in the button color, with a pressed highlight
        // of the window background at alpha 120 out of 255.
        button.setBackground(Theme.createSimpleSelectorRoundRectDrawable(AndroidUtilities.dp(6), Theme.getColor(Theme.key_featuredStickers_addButton), ColorUtils.setAlphaComponent(Theme.getColor(Theme.key_windowBackgroundWhite), 120)));
        layout.addView(button, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 48, Gravity.NO_GRAVITY, 16, 15, 16, 8));

        TextView button2 = new TextView(activity);
        button2.setGravity(Gravity.CENTER);
        button2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        button2.setText(LocaleController.getString("Cancel",R.string.Cancel));
        button2.setTextColor(Theme.getColor(Theme.key_featuredStickers_addButton));


        layout.addView(button2, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 48, Gravity.NO_GRAVITY, 16, 0, 16, 0));

        button2.setOnClickListener(view -> {
            dismiss();
        });




        var scrollView = new ScrollView(activity);
        scrollView.addView(layoutMain);

        setCustomView(scrollView);
    }

    public static void checkBottomSheet(BaseFragment fragment) {

        try {
            var rateAppBottomSheet = new ShareAppBottomSheet(fragment);
            // With cancel disabled, back presses and outside touches do not close the sheet, so
            // the two buttons are the way out.
            rateAppBottomSheet.setCancelable(false);
            rateAppBottomSheet.show();
        } catch (Exception ignored) {


        }
    }

    /**
     * Forwards to BottomSheet's dismiss, and both button handlers call it.
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }
}
