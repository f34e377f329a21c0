// Stand-in for the host's NumberTextView: a number in a text view.
package org.telegram.ui.Components;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class NumberTextView extends TextView {

    public NumberTextView(Context context) {
        super(context);
    }

    public void setCenterAlign(boolean center) {
        setGravity(center ? Gravity.CENTER : Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    public void setTextSize(int size) {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    /**
     * animated is ignored here; the host animates the changed digits.
     */
    public void setNumber(int number, boolean animated) {
        setText(Integer.toString(number));
    }
}
