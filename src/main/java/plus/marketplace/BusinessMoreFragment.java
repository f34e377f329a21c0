/*
 * Shows products for one business type at a time in a two-column grid, under an action bar that
 * slides away on scroll and carries a tab strip of types. Per-type product lists, id lists,
 * loading flags, end flags and next-page links live in maps keyed by the type key, so switching
 * tabs reuses lists already fetched. loadData asks ShopDataController for a first page, and
 * checkLoadMoreScroll asks for later pages. Results come back through NotificationCenter, are
 * merged in didReceivedNotification, and then updateRow recomputes the row indices that
 * ListAdapter reads. onFragmentCreate must run before createView, because updateRow needs
 * selectedBusType to be set.
 */
package plus.marketplace;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.LoadingCell;
import org.telegram.ui.Components.CombinedDrawable;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;

import plus.components.AnimatedInfoView;
import plus.marketplace.cells.ProductCell;
import plus.marketplace.component.HorizontalFilterLayout;
import plus.marketplace.component.SpanListLayout;
import plus.marketplace.data.ShopDataController;
import plus.marketplace.data.ShopDataSerializer.FeaturedProduct;
import plus.marketplace.data.ShopDataSerializer.ProductType;
import plus.marketplace.utils.ShopUtils;
import plus.net.APIError;

/**
 * Listens for productsDidLoaded and handles only events whose guid matches this fragment's
 * classGuid, so responses to other screens' requests are ignored.
 */
public class BusinessMoreFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    private RecyclerListView listView;
    private ListAdapter listAdapter;
    private SpanListLayout spanListLayout;

    /**
     * Keeps the reference passed to the constructor; the first element becomes the initially
     * selected tab.
     */
    private ArrayList<ProductType> productTypes = new ArrayList<>();
    /**
     * Product lists keyed by ProductType.key; an absent key means no first page has arrived for
     * that type.
     */
    private HashMap<String, ArrayList<FeaturedProduct>> productDict = new HashMap<>();
    /**
     * Holds the ids already added for each key, parallel to productDict, and is used to drop
     * duplicates when pages overlap.
     */
    private HashMap<String, ArrayList<Integer>> productDictIds = new HashMap<>();
    /**
     * True while a request for that key is outstanding, which keeps a second request for the same
     * key from being sent.
     */
    private HashMap<String, Boolean> loadingDict = new HashMap<>();

    /**
     * Becomes true once a response comes with an empty next link. checkLoadMoreScroll does nothing
     * for a key that has no entry here or in loadingDict.
     */
    private HashMap<String, Boolean> endReached = new HashMap<>();
    /**
     * Link for the next page of each key, taken from the last successful response.
     */
    private HashMap<String, String> nextLoadLinks = new HashMap<>();

    /**
     * Filled only when a request fails, and shown by the info row; a later success does not clear
     * it.
     */
    private String infoTitle;
    private String infoSubTitle;

    private Paint backgroundPaint = new Paint();
    /**
     * Top padding handed to the root frame, added to the list's own top padding under the action
     * bar.
     */
    private int additionalPadding;

    private GridLayoutManager gridLayoutManager;

    /**
     * Adapter row indices; -1 means the row is absent, and productEndRow is exclusive.
     */
    private int rowCount;
    private int infoRow;
    private int productStartRow;
    private int productEndRow;
    private int loadingRow;

    private ProductType selectedBusType;

    /**
     * Seeds both flags to false for every non-null type, so paging is possible for each of them;
     * null entries are skipped and get no flags.
     */
    public BusinessMoreFragment(ArrayList<ProductType> types){
        this.productTypes = types;

        for(int i=0; i<types.size(); i++) {
            ProductType type = types.get(i);
            if(type == null){
                continue;
            }

            loadingDict.put(type.key, Boolean.FALSE);
            endReached.put(type.key, Boolean.FALSE);
        }
    }

    /**
     * Lays out rows for the selected type: products come first from row 0. A loading row appears
     * only when there are no products and a request is pending, and the info row appears only when
     * neither of those shows. Example: 5 products gives rows 0..4 (start 0, end 5, rowCount 5)
     * with no loading row even during paging. An empty or absent list that is not loading gives
     * infoRow 0 and rowCount 1.
     */
    private void updateRow(){
        this.rowCount = 0;

        ArrayList<FeaturedProduct> productList = productDict.get(selectedBusType.key);
        if(productList != null){
            int productCount = productList.size();
            if(productCount > 0){
                this.productStartRow = rowCount;

                rowCount += productCount;
                this.productEndRow = rowCount;
            } else{
                this.productStartRow = -1;
                this.productEndRow = -1;
            }
        } else{
            this.productStartRow = -1;
            this.productEndRow = -1;
        }

        Boolean isLoading = loadingDict.get(selectedBusType.key);
        if (productStartRow == -1 && isLoading != null && isLoading) {
            this.loadingRow = rowCount;
            rowCount++;
        } else{
            this.loadingRow = -1;
        }

        if(productStartRow == -1 && loadingRow == -1){
            this.infoRow = rowCount;
            rowCount++;
        } else{
            this.infoRow = -1;
        }

        // The adapter is still null when this runs from onFragmentCreate, before createView.
        if (listAdapter != null)
            listAdapter.notifyDataSetChanged();
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // Argument layout: [0] success flag, [1] product list on success or APIError on failure,
        // [2] guid, [3] next link, [4] type key.
        if (id == NotificationCenter.productsDidLoaded) {
            int guid = (Integer) args[2];

            if(guid != classGuid)
                return;

            boolean success = (Boolean) args[0];
            if (success) {

                String businessId = (String) args[4];
                loadingDict.put(businessId, Boolean.FALSE);
                nextLoadLinks.put(businessId, (String) args[3]);
                // The type is marked finished once ShopUtils.isEmpty reports the next link empty,
                // which stops checkLoadMoreScroll from paging it.
                boolean isEnd = ShopUtils.isEmpty((String) args[3]);
                endReached.put(businessId, isEnd);

                ArrayList<FeaturedProduct> paymentData = (ArrayList<FeaturedProduct>) args[1];

                // A type's first page creates its list and id list here, so from then on loadData
                // reuses the list instead of sending a request.
                ArrayList<FeaturedProduct> productList = productDict.get(businessId);
                ArrayList<Integer> ids = productDictIds.get(businessId);

                if (productList == null) {
                    productList = new ArrayList<FeaturedProduct>();
                    productDict.put(businessId, productList);
                }

                if (ids == null) {
                    ids = new ArrayList<Integer>();
                    productDictIds.put(businessId, ids);
                }

                // Null products are skipped, and a product is appended only when its id is new.
                // Example: ids [3, 7] and a page [7, 9] append only 9.
                for (int i = 0; i < paymentData.size(); i++) {
                    FeaturedProduct product = paymentData.get(i);

                    if (product != null && !ids.contains(product.id)) {
                        productList.add(product);
                        ids.add(product.id);
                    }

                }

            } else {
                // On failure only the loading flag is cleared; the end flag and link stay as they
                // were, so a later near-end scroll can request again.
                loadingDict.put((String) args[4], Boolean.FALSE);
                APIError apiError = (APIError) args[1];
                infoTitle = "Something went wrong!";
                infoSubTitle = apiError.message();
            }

            // Runs for any key, but rows always reflect selectedBusType, so a response for another
            // tab only changes its stored data.
            updateRow();
        }

    }

    /**
     * Returns false when there are no types. Otherwise it selects the first type, builds the
     * initial rows, starts its first load and registers for results.
     */
    @Override
    public boolean onFragmentCreate() {
        if(productTypes == null || productTypes.isEmpty())
            return false;

        selectedBusType = productTypes.get(0);

        updateRow();
        loadData();
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.productsDidLoaded);
        return true;
    }

    /**
     * Does nothing while a request for the selected type is pending. When a list already exists it
     * only rebuilds the rows. Otherwise it marks the type loading, before updateRow, so the
     * loading row appears, and requests the first page with a null link.
     */
    private void loadData(){
        Boolean isLoading = loadingDict.get(selectedBusType.key);
        if (isLoading != null && isLoading)
            return;

        if (productDict.get(selectedBusType.key) != null) {
            updateRow();
            return;
        }

        loadingDict.put(selectedBusType.key, Boolean.TRUE);
        ShopDataController.getInstance(currentAccount).loadProductsForBusType(selectedBusType.key, null, classGuid);

        updateRow();
    }

    @Override
    public void onFragmentDestroy() {
        // Removes the observer added in onFragmentCreate so that later notifications no longer
        // reach this fragment.
        super.onFragmentDestroy();
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.productsDidLoaded);
    }

    @Override
    public View createView(Context context) {

        // The action bar is added by hand as the root's last child (see below), so it draws over
        // the list and can be translated on scroll.
        actionBar.setAddToContainer(false);
        actionBar.setCastShadows(true);
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle("Explore by business");

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back button id; it closes the fragment.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        // Tapping the action bar jumps the grid back to the first row.
        actionBar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(listView!=null){
                    gridLayoutManager.scrollToPositionWithOffset(0,0);
                }
            }
        });

        spanListLayout = new SpanListLayout(context);
        spanListLayout.setProductTypes(productTypes);
        spanListLayout.setShopActionDelegate(new SpanListLayout.ShopActionDelegate() {
            @Override
            public void onActionSelected(ProductType action) {
                // Switching type reuses any list already loaded for it; loadData sends a
                // first-page request only when no list exists and none is pending.
                selectedBusType = action;
                loadData();
            }
        });

        new SortFilterLayout(context);

        FrameLayout frameLayout = new FrameLayout(context) {

            private boolean globalIgnoreLayout;

            // Measures the action bar first so that its height can feed the list's top padding.
            // globalIgnoreLayout swallows the requestLayout that setPadding triggers during
            // measure.
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
                measureChildWithMargins(actionBar, widthMeasureSpec, 0, heightMeasureSpec, 0);
                int actionBarHeight = actionBar.getMeasuredHeight();

                globalIgnoreLayout = true;
                if (listView != null) {
                    listView.setPadding(AndroidUtilities.dp(4), actionBarHeight + additionalPadding + AndroidUtilities.dp(2), AndroidUtilities.dp(4), AndroidUtilities.dp(4));
                }
                globalIgnoreLayout = false;

                int count = getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = getChildAt(i);
                    if (child == null || child.getVisibility() == GONE) {
                        continue;
                    }
                    if (child == actionBar) {
                        continue;
                    }
                    measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                }
            }

            @Override
            public void setPadding(int left, int top, int right, int bottom) {
                additionalPadding = top;
                int actionBarHeight = actionBar.getMeasuredHeight();
                if (listView != null) {
                    listView.setPadding(AndroidUtilities.dp(4), actionBarHeight + additionalPadding + AndroidUtilities.dp(2), AndroidUtilities.dp(4), AndroidUtilities.dp(4));
                }

            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
            }

            @Override
            public void requestLayout() {
                if (globalIgnoreLayout) {
                    return;
                }
                super.requestLayout();

            }

            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                if (parentLayout != null) {
                    parentLayout.drawHeaderShadow(canvas, actionBar.getMeasuredHeight() + (int) actionBar.getTranslationY());
                }
            }

            @Override
            protected void onDraw(Canvas canvas) {

                backgroundPaint.setColor(Theme.getColor(Theme.key_windowBackgroundWhite));
                canvas.drawRect(0, actionBar.getMeasuredHeight() + actionBar.getTranslationY(), getMeasuredWidth(), getMeasuredHeight(), backgroundPaint);
            }
        };


        fragmentView = frameLayout;
        listView = new RecyclerListView(context){
            @Override
            protected boolean allowSelectChildAtPosition(View child) {
                if(child instanceof HorizontalFilterLayout)
                    return false;

                return super.allowSelectChildAtPosition(child);
            }
        };

        listView.setAnimateEmptyView(true, 0);

        gridLayoutManager = new GridLayoutManager(context, 2){
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return true;
            }
        };

        // Product rows take 1 of the 2 spans, two per line; loading and info rows span the full
        // width.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if(listAdapter!=null && listAdapter.getItemViewType(position) == 1){
                    return 1;
                }
                return 2;
            }
        });

        listView.setLayoutManager(gridLayoutManager);
        listView.setVerticalScrollBarEnabled(false);
        listView.setHorizontalScrollBarEnabled(false);
        listView.setClipToPadding(false);

        listAdapter = new ListAdapter(context);
        listView.setAdapter(listAdapter);
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        listView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                RecyclerListView.Holder holder = (RecyclerListView.Holder) parent.getChildViewHolder(view);

                if (holder == null)
                    return;

                int viewType = holder.getItemViewType();

                if(viewType == 1) {
                    outRect.left = AndroidUtilities.dp(4);
                    outRect.right = AndroidUtilities.dp(4);
                    outRect.bottom = AndroidUtilities.dp(8);
                    outRect.top = AndroidUtilities.dp(8);
                }
            }
        });

        listView.setOnItemClickListener((view, i) -> {
            // The position is used directly as the list index, which works because product rows
            // start at 0. With no list, or a position out of range, getItem returns null and the
            // click is ignored.
            FeaturedProduct productItem = listAdapter.getItem(i);
            if (productItem == null || productItem.shopSnip == null)
                return;
            ShopUtils.openProductDetailUi(this, productItem.shopSnip.channel, productItem.id);
        });

        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState != 1) {
                    int currentPosition = (int) -actionBar.getTranslationY();

                    int height = ActionBar.getCurrentActionBarHeight();
                    if (currentPosition != 0 && currentPosition != height) {
                        if (currentPosition < height / 2) {
                            listView.smoothScrollBy(0, -currentPosition);
                        } else {
                            listView.smoothScrollBy(0, height - currentPosition);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (recyclerView == listView) {
                    float currentTranslation = actionBar.getTranslationY();
                    float newTranslation = currentTranslation - dy;
                    if (newTranslation < -ActionBar.getCurrentActionBarHeight()) {
                        newTranslation = -ActionBar.getCurrentActionBarHeight();
                    } else if (newTranslation > 0) {
                        newTranslation = 0;
                    }
                    if (newTranslation != currentTranslation) {
                        setScrollY(newTranslation);
                    }
                }
                checkLoadMoreScroll();
            }
        });

        frameLayout.addView(actionBar, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        // Tab strip 44dp tall at the bottom of the bar; updateTabs gives the bar the same 44dp of
        // extra height to fit it.
        actionBar.addView(spanListLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 44, Gravity.LEFT | Gravity.BOTTOM));
        updateTabs();

        return fragmentView;
    }

    /**
     * Keeps pinned-section offsets in step with the bar and redraws the root so the background and
     * shadow follow the bar.
     */
    private void setScrollY(float value) {
        actionBar.setTranslationY(value);
        listView.setPinnedSectionOffsetY((int) value);
        fragmentView.invalidate();
    }

    /**
     * Requests the next page when the last visible row is within three rows of the end. Example:
     * 20 rows, first visible 14 and 4 visible gives 18 > 17, so it fires if the type is not
     * loading and not finished. The flag is set before the call so repeated scroll events don't
     * send duplicate requests.
     */
    private void checkLoadMoreScroll(){
        if (listView.getAdapter() == null)
            return;

        if (selectedBusType == null)
            return;

        Boolean isLoading = loadingDict.get(selectedBusType.key);
        Boolean isEnd = endReached.get(selectedBusType.key);
        String nextLink = nextLoadLinks.get(selectedBusType.key);

        if (isLoading == null || isEnd == null) {
            return;
        }

        int firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();
        // NO_POSITION (an empty or unlaid list) counts as zero visible rows.
        int visibleItemCount = firstVisibleItem == RecyclerView.NO_POSITION ? 0 : Math.abs(gridLayoutManager.findLastVisibleItemPosition() - firstVisibleItem) + 1;
        int totalItemCount = listView.getAdapter().getItemCount();

        if (firstVisibleItem + visibleItemCount > totalItemCount - 3) {
            if (!isLoading && !isEnd) {

                loadingDict.put(selectedBusType.key, Boolean.TRUE);
                ShopDataController.getInstance(currentAccount).loadMoreProdcutForCategory(nextLink, selectedBusType.key, getClassGuid());
            }
        }
    }

    private void updateTabs() {
        actionBar.setExtraHeight(AndroidUtilities.dp(44));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean isSwipeBackEnabled(MotionEvent event) {
        return false;
    }

    /**
     * View types: 1 product cell, 2 info view, 3 loading cell for any other row.
     */
    private class ListAdapter extends RecyclerListView.SelectionAdapter {

        private Context context;

        public ListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // Only product rows react to taps.
            int viewType = holder.getItemViewType();

            return viewType == 1;
        }

        @Override
        public int getItemViewType(int i) {
            // With productStartRow at -1 the range test fails for every index, so an empty list
            // never yields type 1. Any row that is neither a product nor the info row falls
            // through to type 3.
            if(i >= productStartRow && i < productEndRow)
                return 1;

            if(i == infoRow)
                return 2;

            return 3;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;

            switch (viewType){
                case 1:
                   ProductCell cell = new ProductCell(context);
                   // Liking sends the inverse of the current favourite state. Pressing a shop
                   // converts the channel id with ShopUtils and opens its profile.
                   cell.setDelegate(new ProductCell.Delegate() {
                       @Override
                       public void onProductLiked(long channel_id, int product_id, boolean isFav, ProductCell cell) {
                           ShopDataController.getInstance(currentAccount).addProductToLikedList(channel_id,product_id, !isFav, cell);
                       }

                       @Override
                       public void onShopPressed(long channel_id) {
                           Bundle args = new Bundle();
                           args.putLong("chat_id", ShopUtils.toClientChannelId(channel_id));
                           BusinessProfileActivity fragment = new BusinessProfileActivity(args);
                           presentFragment(fragment);
                       }
                   });
                   view = cell;
                   break;

                case 2:
                    view = new AnimatedInfoView(context, null, 1);
                    break;


                case 3:
                default:
                    view = new LoadingCell(context, AndroidUtilities.dp(30), AndroidUtilities.dp(40));
            }

            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new RecyclerListView.Holder(view);
        }

        public FeaturedProduct getItem(int pos) {
            // Treats pos as an index into the selected type's list and returns null when there is
            // no list or the index is out of range.
            ArrayList<FeaturedProduct> list = productDict.get(selectedBusType.key);
            if (list == null) {
                return null;
            }

            return pos >= 0 && pos < list.size() ? list.get(pos) : null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
           int viewType = holder.getItemViewType();

           if(viewType == 2){
               AnimatedInfoView v = (AnimatedInfoView) holder.itemView;
               // The info row shows no progress and no layout animation; missing title or subtitle
               // text is shown as empty.
               v.setAnimateLayoutChange(false);
               v.showProgress(false, false);
               v.title.setText(infoTitle != null ? infoTitle : "");
               v.subtitle.setText(infoSubTitle != null ? infoSubTitle : "");

               return;
           }

           if(viewType == 1){
               ProductCell cell = (ProductCell) holder.itemView;
               // Converts the adapter position to a list index; the offset is 0 whenever product
               // rows exist.
               FeaturedProduct item = getItem(position  - productStartRow);

               cell.setData(item);
           }
        }

        @Override
        public int getItemCount() {
            return rowCount;
        }

    }

    /**
     * Two equal 44dp buttons, weights 0.5 of a sum of 1.0, each passing its tap to the listener
     * only when one is set.
     */
    private static class SortFilterLayout extends LinearLayout {

        public interface Listener{
            void onSortPressed();
            void onFilterPressed();
        }

        private Listener listener;

        public SortFilterLayout(Context context) {
            super(context);
            setOrientation(LinearLayout.HORIZONTAL);
            setWeightSum(1.0f);

            FrameLayout sortFrame = new FrameLayout(context) {

                // Any call to setWillNotDraw is turned into false, so the frame keeps drawing its
                // divider in onDraw.
                @Override
                public void setWillNotDraw(boolean willNotDraw) {
                    super.setWillNotDraw(false);
                }

                @Override
                protected void onDraw(Canvas canvas) {
                    // A one-pixel divider along the right edge separates the sort half from the
                    // filter half.
                    canvas.drawLine(getMeasuredWidth() - 1, 0, getMeasuredWidth(), getMeasuredHeight(), Theme.dividerPaint);
                }

            };

            sortFrame.setBackground(Theme.getSelectorDrawable(true));
            addView(sortFrame, LayoutHelper.createLinear(0, 44, 0.5f, Gravity.LEFT | Gravity.TOP));
            sortFrame.setOnClickListener(a -> {
                if(listener!=null)
                    listener.onSortPressed();
            });

            TextView sortText = new TextView(context);
            sortText.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
            sortText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            sortText.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
            sortText.setLines(1);
            sortText.setBackground(Theme.getSelectorDrawable(true));
            sortText.setMaxLines(1);
            sortText.setText("Sort");
            sortText.setSingleLine(true);
            sortText.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER);
            // mutate() gives this icon its own state, so the MULTIPLY tint does not change other
            // users of the same drawable.
            Drawable sortDrawable = getResources().getDrawable(R.drawable.sort).mutate();
            if(sortDrawable!=null)
                sortDrawable.setColorFilter(new PorterDuffColorFilter(Theme.getColor(Theme.key_dialogTextBlack), PorterDuff.Mode.MULTIPLY));
            sortText.setCompoundDrawablePadding(AndroidUtilities.dp(8));
            sortText.setCompoundDrawablesWithIntrinsicBounds(sortDrawable,null,null,null);
            sortFrame.addView(sortText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));


           FrameLayout filterFrame = new FrameLayout(context);
           filterFrame.setBackground(Theme.getSelectorDrawable(true));
           addView(filterFrame, LayoutHelper.createLinear(0, 44, 0.5f, Gravity.CENTER));
           filterFrame.setOnClickListener(a -> {
                if(listener!=null)
                    listener.onFilterPressed();
           });

           // Both icons are mutated and tinted separately, the filter icon in text colour and the
           // second in red, before being combined into one compound drawable for the label.
           Drawable mDrawable1 = context.getResources().getDrawable(R.drawable.filter).mutate();
           Drawable mDrawable2 = context.getResources().getDrawable(R.drawable.input_calendar2).mutate();
           mDrawable1.setColorFilter(new PorterDuffColorFilter(Theme.getColor(Theme.key_dialogTextBlack), PorterDuff.Mode.MULTIPLY));
           mDrawable2.setColorFilter(new PorterDuffColorFilter(Theme.getColor(Theme.key_color_red), PorterDuff.Mode.MULTIPLY));
           CombinedDrawable combinedDrawable = new CombinedDrawable(mDrawable1, mDrawable2);

           TextView label = new TextView(context);
           label.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
           label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
           label.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
           label.setLines(1);
           label.setMaxLines(1);
           label.setText("Filter");
           label.setSingleLine(true);
           label.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER);
           label.setCompoundDrawablePadding(AndroidUtilities.dp(8));
           label.setCompoundDrawablesWithIntrinsicBounds(combinedDrawable,null,null,null);
           filterFrame.addView(label, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));

        }

    }

}
