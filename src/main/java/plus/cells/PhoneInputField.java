/*
 * Lays three views over one another in a FrameLayout, placed by their margins. A "+251" label sits
 * 21dp in, the number field runs from 70dp to 60dp short of the right edge, and a 48dp contacts
 * button sits 8dp from the right. The label is for display only, so the field's text never
 * contains the prefix. Input reaches subclasses through three protected no-op hooks.
 * onFieldTouchUp runs when a touch on the field is released, onActionDone when the keyboard's Done
 * key is pressed, and onPhoneNumberChange after every change with the full text.
 */
package plus.cells;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.EditTextBoldCursor;
import org.telegram.ui.Components.LayoutHelper;

/**
 * A phone number field for Ethiopian numbers: the fixed "+251" before it, the local part typed in
 * the field, and a contacts button that calls onContactsClick. Subclasses hear the edits through
 * the three hooks.
 */
public class PhoneInputField extends FrameLayout {

    private final EditTextBoldCursor phoneField;

    public PhoneInputField(Context context, OnClickListener onContactsClick) {
        super(context);
        TextView prefixView = new TextView(context);
        prefixView.setText("+251");
        prefixView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        prefixView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        prefixView.setGravity(Gravity.CENTER_VERTICAL);
        addView(prefixView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 48, Gravity.LEFT | Gravity.TOP, 21, 4, 0, 4));

        phoneField = new EditTextBoldCursor(context) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // super runs first, so focus and cursor handling finish before the hook; its
                // result is returned unchanged.
                boolean result = super.onTouchEvent(event);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // ACTION_UP also ends long presses and drags, so the hook runs for those too,
                    // not only for taps.
                    onFieldTouchUp(this);
                }
                return result;
            }
        };
        phoneField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        phoneField.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        phoneField.setHintColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText));
        phoneField.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        phoneField.setSingleLine(true);
        phoneField.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        phoneField.setOnEditorActionListener((v, actionId, event) -> {
            // Returning true marks Done as handled, so the default keyboard hide for
            // IME_ACTION_DONE does not happen unless the hook hides it.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onActionDone();
                return true;
            }
            return false;
        });
        phoneField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Also fires for text set from code through getPhoneField().setText, not only for
                // typing.
                onPhoneNumberChange(s.toString());
            }
        });
        // The 70dp left margin clears the prefix label; the 60dp right margin clears the 48dp
        // button and its 8dp margin.
        addView(phoneField, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 48, Gravity.LEFT | Gravity.TOP, 70, 4, 60, 4));

        ImageView contactsButton = new ImageView(context);
        contactsButton.setScaleType(ImageView.ScaleType.CENTER);
        contactsButton.setImageResource(R.drawable.msg_contacts);
        contactsButton.setContentDescription("Contacts");
        contactsButton.setBackground(Theme.createSelectorDrawable(Theme.getColor(Theme.key_listSelector), 1, AndroidUtilities.dp(20)));
        // The caller's listener is attached as given; picking a contact and filling the field is
        // up to the caller.
        contactsButton.setOnClickListener(onContactsClick);
        addView(contactsButton, LayoutHelper.createFrame(48, 48, Gravity.RIGHT | Gravity.TOP, 0, 4, 8, 4));
    }

    public EditTextBoldCursor getPhoneField() {
        return phoneField;
    }

    /**
     * Called with the field itself, after the framework has handled the touch.
     */
    protected void onFieldTouchUp(EditTextBoldCursor editText) {
    }

    protected void onActionDone() {
    }

    /**
     * Receives the whole current text, without the "+251" prefix.
     */
    protected void onPhoneNumberChange(String number) {
    }
}
