// Stand-in for the host's SimpleTextView: a one-line text view.
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.widget.TextView;

public class SimpleTextView extends TextView {

    public SimpleTextView(Context context) {
        super(context);
        setSingleLine(true);
    }
}
