/*
 * A 40dp header row with a bold title on one side and a blue value or link on the other. The three
 * setters pick the mode: title only, title with plain text, or title with a tappable link and a
 * trailing icon. Cells are reused, so each setter resets what the others may have changed. Taps on
 * the value always call onMorePressed, which subclasses override.
 */
package plus.marketplace.cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

/** A section title, with an optional value or "More" link (and its icon) at the other end. */
public class HeaderMoreCell extends FrameLayout {

    private final TextView titleTextView;
    private final TextView valueTextView;

    public HeaderMoreCell(Context context) {
        super(context);
        titleTextView = new TextView(context);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        titleTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        titleTextView.setSingleLine(true);
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        titleTextView.setGravity(Gravity.CENTER_VERTICAL | (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT));
        // The 100dp right margin keeps the title clear of the value area. The title is cut with an
        // ellipsis instead of running under the value.
        addView(titleTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP | Gravity.LEFT, 16, 0, 100, 0));

        valueTextView = new TextView(context);
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        valueTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        valueTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlueText));
        valueTextView.setSingleLine(true);
        valueTextView.setGravity(Gravity.CENTER_VERTICAL);
        valueTextView.setCompoundDrawablePadding(AndroidUtilities.dp(4));
        valueTextView.setPadding(AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8), 0);
        // The value stays hidden until a setter shows it.
        valueTextView.setVisibility(GONE);
        // The listener is attached in every mode. A tap on a plain value set by
        // setHeaderAndValueText also reaches onMorePressed.
        valueTextView.setOnClickListener(v -> onMorePressed());
        // The value sits at the trailing edge, which is the left side in right-to-left locales.
        addView(valueTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.TOP | (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT), 8, 0, 8, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to exactly 40dp, whatever the parent asks for.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(40), MeasureSpec.EXACTLY));
    }

    /** The "More" link was tapped. */
    protected void onMorePressed() {
    }

    public TextView getTitleCell() {
        return titleTextView;
    }

    /** Only the title. */
    public void setHeader(String header) {
        titleTextView.setText(header);
        valueTextView.setVisibility(GONE);
    }

    /** The title and a plain value; an empty value shows nothing there. */
    public void setHeaderAndValueText(String header, String value) {
        titleTextView.setText(header);
        valueTextView.setText(value);
        // Clears an icon left over from an earlier setHeaderTextAndIcon on this reused cell.
        valueTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        valueTextView.setVisibility(TextUtils.isEmpty(value) ? GONE : VISIBLE);
    }

    /** The title and a link (text, then the icon) that calls onMorePressed. */
    public void setHeaderTextAndIcon(String header, String value, int icon) {
        titleTextView.setText(header);
        valueTextView.setText(value);
        valueTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
        // Shown even when value is empty, so the icon still appears on its own.
        valueTextView.setVisibility(VISIBLE);
    }
}
