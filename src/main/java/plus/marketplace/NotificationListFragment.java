package plus.marketplace;

import android.content.Context;
import android.os.Bundle;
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
import org.telegram.ui.Cells.TextDetailSettingsCell;
import org.telegram.ui.Cells.TextInfoPrivacyCell;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;

import plus.marketplace.data.ShopDataController;
import plus.marketplace.data.ShopDataSerializer;
import plus.marketplace.utils.ShopUtils;

/**
 * The marketplace notifications from the server, newest first; a tap opens what one points to,
 * as the in-app notice on the home screen does.
 */
public class NotificationListFragment extends BaseFragment {

    private final ArrayList<ShopDataSerializer.Notification> notifications = new ArrayList<>();
    private RecyclerListView listView;
    private ListAdapter adapter;
    private String nextLink;
    private boolean loading;
    private boolean endReached;
    private String errorText;
    private int reqId;

    @Override
    public boolean onFragmentCreate() {
        loadNotifications();
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        ShopDataController.getInstance(currentAccount).cancelRequest(reqId);
        super.onFragmentDestroy();
    }

    private void loadNotifications() {
        if (loading || endReached) {
            return;
        }
        loading = true;
        reqId = ShopDataController.getInstance(currentAccount).loadNotifications(nextLink, (response, error, next, count) -> {
            loading = false;
            if (error != null) {
                errorText = error.message() != null ? error.message() : LocaleController.getString(R.string.MarketLoadFailed);
                endReached = true;
            } else {
                notifications.addAll((ArrayList<ShopDataSerializer.Notification>) response);
                nextLink = next;
                endReached = next == null;
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /** What the notification points to: a category, the search, a product, the user's posts, the account or a new listing. */
    private void open(ShopDataSerializer.Notification notification) {
        if (!"open".equals(notification.action) || notification.ui == null) {
            return;
        }
        if (notification.ui.startsWith("cat_")) {
            String type = notification.ui.substring(4);
            Bundle args = new Bundle();
            args.putString("title", type);
            args.putString("bus_type", type);
            args.putString("bus_image", "");
            presentFragment(new BusinessCategoryFragment(args));
            return;
        }
        switch (notification.ui) {
            case "search":
                presentFragment(new SearchProductActivity());
                break;
            case "product":
                if (notification.productId != 0) {
                    ShopUtils.openProductDetailUi(this, notification.productId, "notification");
                }
                break;
            case "posts":
                presentFragment(new MyProductFragment());
                break;
            case "profile":
                presentFragment(new UserProfileActivity());
                break;
            case "sell":
                presentFragment(new plus.marketplace.listing.ProductListActivity(null));
                break;
        }
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString(R.string.MarketNotifications));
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

        listView = new RecyclerListView(context);
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setAdapter(adapter = new ListAdapter(context));
        listView.setOnItemClickListener((view, position) -> {
            if (position < notifications.size()) {
                open(notifications.get(position));
            }
        });
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() >= notifications.size() - 3) {
                    loadNotifications();
                }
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
            return holder.getItemViewType() == 0;
        }

        @Override
        public int getItemCount() {
            return notifications.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position < notifications.size() ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == 0) {
                TextDetailSettingsCell cell = new TextDetailSettingsCell(context);
                cell.setMultilineDetail(true);
                cell.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
                view = cell;
            } else {
                view = new TextInfoPrivacyCell(context);
            }
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerListView.Holder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder.getItemViewType() == 0) {
                ShopDataSerializer.Notification notification = notifications.get(position);
                ((TextDetailSettingsCell) holder.itemView).setTextAndValue(notification.title,
                        notification.desc + "\n" + ShopUtils.formatShopDate(notification.created_at), true);
            } else {
                TextInfoPrivacyCell cell = (TextInfoPrivacyCell) holder.itemView;
                if (loading) {
                    cell.setText(LocaleController.getString(R.string.MarketLoading));
                } else if (errorText != null) {
                    cell.setText(errorText);
                } else {
                    cell.setText(notifications.isEmpty() ? LocaleController.getString(R.string.MarketNoNotifications) : "");
                }
            }
        }
    }
}
