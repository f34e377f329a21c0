// Stand-in for the host's FlickerLoadingView: the grey placeholder rows shown while a list loads,
// in getColumnsCount() columns (one row for a single cell).
package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;

public class FlickerLoadingView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int viewType;
    private boolean isSingleCell;

    public static final int PHOTOS_TYPE = 2;

    public FlickerLoadingView(Context context) {
        super(context);
    }

    public FlickerLoadingView(Context context, Theme.ResourcesProvider resourcesProvider) {
        super(context);
    }

    /**
     * The colour keys are ignored here; the host paints its placeholders in them.
     */
    public void setColors(int key1, int key2, int key3) {
    }

    public void setViewType(int type) {
        viewType = type;
        invalidate();
    }

    public int getViewType() {
        return viewType;
    }

    public int getColumnsCount() {
        return 1;
    }

    public void setIsSingleCell(boolean value) {
        isSingleCell = value;
    }

    public void showDate(boolean show) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isSingleCell && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), rowHeight());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private int rowHeight() {
        return getViewType() == 2 ? (getMeasuredWidth() > 0 ? getMeasuredWidth() : AndroidUtilities.displaySize.x) / Math.max(1, getColumnsCount()) : AndroidUtilities.dp(72);
    }

    /**
     * Blocks are drawn flat here; the host sweeps a shimmering gradient across them.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Theme.getColor(Theme.key_windowBackgroundGray));
        int columns = Math.max(1, getColumnsCount());
        int gap = AndroidUtilities.dp(4);
        float width = (getMeasuredWidth() - gap * (columns + 1f)) / columns;
        int height = rowHeight();
        for (int top = 0; top < getMeasuredHeight(); top += height) {
            for (int c = 0; c < columns; c++) {
                float left = gap + c * (width + gap);
                rect.set(left, top + gap, left + width, top + height - gap);
                canvas.drawRoundRect(rect, AndroidUtilities.dp(6), AndroidUtilities.dp(6), paint);
            }
            if (isSingleCell) {
                break;
            }
        }
    }

    private int colorKey = Theme.key_listSelector;
    private final android.graphics.Paint blockPaint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);

    private int rowHeight(int width) {
        return getViewType() == PHOTOS_TYPE ? width / Math.max(1, getColumnsCount()) : org.telegram.messenger.AndroidUtilities.dp(72);
    }
}
