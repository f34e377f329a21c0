/*
 * Shows a bottom sheet listing the payment providers of one kind and lets the user pick one. The
 * request for the list starts in the constructor. Its request id is kept so that dismissing the
 * sheet cancels the request. When the reply arrives, the code shows either the error message, a
 * "no payment method" notice, or one selectable row per provider. Tapping a row marks it, closes
 * the sheet and then reports the provider to the delegate.
 */
package plus.marketplace.component;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

import plus.net.ServicesDataController;
import plus.net.ServicesModel;
import plus.utils.HulugramUtils;

/** Lists the payment providers of a kind (listKey, e.g. "escrow_payment_providers") to pick one. */
public class PaymentAlert extends BottomSheet {

    public interface PaymentProviderSelectorDelegate {
        void didSelectProvider(ServicesModel.PaymentProvider provider);
    }

    /**
     * Called only after the sheet has been dismissed. It stays null until a setter call, in which
     * case a pick just closes the sheet.
     */
    private PaymentProviderSelectorDelegate delegate;
    private final LinearLayout providersLayout;
    /**
     * First shows the loading text, then either the server's error or the empty-list notice. It is
     * hidden once at least one provider has arrived.
     */
    private final TextView statusView;
    /**
     * Kept so that dismiss() can cancel a request that is still pending.
     */
    private final int reqId;

    public PaymentAlert(Context context, BaseFragment fragment, String listKey) {
        super(context, false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(0, AndroidUtilities.dp(16), 0, AndroidUtilities.dp(8));

        TextView titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        titleView.setTypeface(HulugramUtils.getRobotoMediumTypeface());
        titleView.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
        titleView.setText(LocaleController.getString("ProductPaymentMethod", R.string.ProductPaymentMethod));
        layout.addView(titleView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT, 21, 0, 21, 8));

        statusView = new TextView(context);
        statusView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        statusView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
        statusView.setText(LocaleController.getString("ProductLoading", R.string.ProductLoading));
        layout.addView(statusView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT, 21, 8, 21, 8));

        providersLayout = new LinearLayout(context);
        providersLayout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(providersLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        setCustomView(layout);

        // The request goes out as soon as the sheet is built. The callback adds rows to
        // providersLayout, so the list stays empty until a successful reply arrives.
        reqId = ServicesDataController.getInstance(currentAccount).getPaymentProviders(listKey, (response, error) -> {
            if (error != null) {
                // On an error the loading text is replaced by the error's message. No rows are
                // added, and the sheet stays open.
                statusView.setText(error.message());
                return;
            }
            ArrayList<ServicesModel.PaymentProvider> providers = (ArrayList<ServicesModel.PaymentProvider>) response;
            // The "no payment method" text is always set, but it is only visible when the list is
            // null or empty.
            statusView.setVisibility(providers == null || providers.isEmpty() ? LinearLayout.VISIBLE : LinearLayout.GONE);
            statusView.setText(LocaleController.getString("ProductNoPaymentMethod", R.string.ProductNoPaymentMethod));
            for (int i = 0; providers != null && i < providers.size(); i++) {
                ServicesModel.PaymentProvider provider = providers.get(i);
                // Every row except the last draws a divider. With 3 providers, rows 0 and 1 get
                // one and row 2 does not.
                PaymentProviderCell cell = new PaymentProviderCell(context, i != providers.size() - 1);
                cell.bind(provider, false);
                cell.setBackground(Theme.getSelectorDrawable(false));
                cell.setOnClickListener(v -> {
                    // The row is checked before the sheet closes, so it shows as selected during
                    // the closing animation.
                    cell.bind(provider, true);
                    dismiss();
                    if (delegate != null) {
                        delegate.didSelectProvider(provider);
                    }
                });
                providersLayout.addView(cell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
            }
        });
    }

    public void setPaymentProviderSelectorDelegate(PaymentProviderSelectorDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void dismiss() {
        // Runs on every dismissal, including the one after a row tap, so cancelling happens even
        // when the request has already finished.
        ServicesDataController.getInstance(currentAccount).cancelRequest(reqId);
        super.dismiss();
    }
}
