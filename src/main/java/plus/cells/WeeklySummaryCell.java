/*
 * Shows a row with a summary label on the left and a large green total on the right. The
 * constructor sets the total from its argument, adding an " ETB" suffix or showing "-" for null,
 * and leaves the label empty. setAmount later replaces both, formatting the total through
 * ShopUtils.formatCurrency without the suffix.
 */
package plus.cells;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

import plus.marketplace.utils.ShopUtils;

public class WeeklySummaryCell extends FrameLayout {

    private LinearLayout weeklySummaryLinearLayout;

    private TextView summaryTextView;

    private TextView totalAmountTextView;

    public WeeklySummaryCell(Context context, String totalAmount, String days){

        super(context);

        weeklySummaryLinearLayout = new LinearLayout(context);

        // With a weight sum of 2 and weight 1 on each child, each text view gets half of the width
        // left after its own wrap_content size. The layout keeps LinearLayout's default horizontal
        // orientation.
        weeklySummaryLinearLayout.setWeightSum(2);

        summaryTextView = new TextView(getContext());
        summaryTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        summaryTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        summaryTextView.setEllipsize(TextUtils.TruncateAt.END);
        summaryTextView.setTextColor(Theme.getColor(Theme.key_chats_menuItemIcon));
        summaryTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        totalAmountTextView = new TextView(getContext());
        totalAmountTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23);
        totalAmountTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        // This replaces the font set on the previous line, so the total is drawn in the default
        // bold typeface.
        totalAmountTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        totalAmountTextView.setEllipsize(TextUtils.TruncateAt.END);
        totalAmountTextView.setTextColor(Theme.getColor(Theme.key_color_green));
        // A null total shows "-"; otherwise the raw string is shown with " ETB" appended and no
        // other formatting.
        if (totalAmount == null){
            totalAmount = "-";
        }else{
            totalAmount = totalAmount + " ETB"; // ETB
        }
        totalAmountTextView.setText(totalAmount);
        totalAmountTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        weeklySummaryLinearLayout.addView(summaryTextView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, 1.0f, Gravity.CENTER));

        weeklySummaryLinearLayout.addView(totalAmountTextView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, 1.0f, Gravity.CENTER));

        // Fills the cell with 21dp left and right margins, and the minimum height below gives rows
        // at least 60dp.
        addView(weeklySummaryLinearLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER, 21, 0, 21, 0));

        setMinimumHeight(AndroidUtilities.dp(60));
    }

    /**
     * A null total again shows "-", but any other value goes through ShopUtils.formatCurrency
     * instead of getting the constructor's " ETB" suffix.
     */
    public void setAmount(String totalAmount, String weeklySummary){

        summaryTextView.setText(weeklySummary);

        if (totalAmount == null){
            totalAmount = "-";
        }else{
            totalAmount = ShopUtils.formatCurrency(totalAmount);
        }
        totalAmountTextView.setText(totalAmount);
    }
}
