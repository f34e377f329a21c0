// Stand-in for the host's PremiumButtonView: a rounded button on the premium gradient with a label,
// showing a spinner instead of the label while loading.
package org.telegram.ui.Components.Premium;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

public class PremiumButtonView extends FrameLayout {

    public final TextView buttonTextView;
    private final ProgressBar progressView;
    private final PremiumGradient.PremiumGradientTools gradientTools = new PremiumGradient.PremiumGradientTools(Theme.key_premiumGradient1, Theme.key_premiumGradient2, Theme.key_premiumGradient3, Theme.key_premiumGradient4);
    private final RectF rect = new RectF();
    private final int radius;
    private boolean loading;

    public PremiumButtonView(Context context, boolean createOverlayTextView, Theme.ResourcesProvider resourcesProvider) {
        this(context, AndroidUtilities.dp(8), createOverlayTextView, resourcesProvider);
    }

    /**
     * createOverlayTextView and resourcesProvider are ignored: no overlay label is made, and the
     * gradient takes the current theme's colours, where the host's button can add an overlay label
     * and use the given provider.
     */
    public PremiumButtonView(Context context, int radius, boolean createOverlayTextView, Theme.ResourcesProvider resourcesProvider) {
        super(context);
        this.radius = radius;
        setWillNotDraw(false);
        buttonTextView = new TextView(context);
        buttonTextView.setTextColor(0xffffffff);
        buttonTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        buttonTextView.setTypeface(AndroidUtilities.bold());
        buttonTextView.setGravity(Gravity.CENTER);
        buttonTextView.setSingleLine(true);
        addView(buttonTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER));
        progressView = new ProgressBar(context);
        progressView.setVisibility(GONE);
        addView(progressView, LayoutHelper.createFrame(28, 28, Gravity.CENTER));
    }

    public void setButton(String text, View.OnClickListener clickListener) {
        setButton(text, clickListener, false);
    }

    /**
     * The animated flag is ignored, so the label changes at once; the host's button can animate
     * the change.
     */
    public void setButton(String text, View.OnClickListener clickListener, boolean animated) {
        buttonTextView.setText(text);
        setOnClickListener(clickListener);
    }

    public void setLoading(boolean value) {
        loading = value;
        buttonTextView.setVisibility(value ? INVISIBLE : VISIBLE);
        progressView.setVisibility(value ? VISIBLE : GONE);
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        gradientTools.gradientMatrix(0, 0, getWidth(), getHeight(), 0, 0);
        canvas.drawRoundRect(rect, radius, radius, gradientTools.paint);
    }
}
