package plus.marketplace;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;

import plus.marketplace.utils.ShopUtils;

/** The shop editor's parts that other screens use: only its product row. */
public class StoreEditActivity {

    /** A product in one row: its name over its price. */
    public static class OfferCell extends LinearLayout {

        private final TextView nameView;
        private final TextView priceView;

        public OfferCell(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setPadding(0, AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8));
            nameView = new TextView(context);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            nameView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
            nameView.setSingleLine(true);
            nameView.setEllipsize(TextUtils.TruncateAt.END);
            addView(nameView);
            priceView = new TextView(context);
            priceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            priceView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlueHeader));
            addView(priceView);
        }

        /** The photo is not shown (the row has no image), nor a divider. */
        public void setProductSnip(String name, String photo, double price, boolean divider) {
            nameView.setText(name);
            priceView.setText(ShopUtils.formatCurrency(price));
        }
    }
}
