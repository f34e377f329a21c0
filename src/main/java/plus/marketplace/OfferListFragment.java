/*
 * Shows every price offer made on one product, below a snippet of the product's title, photo and
 * price. A single list adapter is used, with a fixed layout. Row 0 is the product, row 1 is a
 * header, then one row per offer, and the last row is a status line. Offers are fetched page by
 * page through ShopDataController, using the next link returned with each page. The loading,
 * endReached and errorText fields are shared between the fetch callback and the adapter. Scrolling
 * near the end of the loaded offers requests the next page. formatOffer is also used by the offers
 * overview screen.
 */
package plus.marketplace;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.HeaderCell;
import org.telegram.ui.Cells.TextDetailSettingsCell;
import org.telegram.ui.Cells.TextInfoPrivacyCell;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;

import plus.marketplace.data.ShopDataController;
import plus.marketplace.data.ShopDataSerializer;
import plus.marketplace.utils.ShopUtils;

/** The price offers made on one of the user's products, newest first, under the product's title and price. */
public class OfferListFragment extends BaseFragment {

    private final int productId;
    private final String photo;
    private final double price;
    private final String title;

    /**
     * Offers in server order, appended page by page; row position p shows offers.get(p - 2).
     */
    private final ArrayList<ShopDataSerializer.OfferModel> offers = new ArrayList<>();
    private ListAdapter adapter;
    /**
     * Link to the next page; null before the first load and after the last page.
     */
    private String nextLink;
    /**
     * True while a page request is in flight; blocks overlapping loads.
     */
    private boolean loading;
    /**
     * Set once the last page arrives or any request fails; after that, scrolling starts no more
     * loads.
     */
    private boolean endReached;
    /**
     * Message shown in the status row after a failed load; null otherwise.
     */
    private String errorText;
    private int reqId;

    /** chatId is the product's shop; the product alone names the offers. */
    public OfferListFragment(long chatId, int productId, String photo, double price, String title) {
        this.productId = productId;
        this.photo = photo;
        this.price = price;
        this.title = title;
    }

    @Override
    public boolean onFragmentCreate() {
        // Starts the first page before the view exists, which is why the callback checks that
        // adapter is set.
        loadOffers();
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        ShopDataController.getInstance(currentAccount).cancelRequest(reqId);
        super.onFragmentDestroy();
    }

    private void loadOffers() {
        // Guard so repeated scroll events while a page is loading, or after the end, start no new
        // request.
        if (loading || endReached) {
            return;
        }
        loading = true;
        reqId = ShopDataController.getInstance(currentAccount).loadProductOffers(productId, nextLink, (response, error, next, count) -> {
            loading = false;
            if (error != null) {
                // Falls back to the generic load-failed string when the error has no message.
                errorText = error.message() != null ? error.message() : LocaleController.getString(R.string.MarketLoadFailed);
                // A failure also ends paging, so the list does not retry on every scroll.
                endReached = true;
            } else {
                offers.addAll((ArrayList<ShopDataSerializer.OfferModel>) response);
                nextLink = next;
                // A missing next link means this was the last page.
                endReached = next == null;
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /** Who offered, their note and when. */
    static String formatOffer(ShopDataSerializer.OfferModel offer) {
        StringBuilder text = new StringBuilder();
        if (offer.user != null && !ShopUtils.isEmpty(offer.user.first_name)) {
            text.append(offer.user.first_name);
            if (!ShopUtils.isEmpty(offer.user.last_name)) {
                text.append(' ').append(offer.user.last_name);
            }
            text.append(" \u00B7 ");
        }
        if (!ShopUtils.isEmpty(offer.note)) {
            text.append(offer.note).append(" \u00B7 ");
        }
        return text.append(ShopUtils.formatShopDate(offer.created_at)).toString();
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString(R.string.MarketOffers));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
        fragmentView = frameLayout;

        RecyclerListView listView = new RecyclerListView(context);
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setAdapter(adapter = new ListAdapter(context));
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // With 20 offers the rows are 0 to 22, so this fires once position 19 (the 18th
                // offer) is visible. That fetches the next page before the status row is reached.
                if (((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() >= offers.size() - 1) {
                    loadOffers();
                }
            }
        });
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        return fragmentView;
    }

    // Rows: the product, the header, the offers, then the loading, empty or error line.
    private class ListAdapter extends RecyclerListView.SelectionAdapter {

        private final Context context;

        ListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // No row in this list reacts to taps.
            return false;
        }

        @Override
        public int getItemCount() {
            // Three rows are always present beside the offers: the product, the header and the
            // status row. So an empty list still has 3 rows.
            return offers.size() + 3;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 3;
            } else if (position == 1) {
                return 1;
            }
            // The last position is always the status row; everything between row 1 and it is an
            // offer.
            return position == getItemCount() - 1 ? 2 : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == 0) {
                TextDetailSettingsCell cell = new TextDetailSettingsCell(context);
                cell.setMultilineDetail(true);
                view = cell;
            } else if (viewType == 1) {
                view = new HeaderCell(context);
            } else if (viewType == 3) {
                view = new StoreEditActivity.OfferCell(context);
                view.setPadding(AndroidUtilities.dp(21), AndroidUtilities.dp(8), AndroidUtilities.dp(21), AndroidUtilities.dp(8));
            } else {
                view = new TextInfoPrivacyCell(context);
            }
            // The status row keeps the gray window background; all other rows are drawn on white.
            if (viewType != 2) {
                view.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
            }
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerListView.Holder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int type = holder.getItemViewType();
            if (type == 3) {
                ((StoreEditActivity.OfferCell) holder.itemView).setProductSnip(title, photo, price, false);
            } else if (type == 0) {
                // Offers start at position 2, after the product and header rows.
                ShopDataSerializer.OfferModel offer = offers.get(position - 2);
                ((TextDetailSettingsCell) holder.itemView).setTextAndValue(ShopUtils.formatCurrency(offer.price), formatOffer(offer), true);
            } else if (type == 1) {
                ((HeaderCell) holder.itemView).setText(LocaleController.getString(R.string.MarketOffers));
            } else {
                TextInfoPrivacyCell cell = (TextInfoPrivacyCell) holder.itemView;
                // The status text is chosen in order: loading, then error, then the no-offers text
                // when nothing loaded. Otherwise the row is blank.
                if (loading) {
                    cell.setText(LocaleController.getString(R.string.MarketLoading));
                } else if (errorText != null) {
                    cell.setText(errorText);
                } else {
                    cell.setText(offers.isEmpty() ? LocaleController.getString(R.string.MarketNoOffers) : "");
                }
            }
        }
    }
}
