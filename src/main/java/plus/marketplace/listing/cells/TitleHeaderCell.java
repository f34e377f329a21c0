/*
 * Displays a single bold heading in the dialog text colour, left aligned and vertically centred
 * with 8dp margins. setTitle replaces its text.
 */
package plus.marketplace.listing.cells;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

import plus.utils.HulugramUtils;

public class TitleHeaderCell extends FrameLayout {

    private final TextView titleView;

    public TitleHeaderCell(Context context) {
        super(context);

        titleView = new TextView(context);
        // setLines(1) sets both the minimum and the maximum to one line, and setMaxLines(2) then
        // raises the maximum. Titles therefore take one or two lines, and longer ones end with an
        // ellipsis.
        titleView.setLines(1);
        titleView.setMaxLines(2);
        titleView.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
        titleView.setTextSize(18f);
        titleView.setTypeface(HulugramUtils.getRoboBoldTypeface());
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.LEFT);
        addView(titleView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL,
                8, 8, 8, 8));
    }


    public void setTitle(String title){
        titleView.setText(title);
    }
}
