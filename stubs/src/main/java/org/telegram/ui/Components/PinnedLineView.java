// Stand-in for the host's PinnedLineView: a vertical line split into one part per pinned message,
// the selected part drawn strong.
package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import org.telegram.ui.ActionBar.Theme;

public class PinnedLineView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selected;
    private int total;

    public PinnedLineView(Context context, Theme.ResourcesProvider resourcesProvider) {
        super(context);
        int color = Theme.getColor(Theme.key_chat_topPanelTitle, resourcesProvider);
        selectedPaint.setColor(color);
        paint.setColor(ColorUtils.setAlphaComponent(color, 0x66));
    }

    /**
     * animated is ignored here and the change shows at once; the host animates the selection.
     */
    public void set(int selected, int total, boolean animated) {
        this.selected = selected;
        this.total = total;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (total <= 0) {
            return;
        }
        float part = getHeight() / (float) total;
        for (int a = 0; a < total; a++) {
            canvas.drawRect(0, a * part, getWidth(), (a + 1) * part - 1, a == selected ? selectedPaint : paint);
        }
    }
}
