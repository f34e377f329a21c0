/*
 * Paints grey rounded blocks in onDraw instead of the parent's own drawing, with the layout chosen
 * by viewType. Type 11 draws one tall image and four text bars. The other types fill
 * getColumnsCount() columns with image blocks, plus one or two bars beneath for 8 and 10,
 * repeating rows down the height unless singleCell stops after the first. Both setters only store
 * their value and invalidate.
 */
package plus.marketplace.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.FlickerLoadingView;

/**
 * The marketplace's loading placeholders, drawn as grey blocks in getColumnsCount() columns:
 * 7 a banner, 8 a tile with its name (shops, collections), 10 a product card, 11 a product page.
 * A single cell draws one row; otherwise rows repeat down the view.
 */
public class LoadingView extends FlickerLoadingView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int viewType;
    /**
     * When true, only the first row is drawn.
     */
    private boolean singleCell;

    public LoadingView(Context context) {
        super(context);
    }

    @Override
    public void setViewType(int type) {
        viewType = type;
        invalidate();
    }

    @Override
    public void setIsSingleCell(boolean single) {
        singleCell = single;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Theme.getColor(Theme.key_windowBackgroundGray));
        int gap = AndroidUtilities.dp(8);
        // Forces at least one column, so a zero count never divides by zero below.
        int columns = Math.max(1, getColumnsCount());
        // Columns get equal widths, with a gap at both outer sides and between columns; for
        // example, a 360px width, an 8px gap and 2 columns give (360 - 24) / 2 = 168px each.
        float cellWidth = (getMeasuredWidth() - gap * (columns + 1f)) / columns;
        if (viewType == 11) {
            // Type 11 ignores columns and singleCell and draws a full-width image three quarters
            // as tall as it is wide, e.g. 270px tall for a 360px width.
            block(canvas, 0, 0, getMeasuredWidth(), getMeasuredWidth() * 0.75f, 0);
            float y = getMeasuredWidth() * 0.75f + gap * 2;
            for (int i = 0; i < 4; i++, y += AndroidUtilities.dp(28)) {
                block(canvas, gap * 2, y, getMeasuredWidth() * (i == 0 ? 0.7f : 0.9f), y + AndroidUtilities.dp(14), AndroidUtilities.dp(4));
            }
            return;
        }
        float imageHeight = viewType == 7 ? AndroidUtilities.dp(160) : cellWidth;
        // Row height is the image plus room for text plus a gap. Type 10 adds 44dp for two bars,
        // type 7 adds nothing, and type 8 and any other type add 22dp. With 168px cells at density
        // 1, a type 10 row is 168 + 44 + 8 = 220px.
        float rowHeight = imageHeight + (viewType == 7 ? 0 : viewType == 10 ? AndroidUtilities.dp(44) : AndroidUtilities.dp(22)) + gap;
        // Rows start at the top edge with no gap above the first one; the last row may be cut off
        // by the view's bottom.
        for (float top = 0; top < getMeasuredHeight(); top += rowHeight) {
            for (int c = 0; c < columns; c++) {
                float left = gap + c * (cellWidth + gap);
                block(canvas, left, top, left + cellWidth, top + imageHeight, AndroidUtilities.dp(viewType == 7 ? 16 : 8));
                if (viewType == 8 || viewType == 10) {
                    block(canvas, left, top + imageHeight + AndroidUtilities.dp(6), left + cellWidth * 0.8f, top + imageHeight + AndroidUtilities.dp(16), AndroidUtilities.dp(4));
                }
                if (viewType == 10) {
                    block(canvas, left, top + imageHeight + AndroidUtilities.dp(24), left + cellWidth * 0.5f, top + imageHeight + AndroidUtilities.dp(36), AndroidUtilities.dp(4));
                }
            }
            if (singleCell) {
                break;
            }
        }
    }

    /**
     * Reuses the single RectF and Paint, so drawing a block allocates nothing.
     */
    private void block(Canvas canvas, float left, float top, float right, float bottom, float radius) {
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
