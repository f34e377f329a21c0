/*
 * Shows one grey line saying when the product was posted: setDate passes the date string through
 * ShopUtils.formatFullDate and puts the result into the localized ProductPostedOn text.
 */
package plus.marketplace.component;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

import plus.marketplace.utils.ShopUtils;

/** When the product was posted. */
public class DateCell extends FrameLayout {

    private final TextView textView;

    public DateCell(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 21, 6, 21, 6));
    }

    /**
     * Each call replaces the text; the date string must be in a form ShopUtils.formatFullDate
     * accepts.
     */
    public void setDate(String date) {
        textView.setText(LocaleController.formatString("ProductPostedOn", R.string.ProductPostedOn, ShopUtils.formatFullDate(date)));
    }
}
