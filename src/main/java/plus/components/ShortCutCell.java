/*
 * Shows one mini app as a rounded pill: a small tinted icon, then its title in upper case. setData
 * stores the app, fills both views and calls updateColors, which recolours the text, icon and
 * paint from the current theme; onDraw paints the pill behind the children with that paint.
 */
package plus.components;

import static org.telegram.messenger.AndroidUtilities.dp;
import static org.telegram.ui.Components.LayoutHelper.createLinear;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.ui.ActionBar.Theme;

import plus.ui.MiniAppsManageFragment.MiniApp;
import plus.utils.HulugramUtils;

public class ShortCutCell extends LinearLayout {

    private final TextView nameTextView;
    private final ImageView iconView;
    private MiniApp miniApp;
    /**
     * Fill for the pill drawn in onDraw; only updateColors sets its colour.
     */
    private Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ShortCutCell(Context context) {
        super(context);

        setPadding(dp(10), 0, dp(10), 0);
        setGravity(Gravity.CENTER);
        // ViewGroups skip onDraw unless this flag is cleared, so without it the pill would never
        // be painted.
        setWillNotDraw(false);
        setClipToPadding(false);

        iconView = new ImageView(context);
        addView(iconView, createLinear(16, 16));

        nameTextView = new TextView(context);
        nameTextView.setGravity(Gravity.CENTER);
        nameTextView.setLetterSpacing(0.1f);
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        nameTextView.setSingleLine(true);
        nameTextView.setIncludeFontPadding(false);
        addView(nameTextView, createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER, 4, 6, 4, 6));
    }

    /**
     * Returns the app last passed to setData, or null before the first call.
     */
    public MiniApp getTopic() {
        return miniApp;
    }

    public void setData(MiniApp app) {
        miniApp = app;
        // The title must be non-null, since it is upper-cased directly.
        nameTextView.setText(app.title.toUpperCase());

        iconView.setVisibility(View.VISIBLE);
        // A drawable on the app wins over its icon resource id.
        if (app.drawable != null) iconView.setImageDrawable(app.drawable);
        else iconView.setImageResource(app.icon);
        updateColors();
    }

    public void updateColors() {
        int baseColor = Theme.getColor(Theme.key_windowBackgroundWhiteGrayText);
        int accentColor = Theme.getColor(Theme.key_chats_unreadCounterMuted);
        backgroundPaint.setColor(HulugramUtils.getTransparentColor(accentColor, 0.7f));
        nameTextView.setTextColor(Theme.getColor(Theme.key_chats_unreadCounterText));
        // SRC_IN replaces every opaque pixel of the icon with the text colour, so icons of any
        // colour come out as one flat tint matching the label.
        iconView.setColorFilter(new PorterDuffColorFilter(Theme.getColor(Theme.key_chats_unreadCounterText), PorterDuff.Mode.SRC_IN));

        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Covers the full measured bounds, padding included, with 24dp corners.
        canvas.drawRoundRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), dp(24), dp(24), backgroundPaint);
    }
}
