/*
 * Shows the current price large on the left and an optional struck-through earlier price on the
 * right. A second row below shows the posting date and a view count. setPrice decides which
 * amounts fill the two price views. setDate formats the date and hides the view text when there is
 * no count.
 */
package plus.marketplace.component;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

import plus.marketplace.utils.ShopUtils;
import plus.utils.HulugramUtils;

/**
 * The price the buyer pays (a positive selling price before the listed one), the earlier price
 * struck through when it was higher, and below them when it was posted and how often seen.
 */
public class PriceCell extends FrameLayout {

    private final TextView priceView;
    private final TextView oldPriceView;
    private final TextView dateView;
    private final TextView viewsView;

    public PriceCell(Context context) {
        super(context);
        priceView = new TextView(context);
        priceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        priceView.setTypeface(HulugramUtils.getRoboBoldTypeface());
        priceView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        addView(priceView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 21, 4, 0, 0));

        oldPriceView = new TextView(context);
        oldPriceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        oldPriceView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
        // The strike-through flag is OR-ed in so that any paint flags the view already has are
        // kept.
        oldPriceView.setPaintFlags(oldPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        addView(oldPriceView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP, 0, 10, 21, 0));

        dateView = new TextView(context);
        dateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        dateView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
        addView(dateView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 21, 38, 0, 8));

        viewsView = new TextView(context);
        viewsView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        viewsView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
        addView(viewsView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP, 0, 38, 21, 8));
    }

    /**
     * Any of the three values may be null. For example, with price 100, old null and selling 80,
     * the cell shows 80 with 100 struck through. With price 100, old 120 and selling null, it
     * shows 100 with 120 struck through. With price 100, old 90 and selling 0, it shows 100 and
     * nothing is struck through.
     */
    public void setPrice(Double price, Double old, Double selling) {
        // A selling price counts only when it is above zero. Without it the listed price is used,
        // and with neither the cell shows 0.
        double current = selling != null && selling > 0 ? selling : price != null ? price : 0;
        priceView.setText(ShopUtils.formatCurrency(current));
        // The old price takes priority over the listed price, but either one appears only if it is
        // strictly higher than the amount shown.
        Double struck = old != null && old > current ? old : price != null && price > current ? price : null;
        oldPriceView.setVisibility(struck != null ? View.VISIBLE : View.GONE);
        if (struck != null) {
            oldPriceView.setText(ShopUtils.formatCurrency(struck));
        }
    }

    public void setDate(String created, String views) {
        dateView.setText(ShopUtils.formatShopDate(created));
        // An empty or null count leaves the right-hand text blank instead of showing a label with
        // no number.
        viewsView.setText(TextUtils.isEmpty(views) ? "" : LocaleController.formatString("ProductViews", R.string.ProductViews, views));
    }
}
