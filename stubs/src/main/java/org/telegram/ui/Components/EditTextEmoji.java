// Stand-in for the host's EditTextEmoji: a text field (the emoji keyboard is not part of it).
package org.telegram.ui.Components;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import org.telegram.ui.ActionBar.BaseFragment;

public class EditTextEmoji extends FrameLayout {

    private final EditText editText;

    public EditTextEmoji(Context context, SizeNotifierFrameLayout parent, BaseFragment fragment, int style, boolean allowAnimatedEmoji) {
        super(context);
        editText = new EditText(context);
        addView(editText, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
    }

    public void setHint(CharSequence hint) {
        editText.setHint(hint);
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public CharSequence getText() {
        return editText.getText();
    }

    /**
     * No emoji popup exists here, so hidePopup does nothing and the popup checks always give
     * false; the host opens an emoji keyboard.
     */
    public void hidePopup(boolean byBackButton) {
    }

    public boolean isPopupShowing() {
        return false;
    }

    public boolean isPopupView(View view) {
        return false;
    }

    public int getEmojiPadding() {
        return 0;
    }

    public void closeKeyboard() {
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
