// Stand-in for the host's PremiumFeatureCell: a feature row with its icon, title, description and
// an optional bottom divider.
package org.telegram.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

public class PremiumFeatureCell extends FrameLayout {

    public final ImageView imageView;
    private final TextView title;
    private final TextView description;
    private final Paint dividerPaint = new Paint();
    private boolean drawDivider;
    public PremiumPreviewFragment.PremiumFeatureData data;

    public PremiumFeatureCell(Context context, Theme.ResourcesProvider resourcesProvider) {
        super(context);
        setWillNotDraw(false);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(imageView, LayoutHelper.createFrame(28, 28, Gravity.LEFT | Gravity.CENTER_VERTICAL, 18, 0, 0, 0));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        title.setTypeface(AndroidUtilities.bold());
        title.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText, resourcesProvider));
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(title);
        description = new TextView(context);
        description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        description.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText, resourcesProvider));
        description.setMaxLines(2);
        description.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(description);
        addView(texts, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 62, 0, 18, 0));
        dividerPaint.setColor(Theme.getColor(Theme.key_windowBackgroundGrayShadow, resourcesProvider));
    }

    public void setData(PremiumPreviewFragment.PremiumFeatureData data, boolean drawDivider) {
        this.data = data;
        this.drawDivider = drawDivider;
        title.setText(data.title);
        description.setText(data.description);
        imageView.setImageResource(data.icon);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawDivider) {
            canvas.drawRect(AndroidUtilities.dp(62), getHeight() - 1, getWidth(), getHeight(), dividerPaint);
        }
    }
}
