// Stand-in for the host's ShadowSectionCell: a 12dp gap between sections.
package org.telegram.ui.Cells;

import android.content.Context;
import android.view.View;

import org.telegram.messenger.AndroidUtilities;

public class ShadowSectionCell extends View {

    /**
     * Only a plain gap is made, whereas the host draws a shadow background.
     */
    public ShadowSectionCell(Context context) {
        super(context);
        setMinimumHeight(AndroidUtilities.dp(12));
    }

    /** A gap of that height (dp) in that colour. */
    public ShadowSectionCell(Context context, int size, int backgroundColor) {
        this(context);
        setMinimumHeight(org.telegram.messenger.AndroidUtilities.dp(size));
        setBackgroundColor(backgroundColor);
    }
}
