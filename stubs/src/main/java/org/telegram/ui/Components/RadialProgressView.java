// Stand-in for the host's RadialProgressView: the platform's indeterminate spinner.
package org.telegram.ui.Components;

import android.content.Context;
import android.widget.ProgressBar;

public class RadialProgressView extends ProgressBar {

    public RadialProgressView(Context context) {
        super(context);
        setIndeterminate(true);
    }
}
