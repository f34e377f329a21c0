// Stand-in for the host's BottomPagesView: one dot per page of a ViewPager, the current one in
// the selected colour.
package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;

public class BottomPagesView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int pagesCount;
    private int currentPage;
    private int colorKey = -1;
    private int selectedColorKey = -1;

    public BottomPagesView(Context context, ViewPager pager, int count) {
        super(context);
        pagesCount = count;
    }

    /**
     * Both arguments are ignored, so the dot jumps on setCurrentPage rather than sliding along
     * with the swipe as in the host.
     */
    public void setPageOffset(int position, float offset) {
        invalidate();
    }

    public void setCurrentPage(int page) {
        currentPage = page;
        invalidate();
    }

    public void setColor(int key, int selectedKey) {
        colorKey = key;
        selectedColorKey = selectedKey;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = AndroidUtilities.dp(5);
        for (int a = 0; a < pagesCount; a++) {
            paint.setColor(a == currentPage ? (selectedColorKey >= 0 ? Theme.getColor(selectedColorKey) : 0xff2ca5e0) : (colorKey >= 0 ? Theme.getColor(colorKey) : 0xffbbbbbb));
            canvas.drawCircle(a * AndroidUtilities.dp(11) + size / 2f, size / 2f, size / 2f, paint);
        }
    }
}
