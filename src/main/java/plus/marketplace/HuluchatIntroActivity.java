/*
 * Builds a centered intro screen with a tinted shop icon, the Marketplace title, an explanatory
 * paragraph and a Start button. Start stores true under marketplace_intro in the global shop
 * preferences and then replaces this screen with MarketPlaceActivity. That takes the intro off the
 * back stack, so going back from the marketplace does not return to it. Only the back button
 * leaves the screen without writing the flag.
 */
package plus.marketplace;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

import plus.marketplace.data.ShopDataController;

/** The marketplace intro, shown on its first open; Start records it as seen and goes on to the marketplace. */
public class HuluchatIntroActivity extends BaseFragment {

    private final int type;
    private final long dialogId;

    public HuluchatIntroActivity(int type, long dialogId) {
        this.type = type;
        this.dialogId = dialogId;
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the action bar's back button, which closes the intro without setting the
                // flag.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // CENTER stacks the children as one block in the middle of the screen; each child is
        // either full width or centered horizontally.
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));

        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.ic_shop);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The color filter paints the icon in the action bar color, so it follows the current
        // theme.
        imageView.setColorFilter(Theme.getColor(Theme.key_actionBarDefault));
        layout.addView(imageView, LayoutHelper.createLinear(100, 100, Gravity.CENTER_HORIZONTAL));

        TextView titleView = new TextView(context);
        titleView.setText(LocaleController.getString("Marketplace", R.string.Marketplace));
        titleView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER);
        layout.addView(titleView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 32, 24, 32, 0));

        TextView textView = new TextView(context);
        textView.setText(LocaleController.getString("MarketIntroText", R.string.MarketIntroText));
        textView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        textView.setGravity(Gravity.CENTER);
        layout.addView(textView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 32, 12, 32, 0));

        // A plain TextView serves as the button, and the GradientDrawable below gives it its
        // rounded shape.
        TextView startButton = new TextView(context);
        startButton.setText(LocaleController.getString("Start", R.string.Start));
        startButton.setTextColor(0xffffffff);
        startButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        startButton.setTypeface(Typeface.DEFAULT_BOLD);
        startButton.setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        // 6dp corners, filled with the action bar color to match the tinted icon, with white text
        // on top.
        background.setCornerRadius(AndroidUtilities.dp(6));
        background.setColor(Theme.getColor(Theme.key_actionBarDefault));
        startButton.setBackground(background);
        startButton.setOnClickListener(v -> {
            // commit() writes the flag synchronously, so it is stored before the marketplace
            // screen is presented.
            ShopDataController.getGlobalShopPreference().edit().putBoolean("marketplace_intro", true).commit();
            // true removes this fragment as the new one appears, so back from the marketplace
            // skips the intro.
            presentFragment(new MarketPlaceActivity(), true);
        });
        // The button is 48dp high, with 32dp side margins and 32dp of space above it.
        layout.addView(startButton, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48, Gravity.CENTER_HORIZONTAL, 32, 32, 32, 0));

        // Stored in fragmentView, which BaseFragment keeps as this screen's root view.
        fragmentView = layout;
        return fragmentView;
    }
}
