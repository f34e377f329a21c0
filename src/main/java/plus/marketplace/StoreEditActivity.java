/*
 * Holds the product row that other marketplace screens reuse: a 50dp rounded photo beside a column
 * with the product name and its formatted price.
 */
package plus.marketplace;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;

import plus.marketplace.utils.ShopUtils;

/** The shop editor's parts that other screens use: only its product row. */
public class StoreEditActivity {

    /** A product in one row: its photo, and its name over its price. */
    public static class OfferCell extends LinearLayout {

        private final BackupImageView imageView;
        private final TextView nameView;
        private final TextView priceView;

        public OfferCell(Context context) {
            super(context);
            setGravity(Gravity.CENTER_VERTICAL);
            setPadding(0, AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8));
            imageView = new BackupImageView(context);
            imageView.setRoundRadius(AndroidUtilities.dp(4));
            // The photo is 50 by 50dp with a 12dp gap before the text column.
            addView(imageView, LayoutHelper.createLinear(50, 50, Gravity.CENTER_VERTICAL, 0, 0, 12, 0));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(VERTICAL);
            // The text column takes all the width left after the photo.
            addView(texts, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
            nameView = new TextView(context);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            nameView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
            nameView.setSingleLine(true);
            // Long names are cut to one line with an ellipsis. The price line has no such limit.
            nameView.setEllipsize(TextUtils.TruncateAt.END);
            texts.addView(nameView);
            priceView = new TextView(context);
            priceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            priceView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlueHeader));
            texts.addView(priceView);
        }

        /** No divider is drawn. */
        public void setProductSnip(String name, String photo, double price, boolean divider) {
            // The "50_50" filter asks for the photo at the size of the 50dp view. The divider
            // argument is not read anywhere in this method.
            imageView.setImage(photo, "50_50", null);
            nameView.setText(name);
            // ShopUtils.formatCurrency turns the raw price into the shown text, so the currency
            // style is set there and not in this cell.
            priceView.setText(ShopUtils.formatCurrency(price));
        }
    }
}
