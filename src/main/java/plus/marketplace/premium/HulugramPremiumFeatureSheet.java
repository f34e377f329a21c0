/*
 * Builds a bottom sheet that shows one premium feature as a gradient circle icon, a bold title, a
 * gray description and an OK button that closes the sheet. The title, description and icon come
 * from the PremiumFeatureData passed in, and every color except the white ones comes from the
 * resources provider through getThemedColor. The whole layout is built once in the constructor and
 * handed to setCustomView. No state is kept after that.
 */
package plus.marketplace.premium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.PremiumPreviewFragment;

public class HulugramPremiumFeatureSheet extends BottomSheet {

    public HulugramPremiumFeatureSheet(Context context, PremiumPreviewFragment.PremiumFeatureData data, Theme.ResourcesProvider resourcesProvider) {
        super(context, false, resourcesProvider);
        // Both built-in paddings are turned off, so the container's own 22/18/22/24 dp padding
        // alone sets the spacing around the content.
        setApplyTopPadding(false);
        setApplyBottomPadding(false);
        // The navigation bar takes the dialog background color, so the sheet and the bar below it
        // read as one surface.
        fixNavigationBar(getThemedColor(Theme.key_dialogBackground));

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(AndroidUtilities.dp(22), AndroidUtilities.dp(18), AndroidUtilities.dp(22), AndroidUtilities.dp(24));

        FrameLayout iconContainer = new FrameLayout(context);
        // The two colors run diagonally from top-left to bottom-right, and the OVAL shape makes
        // the circle inside the 86 dp square the icon container gets below.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{
                getThemedColor(Theme.key_premiumGradient1),
                getThemedColor(Theme.key_premiumGradient2)
        });
        gradientDrawable.setShape(GradientDrawable.OVAL);
        iconContainer.setBackground(gradientDrawable);

        ImageView iconView = new ImageView(context);
        // The logo is loaded at size 58 only when the title exactly matches this fixed literal.
        // Any other title gives null here, and so does the loader if it returns null; both fall
        // through to the feature's resource icon.
        Bitmap telebirrLogo = "\u1260\u1274\u120c\u1265\u122d \u1355\u122a\u121a\u12e8\u121d \u12ed\u130d\u12d9".contentEquals(data.title)
                ? PremiumLocalFeatures.loadTelebirrLogo(context, 58)
                : null;
        if (telebirrLogo != null) {
            // The loaded bitmap is shown as it is, without a tint, scaled to fit a 58 dp square
            // inside the 86 dp circle.
            iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iconView.setImageBitmap(telebirrLogo);
            iconContainer.addView(iconView, LayoutHelper.createFrame(58, 58, Gravity.CENTER));
        } else {
            iconView.setImageResource(data.icon);
            // SRC_IN with opaque white keeps the icon's alpha shape but paints every visible pixel
            // white, so the glyph stands out on the gradient at 42 dp.
            iconView.setColorFilter(new PorterDuffColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN));
            iconContainer.addView(iconView, LayoutHelper.createFrame(42, 42, Gravity.CENTER));
        }
        // The 86 dp circle is centred horizontally, with 10 dp above it and 18 dp before the
        // title.
        container.addView(iconContainer, LayoutHelper.createLinear(86, 86, Gravity.CENTER_HORIZONTAL, 0, 10, 0, 18));

        TextView titleView = new TextView(context);
        titleView.setText(data.title);
        titleView.setTextColor(getThemedColor(Theme.key_dialogTextBlack));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23);
        titleView.setTypeface(AndroidUtilities.bold());
        titleView.setGravity(Gravity.CENTER);
        // The title may wrap onto several lines instead of being cut off.
        titleView.setSingleLine(false);
        container.addView(titleView, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView descriptionView = new TextView(context);
        descriptionView.setText(data.description);
        descriptionView.setTextColor(getThemedColor(Theme.key_dialogTextGray3));
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        descriptionView.setGravity(Gravity.CENTER);
        // Each description line gets 2 dp of extra spacing, with a multiplier of 1 for the normal
        // line height.
        descriptionView.setLineSpacing(AndroidUtilities.dp(2), 1f);
        container.addView(descriptionView, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f, 10f, 0f, 0f));

        TextView okButton = new TextView(context);
        okButton.setText(R.string.OK);
        okButton.setTextColor(0xFFFFFFFF);
        okButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        okButton.setTypeface(AndroidUtilities.bold());
        okButton.setGravity(Gravity.CENTER);
        // The button uses the same two colors as the icon circle, but runs them left to right with
        // 12 dp corners.
        GradientDrawable buttonBg = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{
                getThemedColor(Theme.key_premiumGradient1),
                getThemedColor(Theme.key_premiumGradient2)
        });
        buttonBg.setCornerRadius(AndroidUtilities.dp(12));
        okButton.setBackground(buttonBg);
        // The button only dismisses the sheet; it triggers no other action.
        okButton.setOnClickListener(v -> dismiss());
        container.addView(okButton, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 48, 0f, 22f, 0f, 0f));

        setCustomView(container);
    }
}
