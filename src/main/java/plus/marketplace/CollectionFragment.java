/*
 * Shows a marketplace collection as a scrolling two-column grid. The grid has a full-width header
 * cell with photo, title, count and description, then the products, a shimmer placeholder while a
 * further page loads, and an empty or error cell when there are no products. Pages come from
 * ShopDataController, tagged with classGuid; didReceivedNotification takes the matching
 * collectionLoaded reply, merges the products, stores the next-page cursor and calls updateRow to
 * rebuild the row indices. Scrolling drives paging through checkLoadMoreScroll and the header fade
 * through checkScroll, which slides the hidden action bar in as the header leaves.
 * isLoadingProduct keeps requests from overlapping; the reply clears it, and so does
 * pull-to-refresh before it restarts.
 */
package plus.marketplace;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.EmptyCell;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.CombinedDrawable;
import org.telegram.ui.Components.FlickerLoadingView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;

import plus.components.swiperefresh.SwipeRefreshLayout;
import plus.marketplace.cells.ProductCell;
import plus.marketplace.component.ShopsEmptyCell;
import plus.marketplace.data.ShopDataController;
import plus.marketplace.data.ShopDataSerializer;
import plus.marketplace.utils.ShopUtils;
import plus.net.APIError;

/**
 * Opened either with a Collection object or, when that is null, with arguments carrying "remote",
 * "title", "des" and "photo".
 */
public class CollectionFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    private ListAdapter listAdapter;
    private GridLayoutManager layoutManager;
    private RecyclerListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Row index of the shimmer placeholder, or -1 when it is not shown.
     */
    private int loadingRow;
    /**
     * Row index of the empty or error cell, or -1 when it is not shown.
     */
    private int emptyLayoutRow;

    /**
     * Paging cursor from the last successful reply; null asks for the first page, and an empty
     * value in a reply ends paging.
     */
    private String nextLoadProduct;
    /**
     * Set while a request is in flight; the load methods return early while it is true, which
     * blocks duplicate requests.
     */
    private boolean isLoadingProduct;
    /**
     * Set once a reply's cursor is empty; stops checkLoadMoreScroll from asking for more.
     */
    private boolean productEndReached;
    /**
     * Lets resumeDelayedFragmentAnimation run only on the first successful reply.
     */
    private boolean firstLoaded;
    private boolean showError;
    /**
     * Text passed to the empty cell; set only when the product list ends up empty.
     */
    private String errorMessage;
    private int rowCount;
    /**
     * Set by pull-to-refresh; the list is cleared when the next reply arrives, so old items stay
     * visible until they are replaced.
     */
    private boolean fromRefresh;
    /**
     * Id from loadProductCollection, cancelled on refresh and destroy; 0 means no collection
     * request was started.
     */
    private int reqId;
    private int collectionRow;
    private View actionBarBackground;
    private ImageView backButtonImageView;
    /**
     * Products in display order, with duplicates, nulls and title-less entries filtered out on
     * merge.
     */
    private ArrayList<ShopDataSerializer.ProductColl> products = new ArrayList<>();
    private ShopDataSerializer.Collection collection;
    private String title;
    private String remote;

    /**
     * Products fill the half-open range from productStartRow up to but not including
     * productEndRow; both are -1 when the list is empty.
     */
    private int productStartRow;
    private int productEndRow;

    /**
     * showItemsAnimated does nothing until the opening transition has begun.
     */
    private boolean openTransitionStarted;

    public CollectionFragment(ShopDataSerializer.Collection col) {
        collection = col;
    }

    /**
     * Rebuilds every row index from products and the loading flags. Example: 5 products while
     * loading gives header 0, products 1 to 5 (start 1, end 6), shimmer 6, rowCount 7. No products
     * and not loading gives only the empty cell at 0. No products while loading gives rowCount 0.
     */
    private void updateRow() {
        rowCount = 0;
        int count = products.size();
        // The header row exists only when there are products, so an empty collection shows just
        // the empty cell.
        if(count > 0) {
            collectionRow = rowCount++;
            productStartRow = rowCount;
            productEndRow = (rowCount += count);
        } else {
            collectionRow = -1;
            productStartRow = -1;
            productEndRow = -1;
        }
        // The shimmer row is added only after at least one product exists; during the first load
        // the SwipeRefreshLayout spinner stands in for it.
        if(isLoadingProduct && !productEndReached && productStartRow != -1) {
            loadingRow = rowCount++;
        } else {
            loadingRow = -1;
        }
        // The empty cell needs isLoadingProduct false, so it appears only when no load is running,
        // for example after a reply with no products.
        if(!isLoadingProduct && productStartRow == -1) {
            emptyLayoutRow = rowCount++;
        } else {
            emptyLayoutRow = -1;
        }
        // listAdapter is still null when onFragmentCreate calls this before createView, so only
        // the indices are set then.
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();

        if(collection != null) {
            // Starts the first page at once; listAdapter does not exist yet, so loadCollection
            // only flags the load and sends the request.
            loadCollection();
            remote = null;
            title = collection.title;
            String message = collection.description;
            String photo = null;
            if(collection.photo != null) {
               photo = collection.photo.photo;
            }
            getNotificationCenter().addObserver(this, NotificationCenter.collectionLoaded);
        } else if (getArguments() != null) {
            Bundle args = getArguments();
            remote = args.getString("remote");
            title = args.getString("title");
            String message = args.getString("des");
            String photo = args.getString("photo");
            getNotificationCenter().addObserver(this, NotificationCenter.productsDidLoaded);
            loadRemoteColl();
        }
        updateRow();
        return true;
    }

    /**
     * Flags the load and refreshes rows, then asks for products of the shop named by remote; no
     * reqId is kept, so onFragmentDestroy has nothing to cancel for this request.
     */
    private void loadRemoteColl() {
        if (isLoadingProduct) {
            return;
        }
        isLoadingProduct = true;
        updateRow();
        ShopDataController.getInstance(currentAccount).loadMoreProductForShop(remote, classGuid);
    }

    /**
     * Requests the next page of the collection, starting from nextLoadProduct. It only rebinds
     * existing rows, so the indices stay as updateRow last set them until the reply calls
     * updateRow.
     */
    private void loadCollection() {
        if (isLoadingProduct) {
            return;
        }
        isLoadingProduct = true;
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        // A null nextLoadProduct asks for the first page; the returned id is kept for cancelling.
        reqId = ShopDataController.getInstance(currentAccount).loadProductCollection(collection.id, nextLoadProduct, classGuid);
    }

    @Override
    public void onFragmentDestroy() {
        // Both observers are removed whatever mode was used.
        getNotificationCenter().removeObserver(this, NotificationCenter.collectionLoaded);
        getNotificationCenter().removeObserver(this, NotificationCenter.productsDidLoaded);
        if(reqId != 0) {
            ShopDataController.getInstance(currentAccount).cancelRequest(reqId);
        }
        super.onFragmentDestroy();
    }

    /**
     * Builds a 32dp circle with a 16dp icon, the circle tinted like the action bar and the icon in
     * dialog text colour; it is used for the floating back button shown over the header photo.
     */
    private CombinedDrawable createDetailMenuDrawable(int resIcon) {
        CombinedDrawable drawable = Theme.createCircleDrawableWithIcon(AndroidUtilities.dp(32), resIcon);
        drawable.setIconSize(AndroidUtilities.dp(16), AndroidUtilities.dp(16));
        Theme.setCombinedDrawableColor(drawable, Theme.getColor(Theme.key_actionBarDefault), false);
        Theme.setCombinedDrawableColor(drawable, Theme.getColor(Theme.key_dialogTextBlack), true);
        return drawable;
    }

    @Override
    public View createView(Context context) {
        // The action bar is transparent and is not placed by the parent layout; it is added below
        // as an overlay above the list.
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setBackgroundDrawable(null);
        actionBar.setTitleColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        actionBar.setItemsColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText), false);
        actionBar.setItemsBackgroundColor(Theme.getColor(Theme.key_listSelector), false);
        actionBar.setCastShadows(false);
        actionBar.setAddToContainer(false);
        actionBar.setOccupyStatusBar(Build.VERSION.SDK_INT >= 21 && !AndroidUtilities.isTablet());

        actionBar.setTitle(title);
        if(collection != null) {
            actionBar.setSubtitle(collection.item_count +" Listings");
        }
        // Title, subtitle and the bar itself start hidden (bar shifted up by its full height plus
        // status bar); checkScroll reveals them as the header scrolls away.
        actionBar.getTitleTextView().setAlpha(0);

        int offset = ActionBar.getCurrentActionBarHeight() + AndroidUtilities.statusBarHeight;
        actionBar.setTranslationY(-offset);
        actionBar.getSubtitleTextView().setAlpha(0);
        if (!AndroidUtilities.isTablet()) {
            actionBar.showActionModeTop();
        }
        // Tapping the bar scrolls the grid back to the first row.
        actionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listView != null) {
                    listView.smoothScrollToPosition(0);
                }
            }
        });
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the action bar's back button.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        // Root layout. Measuring gives actionBarBackground the bar height, plus the status bar
        // when it is occupied, plus 3dp for the shadow drawn in its bottom strip.
        fragmentView = new FrameLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // actionBarBackground is assigned later in createView, before this view is first
                // measured.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) actionBarBackground.getLayoutParams();
                layoutParams.height = ActionBar.getCurrentActionBarHeight() + (actionBar.getOccupyStatusBar() ? AndroidUtilities.statusBarHeight : 0) + AndroidUtilities.dp(3);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }

            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                super.onLayout(changed, left, top, right, bottom);
                checkScroll(false);
            }
        };
        fragmentView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        fragmentView.setTag(Theme.key_windowBackgroundGray);
        FrameLayout frameLayout = (FrameLayout) fragmentView;

        swipeRefreshLayout = new SwipeRefreshLayout(context);
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(Theme.getColor(Theme.key_chats_actionIcon));
        swipeRefreshLayout.setColorSchemeColors(Theme.getColor(Theme.key_chats_actionBackground));
        // Places the refresh spinner 52dp below the bottom of the action bar area.
        swipeRefreshLayout.setProgressViewOffset(false, 0, AndroidUtilities.dp(52) + ActionBar.getCurrentActionBarHeight() +
                (actionBar.getOccupyStatusBar() ? AndroidUtilities.statusBarHeight : 0));
        frameLayout.addView(swipeRefreshLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        // Refresh works only in collection mode. It cancels any request in flight and clears
        // isLoadingProduct so loadCollection's guard lets the new request through. It also resets
        // the cursor and the end flag so the first page is fetched again.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (collection == null) {
                swipeRefreshLayout.setRefreshing(false);
                return;
            }
            if (isLoadingProduct) {
                ShopDataController.getInstance(currentAccount).cancelRequest(reqId);
                isLoadingProduct = false;
            }
            fromRefresh = true;
            nextLoadProduct = null;
            productEndReached = false;
            loadCollection();
        });

        listView = new RecyclerListView(context);
        listView.setItemAnimator(null);
        listView.setLayoutAnimation(null);
        listView.setClipToPadding(false);
        listView.setPadding(AndroidUtilities.dp(0), AndroidUtilities.dp(0), AndroidUtilities.dp(0), AndroidUtilities.dp(0));
        // Two columns; the span lookup below decides which rows take a whole line.
        listView.setLayoutManager(layoutManager = new GridLayoutManager(context, 2));
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Product (2) and shimmer (3) rows take one column each; header, empty cell and
                // the rest span both. Example: header at 0 fills a line, and products at 1 and 2
                // share the next one.
                return (listAdapter.getItemViewType(position) == 2 || listAdapter.getItemViewType(position) == 3) ? 1 : 2;
            }
        });
        listView.setAdapter(listAdapter = new ListAdapter(context));
        listView.setGlowColor(0);
        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                checkLoadMoreScroll();
                checkScroll(true);
            }
        });
        // Converts the adapter position to a products index; the range check filters out header,
        // shimmer and empty rows, including when productStartRow is -1 and products is empty.
        listView.setOnItemClickListener((view, position) -> {
            if(position - productStartRow >= 0 && position - productStartRow < products.size()) {
                ShopDataSerializer.ProductColl o = products.get(position - productStartRow);
                if(o != null && o.shop != null) {
                    ShopUtils.openProductDetailUi(this, o.shop.channel, o.id);
                }
            }
        });
        // The header sits flush with an 8dp gap below it. Other cells get 6dp on every side, so
        // two neighbouring products are 12dp apart.
        listView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if(view instanceof CollectionInnerCell) {
                    outRect.left = 0;
                    outRect.right = 0;
                    outRect.bottom = AndroidUtilities.dp(8);
                    outRect.top = 0;
                } else {
                    outRect.left = AndroidUtilities.dp(6);
                    outRect.right = AndroidUtilities.dp(6);
                    outRect.bottom = AndroidUtilities.dp(6);
                    outRect.top = AndroidUtilities.dp(6);
                }
            }
        });
        swipeRefreshLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        // Shows the spinner for the load started in onFragmentCreate, since updateRow shows no
        // shimmer row until products exist.
        swipeRefreshLayout.setRefreshing(isLoadingProduct);

        // Fills all but the bottom 3dp with the window colour and draws the header shadow in that
        // strip. It starts transparent and shifted up with the bar, and checkScroll sets its
        // alpha.
        actionBarBackground = new View(context) {
            private Paint paint = new Paint();
            @Override
            protected void onDraw(Canvas canvas) {
                paint.setColor(Theme.getColor(Theme.key_windowBackgroundWhite));
                int h = getMeasuredHeight() - AndroidUtilities.dp(3);
                canvas.drawRect(0, 0, getMeasuredWidth(), h, paint);
                parentLayout.drawHeaderShadow(canvas, h);
            }
        };
        actionBarBackground.setAlpha(0.0f);
        actionBarBackground.setTranslationY(-offset);
        frameLayout.addView(actionBarBackground, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        // Added after the background so the bar's title and buttons draw on top of it.
        frameLayout.addView(actionBar, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        backButtonImageView = new ImageView(context);
        backButtonImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishFragment();
            }
        });
        backButtonImageView.setScaleType(ImageView.ScaleType.CENTER);
        backButtonImageView.setImageDrawable(createDetailMenuDrawable(R.drawable.ic_ab_back));
        // Status bar height turned from pixels to dp, because createFrame margins are in dp.
        // Example: 72px at density 3 gives 24, so the button sits 36dp from the top.
        int actionBarHeight = (int) ((actionBar.getOccupyStatusBar() ? AndroidUtilities.statusBarHeight : 0) / AndroidUtilities.density);
        frameLayout.addView(backButtonImageView, LayoutHelper.createFrame(48, 48, Gravity.LEFT | Gravity.TOP, 12, 12 + actionBarHeight, 0, 0));
        return fragmentView;
    }

    /**
     * Moves the bar and its background together so the shadow stays attached.
     */
    private void setScrollY(float value) {
        actionBar.setTranslationY(value);
        actionBarBackground.setTranslationY(value);
        fragmentView.invalidate();
    }

    /**
     * Acts only when checkTop is set and the first visible row is the header. f is the header's
     * screen y divided by (header height − bar bottom). Example: height 600 and bar bottom 80 give
     * 520; y = −260 gives f = −0.5, so header alpha 0.5, bar alpha 0.5 and bar at half its hidden
     * offset.
     */
    private void checkScroll(boolean checkTop) {
        if (checkTop) {
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            RecyclerView.ViewHolder holder = listView.findViewHolderForAdapterPosition(firstVisibleItemPosition);
            if (holder != null) {
                View view = holder.itemView;
                if (view instanceof CollectionInnerCell) {
                    CollectionInnerCell cell = (CollectionInnerCell) view;
                    int[] location = new int[2];
                    cell.getLocationOnScreen(location);
                    float f = (location[1]/(float)(cell.getMeasuredHeight()-actionBar.getBottom()));

                    cell.setAlpha(1 - Math.abs(f));
                    actionBarBackground.setAlpha(Math.abs(f));

                    actionBar.getTitleTextView().setAlpha(Math.abs(f));
                    actionBar.getSubtitleTextView().setAlpha(Math.abs(f));
                    int offset = ActionBar.getCurrentActionBarHeight() + AndroidUtilities.statusBarHeight;
                    float nval = actionBar.getTranslationY();
                    // When |f| is above 1 this would be positive, so it is clamped to 0 and the
                    // bar stops fully shown.
                    float val = -offset * (1 - Math.abs(f));
                    if(val > 0) val = 0;
                    if(val != nval) {
                        setScrollY(val);
                    }
                    int actionBarHeight = ((actionBar.getOccupyStatusBar() ? AndroidUtilities.statusBarHeight : 0) + AndroidUtilities.dp(12));
                    if (backButtonImageView != null) {
                        // f is negative while the header moves up, so the back button rises by
                        // (status bar + 12dp) × f and fades as the bar appears.
                        backButtonImageView.setTranslationY(actionBarHeight * f);
                        backButtonImageView.setAlpha(1 - Math.abs(f));
                    }
                }
            }
        }
    }

    /**
     * Loads the next page when the last visible position is among the last three rows. Example:
     * total 20, first visible 12, 6 visible gives 18 > 17.
     */
    private void checkLoadMoreScroll() {
        if(listView.getAdapter() == null)
            return;

        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int visibleItemCount = firstVisibleItemPosition == RecyclerView.NO_POSITION ? 0 : Math.abs(layoutManager.findLastVisibleItemPosition() - firstVisibleItemPosition) + 1;
        int totalItemCount = listView.getAdapter().getItemCount();

        // The in-flight and end-reached guards stop repeated or useless requests while scrolling.
        if ((visibleItemCount + firstVisibleItemPosition) > totalItemCount - 3 && !isLoadingProduct && !productEndReached) {
            loadCollection();
        }
    }

    /**
     * collectionLoaded carries success in args[0], the product list or an APIError in args[1], the
     * requester's guid in args[2] and, on success, the next cursor in args[3]; replies for other
     * guids are ignored.
     */
    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.collectionLoaded) {
            boolean isSuccess = (boolean) args[0];
            int guid = (int) args[2];
            if (classGuid == guid) {
                isLoadingProduct = false;
                // Stops the pull-to-refresh spinner, which is also showing the first load.
                if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                if(isSuccess) {
                    ArrayList<ShopDataSerializer.ProductColl> products_ = (ArrayList<ShopDataSerializer.ProductColl>) args[1];
                    int lastSize = products.size();
                    nextLoadProduct = (String)args[3];
                    // An empty cursor means no further pages.
                    productEndReached = ShopUtils.isEmpty(nextLoadProduct);
                    // The deferred refresh clear; lastSize was read before clearing, so the fade
                    // starts from the old size.
                    if (fromRefresh) {
                        products.clear();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                        fromRefresh = false;
                    }
                    // Skips null entries, entries without a title, and entries already in products
                    // as judged by contains.
                    for(int i=0;i<products_.size();i++) {
                        ShopDataSerializer.ProductColl product = products_.get(i);
                        if(product != null && !ShopUtils.isEmpty(product.title) && !products.contains(product)) {
                            products.add(product);
                        }
                    }
                    // Called before updateRow, but the fade runs in a pre-draw listener, so it
                    // sees the rows that updateRow's notifyDataSetChanged lays out.
                    showItemsAnimated(lastSize);
                    // needDelayOpenAnimation holds the opening animation until the first reply;
                    // the failure branch also releases it.
                    if(!firstLoaded) {
                        resumeDelayedFragmentAnimation();
                    }
                    firstLoaded = true;
                    // An empty result after filtering shows the empty cell with the localized
                    // EmptyCollections text.
                    showError = products.isEmpty();
                    if(showError) {
                        errorMessage = LocaleController.getString("EmptyCollections", R.string.EmptyCollections);
                    }
                    updateRow();
                } else {
                    // On failure the loaded products stay; the error text is shown only if there
                    // are none.
                    APIError error = (APIError)args[1];
                    showError = products.isEmpty();
                    if(showError) {
                        errorMessage = error.message();
                    }
                    updateRow();
                    resumeDelayedFragmentAnimation();
                }
            }
        } else if (id == NotificationCenter.productsDidLoaded) {

        }
    }

    @Override
    public void onTransitionAnimationStart(boolean isOpen, boolean backward) {
        super.onTransitionAnimationStart(isOpen, backward);
        if (isOpen) {
            openTransitionStarted = true;
        }
    }

    /**
     * Fades in the rows at adapter positions from `from` onward after the next layout, staggered
     * by their top. Example: list height 1000 and child top 500 give a 50ms delay before a 200ms
     * fade. A shimmer child is detached first, re-added as a view the layout manager ignores,
     * faded out, then removed.
     */
    private void showItemsAnimated(final int from) {
        // A reply that arrives while paused or before the transition starts shows its rows without
        // a fade.
        if (isPaused || !openTransitionStarted) {
            return;
        }

        View progressView = null;
        for (int a = 0; a < listView.getChildCount(); a++) {
            View child = listView.getChildAt(a);
            if (child instanceof FlickerLoadingView) {
                progressView = child;
            }
        }
        final View finalProgressView = progressView;
        if (progressView != null) {
            listView.removeView(finalProgressView);
        }
        listView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Runs once, on the first draw after the data change.
                listView.getViewTreeObserver().removeOnPreDrawListener(this);
                int n = listView.getChildCount();
                AnimatorSet animatorSet = new AnimatorSet();
                for (int i = 0; i < n; i++) {
                    View child = listView.getChildAt(i);
                    // Only rows at or past the old product count fade; the empty cell is left as
                    // it is.
                    if (child != finalProgressView && listView.getChildAdapterPosition(child) >= from) {
                        if(child instanceof ShopsEmptyCell) {

                        } else {
                            child.setAlpha(0);
                            int s = Math.min(listView.getMeasuredHeight(), Math.max(0, child.getTop()));
                            int delay = (int) ((s / (float) listView.getMeasuredHeight()) * 100);
                            ObjectAnimator a = ObjectAnimator.ofFloat(child, View.ALPHA, 0, 1f);
                            a.setStartDelay(delay);
                            a.setDuration(200);
                            animatorSet.playTogether(a);
                        }
                    }
                }
                // The shimmer is re-added only if it is still detached; ignoring it keeps the
                // layout manager from recycling it during its own fade.
                if (finalProgressView != null && finalProgressView.getParent() == null) {
                    listView.addView(finalProgressView);
                    final RecyclerView.LayoutManager layoutManager = listView.getLayoutManager();
                    if (layoutManager != null) {
                        layoutManager.ignoreView(finalProgressView);
                        Animator animator = ObjectAnimator.ofFloat(finalProgressView, View.ALPHA, finalProgressView.getAlpha(), 0);
                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Restores alpha before removal so the view is opaque if it is
                                // used again.
                                finalProgressView.setAlpha(1f);
                                layoutManager.stopIgnoringView(finalProgressView);
                                listView.removeView(finalProgressView);
                            }
                        });
                        animator.start();
                    }
                }
                animatorSet.start();
                return true;
            }
        });
    }

    @Override
    public boolean needDelayOpenAnimation() {
        // Always delays the open animation; didReceivedNotification resumes it.
        return true;
    }

    /**
     * View types: 1 header, 2 product, 3 shimmer, 4 empty or error, and 0 (EmptyCell) for any
     * other position.
     */
    private class ListAdapter extends RecyclerListView.SelectionAdapter {

        private Context mContext;

        public ListAdapter(Context context) {
            mContext = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;

            switch (viewType) {
                case 0: {
                    view = new EmptyCell(mContext);
                } break;
                case 1: {
                    // The header cell reads collection directly, so this view type
                    // needs a non-null collection.
                    view = new CollectionInnerCell(mContext, collection);
                } break;
                case 2: {
                    view = new ProductCell(mContext, 0);
                    ((ProductCell) view).setDelegate(new ProductCell.Delegate() {
                        @Override
                        public void onProductLiked(long chatid, int itemid, boolean selectedLike, ProductCell cell) {
                            // Passes the inverted like state, so a tap toggles the product's
                            // membership in the liked list.
                            ShopDataController.getInstance(currentAccount).addProductToLikedList(chatid, itemid, !selectedLike, cell);
                        }

                        @Override
                        public void onShopPressed(long id) {
                            Bundle bundle = new Bundle();
                            // Converts the shop id with toClientChannelId before opening its
                            // business profile.
                            bundle.putLong("chat_id", ShopUtils.toClientChannelId(id));
                            BaseFragment fragment = new BusinessProfileActivity(bundle);
                            presentFragment(fragment);
                        }
                    });
                } break;
                case 3: {
                    // A single-column shimmer cell on a white background without dates.
                    view = new FlickerLoadingView(mContext) {
                        @Override
                        public int getColumnsCount() {
                            return 1;
                        }
                    };
                    ((FlickerLoadingView) view).setIsSingleCell(true);
                    ((FlickerLoadingView) view).setViewType(2);
                    ((FlickerLoadingView) view).setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
                    ((FlickerLoadingView) view).showDate(false);
                } break;
                case 4: {
                    view = new ShopsEmptyCell(mContext);
                    ((ShopsEmptyCell) view).setType(4);
                    // The empty cell fills the list height; every other type is given WRAP_CONTENT
                    // height below.
                    view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                } break;
                default: {
                    view = new EmptyCell(mContext);
                } break;
            }
            if (viewType != 4) {
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return new RecyclerListView.Holder(view);
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // Only product rows react to clicks.
            return holder.getItemViewType() == 2;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (holder.getItemViewType()) {
                // The header's content is fixed when it is built, so rebinding does not refresh
                // it.
                case 1: {

                } break;
                case 2: {
                    ((ProductCell)holder.itemView).setData(products.get(position - productStartRow));
                } break;
                case 3: {

                } break;
                case 4: {
                    ((ShopsEmptyCell)holder.itemView).setErrorMessage(errorMessage);
                } break;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Checks run in row order; when productStartRow and productEndRow are both -1 the
            // product range matches no position.
            if(position == collectionRow) {
                return 1;
            } else if(position >= productStartRow && position < productEndRow) {
                return 2;
            } else if(position == loadingRow) {
                return 3;
            } else if (position == emptyLayoutRow) {
                return 4;
            }
            return super.getItemViewType(position);
        }

        @Override
        public int getItemCount() {
            // rowCount is recomputed by updateRow, so it may lag a change to products until that
            // runs.
            return rowCount;
        }
    }

    /**
     * Full-width header with the collection photo, title, listing count and optional description,
     * all set once from the Collection passed in.
     */
    public class CollectionInnerCell extends FrameLayout {

        private BackupImageView imageView;
        private TextView titleTextView;
        private TextView messageTextView;
        private TextView countTextView;

        public CollectionInnerCell(Context context, ShopDataSerializer.Collection collection) {
            super(context);

            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            imageView = new BackupImageView(context);
            // No image is set when the collection has no photo; the 230dp area is still reserved.
            if (collection.photo != null) {
                imageView.setImage(collection.photo.photo, null, null);
            }
            linearLayout.addView(imageView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 230, Gravity.LEFT | Gravity.TOP, 0, 0, 0, 0));

            titleTextView = new TextView(context);
            titleTextView.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
            titleTextView.setGravity(Gravity.LEFT);
            titleTextView.setText(collection.title);
            titleTextView.setTypeface(AndroidUtilities.getTypeface("fonts/roboto_bold.ttf"));
            linearLayout.addView(titleTextView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 16, 8, 16, 0));

            countTextView = new TextView(context);
            countTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
            countTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            countTextView.setGravity(Gravity.LEFT);
            countTextView.setText(collection.item_count + " Listings");
            linearLayout.addView(countTextView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 16, 2, 16, 0));

            // The description view is created only when there is text, and it adds 16dp of bottom
            // padding.
            if(!ShopUtils.isEmpty(collection.description)) {
                messageTextView = new TextView(context);
                messageTextView.setText(collection.description);
                messageTextView.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
                messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                messageTextView.setGravity(Gravity.LEFT);
                messageTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
                linearLayout.addView(messageTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 16, 8, 16, 16));
            }
            addView(linearLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 0, 0, 0, 0));

            // Gradient from translucent black to transparent over the 230dp image area, darkening
            // the top of the photo behind the floating back button.
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x42000000, 0x00000000});
            // All radii are zero, so the overlay keeps square corners.
            gradientDrawable.setCornerRadii(new float[]{
                    AndroidUtilities.dp(0), AndroidUtilities.dp(0),
                    AndroidUtilities.dp(0), AndroidUtilities.dp(0),
                    0, 0, 0, 0});
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);

            View view = new View(context);
            view.setBackground(gradientDrawable);

            addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 230, Gravity.LEFT | Gravity.TOP));
        }
    }
}
