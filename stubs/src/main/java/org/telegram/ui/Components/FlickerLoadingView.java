// Stand-in for the host's FlickerLoadingView: the grey placeholder shown while media loads.
package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import org.telegram.ui.ActionBar.Theme;
import android.graphics.Paint;
import android.graphics.RectF;
import org.telegram.messenger.AndroidUtilities;

public class FlickerLoadingView extends View {

    public static final int PHOTOS_TYPE = 2;

    private final Theme.ResourcesProvider resourcesProvider;
    private int colorKey = Theme.key_listSelector;

    public FlickerLoadingView(Context context, Theme.ResourcesProvider resourcesProvider) {
        super(context);
        this.resourcesProvider = resourcesProvider;
    }

    public void setViewType(int type) {
        viewType = type;
        invalidate();
    }

    public void setIsSingleCell(boolean value) {
        isSingleCell = value;
    }

    public void setColors(int key1, int key2, int key3) {
        colorKey = key2;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (viewType == PHOTOS_TYPE && getColumnsCount() > 1) {
            // A grid: one block per column and row.
            blockPaint.setColor(Theme.getColor(Theme.key_windowBackgroundGray, resourcesProvider));
            int columns = getColumnsCount(), gap = org.telegram.messenger.AndroidUtilities.dp(4), height = rowHeight(getMeasuredWidth());
            float width = (getMeasuredWidth() - gap * (columns + 1f)) / columns;
            for (int top = 0; top < getMeasuredHeight(); top += height) {
                for (int c = 0; c < columns; c++) {
                    rect.set(gap + c * (width + gap), top + gap, gap + c * (width + gap) + width, top + height - gap);
                    canvas.drawRoundRect(rect, gap, gap, blockPaint);
                }
                if (isSingleCell) {
                    break;
                }
            }
            return;
        }
        canvas.drawColor(Theme.getColor(colorKey, resourcesProvider));
    }

    private int viewType;
    private boolean isSingleCell;
    private final android.graphics.Paint blockPaint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
    private final android.graphics.RectF rect = new android.graphics.RectF();

    public FlickerLoadingView(Context context) {
        this(context, null);
    }

    public int getViewType() {
        return viewType;
    }

    /** The columns of placeholder rows (a list's placeholders are drawn as grey blocks). */
    public int getColumnsCount() {
        return 1;
    }

    public void showDate(boolean show) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isSingleCell && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), rowHeight(MeasureSpec.getSize(widthMeasureSpec)));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private int rowHeight(int width) {
        return getViewType() == PHOTOS_TYPE ? width / Math.max(1, getColumnsCount()) : org.telegram.messenger.AndroidUtilities.dp(72);
    }

    /** The host's placeholder colours by theme key; the rows here keep their own grey. */
}
