// Stand-in for the host's LoadingCell: a row with a spinner in its middle.
package org.telegram.ui.Cells;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RadialProgressView;

public class LoadingCell extends FrameLayout {

    public LoadingCell(Context context) {
        super(context);
        addView(new RadialProgressView(context), LayoutHelper.createFrame(40, 40, Gravity.CENTER));
        setMinimumHeight(AndroidUtilities.dp(54));
    }

    /**
     * The size argument is ignored, so the spinner stays 40dp, whereas the host sizes its spinner
     * with it.
     */
    public LoadingCell(Context context, int size, int height) {
        this(context);
        setMinimumHeight(height);
    }
}
