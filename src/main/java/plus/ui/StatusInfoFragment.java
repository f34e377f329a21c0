/*
 * Builds the result screen from its argument bundle alone. A column centred in the frame holds a
 * picture, then the title, amount and message, and a full-width button pinned to the bottom closes
 * the screen. The picture is either a static icon or an animation on a circle that is green or red
 * depending on success. Empty texts add no view, so the column shrinks and stays centred.
 */
package plus.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RLottieImageView;

import plus.cells.ButtonCell;

/**
 * A full-screen result of a service request. Arguments: "title", "message", "amount" (shown when
 * not empty), "lotti_res" (the animation), "icon_res" (an icon instead, 0 for none), "success",
 * "button" (the text of the button that closes the screen) and "playAnimation".
 */
public class StatusInfoFragment extends BaseFragment {

    public StatusInfoFragment(Bundle args) {
        super(args);
    }

    @Override
    public View createView(Context context) {
        Bundle args = getArguments();
        // A missing "success" reads as false, which picks the red circle.
        boolean success = args.getBoolean("success");
        // The title is shown twice: in the action bar, where a missing or null value becomes an
        // empty title, and again as large text in the column.
        actionBar.setTitle(args.getString("title", ""));

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        fragmentView = frameLayout;

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        // The 60dp bottom margin keeps the centred column clear of the 48dp button at the bottom
        // of the frame.
        frameLayout.addView(layout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 24, 0, 24, 60));

        // A missing icon_res reads as 0, so the animation branch is the default.
        int iconRes = args.getInt("icon_res");
        if (iconRes != 0) {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(iconRes);
            layout.addView(imageView, LayoutHelper.createLinear(120, 120, Gravity.CENTER_HORIZONTAL));
        } else {
            RLottieImageView animationView = new RLottieImageView(context);
            // The circle is 120dp across, the same size as the animation view drawn on it, and its
            // colour depends only on success.
            animationView.setBackground(Theme.createCircleDrawable(AndroidUtilities.dp(120), Theme.getColor(success ? Theme.key_color_green : Theme.key_color_red)));
            animationView.setAnimation(args.getInt("lotti_res"), 120, 120);
            // Without playAnimation, the animation is set but not started here.
            if (args.getBoolean("playAnimation")) {
                animationView.playAnimation();
            }
            layout.addView(animationView, LayoutHelper.createLinear(120, 120, Gravity.CENTER_HORIZONTAL));
        }

        addText(layout, args.getString("title"), 22, Theme.getColor(Theme.key_windowBackgroundWhiteBlackText), true);
        // The amount is always drawn green, whatever success is.
        addText(layout, args.getString("amount"), 28, Theme.getColor(Theme.key_color_green), true);
        addText(layout, args.getString("message"), 16, Theme.getColor(Theme.key_windowBackgroundWhiteGrayText), false);

        ButtonCell button = new ButtonCell(context);
        // A missing or null "button" value falls back to DONE.
        button.setText(args.getString("button", "DONE"));
        button.getTextView().setTextColor(Theme.getColor(Theme.key_passport_authorizeText));
        button.setBackground(Theme.createSelectorWithBackgroundDrawable(Theme.getColor(Theme.key_passport_authorizeBackground), Theme.getColor(Theme.key_passport_authorizeBackgroundSelected)));
        // The button only closes the screen; nothing is passed back to the screen that opened it.
        button.setOnClickListener(v -> finishFragment());
        frameLayout.addView(button, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 48, Gravity.BOTTOM));
        return fragmentView;
    }

    private static void addText(LinearLayout layout, String text, int size, int color, boolean bold) {
        // Null and empty strings add no view, so a missing amount or message leaves no gap in the
        // column.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        TextView textView = new TextView(layout.getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        textView.setTextColor(color);
        textView.setGravity(Gravity.CENTER);
        if (bold) {
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        }
        textView.setText(text);
        // Each text spans the full width with 16dp above it, which spaces it from the picture or
        // the text before it.
        layout.addView(textView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 16, 0, 0));
    }
}
