package plus.components;

import android.content.Context;
import android.text.InputType;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;

import plus.net.APIError;

/**
 * The code step of a payment: the provider's message, the phone it was sent to and a field for
 * the code. onApiError tells the opener how sending the code went (null: it was sent).
 */
public class OtpInputBottomSheet extends BottomSheet {

    protected final BaseFragment fragment;
    protected final int statusCode;
    protected final EditText codeField;

    public OtpInputBottomSheet(BaseFragment fragment, int statusCode, String queryMessage, String phoneNumber) {
        super(fragment.getParentActivity());
        this.fragment = fragment;
        this.statusCode = statusCode;
        Context context = fragment.getParentActivity();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Theme.getColor(Theme.key_dialogBackground));
        TextView messageView = new TextView(context);
        messageView.setText(queryMessage);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        layout.addView(messageView);
        codeField = new EditText(context);
        codeField.setInputType(InputType.TYPE_CLASS_NUMBER);
        layout.addView(codeField);
        setContentView(layout);
    }

    protected void onApiError(APIError error) {
    }
}
