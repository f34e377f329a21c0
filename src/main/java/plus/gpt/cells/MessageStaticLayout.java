/*
 * Shows a chat item's text at 15dp in the theme's black dialog colour, converted by
 * fragment.getSpanned at the view's current text size in pixels. The raw string is shown when
 * there is no fragment or the conversion returns null.
 */
package plus.gpt.cells;

import android.content.Context;
import android.text.Spanned;
import android.util.TypedValue;
import android.widget.TextView;

import org.telegram.ui.ActionBar.Theme;

import plus.gpt.ChatFragment;

/**
 * The text of a chat item, rendered from Markdown by the fragment's Markwon (plain text when that
 * fails), inset by updateXY.
 */
public class MessageStaticLayout extends TextView {

    private final ChatFragment fragment;

    public MessageStaticLayout(Context context, ChatFragment fragment) {
        super(context);
        this.fragment = fragment;
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
    }

    public void updateXY(int x, int y) {
        // The same inset applies to left and right (x) and to top and bottom (y).
        setPadding(x, y, x, y);
    }

    public void updateText(String text, boolean isUser) {
        if (text == null) {
            text = "";
        }
        // Null text has already become empty here, so getSpanned never gets null; isUser does not
        // change the result.
        Spanned spanned = fragment != null ? fragment.getSpanned(getContext(), getTextSize(), text) : null;
        setText(spanned != null ? spanned : text);
    }
}
