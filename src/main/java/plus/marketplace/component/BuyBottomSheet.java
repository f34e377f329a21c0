/*
 * Builds a sheet with one radio row per payment provider, an amount field prefilled from the
 * caller, an account field, an error line and a send button. The button runs withdraw, which reads
 * the chosen provider and both fields and hands them to ServicesDataController for the fragment's
 * current account. That request's callback either writes the error into the sheet or notifies the
 * delegate and dismisses. The selected index and the sending flag are shared between the click
 * handlers and that callback.
 */
package plus.marketplace.component;

import android.content.Context;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.HeaderCell;
import org.telegram.ui.Cells.RadioColorCell;
import org.telegram.ui.Components.LayoutHelper;

import plus.net.ServicesDataController;
import plus.net.ServicesModel;

/**
 * A withdrawal of the balance: one of the payment providers, the amount (given, or typed) and
 * the account there to be paid. withdrawMade follows once the server has taken the request.
 */
public class BuyBottomSheet extends BottomSheet {

    /**
     * Implemented by the caller to react after a withdrawal succeeds; it is called just before the
     * sheet dismisses itself.
     */
    public interface WithDrawBottomSheetDelegate {
        void withdrawMade();
    }

    private final BaseFragment fragment;
    private final List<ServicesModel.PaymentProvider> providers;
    /**
     * One radio row per provider, in the same order as providers, so selected indexes both arrays.
     */
    private final RadioColorCell[] providerCells;
    private final EditText amountField;
    private final EditText accountField;
    private final TextView errorView;
    /**
     * Index into providers; it starts at 0, so the first provider is checked when the sheet opens.
     */
    private int selected;
    /**
     * Set while a request is in flight so that another tap on the button sends nothing; it is
     * cleared in the server callback.
     */
    private boolean sending;
    private WithDrawBottomSheetDelegate delegate;

    public BuyBottomSheet(BaseFragment fragment, String amount, List<ServicesModel.PaymentProvider> providers) {
        super(fragment.getParentActivity());
        this.fragment = fragment;
        this.providers = providers;
        Context context = fragment.getParentActivity();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(0, 0, 0, AndroidUtilities.dp(16));
        layout.setBackgroundColor(Theme.getColor(Theme.key_dialogBackground));

        HeaderCell header = new HeaderCell(context);
        header.setText(LocaleController.getString(R.string.MarketWithdrawTo));
        layout.addView(header);
        providerCells = new RadioColorCell[providers.size()];
        for (int i = 0; i < providers.size(); i++) {
            int index = i;
            providerCells[i] = new RadioColorCell(context);
            providerCells[i].setTextAndValue(providers.get(i).name, i == selected);
            // A tap redraws every row, not just the old and new one, so only the row at selected
            // shows as checked.
            providerCells[i].setOnClickListener(v -> {
                selected = index;
                for (int j = 0; j < providerCells.length; j++) {
                    providerCells[j].setTextAndValue(providers.get(j).name, j == selected);
                }
            });
            layout.addView(providerCells[i]);
        }

        // The decimal keypad doesn't make the text a valid number; withdraw still parses it, and
        // anything Double.parseDouble rejects becomes 0.
        amountField = addField(layout, LocaleController.getString(R.string.MarketWithdrawAmount), InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        amountField.setText(amount);
        accountField = addField(layout, LocaleController.getString(R.string.MarketWithdrawAccount), InputType.TYPE_CLASS_TEXT);

        errorView = new TextView(context);
        errorView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        errorView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
        layout.addView(errorView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT, 21, 8, 21, 0));

        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        button.setTextColor(Theme.getColor(Theme.key_dialogTextBlue2));
        button.setText(LocaleController.getString(R.string.MarketWithdraw));
        button.setOnClickListener(v -> withdraw());
        layout.addView(button, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48, Gravity.CENTER, 21, 8, 21, 0));
        setContentView(layout);
    }

    private static EditText addField(LinearLayout layout, String hint, int inputType) {
        EditText field = new EditText(layout.getContext());
        field.setHint(hint);
        field.setInputType(inputType);
        field.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
        layout.addView(field, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT, 21, 8, 21, 0));
        return field;
    }

    public void setWithDrawBottomSheetDelegate(WithDrawBottomSheetDelegate delegate) {
        this.delegate = delegate;
    }

    private void withdraw() {
        // With no providers there is no row for selected to point at, and providers.get(selected)
        // below would throw; the sending check stops repeat taps.
        if (sending || providers.isEmpty()) {
            return;
        }
        double amount;
        try {
            // The text is trimmed before parsing. An empty or malformed field becomes 0; for
            // example "12,5" throws NumberFormatException and 0 is sent as the amount.
            amount = Double.parseDouble(amountField.getText().toString().trim());
        } catch (NumberFormatException e) {
            amount = 0;
        }
        // The flag is raised and the old error cleared before the request, so an earlier failure's
        // message doesn't stay on screen during the new attempt.
        sending = true;
        errorView.setText(null);
        ServicesDataController.getInstance(fragment.getCurrentAccount()).withdrawBalance(providers.get(selected).id, amount, accountField.getText().toString().trim(), (response, error) -> {
            // Cleared on both outcomes so the user can try again after an error.
            sending = false;
            if (error != null) {
                // Falls back to the generic load-failed string when the error carries no message.
                errorView.setText(error.message() != null ? error.message() : LocaleController.getString(R.string.MarketLoadFailed));
                return;
            }
            if (delegate != null) {
                delegate.withdrawMade();
            }
            dismiss();
        });
    }
}
