// Stand-in for the host's EmptyCell: an empty row, 8dp high.
package org.telegram.ui.Cells;

import android.content.Context;
import android.widget.FrameLayout;

import org.telegram.messenger.AndroidUtilities;

public class EmptyCell extends FrameLayout {

    public EmptyCell(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(8), MeasureSpec.EXACTLY));
    }
}
