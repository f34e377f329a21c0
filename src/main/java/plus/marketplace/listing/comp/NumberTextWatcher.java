/*
 * Watches an EditText holding a price. After each edit it trims the text, parses it as a number
 * with thousands commas removed, and hands both the text and the amount to the subclass's
 * onItemSet; the other two callbacks do nothing.
 */
package plus.marketplace.listing.comp;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/** Reads a price field: each change hands on the text and its amount (0 while it has none). */
public abstract class NumberTextWatcher implements TextWatcher {

    protected final EditText editText;

    public NumberTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s == null ? "" : s.toString().trim();
        double value = 0;
        try {
            // Commas are dropped, so "1,250.5" parses as 1250.5. Text that still isn't a number,
            // such as "12a", leaves the value at 0, while the text is still passed on unchanged.
            value = text.isEmpty() ? 0 : Double.parseDouble(text.replace(",", ""));
        } catch (NumberFormatException ignore) {
        }
        onItemSet(text, value);
    }

    protected abstract void onItemSet(String text, double value);
}
