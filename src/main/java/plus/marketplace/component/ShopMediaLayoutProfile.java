/*
 * Shows the seller's escrow sales under two tabs, each tab a RecyclerListView whose Adapter reads
 * one of the two order lists. A single request fills both lists. forceRefreshTransactions cancels
 * whatever is in flight, bumps generation so late answers are ignored, and calls load. load's
 * callback sorts the orders the user sells into the open or completed list and refreshes both
 * tabs. updateTabs keeps the tab colors and the empty-state text in step with the selected tab and
 * the loaded flag. The host calls onDestroy to cancel outstanding requests.
 */
package plus.marketplace.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;

import plus.marketplace.cells.TradeCell;
import plus.marketplace.escrow.OrderModel;
import plus.net.ServicesDataController;

/**
 * The seller's sales history under two tabs: the sales still in escrow and the completed ones.
 * Each tab lists the escrow orders (the server's first page) in which the user is the shop
 * owner.
 */
@SuppressLint("ViewConstructor")
public class ShopMediaLayoutProfile extends FrameLayout {

    /**
     * Index 0 is the in-escrow tab and 1 the completed tab in every array here.
     */
    private static final int TABS = 2;

    private final int currentAccount;
    private final TextView[] tabViews = new TextView[TABS];
    private final RecyclerListView[] listViews = new RecyclerListView[TABS];
    private final TextView emptyView;
    @SuppressWarnings("unchecked")
    private final ArrayList<OrderModel>[] orders = new ArrayList[]{new ArrayList<>(), new ArrayList<>()};
    /**
     * Ids of requests still in flight, so a refresh and onDestroy can cancel them.
     */
    private final ArrayList<Integer> reqIds = new ArrayList<>();
    private int selectedTab;
    /**
     * Blocks a second load while one is pending; a refresh resets it after cancelling.
     */
    private boolean loading;
    /**
     * Switches the empty text from "Loading" to the no-sales message once a response has been
     * applied.
     */
    private boolean loaded;
    /**
     * Incremented on every refresh; a response carrying an older value is stale and dropped.
     */
    private int generation;

    public ShopMediaLayoutProfile(Context context, BaseFragment fragment) {
        super(context);
        currentAccount = fragment.getCurrentAccount();
        setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));

        LinearLayout tabsLayout = new LinearLayout(context);
        for (int a = 0; a < TABS; a++) {
            // Effectively final copy of the index for the tab's click lambda.
            int tab = a;
            tabViews[a] = new TextView(context);
            tabViews[a].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tabViews[a].setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
            tabViews[a].setGravity(Gravity.CENTER);
            tabViews[a].setText(LocaleController.getString(a == 0 ? "SalesInEscrow" : "SalesCompleted", a == 0 ? R.string.SalesInEscrow : R.string.SalesCompleted));
            tabViews[a].setOnClickListener(v -> selectTab(tab));
            // Zero width with weight 1 makes the two tabs split the row equally.
            tabsLayout.addView(tabViews[a], LayoutHelper.createLinear(0, LayoutHelper.MATCH_PARENT, 1f));

            listViews[a] = new RecyclerListView(context);
            listViews[a].setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            listViews[a].setAdapter(new Adapter(a));
            // Only the first list starts visible, matching selectedTab's initial 0.
            listViews[a].setVisibility(a == 0 ? VISIBLE : GONE);
            // The 44dp top margin keeps each list below the tab row.
            addView(listViews[a], LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP | Gravity.LEFT, 0, 44, 0, 0));
        }
        // The tab row is added after the lists, so it is drawn above them.
        addView(tabsLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 44, Gravity.TOP | Gravity.LEFT));

        emptyView = new TextView(context);
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        emptyView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText2));
        emptyView.setGravity(Gravity.CENTER);
        // A 120dp box just below the tabs; setVisibleHeight shifts it down into the visible area.
        addView(emptyView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 120, Gravity.TOP | Gravity.LEFT, 16, 44, 16, 0));
        // Sets the first tab colors and the "Loading" text; both lists are empty, so the empty
        // view shows.
        updateTabs();
    }

    /** Called after the user picked another tab. */
    protected void onSelectedTabChanged() {
    }

    public int getSelectedTab() {
        return selectedTab;
    }

    public RecyclerListView getCurrentListView() {
        return listViews[selectedTab];
    }

    /** How much of the layout is on screen: the empty text stays in that part. */
    public void setVisibleHeight(int height) {
        // Centers the 120dp box within the visible part below the 44dp tabs: with 500dp visible it
        // moves (500 - 164) / 2 = 168dp down, and it never moves above its start when less is
        // visible.
        emptyView.setTranslationY(Math.max(0, (height - AndroidUtilities.dp(44 + 120)) / 2f));
    }

    /** Loads the sales again from the first page. */
    public void forceRefreshTransactions() {
        // Cancel first, then bump generation and clear loading, so load is not blocked by the
        // request just cancelled.
        ServicesDataController.getInstance(currentAccount).cancelRequests(reqIds);
        reqIds.clear();
        generation++;
        loading = false;
        loaded = false;
        load();
    }

    public void onResume() {
        for (RecyclerListView listView : listViews) {
            // Rebinds every row of both tabs from the current lists.
            listView.getAdapter().notifyDataSetChanged();
        }
    }

    public void onDestroy() {
        ServicesDataController.getInstance(currentAccount).cancelRequests(reqIds);
        reqIds.clear();
    }

    private void selectTab(int tab) {
        // Picking the current tab again does nothing, so onSelectedTabChanged fires only on a real
        // change.
        if (tab == selectedTab) {
            return;
        }
        selectedTab = tab;
        for (int a = 0; a < TABS; a++) {
            listViews[a].setVisibility(a == tab ? VISIBLE : GONE);
        }
        updateTabs();
        onSelectedTabChanged();
    }

    private void load() {
        // Only one request at a time; a refresh clears this flag first so its own load can start.
        if (loading) {
            return;
        }
        loading = true;
        // Captured so the callback can tell whether a refresh happened after this request was
        // sent.
        int loadGeneration = generation;
        // Holder for the id, which the callback needs but which is known only after
        // getEscrowTransactions returns.
        int[] reqId = new int[1];
        reqId[0] = ServicesDataController.getInstance(currentAccount).getEscrowTransactions(null, (response, error) -> {
            // The cast to Integer makes ArrayList.remove remove by value, not by index.
            reqIds.remove((Integer) reqId[0]);
            // A newer refresh has started; its own request will update the views, and loading
            // stays as that newer load set it.
            if (loadGeneration != generation) {
                return;
            }
            loading = false;
            if (error != null) {
                // The error message replaces the empty text; both lists keep what an earlier load
                // put in them.
                emptyView.setText(error.message());
                emptyView.setVisibility(orders[selectedTab].isEmpty() ? VISIBLE : GONE);
                return;
            }
            // Both lists are rebuilt from the one response, so each load replaces earlier results
            // instead of adding to them.
            orders[0].clear();
            orders[1].clear();
            for (OrderModel order : (ArrayList<OrderModel>) response) {
                // Orders where the user is not the shop owner are left out; the rest go by
                // is_completed, for example an open sale lands in tab 0.
                if (order.is_shop_owner) {
                    orders[order.is_completed ? 1 : 0].add(order);
                }
            }
            loaded = true;
            updateTabs();
            for (RecyclerListView listView : listViews) {
                listView.getAdapter().notifyDataSetChanged();
            }
        });
        reqIds.add(reqId[0]);
    }

    private void updateTabs() {
        for (int a = 0; a < TABS; a++) {
            tabViews[a].setTextColor(Theme.getColor(a == selectedTab ? Theme.key_windowBackgroundWhiteBlueText : Theme.key_windowBackgroundWhiteGrayText2));
        }
        emptyView.setText(loaded ? LocaleController.getString("SalesEmpty", R.string.SalesEmpty) : LocaleController.getString("Loading", R.string.Loading));
        // The empty view shows only while the selected tab's list is empty.
        emptyView.setVisibility(orders[selectedTab].isEmpty() ? VISIBLE : GONE);
    }

    private class Adapter extends RecyclerListView.SelectionAdapter {

        private final int tab;

        Adapter(int tab) {
            this.tab = tab;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // Rows are not selectable; tapping a sale does nothing here.
            return false;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = new TradeCell(parent.getContext());
            // Rows span the full width and size to their content.
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new RecyclerListView.Holder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TradeCell) holder.itemView).setTrade(orders[tab].get(position), position != orders[tab].size() - 1);
        }

        @Override
        public int getItemCount() {
            return orders[tab].size();
        }
    }
}
