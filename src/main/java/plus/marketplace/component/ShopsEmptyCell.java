/*
 * Shows a centered gray text as the placeholder of an empty or failed list. setType picks the text
 * and icon and remembers the type. setErrorMessage(null) uses that stored type to restore them
 * after an error message replaced the text.
 */
package plus.marketplace.component;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;

/**
 * The placeholder of an empty list or a failed load: type 4 a product list (collection or remote
 * list) with nothing in it, type 111 the pending part of the balance. An error message, when set,
 * takes the place of the type's text.
 */
public class ShopsEmptyCell extends LinearLayout {

    private final TextView textView;
    private int type;

    public ShopsEmptyCell(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setPadding(AndroidUtilities.dp(24), AndroidUtilities.dp(24), AndroidUtilities.dp(24), AndroidUtilities.dp(24));
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        textView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
        textView.setCompoundDrawablePadding(AndroidUtilities.dp(12));
        addView(textView);
    }

    public void setType(int type) {
        this.type = type;
        // Type 111 shows text only, with no icon; any other type, 4 included, gets the empty-files
        // icon above the collections text.
        if (type == 111) {
            // Clears an icon an earlier setType may have set, since the cell can be reused.
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            textView.setText(LocaleController.getString(R.string.MarketNoPendingBalance));
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.files_empty, 0, 0);
            textView.setText(LocaleController.getString(R.string.EmptyCollections));
        }
    }

    /** The load's error, or null for the type's own text. */
    public void setErrorMessage(String message) {
        if (message != null) {
            // Only the text changes; the icon set by the type stays.
            textView.setText(message);
        } else {
            // Re-applies the stored type to bring back its own text; before any setType this is
            // type 0, which gives the collections text.
            setType(type);
        }
    }
}
