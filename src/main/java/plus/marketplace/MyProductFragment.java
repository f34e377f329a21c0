/*
 * Shows the listings returned by a fixed shop products endpoint as a paged, pull-to-refresh list
 * of product cards, each with edit and boost actions. onFragmentCreate builds the row map and
 * requests the first page. loadProducts fetches the first page; pull-to-refresh and closing the
 * editor also call it. checkLoadMoreScroll fetches later pages as the list scrolls. Both append
 * results to productArrayList on the UI thread and then call updateRow, which recomputes the row
 * indices that ListAdapter reads. The shared loadingProduct flag keeps the fragment from starting
 * a second request while one is pending, and nextLink with productEndReached carry paging state
 * between calls. ProductStatusCell renders one product and reports clicks through abstract
 * callbacks, which the adapter implements by opening detail, edit or boost screens.
 */
package plus.marketplace;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ImageLocation;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.CombinedDrawable;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RLottieDrawable;
import org.telegram.ui.Components.RecyclerListView;

import plus.analyatics.AnalyticsInstance;
import plus.components.swiperefresh.SwipeRefreshLayout;
import plus.marketplace.cells.HeaderMoreCell;
import plus.marketplace.component.BusinessContainer;
import plus.marketplace.data.ShopDataController;
import plus.marketplace.data.ShopDataSerializer;
import plus.marketplace.listing.ProductEditActivity;
import plus.marketplace.listing.ProductListActivity;
import plus.marketplace.utils.ShopUtils;
import plus.net.APIError;

public class MyProductFragment extends BaseFragment {
    private SwipeRefreshLayout refreshLayout;
    private TextView sellButton;
    private FrameLayout frameLayout;
    private RecyclerListView listView;
    private LinearLayoutManager layoutManager;
    private ListAdapter listAdapter;
    /**
     * Row map rebuilt by updateRow: product cards occupy positions from productStartRow
     * (inclusive) to productEndRow (exclusive), rowCount is the adapter size, and a section with
     * no rows holds -1.
     */
    private int rowCount, overviewRow, productHeaderRow, productStartRow, productEndRow;
    /**
     * Paging link returned with the last successful page; checkLoadMoreScroll requests it next. It
     * is left unchanged on error, so the next scroll retries the same page.
     */
    private String nextLink;
    /**
     * Set by pull-to-refresh and by closing the edit screen; tells loadProducts to replace the
     * list instead of appending, and is cleared once consumed.
     */
    private boolean fromRefresh;
    /**
     * loadingProduct is true from the start of a request until its UI-thread callback runs, and
     * keeps both loaders from overlapping; productEndReached stops further paging once a response
     * carries no next link.
     */
    private boolean loadingProduct, productEndReached;
    /**
     * Products in display order; index i is shown at adapter position productStartRow + i.
     */
    private ArrayList<ShopDataSerializer.FeaturedProduct> productArrayList = new ArrayList<>();
    private ShopDataController.OverviewData listedProducts;

    @Override
    public boolean onFragmentCreate() {
        // Runs before createView, so listAdapter is still null; this call only resets the row map
        // and requests no notification.
        updateRow(false);
        // The first page is requested before any view exists, which is why the callback checks
        // refreshLayout for null.
        loadProducts();
        return super.onFragmentCreate();
    }

    private void loadProducts() {
        // A refresh that arrives while a request is pending is not queued: the spinner stops and
        // fromRefresh is cleared, so the pending response is appended as a normal page.
        if (loadingProduct) {
            if (fromRefresh) {
                fromRefresh = false;
                if (refreshLayout != null)
                    refreshLayout.setRefreshing(false);
            }
            return;
        }

        loadingProduct = true;
        // Always the first page; later pages come from nextLink.
        String url = "https://api.shop.example/shops/default/products/";
        // The response is handled through runOnUIThread, so the list, the row map and the flags
        // are only touched on the main thread.
        ShopDataController.getInstance(currentAccount).loadMoreFeatureProduct(url, (result, error, link, extra) -> AndroidUtilities.runOnUIThread(() -> {

            if (error == null) {
                nextLink = link;
                // An empty next link marks the last page, which turns off checkLoadMoreScroll.
                productEndReached = ShopUtils.isEmpty(link);
                // The controller hands back an untyped result, which is cast to the product list
                // type.
                ArrayList<ShopDataSerializer.FeaturedProduct> tmpList = (ArrayList<ShopDataSerializer.FeaturedProduct>) result;
                // On refresh the old items are dropped only when the new page has items; an empty
                // first page leaves the previous list on screen.
                if (fromRefresh) {
                    fromRefresh = false;
                    if (!tmpList.isEmpty())
                        productArrayList.clear();
                }
                productArrayList.addAll(tmpList);
                // Recomputes the indices and notifies the adapter so the new rows appear.
                updateRow(true);
            }

            // The spinner is stopped and the flag released on error as well, so a failed request
            // does not block later loads.
            if (refreshLayout != null)
                refreshLayout.setRefreshing(false);
            loadingProduct = false;

        }));
    }

    /**
     * Called from the list's scroll listener; starts the next page once the last visible row is
     * within three rows of the end. Example: first visible 5 and last visible 9 give visibleCount
     * 5; with 12 rows, 5 + 5 = 10 > 9, so a load starts.
     */
    public void checkLoadMoreScroll() {
        if (listView.getAdapter() == null)
            return;
        int firstItem = layoutManager.findFirstVisibleItemPosition();
        // findFirstVisibleItemPosition returns -1 (RecyclerView.NO_POSITION) when nothing is laid
        // out, and the visible count is then 0.
        int visibleCount = firstItem == -1 ? 0 : Math.abs(layoutManager.findLastVisibleItemPosition() - firstItem) + 1;
        int totalCount = listView.getAdapter().getItemCount();
        if (firstItem + visibleCount > totalCount - 3 && !loadingProduct && !productEndReached) {

            // Set before the request so that scroll events arriving during the call don't start
            // duplicates.
            loadingProduct = true;
            // Unlike loadProducts this always appends and ignores fromRefresh.
            ShopDataController.getInstance(currentAccount).loadMoreFeatureProduct(nextLink, (result, error, link, extra) -> AndroidUtilities.runOnUIThread(() -> {

                if (error == null) {
                    nextLink = link;
                    productEndReached = ShopUtils.isEmpty(link);
                    ArrayList<ShopDataSerializer.FeaturedProduct> tmpList = (ArrayList<ShopDataSerializer.FeaturedProduct>) result;
                    productArrayList.addAll(tmpList);
                    updateRow(true);
                }
                if (refreshLayout != null)
                    refreshLayout.setRefreshing(false);
                loadingProduct = false;

            }));
        }
    }

    @Override
    public View createView(Context context) {

        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // The back arrow reports item id -1 in this ActionBar; other ids are ignored.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        actionBar.setTitle("My Posts");
        // Tapping the title bar jumps to the first row without animation.
        actionBar.setOnClickListener((v) -> {
            if (layoutManager != null) {
                layoutManager.scrollToPosition(0);
            }
        });

        // The refresh layout is the fragment's root view; frameLayout and the list sit inside it.
        refreshLayout = new SwipeRefreshLayout(context);
        fragmentView = refreshLayout;
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // fromRefresh is set before loading so that the first page replaces the list.
                fromRefresh = true;
                loadProducts();
            }
        });

        refreshLayout.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
        // The spinner disc takes the chat action icon color and the progress arrow the action
        // button background color.
        refreshLayout.setProgressBackgroundColorSchemeColor(Theme.getColor(Theme.key_chats_actionIcon));
        refreshLayout.setColorSchemeColors(Theme.getColor(Theme.key_chats_actionBackground));

        // Moves the spinner's resting position below the action bar: 96dp, plus the bar height,
        // plus the status bar height when the bar covers it. With a 56dp bar and a 24dp status bar
        // this is 176dp.
        refreshLayout.setProgressViewOffset(true, 0, AndroidUtilities.dp(96) +
                ActionBar.getCurrentActionBarHeight() +
                (actionBar.getOccupyStatusBar() ? AndroidUtilities.statusBarHeight : 0));

        frameLayout = new FrameLayout(context);
        frameLayout.setWillNotDraw(false);
        frameLayout.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
        refreshLayout.addView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The sell entry point lives in the action bar, not in the list, and opens
        // ProductListActivity through openSell.
        sellButton = new TextView(context);
        sellButton.setGravity(Gravity.CENTER);
        sellButton.setTextColor(Color.BLACK);
        sellButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        sellButton.setText("SELL");
        sellButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSell();
            }
        });
        sellButton.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        sellButton.setBackgroundDrawable(Theme.createRoundRectDrawable(8, 0xFFFFF500));
        sellButton.setPadding(AndroidUtilities.dp(17), AndroidUtilities.dp(8),
                AndroidUtilities.dp(17), AndroidUtilities.dp(8));


        // Anchored to the action bar's bottom right, with 22dp side margins, 16dp at the top and
        // 12dp at the bottom.
        actionBar.addView(sellButton, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM,
                22, 16, 22, 12));


        listView = new RecyclerListView(context);
        listView.setItemAnimator(null);
        // The layout manager is subclassed only to customize smoothScrollToPosition.
        listView.setLayoutManager(layoutManager = new LinearLayoutManager(context) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                    @Override
                    public int calculateDyToMakeVisible(View view, int snapPreference) {
                        // Offsets the scroll distance by the list's top padding, which shifts
                        // where the target row comes to rest by that many pixels.
                        return super.calculateDyToMakeVisible(view, snapPreference) - listView.getPaddingTop();
                    }

                    @Override
                    protected int calculateTimeForDeceleration(int dx) {
                        // Doubling the deceleration time makes the final slowdown of a smooth
                        // scroll last twice as long.
                        return super.calculateTimeForDeceleration(dx) * 2;
                    }
                };
                linearSmoothScroller.setTargetPosition(position);
                startSmoothScroll(linearSmoothScroller);
            }
        });
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The adapter is created here, so updateRow calls made before this point skip
        // notification.
        listView.setAdapter(listAdapter = new ListAdapter(context));
        listView.setPadding(AndroidUtilities.dp(2), AndroidUtilities.dp(2), AndroidUtilities.dp(2), 2);
        listView.setClipToPadding(false);
        listView.setGlowColor(Theme.getColor(Theme.key_dialogScrollGlow));
        listView.setClipToPadding(false);
        // Every scroll event checks whether the next page is needed; checkLoadMoreScroll itself
        // filters by position and loading state.
        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                checkLoadMoreScroll();
            }
        });
        // Each card gets 3dp on every side, so neighbouring cards sit 6dp apart.
        listView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = AndroidUtilities.dp(3);
                outRect.right = AndroidUtilities.dp(3);
                outRect.bottom = AndroidUtilities.dp(3);
                outRect.top = AndroidUtilities.dp(3);
            }
        });

        listView.setClipToPadding(false);
        listView.setItemAnimator(null);
        listView.setLayoutAnimation(null);
        // The value 1 is RecyclerView.TOUCH_SLOP_PAGING, which selects the paging touch slop.
        listView.setScrollingTouchSlop(1);
        listView.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                // Maps the position into productArrayList. Products without shopSnip are ignored,
                // because the detail screen is opened with shopSnip.channel.
                if (i >= productStartRow && i < productEndRow) {
                    ShopDataSerializer.FeaturedProduct product = productArrayList.get(i - productStartRow);
                    if (product == null || product.shopSnip == null) return;
                    ShopUtils.openProductDetailUi(MyProductFragment.this, product.shopSnip.channel, product.id);
                    return;
                }
            }
        });

        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // If a load is still pending when the fragment resumes, the spinner is shown again; the
        // load's callback turns it off.
        if (loadingProduct && refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
        // Logs a screen view on each resume, passing class simple names as both arguments.
        AnalyticsInstance.getInstance().logScreenView(MyProductFragment.class.getSimpleName(),
                this.getClass().getSimpleName());
    }

    private void openSell() {

        // Opens the listing screen with a null argument.
        presentFragment(new ProductListActivity(null));

    }

    /**
     * Rebuilds the row map from productArrayList. With 7 products: productStartRow 0, rowCount 7,
     * productEndRow 7 (exclusive). With none, every index stays -1 and rowCount is 0, so the list
     * is empty. notify is false only in onFragmentCreate, before the adapter exists.
     */
    private void updateRow(boolean notify) {
        rowCount = 0;
        productHeaderRow = -1;
        productStartRow = -1;
        productEndRow = -1;
        int featureCount = productArrayList.size();
        if (featureCount > 0) {
            productHeaderRow = -1;
            productStartRow = rowCount;
            rowCount += featureCount;
            productEndRow = rowCount;
        }
        if (notify) {
            if (listAdapter != null)
                listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adapter over the row map from updateRow: view type 1 is a header, 2 a product card, 3 an
     * overview card.
     */
    private class ListAdapter extends RecyclerListView.SelectionAdapter {
        private Context mContext;

        public ListAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getItemCount() {
            return rowCount;
        }

        @Override
        public int getItemViewType(int position) {
            // The product range is tested before overviewRow, so any position inside that range is
            // type 2.
            if (position == productHeaderRow) {
                return 1;
            } else if (position >= productStartRow && position < productEndRow) {
                return 2;
            } else if (position == overviewRow) {
                return 3;
            }
            return super.getItemViewType(position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = null;
            switch (viewType) {
                case 2: {
                    // Each product card is an anonymous ProductStatusCell whose callbacks open the
                    // detail, boost or edit screen from this fragment.
                    ProductStatusCell cell = new ProductStatusCell(mContext) {
                        @Override
                        protected void onItemClicked(ShopDataSerializer.FeaturedProduct product) {
                            // Ignored without shopSnip, since the detail screen needs its channel.
                            if (product == null || product.shopSnip == null) return;
                            ShopUtils.openProductDetailUi(MyProductFragment.this, product.shopSnip.channel, product.id);
                        }

                        @Override
                        protected void onBoost(int product_id, ShopDataSerializer.FeaturedProduct featuredProduct) {
                            // Held in a one-element array so that both the response callback and
                            // the delayed runnable see and clear the same dialog; a null slot
                            // means the request has finished.
                            AlertDialog[] progressDialog = new AlertDialog[]{new AlertDialog(getParentActivity(), 3)};
                            // Fetches boost packages for the product's type through
                            // UserConfig.selectedAccount, not the fragment's currentAccount.
                            ShopDataController.getInstance(UserConfig.selectedAccount).GetAllPackages(featuredProduct.product_type, new ShopDataController.ResponseDelegate() {
                                @Override
                                public void run(Object response, APIError error) {

                                    // If the reply came within 500ms the dialog was never shown,
                                    // so dismiss is wrapped and any exception is ignored.
                                    try {
                                        progressDialog[0].dismiss();
                                    } catch (Exception e) {

                                    }
                                    // Clearing the slot tells the delayed runnable not to show the
                                    // dialog.
                                    progressDialog[0] = null;

                                    // On error nothing further happens; the boost screen opens
                                    // only after a successful package load.
                                    if (error == null) {

                                        // Arguments for BoostProductFragment: title, id and price,
                                        // plus the small photo link only when the product has a
                                        // picture.
                                        Bundle bundle = new Bundle();
                                        bundle.putString("title", featuredProduct.title);
                                        bundle.putInt("id", product_id);
                                        bundle.putDouble("price", featuredProduct.price);
                                        if (featuredProduct.pictureSnip != null) {
                                            bundle.putString("photo", featuredProduct.pictureSnip.small);
                                        }
                                        // The response is treated as a raw ArrayList and handed to
                                        // the boost screen together with the arguments and the
                                        // product converted by toProduct.
                                        ArrayList boostDataModels = (ArrayList) response;
                                        presentFragment(new BoostProductFragment(boostDataModels, bundle, featuredProduct.toProduct()));
                                    }
                                }
                            });

                            // show the progress dialog only if loading takes longer than half a second
                            AndroidUtilities.runOnUIThread(() -> {
                                // A null slot means the response already arrived, so no dialog
                                // appears.
                                if (progressDialog[0] == null) return;
                                showDialog(progressDialog[0]);
                            }, 500);
                        }

                        @Override
                        protected void onEdit(int product_id) {
                            // Opens the editor for this id. The overridden finishFragment reloads
                            // the first page with fromRefresh set, so the list is replaced after
                            // editing.
                            Bundle bundle = new Bundle();
                            bundle.putInt("product_id", product_id);
                            ProductEditActivity productEditActivity = new ProductEditActivity(bundle) {
                                @Override
                                public void finishFragment() {
                                    super.finishFragment();
                                    MyProductFragment.this.fromRefresh = true;
                                    MyProductFragment.this.loadProducts();
                                }
                            };

                            presentFragment(productEditActivity);
                        }
                    };
                    view = cell;

                    break;
                }
                case 3: {
                    // Overview card with the same 8dp rounded white background as the product
                    // cards.
                    view = new HomeActivity.OverviewCell(mContext);
                    view.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(8), Theme.getColor(Theme.key_windowBackgroundWhite)));
                    break;
                }
                case 1:
                default: {
                    // The header cell is also the fallback for any unknown view type.
                    HeaderMoreCell headerMoreCell = new HeaderMoreCell(mContext);
                    view = headerMoreCell;
                    break;
                }

            }
            // Full-width rows whose height comes from each cell's own onMeasure.
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new RecyclerListView.Holder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (holder.getItemViewType()) {
                case 0: {
                    BusinessContainer businessCell = (BusinessContainer) holder.itemView;
                    break;
                }
                case 1: {
                    HeaderMoreCell headerCell = (HeaderMoreCell) holder.itemView;
                    // The title is enlarged to 22 before the header text is set.
                    headerCell.getTitleCell().setTextSize(22);
                    headerCell.setHeader("Recent Products");

                    break;
                }
                case 2: {
                    ProductStatusCell cell = (ProductStatusCell) holder.itemView;
                    // Converts the adapter position to a list index. This relies on the row map
                    // matching the list, which holds because updateRow runs after every change to
                    // productArrayList.
                    ShopDataSerializer.FeaturedProduct product = productArrayList.get(position - productStartRow);
                    cell.setProduct(product);
                    break;
                }
                case 3: {
                    HomeActivity.OverviewCell overviewCell = (HomeActivity.OverviewCell) holder.itemView;
                    ShopDataController.OverviewData data = listedProducts;
                    overviewCell.setData(data);

                    break;
                }
            }
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // Only product cards report themselves as enabled to RecyclerListView.
            int viewType = holder.getItemViewType();
            return viewType == 2;
        }

    }

    /**
     * Card for one product: an 80dp image at the top left, with the title, a details block and a
     * status line to its right, and a 50dp action row at the bottom holding the Edit and Boost
     * cells. Subclasses supply click, boost and edit behaviour; setProduct fills every field and
     * decides which boost controls are visible.
     */
    public static abstract class ProductStatusCell extends FrameLayout {

        private BackupImageView imageView;
        private TextView nameTextView;
        private TextView dateTextView;
        private TextView statusTextView;

        private TextCell boostTextCell;
        private View gapView;
        private TextView editView;
        private TextView boostView;
        /**
         * Product from the last bind; click handlers read it at click time and do nothing while it
         * is null.
         */
        private ShopDataSerializer.FeaturedProduct currentProduct;
        /**
         * Set only by the two-argument setProduct; when true the cell draws a bottom divider in
         * onDraw.
         */
        private boolean needDivider;

        @Override
        protected void onDraw(Canvas canvas) {
            // Divider on the bottom pixel row. In LTR it starts 100dp in (20dp when the image is
            // hidden) and runs to the right edge; in RTL it starts at 0 and stops 72dp (or 20dp)
            // short of the right edge.
            if (needDivider) {
                canvas.drawLine(LocaleController.isRTL ? 0 : AndroidUtilities.dp(imageView.getVisibility() == VISIBLE ? 100 : 20), getMeasuredHeight() - 1, getMeasuredWidth() - (LocaleController.isRTL ? AndroidUtilities.dp(imageView.getVisibility() == VISIBLE ? 72 : 20) : 0), getMeasuredHeight() - 1, Theme.dividerPaint);
            }
        }

        public ProductStatusCell(@NonNull Context context) {
            super(context);

            imageView = new BackupImageView(context);
            imageView.getImageReceiver().setRoundRadius(AndroidUtilities.dp(4));
            // 80dp square image with 10dp margins on the left, top and right, so the text column
            // begins at 100dp.
            addView(imageView, LayoutHelper.createFrame(80, 80, Gravity.LEFT, 10, 10, 10, 0));

            nameTextView = new TextView(context);
            nameTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
            nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            nameTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
            nameTextView.setMaxLines(1);
            nameTextView.setSingleLine(true);
            nameTextView.setEllipsize(TextUtils.TruncateAt.END);
            nameTextView.setGravity(Gravity.TOP | Gravity.LEFT);
            // A left margin of 101 puts the title just right of the image column; setProduct later
            // resets it to 100.
            addView(nameTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT,  Gravity.TOP | Gravity.LEFT, 100+1, 9, 10, 0));

            dateTextView= new TextView(context);
            dateTextView.setTextColor(Theme.getColor(Theme.key_dialogTextGray3));
            dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            dateTextView.setEllipsize(TextUtils.TruncateAt.END);
            dateTextView.setGravity(Gravity.TOP | Gravity.LEFT);

            // Multi-line details block; setProduct moves it to a top offset of 33.
            addView(dateTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 100+1, 53, 10, 0));

            statusTextView = new TextView(context);
            statusTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText2));
            statusTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            statusTextView.setLines(1);
            statusTextView.setMaxLines(1);
            statusTextView.setSingleLine(true);
            statusTextView.setEllipsize(TextUtils.TruncateAt.END);
            statusTextView.setGravity(Gravity.TOP | Gravity.LEFT);
            // Status line; setProduct moves it to a top offset of 90 with no bottom margin.
            addView(statusTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 100+1, 90+19, 10, 9));

            // Bottom action row, 50dp high. weightSum 1 lets each of the two 0.5-weight cells
            // claim half of any spare width.
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setWeightSum(1);
            addView(linearLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 50, Gravity.BOTTOM | Gravity.LEFT, 0, 0, 0, 0));

            TextCell imageCell = new TextCell(context);
            // Both this cell and editView forward to onEdit with the current product id.
            imageCell.setOnClickListener((v)-> {
                if (currentProduct == null) return;
                onEdit(currentProduct.id);
            });
            // Two icons are layered into a CombinedDrawable, each tinted with a theme color
            // through MULTIPLY.
            Drawable drawable1 = context.getResources().getDrawable(R.drawable.poll_add_circle);
            Drawable drawable2 = context.getResources().getDrawable(R.drawable.msg_edited);
            drawable1.setColorFilter(new PorterDuffColorFilter(Theme.getColor(Theme.key_switchTrackChecked), PorterDuff.Mode.MULTIPLY));
            drawable2.setColorFilter(new PorterDuffColorFilter(Theme.getColor(Theme.key_checkboxCheck), PorterDuff.Mode.MULTIPLY));
            imageCell.setTextAndIcon("Edit Product",  new CombinedDrawable(drawable1, drawable2), false);
            linearLayout.addView(imageCell, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0.5f, Gravity.BOTTOM | Gravity.LEFT));

            View view = new View(context);
            view.setBackgroundColor(Theme.getColor(Theme.key_divider));
            // A 1dp horizontal line placed exactly on top of the 50dp action row by its 50dp
            // bottom margin.
            addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 1, Gravity.BOTTOM | Gravity.LEFT, 0, 0, 0, 50));

            // Vertical divider between the two action cells; hidden together with boostTextCell
            // when the product is boosted.
            gapView = new View(context);
            gapView.setBackgroundColor(Theme.getColor(Theme.key_divider));
            addView(gapView, LayoutHelper.createFrame(1, 50, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

            boostTextCell = new TextCell(context);
            boostTextCell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (currentProduct == null) return;
                    onBoost(currentProduct.id, currentProduct);
                }
            });

            // The raw resource id, converted to a string, is passed as the animation's name
            // argument.
            String rocketEmojiFile = "" + R.raw.ro;
            RLottieDrawable lottieDrawable = new RLottieDrawable(R.raw.ro,
                    rocketEmojiFile, AndroidUtilities.dp(24), AndroidUtilities.dp(24),
                    false, null);
            lottieDrawable.setAutoRepeat(1);
            lottieDrawable.setAllowDecodeSingleFrame(true);
            boostTextCell.setTextAndIcon("Boost", lottieDrawable, false);
            linearLayout.addView(boostTextCell, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0.5f, Gravity.BOTTOM | Gravity.RIGHT, 0, 0, 8, 0));
            // Rounded 8dp white card background. A click anywhere on the card goes to
            // onItemClicked with currentProduct, which is null before the first bind.
            setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(8), Theme.getColor(Theme.key_windowBackgroundWhite)));

            setOnClickListener((v)-> onItemClicked(currentProduct));

            editView = new TextView(context);
            editView.setTextColor(Theme.getColor(Theme.key_chats_menuItemText));
            editView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            editView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
            editView.setLines(1);
            editView.setMaxLines(1);
            editView.setSingleLine(true);
            // Background tint is the action bar color at 0.1 alpha via ShopUtils.getIntAlphaColor;
            // the label is the localized Edit string in upper case.
            int color  = ShopUtils.getIntAlphaColor(Theme.getColor(Theme.key_actionBarDefault), 0.1f);
            editView.setPadding(AndroidUtilities.dp(12), AndroidUtilities.dp(4),
                    AndroidUtilities.dp(12), AndroidUtilities.dp(4));
            editView.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(4), color));
            editView.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
            editView.setText(LocaleController.getString("Edit", R.string.Edit).toUpperCase());
            editView.setOnClickListener((v)-> {
                if (currentProduct == null) return;
                onEdit(currentProduct.id);
            });
            editView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            editView.setCompoundDrawablePadding(AndroidUtilities.dp(4));
            
            
            boostView = new TextView(context);
            boostView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            boostView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
            boostView.setLines(1);
            boostView.setMaxLines(1);
            boostView.setSingleLine(true);
            // Same styling as editView but tinted with the yellow theme color; setProduct controls
            // its visibility by status.
            int color1  = ShopUtils.getIntAlphaColor(Theme.getColor(Theme.key_color_yellow), 0.1f);
            boostView.setPadding(AndroidUtilities.dp(12), AndroidUtilities.dp(4),
                    AndroidUtilities.dp(12), AndroidUtilities.dp(4));
            boostView.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(4), color1));
            boostView.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
            boostView.setText("🚀 Boost".toUpperCase());
            boostView.setOnClickListener((v)-> {
                if (currentProduct == null) return;
                onBoost(currentProduct.id, currentProduct);
            });
            boostView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Width is forced to exactly the parent's width. The height spec is an EXACTLY spec
            // for 120dp with 68dp added to it; the size lives in the spec's low bits, so the
            // result is an exact height of 188dp.
            int height = MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(120), MeasureSpec.EXACTLY);
            super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), height + AndroidUtilities.dp(68));
        }

        /**
         * Maps status ids to text colors: 1 and 3 yellow, 2 the action bar color, 4 red; any other
         * id keeps the gray default.
         */
        public int getColorForStatusById(int statusId) {
            int color = Theme.getColor(Theme.key_dialogTextGray3);
            switch (statusId) {
                case 1: {
                    color = Theme.getColor(Theme.key_color_yellow);
                    break;
                }
                case 2: {
                    color = Theme.getColor(Theme.key_actionBarDefault);
                    break;
                }
                case 3: {
                    color = Theme.getColor(Theme.key_color_yellow);
                    break;
                }
                case 4: {
                    color = Theme.getColor(Theme.key_color_red);
                    break;
                }
            }
            return color;
        }

        protected abstract void onItemClicked(ShopDataSerializer.FeaturedProduct product);

        public ShopDataSerializer.FeaturedProduct getProduct() {
            return currentProduct;
        }

        /**
         * Records the divider choice and then binds; the choice carries over to later one-argument
         * binds, which don't reset it.
         */
        public void setProduct(ShopDataSerializer.FeaturedProduct product, boolean divider) {
            needDivider = divider;
            setProduct(product);
        }

        public void setProduct(ShopDataSerializer.FeaturedProduct product) {
            // A null product is ignored, leaving the previous product and views in place.
            if (product == null) return;
            this.currentProduct = product;
            String photoId = null;
            String imageLink = null;
            String strippedLink = null;

            // Picture links are optional; without pictureSnip all three stay null.
            if (product.pictureSnip != null) {
                photoId = product.pictureSnip.photo;
                imageLink = product.pictureSnip.small;
                strippedLink = product.pictureSnip.stripped;
            }
            ImageLocation locationLink = null;

            // With a small link the image loads with the 300_300 filter. If a stripped link also
            // exists, it serves as a preview with the 50_50_b filter, formatted with Locale.US.
            if (imageLink != null) {

                locationLink = ImageLocation.getForPath(imageLink);

                String thumb = null;

                if (strippedLink != null) {
                    thumb = String.format(Locale.US, "%d_%d_b", 50, 50);
                    ImageLocation strippedLocationLink = ImageLocation.getForPath(strippedLink);
                    imageView.setImage(locationLink, "300_300", strippedLocationLink,
                            thumb, null, null, null,0, null);
                } else {
                    imageView.setImage(locationLink, "300_300",  null,
                            thumb, null, null, null,0, null);
                }

            } else {
                // Without a small link, loading falls back to the photo field with the 100_100
                // filter; that field is null when pictureSnip is absent.
                imageView.setImage(ImageLocation.getForPath(photoId), "100_100",  null, null, null, 1);
            }

            int view_count = 0;
            int boosted = 0;

            int side = AndroidUtilities.isTablet() ? AndroidUtilities.getMinTabletSide() : Math.min(AndroidUtilities.displaySize.x, AndroidUtilities.displaySize.y);
            int sideItem = (side - AndroidUtilities.dp(2)) / 3;

            view_count = this.currentProduct.view_count;
            nameTextView.setText(this.currentProduct.title);

            // currentProduct.boosInfo, Nullable
            boosted = product.boosInfo != null ? product.boosInfo.is_boosted ? 1 : 0 : 0;

            // A boosted product hides the Boost cell and its divider, leaving Edit alone in the
            // action row.
            if (boosted == 1) {
                boostTextCell.setVisibility(View.GONE);
                gapView.setVisibility(View.GONE);
            } else {
                boostTextCell.setVisibility(View.VISIBLE);
                gapView.setVisibility(View.VISIBLE);
            }

            // boostView is visible for status 2, visible for status 1 only when the product is not
            // boosted, and gone for every other status.
            if (this.currentProduct.status_id == 2) {
                boostView.setVisibility(View.VISIBLE);
            } else if (this.currentProduct.status_id == 1) {

                if (this.currentProduct.boosInfo != null && this.currentProduct.boosInfo.is_boosted) {
                    boostView.setVisibility(View.GONE);
                } else {
                    boostView.setVisibility(View.VISIBLE);
                }

            } else {
                boostView.setVisibility(View.GONE);
            }


            // Status 4 replaces the details block with the moderator's review text.
            if (this.currentProduct.status_id == 4) {
                dateTextView.setText(this.currentProduct.moderator_review);
            } else {
                boolean inStock = this.currentProduct.instock;
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                // The stock line is colored green or red. Its span is set before the rest is
                // appended and is exclusive at its end, so the posted and views lines keep the
                // view's gray color.
                if (inStock) {
                    spannableStringBuilder.append("✅ Available in stock");
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(Theme.getColor(Theme.key_color_green)), 0, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    spannableStringBuilder.append("❌ Not available in stock");
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(Theme.getColor(Theme.key_color_red)), 0, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                spannableStringBuilder.append("\n");
                spannableStringBuilder.append("Posted ");
                spannableStringBuilder.append(ShopUtils.formatShopDate(this.currentProduct.posted_at));
                spannableStringBuilder.append("\n");
                // Example: a view_count of 42 gives the line "42 views"; %s formats the int
                // through its string form.
                spannableStringBuilder.append(String.format("%s views", view_count));


                dateTextView.setText(spannableStringBuilder);

            }



            // Status line: the product's status text, plus a gold " (Boosted)" suffix when
            // boosted. The suffix span overrides the base color set below.
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(this.currentProduct.status);

            if (this.currentProduct.boosInfo != null && this.currentProduct.boosInfo.is_boosted) {
                SpannableString spannableString = new SpannableString(" (Boosted)");
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFD700")), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Append the styled text to the main SpannableStringBuilder
                spannableStringBuilder.append(spannableString);
            }

            statusTextView.setText(spannableStringBuilder);
            // The base color follows status_id through getColorForStatusById.
            statusTextView.setTextColor(getColorForStatusById(this.currentProduct.status_id));

            // These params replace the constructor's offsets on every bind: the text column starts
            // at 100dp, with the title at 9dp, the details at 33dp and the status at 90dp from the
            // top.
            nameTextView.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT,  Gravity.TOP | Gravity.LEFT, 100, 9, 10, 0));
            dateTextView.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 100, 33, 10, 0));
            statusTextView.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 100, 90, 10, 0));

            // Enables onDraw for the divider. Once enabled it stays on, and onDraw rechecks
            // needDivider on every draw.
            if (needDivider) {
                setWillNotDraw(false);
                invalidate();
            }
        }

        protected abstract void onBoost(int product_id, ShopDataSerializer.FeaturedProduct featuredProduct);

        protected abstract void onEdit(int product_id);

        /**
         * Icon-and-label cell used in the action row. It measures to a fixed 50dp height and
         * places its children by hand in onLayout, mirroring for RTL.
         */
        public static class TextCell extends FrameLayout {

            private TextView textView;
            private ImageView imageView;

            public TextCell(Context context) {
                super(context);

                textView = new TextView(context);

                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                textView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT));

                // The color key is stored as the text view's tag alongside the applied color.
                int key = Theme.key_windowBackgroundWhiteBlueText2;
                textView.setTextColor(Theme.getColor(key));
                textView.setTag(key);
                addView(textView);

                imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                addView(imageView);
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                int height = AndroidUtilities.dp(48);

                // The text is capped at the width minus 94dp and given exactly 20dp of height. The
                // icon may use the full width and is exactly 50dp tall, and the cell reports a
                // 50dp height.
                textView.measure(MeasureSpec.makeMeasureSpec(width - AndroidUtilities.dp(64 + 30), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(20), MeasureSpec.EXACTLY));
                imageView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(50), MeasureSpec.EXACTLY));
                setMeasuredDimension(width, AndroidUtilities.dp(50));
            }

            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                int width = right - left;
                // The text is centered vertically: in a 50dp cell with 20dp text, its top is at
                // 15dp.
                int textLeft, textTop = (bottom - top - textView.getMeasuredHeight()) / 2, imageLeft;

                // The text starts 64dp from the leading edge next to a visible icon, or 23dp when
                // the icon is hidden; in RTL the same gap is measured from the right edge.
                if (LocaleController.isRTL) {
                    textLeft = getMeasuredWidth() - textView.getMeasuredWidth() - AndroidUtilities.dp(imageView.getVisibility() == View.VISIBLE ? 64 : 23);
                } else {
                    textLeft = AndroidUtilities.dp(imageView.getVisibility() == View.VISIBLE ? 64 : 23);
                }

                textView.layout(textLeft, textTop, textLeft + textView.getMeasuredWidth(), textTop + textView.getMeasuredHeight());

                // The icon sits 20dp from the leading edge and fills the cell height from the top.
                if (LocaleController.isRTL) {
                    imageLeft = width - imageView.getMeasuredWidth() - AndroidUtilities.dp(20);
                } else {
                    imageLeft = AndroidUtilities.dp(20);
                }

                imageView.layout(imageLeft,  0, imageLeft + imageView.getMeasuredWidth(), imageView.getMeasuredHeight());
            }

            public void setTextAndIcon(String text, Drawable drawable, boolean divider) {
                textView.setText(text);
                imageView.setImageDrawable(drawable);
            }

        }

    }
}
