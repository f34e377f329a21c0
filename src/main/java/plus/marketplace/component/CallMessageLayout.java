/*
 * Shows a horizontal bar with a filled Call button and an outlined Message button of equal width.
 * Each tap goes to the matching abstract hook, so a subclass decides what calling or messaging
 * does.
 */
package plus.marketplace.component;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

import plus.marketplace.utils.ShopUtils;
import plus.utils.HulugramUtils;

/** Two buttons side by side to reach the seller: call and message. */
public abstract class CallMessageLayout extends LinearLayout {

    public CallMessageLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setPadding(AndroidUtilities.dp(13), AndroidUtilities.dp(8), AndroidUtilities.dp(13), AndroidUtilities.dp(8));
        // Width 0 with weight 1 on both buttons splits the row evenly between them, each with 8dp
        // side margins.
        addView(createButton(context, LocaleController.getString("ProductCall", R.string.ProductCall), true), LayoutHelper.createLinear(0, 42, 1f, Gravity.CENTER_VERTICAL, 8, 0, 8, 0));
        addView(createButton(context, LocaleController.getString("ProductMessage", R.string.ProductMessage), false), LayoutHelper.createLinear(0, 42, 1f, Gravity.CENTER_VERTICAL, 8, 0, 8, 0));
    }

    private TextView createButton(Context context, String text, boolean call) {
        int color = Theme.getColor(Theme.key_featuredStickers_addButton);
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        button.setTypeface(HulugramUtils.getRobotoMediumTypeface());
        button.setText(text);
        // When call is true the button gets button-text colour on a solid accent fill, with a
        // half-alpha accent as the selector's other colour; otherwise it gets accent text inside a
        // 1dp accent outline on the window background.
        button.setTextColor(call ? Theme.getColor(Theme.key_featuredStickers_buttonText) : color);
        button.setBackground(call ? Theme.createSimpleSelectorRoundRectDrawable(AndroidUtilities.dp(8), color, ShopUtils.getIntAlphaColor(color, 0.5f))
                : ShopUtils.createRoundStrokeDrwable(AndroidUtilities.dp(8), AndroidUtilities.dp(1), color, Theme.getColor(Theme.key_windowBackgroundWhite)));
        // The captured call flag is the only thing that tells the two listeners apart.
        button.setOnClickListener(v -> {
            if (call) {
                onCall();
            } else {
                onMessage();
            }
        });
        return button;
    }

    protected abstract void onCall();

    protected abstract void onMessage();
}
