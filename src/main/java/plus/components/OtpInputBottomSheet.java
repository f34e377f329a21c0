/*
 * Builds a vertical sheet of the provider's message, an optional line naming the phone, a numeric
 * code field and a send button. send trims the code and ignores an empty code or a tap made while
 * a request is in flight. It then disables the button and calls sendEscrowOtp with the status code
 * and phone number captured when the sheet was built. The callback turns the button back on and
 * always calls onApiError. The sheet closes only when the error is null, so after a failure the
 * user can correct the code and send again.
 */
package plus.components;

import android.content.Context;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

import plus.marketplace.utils.ShopUtils;
import plus.net.APIError;
import plus.net.ServicesDataController;

/**
 * The code step of a payment: the provider's message, the phone the code went to and a field
 * for it. Send passes the code on; onApiError tells the opener how that went (null: the code was
 * taken, and the sheet closes).
 */
public class OtpInputBottomSheet extends BottomSheet {

    private final EditText codeField;
    private final TextView sendButton;
    private boolean sending;

    public OtpInputBottomSheet(BaseFragment fragment, int statusCode, String queryMessage, String phoneNumber) {
        // Uses the fragment's activity as the context, so the fragment must be attached when the
        // sheet is built.
        super(fragment.getParentActivity());
        Context context = fragment.getParentActivity();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(AndroidUtilities.dp(21), AndroidUtilities.dp(16), AndroidUtilities.dp(21), AndroidUtilities.dp(16));
        layout.setBackgroundColor(Theme.getColor(Theme.key_dialogBackground));

        TextView messageView = new TextView(context);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        messageView.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
        messageView.setText(queryMessage);
        layout.addView(messageView);

        // The phone line is added only when ShopUtils.isEmpty rejects the number.
        if (!ShopUtils.isEmpty(phoneNumber)) {
            TextView phoneView = new TextView(context);
            phoneView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            phoneView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
            // The phone number is placed into the localized string's format placeholder.
            phoneView.setText(String.format(LocaleController.getString(R.string.MarketOtpSent), phoneNumber));
            layout.addView(phoneView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT, 0, 6, 0, 0));
        }

        codeField = new EditText(context);
        codeField.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeField.setHint(LocaleController.getString(R.string.MarketOtpCode));
        codeField.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
        layout.addView(codeField, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT, 0, 12, 0, 0));

        sendButton = new TextView(context);
        sendButton.setGravity(Gravity.CENTER);
        sendButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        sendButton.setTextColor(Theme.getColor(Theme.key_dialogTextBlue2));
        sendButton.setText(LocaleController.getString(R.string.MarketOtpSend));
        // The account is read from the fragment at click time, not when the sheet is built.
        sendButton.setOnClickListener(v -> send(fragment.getCurrentAccount(), statusCode, phoneNumber));
        layout.addView(sendButton, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48, Gravity.CENTER, 0, 12, 0, 0));
        setContentView(layout);
    }

    private void send(int account, int statusCode, String phoneNumber) {
        // Trimming makes a code of only spaces count as empty.
        String code = codeField.getText().toString().trim();
        // sending blocks a second request while the first is still in flight.
        if (sending || code.isEmpty()) {
            return;
        }
        sending = true;
        sendButton.setEnabled(false);
        ServicesDataController.getInstance(account).sendEscrowOtp(code, statusCode, phoneNumber, (response, error) -> {
            // Reset before onApiError runs, so a subclass reacting to an error leaves the sheet
            // ready to send again.
            sending = false;
            sendButton.setEnabled(true);
            onApiError(error);
            if (error == null) {
                // Dismissed after onApiError, so the opener hears the result before the sheet
                // closes.
                dismiss();
            }
        });
    }

    /**
     * Does nothing by default; the error is null when the code was accepted.
     */
    protected void onApiError(APIError error) {
    }
}
