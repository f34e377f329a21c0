/*
 * Shows a paged, pull-to-refresh list of ShopAdmin entries fetched through ShopDataController and
 * opens a BusinessProfileActivity for a tapped row. loadData asks the controller for one page,
 * passing the stored next link (or null on refresh), and records the request id. The reply arrives
 * as the didShopsSelfLoaded notification, filtered by classGuid, and is appended to shopAdmins,
 * which the adapter reads directly. Scrolling near the bottom requests the next page until the
 * returned link is empty. The loadingData flag keeps one request in flight, and fromRefresh makes
 * the reply handler replace the list instead of appending to it.
 */
package plus.marketplace;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.EmptyTextProgressView;
import org.telegram.ui.Components.FlickerLoadingView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;

import plus.components.swiperefresh.SwipeRefreshLayout;
import plus.marketplace.cells.TextImageCell;
import plus.marketplace.data.ShopDataController;
import plus.marketplace.data.ShopDataSerializer;
import plus.marketplace.utils.ShopUtils;
import plus.net.APIError;

public class ShopListFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
    private RecyclerListView listView;
    private ListAdapter listAdapter;
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    private EmptyTextProgressView emptyView;
    private FlickerLoadingView flickerLoadingView;

    /**
     * Backing data for the adapter and the click handler, indexed by adapter position; each change
     * is followed by an adapter notify.
     */
    private ArrayList<ShopDataSerializer.ShopAdmin> shopAdmins = new ArrayList<>();
    /**
     * Ids of requests started by loadData; all of them are cancelled when a refresh interrupts a
     * load and again on destroy.
     */
    private ArrayList<Integer> requestIds = new ArrayList<>();

    /**
     * True from loadData until a didShopsSelfLoaded reply with this classGuid arrives, whether it
     * succeeded or failed.
     */
    private boolean loadingData;
    /**
     * Set when a successful reply carries an empty next link, which stops scroll-triggered
     * loading.
     */
    private boolean shopEndReached;
    /**
     * Makes the next load start without a link and the next successful reply clear the list; it
     * stays true after a failed reply.
     */
    private boolean fromRefresh;
    /**
     * Cursor from the last successful page; null before the first reply, so the first request also
     * goes out without a link.
     */
    private String nextShopLink;

    /**
     * The first page is requested before any view exists; if it arrives first, the handler skips
     * the adapter notify because listAdapter is null, and createView later builds the adapter over
     * the already filled list.
     */
    @Override
    public boolean onFragmentCreate() {
        getNotificationCenter().addObserver(this, NotificationCenter.didShopsSelfLoaded);
        loadData();
        return super.onFragmentCreate();
    }

    /**
     * Pending requests are cancelled and the observer removed so no later reply reaches a
     * destroyed fragment.
     */
    @Override
    public void onFragmentDestroy() {
        ShopDataController.getInstance(currentAccount).cancelRequest(requestIds);
        getNotificationCenter().removeObserver(this, NotificationCenter.didShopsSelfLoaded);
        super.onFragmentDestroy();
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("ShopsTitle", R.string.ShopsTitle));
        actionBar.setCastShadows(true);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Only id -1 closes the fragment; other menu ids are ignored.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        // Tapping the action bar scrolls the list back to the top.
        actionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listView != null) {
                    listView.smoothScrollToPosition(0);
                }
            }
        });

        swipeRefreshLayout = new SwipeRefreshLayout(context);
        fragmentView = swipeRefreshLayout;
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without this cancel, loadData's in-flight guard would drop the refresh request;
                // the ids are dropped too since those requests are already cancelled.
                if (loadingData) {
                    ShopDataController.getInstance(currentAccount).cancelRequest(requestIds);
                    requestIds.clear();
                    loadingData = false;
                }
                fromRefresh = true;
                loadData();
            }
        });
        fragmentView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));

        FrameLayout frameLayout = new FrameLayout(context);
        swipeRefreshLayout.addView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Placeholder that the empty view shows while the first page loads, laid out in two
        // columns.
        flickerLoadingView = new FlickerLoadingView(context) {
            @Override
            public int getColumnsCount() {
                return 2;
            }
        };
        flickerLoadingView.setViewType(16);
        flickerLoadingView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        flickerLoadingView.showDate(false);
        flickerLoadingView.setIsSingleCell(false);

        // Starts in progress mode; because it is the list's empty view, it is visible whenever the
        // adapter reports zero items.
        emptyView = new EmptyTextProgressView(context, flickerLoadingView);
        emptyView.showProgress();
        frameLayout.addView(emptyView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        listView = new RecyclerListView(context);
        listView.setEmptyView(emptyView);
        listView.setPadding(AndroidUtilities.dp(4), AndroidUtilities.dp(0), AndroidUtilities.dp(4), AndroidUtilities.dp(0));
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        listView.setLayoutManager(layoutManager);
        listAdapter = new ListAdapter(context);
        listView.setAdapter(listAdapter);
        listView.setVerticalScrollBarEnabled(false);
        listView.setHorizontalScrollBarEnabled(false);
        listView.setClipToPadding(false);
        listView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // These offsets are raw pixels, unlike the dp-converted padding set on the list.
                outRect.right = 4;
                outRect.left = 4;
                outRect.bottom = 4;
                outRect.top = 4;
            }
        });
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        // Runs on every scroll event; repeated triggers are absorbed by loadData's loadingData
        // guard.
        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                checkLoadMoreScroll(recyclerView, layoutManager);
            }
        });

        listView.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Ignores taps whose position no longer maps to an entry, for example after the
                // list was replaced.
                if (position < 0 || position >= shopAdmins.size()) {
                    return;
                }

                ShopDataSerializer.ShopAdmin item = shopAdmins.get(position);
                if (item == null) {
                    return;
                }

                Bundle args = new Bundle();
                // The shop's channel id is converted by ShopUtils before being passed as chat_id.
                args.putLong("chat_id", ShopUtils.toClientChannelId(item.channel));
                BusinessProfileActivity fragment = new BusinessProfileActivity(args);
                presentFragment(fragment);
            }
        });

        return fragmentView;
    }

    /**
     * Loads more when fewer than three items remain past the last visible one. Example: first
     * visible 7, last 12 gives 6 visible and a sum of 13; with 15 items, 13 > 12 triggers a load,
     * while with 20 items, 13 > 17 does not. With nothing visible, the first position is
     * NO_POSITION (-1), so a load fires only when there are 0 or 1 items.
     */
    private void checkLoadMoreScroll(RecyclerView recyclerView, LinearLayoutManager layoutManager) {
        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            return;
        }

        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int visibleItemCount = firstVisibleItem == RecyclerView.NO_POSITION ? 0 : Math.abs(layoutManager.findLastVisibleItemPosition() - firstVisibleItem) + 1;
        int totalItemCount = adapter.getItemCount();
        if (firstVisibleItem + visibleItemCount > totalItemCount - 3 && !shopEndReached) {
            loadData();
        }
    }

    private void loadData() {
        // Allows only one request in flight. A refresh cancels a scroll load that is still
        // pending before it gets here.
        if (loadingData) {
            return;
        }

        loadingData = true;
        // A refresh passes null so the controller starts again from the first page instead of
        // continuing from the stored cursor.
        String link = fromRefresh ? null : nextShopLink;
        int request = ShopDataController.getInstance(currentAccount).loadShopSelf(link, classGuid);
        requestIds.add(request);
    }

    /**
     * Reads the arguments by position: 0 is the success flag, 1 the new entries, 2 the next link,
     * 3 the APIError on failure and 4 the classGuid of the requester.
     */
    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.didShopsSelfLoaded) {
            boolean success = (Boolean) args[0];
            int guid = (Integer) args[4];

            // The notification is shared, so replies to requests made with another screen's guid
            // are ignored.
            if (guid != classGuid) {
                return;
            }

            // The spinner and loadingData are reset on success and failure alike, so a failed page
            // can be retried by scrolling or pulling again.
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            loadingData = false;

            if (success) {
                // The old entries are cleared only when the refresh reply arrives, so they stay on
                // screen during the refresh.
                if (fromRefresh) {
                    shopAdmins.clear();
                    fromRefresh = false;
                }

                int oldValuesCount = shopAdmins.size();
                ArrayList<ShopDataSerializer.ShopAdmin> newValues = (ArrayList<ShopDataSerializer.ShopAdmin>) args[1];
                nextShopLink = (String) args[2];
                shopEndReached = ShopUtils.isEmpty(nextShopLink);
                shopAdmins.addAll(newValues);

                if (listAdapter != null) {
                    // Appending lets the list animate only the new rows: with 20 entries and 10
                    // new ones, rows 20 to 29 are reported as inserted. A list that started empty,
                    // including right after a refresh clear, is rebound in full.
                    if (oldValuesCount > 0) {
                        listAdapter.notifyItemRangeInserted(oldValuesCount, newValues.size());
                    } else {
                        listAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                // The message shows through the empty view, so it is visible only while the list
                // has no entries.
                APIError error = (APIError) args[3];
                emptyView.setText(error.message());
                emptyView.setTopImage(R.drawable.files_empty);
                emptyView.showTextView();
            }
        }
    }

    /**
     * Has a single row type: each row is a TextImageCell bound to the matching shopAdmins entry,
     * and every row is enabled so taps reach the item click listener.
     */
    private class ListAdapter extends RecyclerListView.SelectionAdapter {
        private Context mContext;

        public ListAdapter(Context context) {
            mContext = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextImageCell cell = new TextImageCell(mContext);
            cell.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new RecyclerListView.Holder(cell);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TextImageCell cell = (TextImageCell) holder.itemView;
            cell.setShop(shopAdmins.get(position), true);
        }

        @Override
        public int getItemCount() {
            return shopAdmins != null ? shopAdmins.size() : 0;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            return true;
        }
    }
}
