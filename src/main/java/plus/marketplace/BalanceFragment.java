/*
 * Builds a list screen whose rows are laid out by index: updateRows gives the seven fixed rows
 * positions 0 to 6 and sizes the tail from the order list. The adapter maps each position back to
 * a view type by comparing it with those indices. createView sets up the list, computes the rows
 * and then starts loadBalance. Its three server callbacks fill balance, transactions and
 * paymentProviders and refresh the adapter. The withdraw row is the only clickable row; it opens a
 * bottom sheet, and finishing a withdrawal calls loadBalance again, so every figure is fetched
 * anew.
 */
package plus.marketplace;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.SimpleTextView;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.messenger.LocaleController;
import org.telegram.ui.Cells.EmptyCell;
import org.telegram.ui.Cells.HeaderCell;
import org.telegram.ui.Cells.TextDetailCell;
import org.telegram.ui.Cells.PollEditTextCell;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;

import plus.marketplace.cells.BalanceHeaderCardCell;
import plus.marketplace.component.BuyBottomSheet;
import plus.marketplace.component.ShopsEmptyCell;
import plus.marketplace.utils.ShopUtils;
import plus.marketplace.escrow.OrderModel;
import plus.net.ServicesDataController;
import plus.net.ServicesModel;
import plus.utils.HulugramUtils;

/**
 * Balance screen: header, balance card, the escrow balance from the server, withdraw button and
 * info rows, then the account's escrow orders.
 */
public class BalanceFragment extends BaseFragment {

    private ListAdapter listAdapter;
    private RecyclerListView listView;
    /**
     * Row indices start at -1, so no position matches them until updateRows runs.
     */
    private int balanceHeaderRow = -1;
    private int balanceInfoRow = -1;
    private int availableBalanceHeaderRow = -1;
    private int balanceRow = -1;
    private int buttonWithdrawRow = -1;
    private int withdrawInfoRow = -1;
    private int pendingBalanceRow = -1;
    private int rowCount = -1;
    /**
     * Orders shown below the fixed rows; each element is cast to OrderModel when bound, and each
     * load replaces the list rather than adding to it.
     */
    private List<Object> transactions = new ArrayList<>();
    /**
     * The escrow balance shown on the Available Balance row; it stays 0 until the first successful
     * response.
     */
    private double balance;
    /**
     * Providers handed to the withdraw sheet; the list stays empty until getPaymentProviders
     * succeeds, so a sheet opened before then receives an empty list.
     */
    List<ServicesModel.PaymentProvider> paymentProviders = new ArrayList<>();

    /**
     * Recomputes every row index from scratch; it must run again whenever transactions changes,
     * because the length of the tail depends on its size.
     */
    public void updateRows() {
        rowCount = 0;
        balanceHeaderRow = rowCount++;
        balanceInfoRow = rowCount++;
        availableBalanceHeaderRow = rowCount++;
        balanceRow = rowCount++;
        buttonWithdrawRow = rowCount++;
        withdrawInfoRow = rowCount++;
        pendingBalanceRow = rowCount++;

        // With orders, this adds a header row, one row per order and one trailing row. For
        // example, 2 orders give 7+1+2+1 = 11 rows: 7 is the header, 8 and 9 are orders and 10 is
        // the trailing row. Without orders only the trailing row is added, 8 rows in all.
        if (transactions.size() != 0) {
            rowCount++;
            rowCount += transactions.size();
            rowCount++;
        } else {
            rowCount++;
        }
    }


    @Override
    public View createView(Context context) {
        actionBar.setTitle("Balance");
        actionBar.setAllowOverlayTitle(false);
        actionBar.setCastShadows(true);
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.createMenu();
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // No menu items are added, so the only action is id -1, which closes the screen.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        FrameLayout frameLayout = new FrameLayout(context);

        listAdapter = new ListAdapter(context);
        listView = new RecyclerListView(context) {
            @Override
            protected void requestChildOnScreen(View child, View focused) {
                // Only PollEditTextCell children are scrolled into view on focus; no row built
                // here is one, so focus changes never scroll this list.
                if (!(child instanceof PollEditTextCell)) {
                    return;
                }
                super.requestChildOnScreen(child, focused);
            }

            @Override
            public boolean requestChildRectangleOnScreen(View child, Rect rect, boolean immediate) {
                // Extends the requested rectangle 60dp downward, so a child scrolled into view
                // keeps space below it.
                rect.bottom += AndroidUtilities.dp(60);
                return super.requestChildRectangleOnScreen(child, rect, immediate);
            }
        };
        // With no item animator and no predictive animations, each notifyDataSetChanged redraws
        // the list at once without animating.
        listView.setItemAnimator(null);
        listView.setClipToPadding(false);
        listView.setVerticalScrollBarEnabled(false);
        listView.setLayoutManager(new LinearLayoutManager(context) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        });
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP | Gravity.LEFT));
        listView.setPreserveFocusAfterLayout(true);

        listView.setAdapter(listAdapter);
        fragmentView = frameLayout;

        // Rows are computed before loading, so the fixed rows and a single trailing row show while
        // the requests are pending.
        updateRows();
        loadBalance();
        return fragmentView;
    }

    /** The escrow balance, the account's orders and the providers to withdraw through, from the server. */
    private void loadBalance() {
        ServicesDataController controller = ServicesDataController.getInstance(currentAccount);
        // Nothing here orders the three callbacks; each one writes only its own field, and a
        // failed request leaves the previous value in place.
        controller.loadEscrowBalance((response, error) -> {
            if (error == null) {
                // The balance changes no row count, so notifying without updateRows is enough.
                balance = ((ServicesModel.EscrowBalance) response).balance;
                listAdapter.notifyDataSetChanged();
            }
        });
        controller.getEscrowTransactions(null, (response, error) -> {
            if (error == null) {
                // The list is copied and the rows recomputed before notifying, because
                // getItemCount and the order positions depend on its size.
                transactions = new ArrayList<>((List<?>) response);
                updateRows();
                listAdapter.notifyDataSetChanged();
            }
        });
        controller.getPaymentProviders("escrow_payment_providers", (response, error) -> {
            if (error == null) {
                // No refresh is needed: providers are read only when showBuyWith builds the sheet.
                paymentProviders = new ArrayList<>((List<ServicesModel.PaymentProvider>) response);
            }
        });
    }

    /** The withdrawal sheet with the server's escrow payment providers. */
    public void showBuyWith() {
        BuyBottomSheet buyBottomSheet = new BuyBottomSheet(this, "", paymentProviders);
        buyBottomSheet.setWithDrawBottomSheetDelegate(new BuyBottomSheet.WithDrawBottomSheetDelegate() {
            @Override
            public void withdrawMade() {
                // Reloads balance, orders and providers after a withdrawal.
                loadBalance();
            }
        });

        showDialog(buyBottomSheet);

    }


    /**
     * Only view types 3, 5 and 8 are bound with state; every other cell stays as
     * onCreateViewHolder built it.
     */
    private class ListAdapter extends RecyclerListView.SelectionAdapter {
        private Context context;

        public ListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            // Types 1 and 4 are blank spacers, 2 the balance card, 3 the labelled amount, 5 the
            // withdraw button, 6 the withdrawal note, 7 the empty-shop cell, 8 an order row and 9
            // the orders header; any other type becomes a blank spacer.
            switch (viewType) {
                case 1:
                    view = new EmptyCell(context);
                    break;

                case 2:
                    LinearLayout cardContainer = new LinearLayout(context);
                    cardContainer.setOrientation(LinearLayout.HORIZONTAL);
                    BalanceHeaderCardCell balanceHeaderCard = new BalanceHeaderCardCell(context);
                    cardContainer.addView(balanceHeaderCard, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 18, 24, 18, 0));
                    balanceHeaderCard.setCardBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
                    view = cardContainer;

                    break;
                case 3:
                    LinearLayout headerContainer = new LinearLayout(context);
                    headerContainer.setOrientation(LinearLayout.HORIZONTAL);
                    // Both children have width 0 and weight 1 against a sum of 2, so the row
                    // splits in half, with the title on the left and the amount on the right.
                    headerContainer.setWeightSum(2);
                    SimpleTextView headerTitle = new SimpleTextView(context);
                    headerTitle.setText("Available Balance", false);
                    headerTitle.setTextColor(Theme.getColor(Theme.key_dialogTextGray4));
                    headerTitle.setTextSize(14);
                    headerTitle.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    headerTitle.setTypeface(AndroidUtilities.getTypeface(AndroidUtilities.TYPEFACE_ROBOTO_MEDIUM));
                    SimpleTextView bTxt = new SimpleTextView(context);
                    // The amount text is child 1 of this container; onBindViewHolder finds it by
                    // that index and overwrites it with the loaded balance, so inserting a view
                    // before it breaks the bind.
                    bTxt.setText(ShopUtils.formatCurrency(20.5), false);
                    bTxt.setMinimumHeight(AndroidUtilities.dp(25));
                    bTxt.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
                    bTxt.setTextSize(22);
                    bTxt.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                    bTxt.setTypeface(AndroidUtilities.getTypeface(AndroidUtilities.TYPEFACE_ROBOTO_MEDIUM));
                    headerContainer.addView(headerTitle, LayoutHelper.createLinear(0, 40, 1f, Gravity.START, 24, 24, 0, 0));
                    headerContainer.addView(bTxt, LayoutHelper.createLinear(0, 40, 1f, Gravity.END, 0, 24, 24, 0));

                    view = headerContainer;

                    break;
                case 4:

                    EmptyCell cell = new EmptyCell(context);

                    view = cell;
                    break;
                case 5:
                    LinearLayout btnContainer = new LinearLayout(context);
                    btnContainer.setOrientation(LinearLayout.HORIZONTAL);
                    SimpleTextView text = new SimpleTextView(context);
                    text.setText("Transfer to Bank Account.");
                    text.setTextSize(15);
                    text.setTypeface(AndroidUtilities.getTypeface(AndroidUtilities.TYPEFACE_ROBOTO_MEDIUM));
                    text.setGravity(Gravity.CENTER);
                    text.setTextColor(Theme.getColor(Theme.key_featuredStickers_buttonText));
                    btnContainer.setBackgroundDrawable(Theme.createSimpleSelectorRoundRectDrawable(AndroidUtilities.dp(6), Theme.getColor(Theme.key_featuredStickers_addButton), Theme.getColor(Theme.key_featuredStickers_addButtonPressed)));

                    // Height 30 with 24dp side margins, set directly on the button container.
                    LinearLayout.LayoutParams lParams = LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 30);
                    lParams.leftMargin = AndroidUtilities.dp(24);
                    lParams.rightMargin = AndroidUtilities.dp(24);
                    btnContainer.setLayoutParams(lParams);
                    btnContainer.addView(text, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
                    view = btnContainer;
                    break;
                case 6:
                    TextView t = new TextView(context);
                    t.setTag(Theme.key_dialogTextBlack);
                    t.setTextColor(Theme.getColor(Theme.key_dialogTextGray));
                    t.setTextSize(14);
                    t.setGravity(Gravity.START);
                    t.setTypeface(HulugramUtils.getRobotoItalicTypeface());
                    // At most four lines, cut off with an ellipsis at the end.
                    t.setMaxLines(4);
                    t.setPadding(AndroidUtilities.dp(24), 24, 24, 24);
                    t.setText("If your balance exceeds ETB 9,999, the total balance will be directly transferred to your main account. ");
                    t.setEllipsize(TextUtils.TruncateAt.END);


                    view = t;
                    break;

                case 7:
                    ShopsEmptyCell emptyP = new ShopsEmptyCell(context);
                    emptyP.setType(111);
                    view = emptyP;
                    break;

                case 8:
                    view = new TextDetailCell(context);
                    break;
                case 9:
                    HeaderCell header = new HeaderCell(context);
                    header.setText(LocaleController.getString(R.string.MarketTransactions));
                    view = header;
                    break;
                default:
                    view = new EmptyCell(context);
                    break;
            }


            // the withdraw button keeps its own margins
            if (viewType != 5) {
                // Every other cell gets full width and the height of its content.
                view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

            }
            return new RecyclerListView.Holder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            switch (holder.getItemViewType()) {
                case 3:
                    ((SimpleTextView) ((LinearLayout) holder.itemView).getChildAt(1)).setText(ShopUtils.formatCurrency(balance), false);
                    break;
                case 8:
                    // The first order sits two rows after pendingBalanceRow, one of them being the
                    // header, so position 8 maps to index 8-6-2 = 0.
                    OrderModel order = (OrderModel) transactions.get(position - pendingBalanceRow - 2);
                    ((TextDetailCell) holder.itemView).setTextAndValue(order.item != null ? order.item.title : order.uuid,
                            ShopUtils.formatCurrency(order.amount) + " · " + order.escrow_status_text, true);
                    break;
                case 5:
                    LinearLayout etCell = (LinearLayout) holder.itemView;
                    // The listener is reattached on every bind; a click opens the withdraw sheet
                    // through showBuyWith.
                    etCell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showBuyWith();
                        }
                    });
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // Reads rowCount, so updateRows must run before a refresh for the count to match the
            // current orders.
            return rowCount;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // Only the withdraw button responds to touches.
            switch (holder.getItemViewType()) {
                case 5:
                    return true;

                default:
                    return false;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The seven fixed rows are matched first; pendingBalanceRow yields the empty-shop cell
            // whether or not there are orders.
            if (position == balanceHeaderRow) {
                return 1;
            } else if (position == balanceInfoRow) {
                return 2;
            } else if (position == availableBalanceHeaderRow) {
                return 3;
            } else if (position == balanceRow) {
                return 4;
            } else if (position == buttonWithdrawRow) {
                return 5;
            } else if (position == withdrawInfoRow) {
                return 6;
            } else if (position == pendingBalanceRow) {
                return 7;
            } else if (!transactions.isEmpty() && position == pendingBalanceRow + 1) {
                return 9;
            } else if (position > pendingBalanceRow + 1 && position <= pendingBalanceRow + 1 + transactions.size()) {
                return 8;
            }
            // The trailing row matches none of the checks above and takes the base adapter's type;
            // onCreateViewHolder's default branch turns it into a blank cell unless that type is 1
            // to 9.
            return super.getItemViewType(position);
        }
    }

}
