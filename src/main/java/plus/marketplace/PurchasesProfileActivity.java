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
import org.telegram.ui.Cells.TextDetailSettingsCell;
import org.telegram.ui.Cells.TextInfoPrivacyCell;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;

import plus.marketplace.escrow.OrderModel;
import plus.marketplace.utils.ShopUtils;
import plus.net.ServicesDataController;

/** The escrow orders the user bought, newest first, with their status; a tap opens the order. */
public class PurchasesProfileActivity extends BaseFragment {

    private final ArrayList<OrderModel> orders = new ArrayList<>();
    private RecyclerListView listView;
    private ListAdapter adapter;
    private String nextLink;
    private boolean loading;
    private boolean endReached;
    private String errorText;
    private int reqId;

    @Override
    public boolean onFragmentCreate() {
        loadOrders();
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        ServicesDataController.getInstance(currentAccount).cancelRequest(reqId);
        super.onFragmentDestroy();
    }

    private void loadOrders() {
        if (loading || endReached) {
            return;
        }
        loading = true;
        reqId = ServicesDataController.getInstance(currentAccount).getEscrowPurchases(nextLink, (response, error) -> {
            loading = false;
            if (error != null) {
                errorText = error.message() != null ? error.message() : LocaleController.getString(R.string.MarketLoadFailed);
                endReached = true;
            } else {
                Object[] page = (Object[]) response;
                orders.addAll((ArrayList<OrderModel>) page[0]);
                nextLink = (String) page[1];
                endReached = nextLink == null;
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString(R.string.MarketPurchases));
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
            if (position < orders.size()) {
                presentFragment(new plus.marketplace.escrow.EscrowDetailFragment(orders.get(position).uuid, "source"));
            }
        });
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager.findLastVisibleItemPosition() >= orders.size() - 3) {
                    loadOrders();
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
            return orders.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position < orders.size() ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = viewType == 0 ? new TextDetailSettingsCell(context) : new TextInfoPrivacyCell(context);
            if (viewType == 0) {
                view.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
            }
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerListView.Holder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder.getItemViewType() == 0) {
                OrderModel order = orders.get(position);
                String title = order.item != null ? order.item.title : order.uuid;
                String status = order.escrow_status_text;
                if (!ShopUtils.isEmpty(order.payment_status_text)) {
                    status = order.payment_status_text + " \u00B7 " + status;
                }
                ((TextDetailSettingsCell) holder.itemView).setTextAndValue(title,
                        ShopUtils.formatCurrency(order.amount) + " \u00B7 " + status + " \u00B7 " + ShopUtils.formatShopDate(order.created_at), true);
            } else {
                TextInfoPrivacyCell cell = (TextInfoPrivacyCell) holder.itemView;
                if (loading) {
                    cell.setText(LocaleController.getString(R.string.MarketLoading));
                } else if (errorText != null) {
                    cell.setText(errorText);
                } else {
                    cell.setText(orders.isEmpty() ? LocaleController.getString(R.string.MarketNoPurchases) : "");
                }
            }
        }
    }
}
