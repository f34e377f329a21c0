/*
 * Shows one bold, themed heading of up to two lines, cut with an ellipsis at the end, inset 21dp
 * on the left and 8dp on the other sides; setTitle replaces its text.
 */
package plus.marketplace.component;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

import plus.utils.HulugramUtils;

public class TitleCell extends FrameLayout {
    private final TextView titleView;

    public TitleCell(Context context) {
        super(context);

        titleView = new TextView(context);
        // setLines(1) fixes both minimum and maximum at one line, and the setMaxLines(2) after it
        // raises only the maximum, so the view is at least one line tall and at most two.
        titleView.setLines(1);
        titleView.setMaxLines(2);
        titleView.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
        titleView.setTextSize(18);
        titleView.setTypeface(HulugramUtils.getRoboBoldTypeface());
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.LEFT);
        addView(titleView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 21, 8, 8, 8));

    }

    public void setTitle(String text) {
        titleView.setText(text);
    }

}
