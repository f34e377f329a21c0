/*
 * Lists the offers the user received and the offers the user sent, in one list with a section for
 * each role. Every page of both roles is fetched at start-up, each role following its next links
 * until the last page or an error. After each response, updateRows rebuilds a flat rows list of
 * headers, offers and status lines. The adapter picks cell types from the Java class of each row.
 * A tap on a received offer opens all offers on that product; a tap on a sent offer opens the
 * product itself.
 */
package plus.marketplace;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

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

/**
 * The offers on the user's shops' products and the offers the user made. A received one opens
 * the offers on its product, a sent one the product.
 */
public class OffersActivity extends BaseFragment {

    /**
     * Role names sent to the server; the array index (0 received, 1 sent) indexes offers, errors
     * and loaded.
     */
    private static final String[] ROLES = {"received", "sent"};

    // Per role: the offers loaded, and the error or null.
    @SuppressWarnings("unchecked")
    private final ArrayList<ShopDataSerializer.OfferModel>[] offers = new ArrayList[]{new ArrayList<>(), new ArrayList<>()};
    private final String[] errors = new String[2];
    /**
     * True once a role has reached its last page or failed; until then its section shows the
     * loading line.
     */
    private final boolean[] loaded = new boolean[2];
    /**
     * Flat list the adapter reads. A String is a header, an OfferModel is an offer, and a
     * StringBuilder is a status line.
     */
    private final ArrayList<Object> rows = new ArrayList<>();
    /**
     * Every request id from every page of both roles, so all of them can be cancelled on destroy.
     */
    private final ArrayList<Integer> reqIds = new ArrayList<>();
    private ListAdapter adapter;

    @Override
    public boolean onFragmentCreate() {
        for (int i = 0; i < ROLES.length; i++) {
            loadOffers(i, null);
        }
        // Builds the two headers with their loading lines right away, before any response arrives.
        updateRows();
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        ShopDataController.getInstance(currentAccount).cancelRequest(reqIds);
        super.onFragmentDestroy();
    }

    /** Loads the role's offers page after page, until the last. */
    private void loadOffers(int role, String next) {
        // Each response may start the next page by calling this method again, so pages arrive one
        // after another per role. Meanwhile both roles load side by side.
        reqIds.add(ShopDataController.getInstance(currentAccount).loadOffers(ROLES[role], next, (response, error, nextLink, count) -> {
            if (error != null) {
                errors[role] = error.message() != null ? error.message() : LocaleController.getString(R.string.MarketLoadFailed);
            } else {
                offers[role].addAll((ArrayList<ShopDataSerializer.OfferModel>) response);
                if (nextLink != null) {
                    loadOffers(role, nextLink);
                }
            }
            // A role is done after an error or when no next link came back; more pages keep it in
            // the loading state.
            loaded[role] = error != null || nextLink == null;
            updateRows();
        }));
    }

    // Rows: per role a header (String), its offers, then a line (CharSequence) while loading, when empty or on error.
    private void updateRows() {
        rows.clear();
        for (int i = 0; i < ROLES.length; i++) {
            rows.add(LocaleController.getString(i == 0 ? R.string.MarketOffersReceived : R.string.MarketOffersSent));
            rows.addAll(offers[i]);
            if (!loaded[i]) {
                // Status lines are StringBuilders, not Strings, so getItemViewType can tell them
                // apart from headers.
                rows.add(new StringBuilder(LocaleController.getString(R.string.MarketLoading)));
            } else if (errors[i] != null) {
                rows.add(new StringBuilder(errors[i]));
            } else if (offers[i].isEmpty()) {
                rows.add(new StringBuilder(LocaleController.getString(R.string.MarketNoOffers)));
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void open(ShopDataSerializer.OfferModel offer) {
        ShopDataSerializer.FeaturedProduct product = offer.product;
        if (product == null) {
            return;
        }
        // A missing shop snippet leaves the channel at 0.
        long channel = product.shopSnip != null ? product.shopSnip.channel : 0;
        // The offer counts as received if the received list holds it. Received offers open the
        // product's offer list, converting the channel with toClientChannelId.
        if (offers[0].contains(offer)) {
            String photo = product.pictureSnip != null ? product.pictureSnip.photo : null;
            presentFragment(new OfferListFragment(ShopUtils.toClientChannelId(channel), product.id, photo, product.price, product.title));
        } else {
            ShopUtils.openProductDetailUi(this, channel, product.id);
        }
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
        listView.setOnItemClickListener((view, position) -> {
            // Only offer rows respond to taps; headers and status lines are ignored.
            if (rows.get(position) instanceof ShopDataSerializer.OfferModel) {
                open((ShopDataSerializer.OfferModel) rows.get(position));
            }
        });
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        return fragmentView;
    }

    private class ListAdapter extends RecyclerListView.SelectionAdapter {

        private final Context context;

        ListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // Only offer cells are enabled, which keeps headers and status lines from showing tap
            // feedback.
            return holder.getItemViewType() == 0;
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public int getItemViewType(int position) {
            Object row = rows.get(position);
            // Type 0 for offers, 1 for Strings (headers), 2 for anything else, which here is a
            // StringBuilder status line.
            return row instanceof ShopDataSerializer.OfferModel ? 0 : row instanceof String ? 1 : 2;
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
            } else {
                view = new TextInfoPrivacyCell(context);
            }
            // Status lines stay on the gray background; offers and headers are drawn on white.
            if (viewType != 2) {
                view.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
            }
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerListView.Holder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Object row = rows.get(position);
            if (row instanceof ShopDataSerializer.OfferModel) {
                ShopDataSerializer.OfferModel offer = (ShopDataSerializer.OfferModel) row;
                // An offer without a product shows an empty title. The detail text starts with the
                // price, then the text built by OfferListFragment.formatOffer.
                String title = offer.product != null ? offer.product.title : "";
                ((TextDetailSettingsCell) holder.itemView).setTextAndValue(title,
                        ShopUtils.formatCurrency(offer.price) + " \u00B7 " + OfferListFragment.formatOffer(offer), true);
            } else if (row instanceof String) {
                ((HeaderCell) holder.itemView).setText((String) row);
            } else {
                ((TextInfoPrivacyCell) holder.itemView).setText(row.toString());
            }
        }
    }
}
