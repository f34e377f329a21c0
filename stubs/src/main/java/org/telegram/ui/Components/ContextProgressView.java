// Stand-in for the host's ContextProgressView: a small indeterminate spinner.
package org.telegram.ui.Components;

import android.content.Context;
import android.widget.ProgressBar;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;

public class ContextProgressView extends ProgressBar {

    /**
     * colorType is ignored here; the host picks the spinner's theme colours by it.
     */
    public ContextProgressView(Context context, int colorType) {
        super(context);
        setIndeterminate(true);
    }
}
