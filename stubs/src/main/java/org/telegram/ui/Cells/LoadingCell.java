// Stand-in for the host's LoadingCell: a spinner row.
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
        RadialProgressView progressBar = new RadialProgressView(context);
        progressBar.setSize(AndroidUtilities.dp(28));
        addView(progressBar, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
        setMinimumHeight(AndroidUtilities.dp(54));
    }
}
