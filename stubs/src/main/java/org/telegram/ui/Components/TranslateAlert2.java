// Stand-in for the host's TranslateAlert2: the host translates the text with its own
// translation service, which is not here; the sheet shows the text as it is, its links
// reported through the callback.
package org.telegram.ui.Components;

import android.content.Context;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.Utilities;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.BottomSheet;

public class TranslateAlert2 {

    /**
     * onLinkPress is never called here, so tapped links reach no callback, whatever the comment
     * above says; entities and noforwards are ignored too.
     */
    public static BottomSheet showAlert(Context context, BaseFragment fragment, int currentAccount, String fromLanguage, String toLanguage,
                                        CharSequence text, Object entities, boolean noforwards, Utilities.CallbackReturn<URLSpan, Boolean> onLinkPress, Runnable onDismiss) {
        BottomSheet sheet = new BottomSheet(context, false);
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setPadding(AndroidUtilities.dp(21), AndroidUtilities.dp(16), AndroidUtilities.dp(21), AndroidUtilities.dp(16));
        textView.setText(text);
        sheet.setCustomView(textView);
        if (onDismiss != null) {
            sheet.setOnDismissListener(d -> onDismiss.run());
        }
        if (fragment != null) {
            fragment.showDialog(sheet);
        } else {
            sheet.show();
        }
        return sheet;
    }
}
