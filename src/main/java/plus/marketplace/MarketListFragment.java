/*
 * Runs one paged list for subclasses, which only supply the title, page loading, row binding,
 * clicks and the empty text. loadMore marks a load as running and calls loadPage with the stored
 * next link. The subclass answers through onPageLoaded, which merges the items, stores the next
 * link or the error, and calls updateRows. updateRows recomputes the row indices that the adapter,
 * the click listener and the scroll listener all read. The items list and the loading, endReached
 * and errorText fields together decide what the status row shows.
 */
package plus.marketplace;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.TextInfoPrivacyCell;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;

import java.util.ArrayList;
import java.util.List;

import plus.marketplace.data.ShopDataSerializer;
import plus.marketplace.utils.ShopUtils;
import plus.net.APIError;

/**
 * The marketplace's paged lists: an optional header, one MarketRowCell per item and a status row
 * (loading, the error with tap to retry, or the empty text). Scrolling near the end asks for the
 * next page; a subclass loads it and hands it to onPageLoaded.
 */
public abstract class MarketListFragment extends BaseFragment {

    /**
     * Non-null, distinct items in arrival order; a subclass that edits it must call updateRows
     * afterwards.
     */
    protected final ArrayList<Object> items = new ArrayList<>();
    /**
     * Link to the next page; null before the first load and again once the last page has arrived.
     */
    protected String nextLink;
    protected boolean loading;
    /**
     * True once a page came back without a next link; after that loadMore does nothing until
     * reload.
     */
    protected boolean endReached;
    /**
     * Non-null while the last load has failed; it stops loading on scroll, so only a tap on the
     * status row retries.
     */
    protected String errorText;

    protected RecyclerListView listView;
    protected LinearLayoutManager layoutManager;
    private ListAdapter adapter;
    private View headerView;

    /**
     * Row indices recomputed by updateRows; -1 marks an absent row.
     */
    private int headerRow;
    private int itemsStartRow;
    private int itemsEndRow;
    private int statusRow;
    private int rowCount;

    public MarketListFragment() {
    }

    public MarketListFragment(Bundle args) {
        super(args);
    }

    protected abstract String getTitle();

    /** Asks for a page: next is null for the first one. The answer goes to onPageLoaded. */
    protected abstract void loadPage(String next);

    protected abstract void bindItem(MarketRowCell cell, Object item, boolean divider);

    protected abstract void onItemClick(Object item);

    /** The text shown when the list ends empty; null shows nothing. */
    protected abstract String getEmptyText();

    protected View createHeaderView(Context context) {
        return null;
    }

    /** A view above the list (a search field), or null. */
    protected View createTopView(Context context) {
        return null;
    }

    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();
        // Skipped when a subclass seeded items in its constructor, so a preloaded list is not
        // fetched again.
        if (items.isEmpty()) {
            loadMore();
        }
        return true;
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(getTitle());
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
        View topView = createTopView(context);
        if (topView != null) {
            layout.addView(topView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        }
        // Must be set before updateRows below, because the header row exists only when this is
        // non-null.
        headerView = createHeaderView(context);

        listView = new RecyclerListView(context);
        listView.setLayoutManager(layoutManager = new LinearLayoutManager(context));
        listView.setAdapter(adapter = new ListAdapter(context));
        listView.setOnItemClickListener((view, position) -> {
            // An item row maps back to its list index by subtracting itemsStartRow.
            if (position >= itemsStartRow && position < itemsEndRow) {
                onItemClick(items.get(position - itemsStartRow));
            } else if (position == statusRow && errorText != null) {
                loadMore();
            }
        });
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Loads once the last visible row is within three of the end, e.g. at position 17
                // of 20 rows. A pending error blocks this, so a failing load is not repeated on
                // every scroll.
                if (layoutManager.findLastVisibleItemPosition() >= rowCount - 3 && errorText == null) {
                    loadMore();
                }
            }
        });
        layout.addView(listView, new LinearLayout.LayoutParams(LayoutHelper.MATCH_PARENT, 0, 1f));
        // loadMore from onFragmentCreate may already have computed the rows while the adapter was
        // null, so this pass lets the new adapter see them.
        updateRows();
        fragmentView = layout;
        return fragmentView;
    }

    protected void loadMore() {
        // Guards against overlapping requests and requests past the last page; scroll, retry and
        // the first load all pass through here.
        if (loading || endReached) {
            return;
        }
        loading = true;
        // The error is cleared and the loading row shown before loadPage, so the status row reads
        // Loading while the request runs.
        errorText = null;
        updateRows();
        loadPage(nextLink);
    }

    /** Drops the list and loads it from the first page. */
    protected void reload() {
        items.clear();
        nextLink = null;
        loading = false;
        endReached = false;
        errorText = null;
        loadMore();
    }

    /** A page arrived: its items join the list (each once), or the error is shown. */
    protected void onPageLoaded(List<?> page, String next, APIError error) {
        loading = false;
        if (error != null) {
            // nextLink is left unchanged, so a retry asks for the same page; a null message falls
            // back to a generic text.
            errorText = error.message() != null ? error.message() : LocaleController.getString("MarketLoadFailed", R.string.MarketLoadFailed);
        } else {
            for (Object item : page) {
                // contains uses equals, so an item that an overlapping page repeats is skipped;
                // each check scans the whole list.
                if (item != null && !items.contains(item)) {
                    items.add(item);
                }
            }
            nextLink = next;
            endReached = next == null;
        }
        updateRows();
    }

    protected void updateRows() {
        rowCount = 0;
        // Example: a header, 3 items and a running load give headerRow 0, items at rows 1 to 3
        // (itemsEndRow 4), statusRow 4 and rowCount 5.
        headerRow = headerView != null ? rowCount++ : -1;
        itemsStartRow = rowCount;
        rowCount += items.size();
        itemsEndRow = rowCount;
        // The empty text appears only after paging has ended with no items, and never when
        // getEmptyText returns null.
        boolean showEmpty = endReached && items.isEmpty() && getEmptyText() != null;
        // Loading, error and empty share one status row; onBindViewHolder picks its text in that
        // order.
        statusRow = loading || errorText != null || showEmpty ? rowCount++ : -1;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** "ETB 1,500 · Shop name", the line under a product's title. */
    protected static String productSubtitle(ShopDataSerializer.FeaturedProduct product) {
        String price = ShopUtils.formatCurrency(product.price);
        // Without a shop title the line is the price alone.
        return product.shopSnip != null && !ShopUtils.isEmpty(product.shopSnip.title) ? price + " \u00B7 " + product.shopSnip.title : price;
    }

    protected static String productPhoto(ShopDataSerializer.FeaturedProduct product) {
        return product.pictureSnip != null ? product.pictureSnip.photo : null;
    }

    private class ListAdapter extends RecyclerListView.SelectionAdapter {

        private final Context context;

        ListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            int position = holder.getAdapterPosition();
            // Mirrors the click listener: item rows and an error status row can be tapped, while
            // the header and the loading or empty row cannot.
            return position >= itemsStartRow && position < itemsEndRow || position == statusRow && errorText != null;
        }

        @Override
        public int getItemCount() {
            return rowCount;
        }

        @Override
        public int getItemViewType(int position) {
            // 0 is the header, 2 the status row and 1 an item.
            return position == headerRow ? 0 : position == statusRow ? 2 : 1;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;
            if (viewType == 0) {
                // There is only one header view, so if a holder is created again it must first be
                // detached from its previous parent.
                if (headerView.getParent() != null) {
                    ((ViewGroup) headerView.getParent()).removeView(headerView);
                }
                view = headerView;
            } else if (viewType == 1) {
                view = new MarketRowCell(context);
            } else {
                view = new TextInfoPrivacyCell(context);
            }
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new RecyclerListView.Holder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder.getItemViewType() == 1) {
                // Only the last item has no divider, because position < itemsEndRow − 1 is false
                // for it alone.
                bindItem((MarketRowCell) holder.itemView, items.get(position - itemsStartRow), position < itemsEndRow - 1);
            } else if (holder.getItemViewType() == 2) {
                TextInfoPrivacyCell cell = (TextInfoPrivacyCell) holder.itemView;
                if (loading) {
                    cell.setText(LocaleController.getString("Loading", R.string.Loading));
                } else if (errorText != null) {
                    cell.setText(errorText + "\n" + LocaleController.getString("MarketTapToRetry", R.string.MarketTapToRetry));
                } else {
                    cell.setText(getEmptyText());
                }
            }
        }
    }
}
