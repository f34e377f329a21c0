/*
 * Shows centred, medium-weight blue text over a themed selector background. The text view is 48dp
 * tall and fills the width. getTextView lets callers restyle the text.
 */
package plus.cells;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

/** A full-width text button, e.g. "APPLY" under a dialog's content. */
public class ButtonCell extends FrameLayout {

    private final TextView textView;

    public ButtonCell(Context context) {
        super(context);
        // The selector drawable gives visible pressed feedback.
        setBackground(Theme.getSelectorDrawable(false));
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        textView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlueText4));
        textView.setGravity(Gravity.CENTER);
        textView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 48, Gravity.CENTER));
        // Made clickable here, so the selector shows a press even before a click listener is
        // attached.
        setClickable(true);
    }

    public TextView getTextView() {
        return textView;
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
