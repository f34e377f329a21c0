/*
 * Draws a fixed, flat, rounded card with the wallet icon and the localized balance caption. It
 * takes no data, so it looks the same wherever it is placed.
 */
package plus.marketplace.cells;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

/** The card at the top of the balance: the wallet's mark and what the balance is. */
public class BalanceHeaderCardCell extends CardView {

    public BalanceHeaderCardCell(Context context) {
        super(context);
        // The corners are rounded to 12dp. Zero elevation removes the card shadow, so the card
        // lies flat on its background.
        setRadius(AndroidUtilities.dp(12));
        setCardElevation(0);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // Uses 16dp of padding at the sides and 20dp at the top and bottom around the icon and
        // caption.
        layout.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(20), AndroidUtilities.dp(16), AndroidUtilities.dp(20));
        ImageView icon = new ImageView(context);
        icon.setImageResource(R.drawable.menu_wallet);
        layout.addView(icon, LayoutHelper.createLinear(32, 32));
        TextView text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        text.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        text.setText(LocaleController.getString(R.string.MarketBalanceCard));
        // The caption starts 14dp after the 32dp icon and fills the rest of the row.
        layout.addView(text, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 14, 0, 0, 0));
        addView(layout);
    }
}
