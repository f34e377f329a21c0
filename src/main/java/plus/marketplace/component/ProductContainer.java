/*
 * Shows a two-column, paged grid of featured products with a shimmer overlay, an empty-state
 * message and product-detail navigation on tap. Pages are fetched through
 * ShopDataController.loadMoreFeatureProduct whenever layout or scrolling brings the last visible
 * row within six of the end. nextLink serves as the cursor, and isLoadingProduct skips new
 * requests while one is pending. Results, whether from that callback or from a matching
 * didRemoteDataLoaded notification, go through setProductData, which drops duplicate ids and
 * appends to products, the list the adapter reads. The observer added in the constructor stays
 * registered until onDestroy is called.
 */
package plus.marketplace.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.FlickerLoadingView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;

import plus.marketplace.cells.ProductCell;
import plus.marketplace.data.ShopDataController;
import plus.marketplace.data.ShopDataSerializer;
import plus.marketplace.utils.ShopUtils;

public class ProductContainer extends MarketSuperLayout implements NotificationCenter.NotificationCenterDelegate {

    private Paint backgroundPaint = new Paint();
    private LinearLayout emptyView;
    private ImageView emptyImageView;
    private TextView emptyTextView;
    private RecyclerListView listView;
    private ListAdapter listAdapter;
    /**
     * Filter whose key must equal the key in a didRemoteDataLoaded notification before its
     * products are accepted, unless ignoreKey is set.
     */
    private ShopDataSerializer.FieldSet field;


    /**
     * Cursor for the next page, passed to loadMoreFeatureProduct; an empty value returned with a
     * page marks the last page.
     */
    private String nextLink;
    private boolean productLoading;
    private boolean productEndReached;
    private boolean productLoaded;
    /**
     * True while a page request is pending; it blocks further requests in checkLoadMoreScroll and,
     * until the end is reached, adds the one placeholder row counted by getItemCount.
     */
    private boolean isLoadingProduct;
    private boolean ignoreKey;

    /**
     * Products in display order; adapter positions below its size map directly to these entries,
     * and the position after them is the placeholder.
     */
    private ArrayList products = new ArrayList<>();
    /**
     * Maps product id to product so setProductData can skip ids already shown.
     */
    private HashMap featuredProductSparseArray = new HashMap<>();
    private GridLayoutManager layoutManager;
    private int parentClassGuid;
    private BaseFragment parentFragment;
    private LinearLayout progressView;
    private FrameLayout loadingLayout;

    /**
     * Read once when the GridLayoutManager is built, so changing it later does not reflow the
     * grid.
     */
    int columnsCount = 2;


    public ProductContainer(@NonNull Context context, BaseFragment baseFragment, int guid) {
        super(context);
        this.parentFragment = baseFragment;
        this.parentClassGuid = guid;
        listAdapter = new ListAdapter();
        listView = new RecyclerListView(context) {
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
                // Re-checks paging after every layout, so an empty list or a first page too short
                // to fill the screen still starts the next request without any scrolling.
                checkLoadMoreScroll();
            }
        };
        listView.setFocusable(true);
        listView.setFocusableInTouchMode(true);
        listView.setScrollingTouchSlop(1);
        listView.setPadding(0, AndroidUtilities.dp(2), 0, 0);
        // With no item animator, appended rows appear at once instead of animating in.
        listView.setItemAnimator(null);
        listView.setLayoutAnimation(null);
        listView.setAdapter(listAdapter);
        listView.setNestedScrollingEnabled(false);
        listView.setClipToPadding(false);
        listView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));

        layoutManager = new GridLayoutManager(context, columnsCount);
        listView.setLayoutManager(layoutManager);
        // Each cell gets 3dp on its sides and 8dp above and below, so neighbouring columns sit 6dp
        // apart and the outer columns sit 11dp from the edges once the 8dp list padding is added.
        listView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.left = AndroidUtilities.dp(3);
                outRect.right = AndroidUtilities.dp(3);
                outRect.bottom = AndroidUtilities.dp(8);
                outRect.top = AndroidUtilities.dp(8);
            }
        });
        // This replaces the 2dp top padding set above; the final padding is 8dp left and right and
        // none at top or bottom.
        listView.setPadding(AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8), 0);
        addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 0, 0, 0, 0));
        listView.setOnItemClickListener((view, position) -> {
            // Positions at or past products.size() belong to the loading placeholder, which has no
            // product to open.
            if (position >= 0 && position < products.size()) {
                ShopDataSerializer.FeaturedProduct featuredProduct = (ShopDataSerializer.FeaturedProduct) products.get(position);
                // Products without a shopSnip are skipped because the detail screen is addressed
                // by the shop's channel plus the product id.
                if (featuredProduct != null && featuredProduct.shopSnip != null)
                ShopUtils.openProductDetailUi(parentFragment, featuredProduct.shopSnip.channel, featuredProduct.id);
            }

        });
        emptyView = new LinearLayout(context);
        emptyView.setWillNotDraw(false);
        emptyView.setOrientation(LinearLayout.VERTICAL);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(View.GONE);
        addView(emptyView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        // Consumes every touch while the empty view is shown, since it lies above the grid in the
        // frame.
        emptyView.setOnTouchListener((v, event) -> true);

        emptyImageView = new ImageView(context);
        emptyView.addView(emptyImageView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));


        emptyTextView = new TextView(context);
        emptyTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText2));
        emptyTextView.setGravity(Gravity.CENTER);
        emptyTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        emptyTextView.setPadding(AndroidUtilities.dp(40), 0, AndroidUtilities.dp(40), AndroidUtilities.dp(128));
        emptyView.addView(emptyTextView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 0, 24, 0, 0));


        // Paints its own opaque background so the grid underneath is hidden while it is visible;
        // it starts hidden.
        progressView = new LinearLayout(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                backgroundPaint.setColor(Theme.getColor(Theme.key_windowBackgroundWhite));
                canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), backgroundPaint);
            }
        };
        // Without this, a LinearLayout skips onDraw and the background above would never be
        // painted.
        progressView.setWillNotDraw(false);
        progressView.setGravity(Gravity.CENTER);
        progressView.setOrientation(LinearLayout.VERTICAL);
        progressView.setVisibility(View.GONE);
        addView(progressView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        emptyImageView.setImageResource(R.drawable.smiles_info);
        emptyTextView.setText("No  listing found!");

        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                checkLoadMoreScroll();
                // The load check runs before subclasses see the scroll delta through onScroll.
                onScroll(dy, recyclerView, layoutManager);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                ProductContainer.this.onScrollStateChanged(newState);
            }
        });


        // Full-size shimmer drawn over the grid, visible from the start; setProductData or an
        // empty result hides it.
        loadingLayout = new FrameLayout(context);
        loadingLayout.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        FlickerLoadingView flickerLoadingView = new FlickerLoadingView(context) {
            @Override
            public int getColumnsCount() {
                return 2;
            }
        };
        flickerLoadingView.setIsSingleCell(false);
        flickerLoadingView.setViewType(2);
        loadingLayout.addView(flickerLoadingView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP | Gravity.LEFT, 0, 16, 0, 16));

        addView(loadingLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        // Registered for the life of the view; onDestroy must be called to remove it.
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.didRemoteDataLoaded);


    }

    @Override
    public void onDestroy() {
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.didRemoteDataLoaded);
    }

    public void setNext(String next) {
        nextLink = next;
    }

    public void setLoading(boolean b) {
        isLoadingProduct = b;
    }
    public void setProductEndReached(boolean b) {
        this.productEndReached = b;
    }



    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Walks up three parents, stopping if any is missing, and asks that ancestor not to
        // intercept the current gesture, so drags inside the grid are not taken by an enclosing
        // scroller. The request is repeated on every intercept call because the framework clears
        // this flag when a new gesture begins.
        if (getParent() != null && getParent().getParent() != null && getParent().getParent().getParent() != null) {
            getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
        }

        return super.onInterceptTouchEvent(event);
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.didRemoteDataLoaded) {

            // Arguments are read by position: 0 success flag, 1 source id, 2 product list, 3 owner
            // guid, 4 next link, 6 key. The guid is cast before success is checked, so index 3
            // must hold an int even on failure.
            int localGuid = (int) args[3];

            boolean success = (boolean) args[0];
            String uid = (String) args[1];

            if (success) {

                String next = (String) args[4];
                String key = (String) args[6];


                // Pages are accepted only from the vertical product source for this container's
                // guid.
                if (localGuid == parentClassGuid) {
                    if (uid.equals("ui_product_vertical")) {

                        // Since && binds tighter than ||, ignoreKey alone admits the page;
                        // otherwise field must be set and its key must match.
                        if (ignoreKey || field != null && field.key.equals(key)) {
                            nextLink = next;
                            ArrayList<ShopDataSerializer.FeaturedProduct> products = (ArrayList<ShopDataSerializer.FeaturedProduct>) args[2];
                            // Unlike the scroll path, this does not update productEndReached or
                            // isLoadingProduct.
                            setProductData(products);
                            productLoaded = true;

                        }

                    }


                }
            } else {
                if (uid.equals("ui_product_vertical")) {
                    if (localGuid == parentClassGuid) {
                        // A failed load for this container only clears productLoading; the list
                        // and nextLink stay as they were.
                        productLoading = false;
                    }
                }
            }
        }
    }



    /**
     * Appends the given products in order, skipping nulls and any id already present, then reports
     * the change to the adapter. For example, with 10 products shown and a page of 8 in which 2
     * repeat known ids, 6 are added and rows 10 to 15 are reported as inserted.
     */
    public void setProductData(ArrayList<ShopDataSerializer.FeaturedProduct> productArrayList) {
        if (productArrayList == null) return;
        int s = products.size();
        for (int i = 0; i < productArrayList.size(); i++) {
            ShopDataSerializer.FeaturedProduct featuredProduct = productArrayList.get(i);
            if (featuredProduct != null && !featuredProductSparseArray.containsKey(featuredProduct.id)) {
                featuredProductSparseArray.put(featuredProduct.id, featuredProduct);
                products.add(featuredProduct);
            }
        }
        if (listAdapter != null) {
            // Starting from an empty list, a full refresh replaces whatever rows, such as the
            // placeholder, were shown before.
            if (s > 0) {
                // If every incoming id was a duplicate, this reports an empty range.
                listAdapter.notifyItemRangeInserted(s, products.size() - s);
            } else  {
                listAdapter.notifyDataSetChanged();
            }

        }
        // The first arrival of data removes the shimmer overlay.
        if (loadingLayout != null && loadingLayout.getVisibility() == View.VISIBLE) {
            loadingLayout.setVisibility(View.GONE);
        }

    }


    /**
     * Requests the next page when the visible rows come near the end of the adapter and no request
     * is pending and the end has not been reached.
     */
    public void checkLoadMoreScroll() {
        if (listView.getAdapter() == null) {
            return;
        }

        // NO_POSITION, as for an empty or not yet laid-out grid, makes the visible count 0.
        int visible = layoutManager.findFirstVisibleItemPosition();

        // For example, with 20 adapter rows and rows 12 to 15 visible, 12 + 4 = 16 exceeds 14 and
        // a page is requested; with an empty grid, -1 + 0 still exceeds -6, so the first page
        // loads on the first layout.
        int itemCount = visible == RecyclerView.NO_POSITION ? 0 : Math.abs(layoutManager.findLastVisibleItemPosition() - visible) + 1;
        // load the next page once the visible items come within 6 of the end
        if ((visible + itemCount) > listView.getAdapter().getItemCount()-6) {

            if (!isLoadingProduct && !productEndReached) {
                // Set before the request so layout and scroll calls arriving meanwhile do not
                // start a second one.
                isLoadingProduct = true;

                // The callback is moved to the UI thread because it touches views and the list the
                // adapter reads.
                ShopDataController.getInstance(currentAccount).loadMoreFeatureProduct(nextLink, (response, error, next, extra) -> AndroidUtilities.runOnUIThread(() -> {
                    isLoadingProduct = false;

                    if (error == null) {
                        nextLink = next;
                        // An empty next link marks the last page, which stops paging and drops the
                        // placeholder row from the count.
                        productEndReached = ShopUtils.isEmpty(next);
                        setProductData((ArrayList<ShopDataSerializer.FeaturedProduct>) response);

                    }
                    // Whether the request succeeded or failed, an empty product list ends the
                    // shimmer and shows the empty message; with products present the empty view is
                    // hidden.
                    if (products.isEmpty()) {
                        loadingLayout.setVisibility(View.GONE);
                    }
                    emptyView.setVisibility(products.isEmpty() ? View.VISIBLE : View.GONE);
                }));
            }
        }
    }

    /**
     * Hook for subclasses, called after each scroll with the vertical delta; empty here.
     */
    protected void onScroll(int dy, RecyclerView view, LinearLayoutManager manager) {

    }

    /**
     * Hook for subclasses, forwarded from the grid's scroll-state changes; empty here.
     */
    protected void onScrollStateChanged(int newState) {

    }

    public RecyclerListView getListView() {
        return listView;
    }

    public void setDelegate(Delegate delegate) {

    }

    public interface Delegate {
    }


    /**
     * Serves product cells for positions below products.size() as type 1, and one shimmer
     * placeholder row as type 2 after them while a page is loading.
     */
    private class ListAdapter extends RecyclerListView.SelectionAdapter {


        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // Only product rows are clickable; the placeholder is not.
            return holder.getItemViewType() == 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                case 1:
                    ProductCell productCell = new ProductCell(getContext());
                    productCell.setDelegate(new ProductCell.Delegate() {
                    });
                    productCell.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                    view = productCell;
                    break;
                // Unknown view types fall through to the placeholder.
                default:
                case 2:
                    // A single-cell shimmer sized like one product; it takes one grid span, since
                    // no span size lookup is set.
                    FlickerLoadingView flickerLoadingView = new FlickerLoadingView(getContext()) {
                        @Override
                        public int getColumnsCount() {
                            return 1;
                        }
                    };
                    flickerLoadingView.setIsSingleCell(true);
                    flickerLoadingView.showDate(false);
                    flickerLoadingView.setViewType(2);
                    flickerLoadingView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                    view = flickerLoadingView;
                    break;

            }
            return new RecyclerListView.Holder(view);

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Placeholder rows need no binding.
            switch (holder.getItemViewType()) {
                case 1:
                    ProductCell productCell = ((ProductCell) holder.itemView);
                    ShopDataSerializer.FeaturedProduct productModel = (ShopDataSerializer.FeaturedProduct) products.get(position);
                    productCell.setData(productModel);
                    break;
            }


        }

        @Override
        public int getItemViewType(int i) {
            if (i < products.size()) {
                return 1;
            } else {
                return 2;
            }
        }

        @Override
        public int getItemCount() {
            int c = products.size();
            // For example, 12 products while a page loads gives 13 rows, the last being the
            // placeholder; once the end is reached it stays at 12.
            if (!productEndReached && isLoadingProduct) {
                c += 1;
            }
            return c;
        }
    }


}
