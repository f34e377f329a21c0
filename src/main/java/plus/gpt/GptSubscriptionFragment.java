/*
 * Lists coin offers handed in by the caller, each as a row with title, coin amount and price,
 * below a balance line. Tapping a row calls ServicesDataController.buyCoins with the offer's id. A
 * Wallet in reply replaces the shown balance, while an error or any other reply shows a dialog.
 * The balance shown is only what the caller passed in or what the last Wallet reported.
 */
package plus.gpt;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.TextSettingsCell;
import org.telegram.ui.Components.LayoutHelper;

import plus.gpt.data.AiModel;
import plus.net.ServicesDataController;

/**
 * The AI chat's coin offers and the balance. Buying one goes to the back end, whose payment
 * service must confirm the payment before any coins are added.
 */
public class GptSubscriptionFragment extends BaseFragment {

    private final ArrayList<AiModel.CoinOffer> products = new ArrayList<>();
    /**
     * Starts at the caller's value and is replaced, not added to, by each Wallet reply.
     */
    private int coins;
    private TextView balanceTextView;

    /**
     * Takes a raw list and casts each element to CoinOffer, so an element of any other type throws
     * ClassCastException here.
     */
    public GptSubscriptionFragment(ArrayList products, int coins) {
        for (Object product : products) {
            this.products.add((AiModel.CoinOffer) product);
        }
        this.coins = coins;
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString(R.string.AiCoins));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        balanceTextView = new TextView(context);
        balanceTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        balanceTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        balanceTextView.setGravity(Gravity.CENTER);
        balanceTextView.setPadding(0, AndroidUtilities.dp(24), 0, AndroidUtilities.dp(24));
        linearLayout.addView(balanceTextView);
        // balanceTextView has to exist before this call, because updateBalance sets its text.
        updateBalance();
        for (AiModel.CoinOffer offer : products) {
            TextSettingsCell cell = new TextSettingsCell(context);
            cell.setBackground(Theme.getSelectorDrawable(true));
            // The price is formatted with two decimals in the US locale, so 4.5 shows as 4.50, and
            // no currency sign is added.
            cell.setTextAndValue(String.format(Locale.US, "%s \u00B7 %d \uD83D\uDC8E", offer.title, offer.coins), String.format(Locale.US, "%.2f", offer.price), true);
            // Each listener captures its own offer, so every row buys the offer it shows.
            cell.setOnClickListener(v -> buy(offer));
            linearLayout.addView(cell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        }
        ScrollView scrollView = new ScrollView(context);
        scrollView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        scrollView.addView(linearLayout);
        fragmentView = scrollView;
        return fragmentView;
    }

    private void updateBalance() {
        balanceTextView.setText(String.format(Locale.US, "%d \uD83D\uDC8E", coins));
    }

    private void buy(AiModel.CoinOffer offer) {
        ServicesDataController.getInstance(currentAccount).buyCoins(offer.id, (response, error) -> {
            // Any reply that is not a Wallet counts as a failure, even without an error.
            if (error == null && response instanceof AiModel.Wallet) {
                AiModel.Wallet wallet = (AiModel.Wallet) response;
                // The shown balance is the sum of both balances: 30 transferable and 20
                // non-transferable show 50.
                coins = wallet.transferable_coin_balance + wallet.non_transferable_coin_balance;
                updateBalance();
            } else if (getParentActivity() != null) {
                showDialog(new AlertDialog.Builder(getParentActivity())
                        .setTitle(LocaleController.getString(R.string.AiCoins))
                        .setMessage(error != null && error.message != null ? error.message : LocaleController.getString(R.string.AiCoinsNotPaid))
                        .setPositiveButton(LocaleController.getString(R.string.OK), null)
                        .create());
            }
        });
    }
}
