package plus.marketplace;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import plus.marketplace.utils.ShopUtils;

/** Only its product row is in use. */
public class StoreEditActivity {

    /** A product in one row: photo, name and price. */
    public static class OfferCell extends LinearLayout {

        private final TextView nameView;
        private final TextView priceView;

        public OfferCell(Context context) {
            super(context);
            setOrientation(VERTICAL);
            nameView = new TextView(context);
            addView(nameView);
            priceView = new TextView(context);
            addView(priceView);
        }

        public void setProductSnip(String name, String photo, double price, boolean divider) {
            nameView.setText(name);
            priceView.setText(ShopUtils.formatCurrency(price));
        }
    }
}
