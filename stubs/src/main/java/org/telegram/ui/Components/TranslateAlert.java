// Stand-in for the host's TranslateAlert: the host translates the text through its own server,
// which is not here; the sheet shows the languages and the text as it was given.
package org.telegram.ui.Components;

import android.content.Context;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.Utilities;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;

public class TranslateAlert {

    /**
     * onLinkPress and noforwards are never read here, so a tapped link in the text reaches no
     * callback.
     */
    public static BottomSheet showAlert(Context context, BaseFragment fragment, int currentAccount, String fromLanguage, String toLanguage, CharSequence text, boolean noforwards, Utilities.CallbackReturn<URLSpan, Boolean> onLinkPress, Runnable onDismiss) {
        BottomSheet sheet = new BottomSheet(context, false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(AndroidUtilities.dp(21), AndroidUtilities.dp(16), AndroidUtilities.dp(21), AndroidUtilities.dp(16));
        TextView languages = new TextView(context);
        languages.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        languages.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
        languages.setText(fromLanguage + " \u2192 " + toLanguage);
        layout.addView(languages);
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
        textView.setText(text);
        layout.addView(textView);
        sheet.setCustomView(layout);
        if (fragment != null) {
            fragment.showDialog(sheet, onDismiss != null ? d -> onDismiss.run() : null);
        } else {
            sheet.show();
        }
        return sheet;
    }
}
