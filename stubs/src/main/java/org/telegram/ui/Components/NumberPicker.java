// Stand-in for the host's NumberPicker: the platform picker.
package org.telegram.ui.Components;

import android.content.Context;

public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context) {
        super(context);
    }
}
