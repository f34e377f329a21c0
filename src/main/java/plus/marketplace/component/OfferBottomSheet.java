/*
 * Shows a bottom sheet with a title, the asking price, a price field filled in from that price, a
 * message field and a send button. Pressing send parses the price field. A missing, unreadable or
 * non-positive value marks the field with an error. Otherwise the parsed price and the message
 * text go to the delegate. The sheet does not close itself after sending; whoever receives the
 * offer decides what happens next.
 */
package plus.marketplace.component;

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
import plus.utils.HulugramUtils;

/** The buyer's own offer: a price (the asking price to start with) and a message to the seller. */
public class OfferBottomSheet extends BottomSheet {

    /**
     * Receives an offer that has passed the check: a price greater than zero and the message text
     * as typed, which may be empty.
     */
    public interface OfferBottomSheetDelegate {
        void onOffer(double price, String message);
    }

    private OfferBottomSheetDelegate delegate;
    private final EditText priceField;
    private final EditText messageField;

    /**
     * The message given here fills the message field, and the price is shown as the asking price
     * and also fills the price field.
     */
    public OfferBottomSheet(BaseFragment fragment, String message, double price) {
        super(fragment.getParentActivity(), true);
        Context context = fragment.getParentActivity();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(AndroidUtilities.dp(21), AndroidUtilities.dp(16), AndroidUtilities.dp(21), AndroidUtilities.dp(16));

        TextView titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        titleView.setTypeface(HulugramUtils.getRobotoMediumTypeface());
        titleView.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
        titleView.setText(LocaleController.getString("ProductMakeOffer", R.string.ProductMakeOffer));
        layout.addView(titleView);

        TextView askingView = new TextView(context);
        askingView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        askingView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
        // Always shows the full price, formatted as currency, even when the editable field below
        // it has been shortened.
        askingView.setText(LocaleController.formatString("ProductAskingPrice", R.string.ProductAskingPrice, ShopUtils.formatCurrency(price)));
        layout.addView(askingView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT, 0, 4, 0, 8));

        priceField = new EditText(context);
        // Asks for a numeric keyboard that includes a decimal point, so values such as 12.5 can be
        // typed.
        priceField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        priceField.setHint(LocaleController.getString("ProductOfferPrice", R.string.ProductOfferPrice));
        // The cast to long drops the fraction, so an asking price of 1299.99 fills the field with
        // "1299". A price of zero or less leaves the field empty so its hint shows.
        priceField.setText(price > 0 ? String.valueOf((long) price) : "");
        layout.addView(priceField, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        messageField = new EditText(context);
        messageField.setHint(LocaleController.getString("ProductOfferMessage", R.string.ProductOfferMessage));
        messageField.setText(message);
        layout.addView(messageField, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        int color = Theme.getColor(Theme.key_featuredStickers_addButton);
        TextView sendButton = new TextView(context);
        sendButton.setGravity(Gravity.CENTER);
        sendButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        sendButton.setTextColor(Theme.getColor(Theme.key_featuredStickers_buttonText));
        sendButton.setText(LocaleController.getString("ProductSendOffer", R.string.ProductSendOffer));
        // The pressed state uses the same button color at half opacity.
        sendButton.setBackground(Theme.createSimpleSelectorRoundRectDrawable(AndroidUtilities.dp(8), color, ShopUtils.getIntAlphaColor(color, 0.5f)));
        // Validates only at the moment the button is pressed. The delegate is never called with a
        // non-positive price, and with no delegate set a valid offer is simply ignored.
        sendButton.setOnClickListener(v -> {
            double offer;
            try {
                // The text is trimmed first, so "  500 " parses as 500. Empty text or text such as
                // "abc" throws and falls back to 0, which then shows the error.
                offer = Double.parseDouble(priceField.getText().toString().trim());
            } catch (NumberFormatException e) {
                offer = 0;
            }
            // Zero and negative amounts take the same error path as unreadable text.
            if (offer <= 0) {
                priceField.setError(LocaleController.getString("ProductOfferPrice", R.string.ProductOfferPrice));
            } else if (delegate != null) {
                delegate.onOffer(offer, messageField.getText().toString());
            }
        });
        layout.addView(sendButton, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 44, Gravity.CENTER, 0, 16, 0, 0));
        setCustomView(layout);
    }

    public void setOfferBottomSheetDelegate(OfferBottomSheetDelegate delegate) {
        this.delegate = delegate;
    }
}
