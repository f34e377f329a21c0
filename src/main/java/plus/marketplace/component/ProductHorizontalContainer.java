/*
 * Shows a header row with a "More" action above a horizontal strip of product cards that loads
 * asynchronously. setField clears the strip, marks it as loading and asks ShopDataController for
 * remote data tagged with the parent's class guid. The reply arrives as a didRemoteDataLoaded
 * notification. It is accepted only when the remote name is "ui_product_horizontal" and both the
 * class guid and the field key match, and then setProductData appends the items and fades out the
 * loading placeholder. The loading and productLoaded flags gate setField: only one request runs at
 * a time, and a loaded strip reloads only with forceRefresh. The observer added in the constructor
 * is removed only by onDestroy.
 */
package plus.marketplace.component;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;

import plus.marketplace.BusinessProfileActivity;
import plus.marketplace.ProductsFragment;
import plus.marketplace.cells.HeaderMoreCell;
import plus.marketplace.cells.ProductCell;
import plus.marketplace.data.ShopDataController;
import plus.marketplace.data.ShopDataSerializer;
import plus.marketplace.utils.ShopUtils;

@SuppressLint("ViewConstructor")
public class ProductHorizontalContainer extends MarketSuperLayout implements NotificationCenter.NotificationCenterDelegate {

    private final RecyclerListView listView;
    private final ProductAdapter productAdapter;
    /**
     * Captured once so that the observer is added and removed on the same account's
     * NotificationCenter, even if the selected account changes later.
     */
    private final int currentAccount = UserConfig.selectedAccount;
    private final HeaderMoreCell headerMoreCell;
    private final BaseFragment parentFragment;
    /**
     * Shared by the adapter and the click listener; it is cleared only in setField and filled only
     * by setProductData.
     */
    private final ArrayList<ShopDataSerializer.FeaturedProduct> products = new ArrayList<>();
    private final LoadingView loadingView;

    /**
     * Sent with each load request and compared with the reply's class guid, so replies meant for
     * other screens are ignored.
     */
    private final int parentClassGuid;

    /**
     * header and remote change only when a field has both a non-empty remote and a non-empty
     * header; otherwise the previous values stay.
     */
    private String header;
    private String more_sec;
    private String remote;
    private ShopDataSerializer.FieldSet field;

    /**
     * True from the request in setField until a reply for this guid arrives; setField does nothing
     * while it is set.
     */
    private boolean loading;

    /**
     * Set only after a matching successful reply and never cleared here, so later setField calls
     * without forceRefresh return at once.
     */
    private boolean productLoaded;

    public ProductHorizontalContainer(Context context, BaseFragment fragment, int parentClassGuid) {
        super(context);

        this.parentFragment = fragment;
        this.parentClassGuid = parentClassGuid;

        headerMoreCell = new HeaderMoreCell(context) {
            @Override
            protected void onMorePressed() {
                // Uses the header and remote values kept from the last setField that had both set.
                Bundle args = new Bundle();
                args.putString("remote", remote);
                args.putString("title", header);
                ProductsFragment f = new ProductsFragment(args);
                parentFragment.presentFragment(f);
            }
        };
        addView(headerMoreCell, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 40, Gravity.TOP | Gravity.LEFT));

        productAdapter = new ProductAdapter();

        listView = new RecyclerListView(context);
        listView.setFocusable(true);
        listView.setFocusableInTouchMode(true);
        // Paging touch slop is larger than the default, so small finger movements are not taken as
        // horizontal scrolls.
        listView.setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_PAGING);
        listView.setPinnedSectionOffsetY(-AndroidUtilities.dp(2));
        listView.setPadding(0, AndroidUtilities.dp(2), 0, 0);
        listView.setItemAnimator(null);
        listView.setLayoutAnimation(null);
        listView.setAdapter(productAdapter);
        listView.setClipToPadding(false);

        // The strip keeps its horizontal scrolling to itself instead of passing nested scroll
        // events to an enclosing scrolling parent.
        listView.setNestedScrollingEnabled(false);
        listView.setGlowColor(ShopUtils.getIntAlphaColor(Theme.getColor(Theme.key_windowBackgroundWhite), 0.4f));

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        listView.setLayoutManager(layoutManager);
        // Every card gets 8dp left and 4dp right, so adjacent cards sit 12dp apart, with 8dp above
        // and below.
        listView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = AndroidUtilities.dp(8);
                outRect.right = AndroidUtilities.dp(4);
                outRect.bottom = AndroidUtilities.dp(8);
                outRect.top = AndroidUtilities.dp(8);
            }
        });

        // This call replaces the padding set earlier, so the list ends up with 4dp on the left,
        // 8dp on the right and none at the top or bottom.
        listView.setPadding(AndroidUtilities.dp(4), 0, AndroidUtilities.dp(8), 0);
        // Offset 40dp from the top so that it sits just under the 40dp header cell.
        addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 0, 40, 0, 0));

        listView.setOnItemClickListener((view, position) -> {
            // The position is checked against the current list because setField may have cleared
            // it after the click was dispatched.
            if (position < 0 || position >= products.size()) {
                return;
            }
            ShopDataSerializer.FeaturedProduct mProduct = products.get(position);
            if (null == mProduct) return;
            ShopDataSerializer.ShopSnip shopSnip = mProduct.shopSnip;
            // The shop's channel is needed to open the product details, so products without a
            // shopSnip do nothing on tap.
            if (null == shopSnip) return;
            ShopUtils.openProductDetailUi(parentFragment, shopSnip.channel, mProduct.id);
        });

        // A three-column placeholder that fills the whole container; it is added last, so it draws
        // over the list until hideProgressView fades it.
        loadingView = new LoadingView(context) {
            @Override
            public int getColumnsCount() {
                return 3;
            }
        };
        loadingView.setIsSingleCell(false);
        loadingView.setViewType(10);

        addView(loadingView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.didRemoteDataLoaded);
    }

    @Override
    public void onDestroy() {
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.didRemoteDataLoaded);
    }

    /**
     * Height is fixed: one product cell's image (a cell of any type is built at getItemSize(2)),
     * plus 54dp and 58dp for the header, the item offsets and the cell's texts. The parent's
     * height spec is ignored.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = ProductCell.getItemSize(2) + AndroidUtilities.dp(54) + AndroidUtilities.dp(58);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {

        if (id == NotificationCenter.didRemoteDataLoaded) {
            // Argument layout used here: [0] success flag, [1] remote name, [2] data list, [3]
            // class guid, [6] field key, which is read only on success.
            boolean ok = (boolean) args[0];
            int classGuid = (int) args[3];
            String remote = (String) args[1];
            if (ok) {
                String key = (String) args[6];
                if (classGuid != parentClassGuid) return;

                if (remote.equals("ui_product_horizontal")) {
                    if (null == field) return;
                    // Matching the key lets several containers on one screen share the remote name
                    // and guid while each takes only its own reply.
                    if (field.key.equals(key)) {
                        ArrayList<ShopDataSerializer.FeaturedProduct> data = (ArrayList<ShopDataSerializer.FeaturedProduct>) args[2];
                        setProductData(data);
                        productLoaded = true;
                        loading = false;
                    }
                }
            } else {
                // A failure clears loading so that a later setField can retry; productLoaded is
                // unchanged, and the placeholder stays visible.
                if (remote.equals("ui_product_horizontal") && classGuid == parentClassGuid) {
                    loading = false;
                }
            }
        }
    }

    public void setField(ShopDataSerializer.FieldSet field, boolean forceRefresh) {
        // A null field or a request still in flight makes the call a no-op, including when
        // forceRefresh is set.
        if (field == null || loading) return;
        if (!forceRefresh) {
            if (productLoaded) {
                return;
            }
        }

        loading = true;
        // The list is cleared before the request, so setProductData's addAll starts from empty.
        // The adapter is notified here as well, so it never reports the old count.
        products.clear();
        productAdapter.notifyDataSetChanged();
        this.field = field;


        // For example, a field with an empty header keeps the old title and remote for the header
        // and the More screen, while the request below still uses this field's own remote.
        if (!ShopUtils.isEmpty(field.remote) && !ShopUtils.isEmpty(field.header)) {
            this.header = field.header;
            this.more_sec = field.more;
            this.remote = field.remote;
        }

        // The label is upper-cased here, so it reads "MORE".
        headerMoreCell.setHeaderTextAndIcon(this.header, "More".toUpperCase(), R.drawable.message_arrow);
        ShopDataController.getInstance(currentAccount).loadRemoteData(field.remote, field.type, field.key, parentClassGuid);
    }


    /**
     * Appends rather than replaces, so it relies on setField having cleared the list beforehand;
     * calling it twice shows both batches.
     */
    public void setProductData(ArrayList<ShopDataSerializer.FeaturedProduct> featuredProducts) {
        products.addAll(featuredProducts);
        if (productAdapter != null) {
            productAdapter.notifyDataSetChanged();
        }
        hideProgressView();
    }

    private class ProductAdapter extends RecyclerListView.SelectionAdapter {

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            return true;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each new cell gets a delegate that sends like toggles to ShopDataController and
            // opens the shop's profile when the shop is pressed.
            ProductCell view = new ProductCell(getContext(), 40);
            view.setDelegate(new ProductCell.Delegate() {
                @Override
                public void onProductLiked(long channel_id, int product_id, boolean isFav, ProductCell cell) {
                    // The inverse of isFav is sent, together with the cell and the parent guid, so
                    // the controller receives the opposite of the cell's current flag.
                    ShopDataController.getInstance(currentAccount).addProductToLikedList(channel_id, product_id, !isFav, cell, parentClassGuid);
                }

                @Override
                public void onShopPressed(long channel_id) {
                    Bundle bundle = new Bundle();
                    // The server channel id is converted with toClientChannelId before it is
                    // passed as chat_id to the profile screen.
                    bundle.putLong("chat_id", ShopUtils.toClientChannelId(channel_id));
                    BusinessProfileActivity fragment = new BusinessProfileActivity(bundle);
                    parentFragment.presentFragment(fragment);
                }
            });
            view.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(4), Theme.getColor(Theme.key_windowBackgroundWhite)));
            return new RecyclerListView.Holder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ProductCell v = (ProductCell) holder.itemView;
            v.setData(products.get(position));
        }

        @Override
        public int getItemCount() {
            return products.size();
        }
    }

    private void hideProgressView() {
        // Acts only while the placeholder is visible; once the fade ends it becomes GONE, so later
        // calls do nothing.
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            loadingView
                    .animate()
                    .alpha(0f)
                    .setDuration(230)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            loadingView.setVisibility(View.GONE);
                        }
                    });
            // The list is shown at zero alpha and faded in over the same 230ms, crossfading with
            // the placeholder.
            listView.setVisibility(View.VISIBLE);

            listView.setAlpha(0f);
            listView.animate()
                    .alpha(1f)
                    .setDuration(230)
                    .start();
        }
    }

    public RecyclerListView getListView() {
        return listView;
    }
}
