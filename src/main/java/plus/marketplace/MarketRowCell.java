/*
 * Lays out a list row of fixed 72dp height: a rounded 52dp picture on the left, a one-line title
 * and a one-line subtitle starting at 76dp, and a 48dp action icon at the right edge. The icon
 * stays hidden until setAction is called. setData resets the row and hides the action, so callers
 * that want it must call setAction after setData on every bind. onDraw paints a divider along the
 * bottom, starting at the text's left edge.
 */
package plus.marketplace;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ImageLocation;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;

/** A list row of the marketplace screens: a picture, a title, a second line and an optional action icon. */
public class MarketRowCell extends FrameLayout {

    private final BackupImageView imageView;
    private final TextView titleView;
    private final TextView subtitleView;
    private final ImageView actionView;
    /**
     * The row's own paint, colored once from the theme at construction.
     */
    private final Paint dividerPaint = new Paint();
    private boolean needDivider;

    public MarketRowCell(Context context) {
        super(context);
        setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        // Needed so that FrameLayout calls onDraw for the divider.
        setWillNotDraw(false);
        dividerPaint.setColor(Theme.getColor(Theme.key_windowBackgroundGrayShadow));

        imageView = new BackupImageView(context);
        imageView.setRoundRadius(AndroidUtilities.dp(6));
        // The gray fill shows behind the picture while it loads or when there is none.
        imageView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
        addView(imageView, LayoutHelper.createFrame(52, 52, Gravity.LEFT | Gravity.CENTER_VERTICAL, 12, 0, 0, 0));

        titleView = new TextView(context);
        titleView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // The 56dp right margin keeps the text clear of the 48dp action icon and its 4dp margin,
        // even while the icon is hidden.
        addView(titleView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 76, 14, 56, 0));

        subtitleView = new TextView(context);
        subtitleView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        subtitleView.setSingleLine(true);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        addView(subtitleView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 76, 40, 56, 0));

        actionView = new ImageView(context);
        actionView.setScaleType(ImageView.ScaleType.CENTER);
        actionView.setVisibility(GONE);
        addView(actionView, LayoutHelper.createFrame(48, 48, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 4, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always 72dp, whatever the parent offers; the centered 52dp picture leaves 10dp above and
        // below.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(72), MeasureSpec.EXACTLY));
    }

    public void setData(String photo, CharSequence title, CharSequence subtitle, boolean divider) {
        imageView.setImage(ImageLocation.getForPath(photo), null, null, null);
        titleView.setText(title);
        subtitleView.setText(subtitle);
        needDivider = divider;
        // Rows are reused, so an action icon from a previous binding is hidden here; setAction
        // must come after this call to show it again.
        actionView.setVisibility(GONE);
        invalidate();
    }

    /** Shows the icon at the row's end, tinted, doing action when tapped. */
    public void setAction(int icon, int color, View.OnClickListener action) {
        actionView.setImageResource(icon);
        actionView.setColorFilter(color);
        // The listener stays set after setData hides the view, but a GONE view receives no taps.
        actionView.setOnClickListener(action);
        actionView.setVisibility(VISIBLE);
    }

    /**
     * Lets callers change the action view in ways setAction does not cover.
     */
    public ImageView getActionView() {
        return actionView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // A 1px band on the bottom edge from 76dp, lined up with the text, not the picture.
            canvas.drawRect(AndroidUtilities.dp(76), getHeight() - 1, getWidth(), getHeight(), dividerPaint);
        }
    }
}
