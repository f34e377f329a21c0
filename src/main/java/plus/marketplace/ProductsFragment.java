/*
 * Shows one product collection as a two-column grid of products under a full-width header built
 * from the bundle's photo, title and description, loading further pages as the user scrolls.
 * onFragmentCreate reads the arguments and requests the first page through ShopDataController. The
 * answer arrives as a productsDidLoaded notification, matched by classGuid, which appends products
 * and lets updateRow recompute the row indices that ListAdapter maps to view types. Scrolling
 * drives both the next-page trigger and the fade-in of the action bar over the header.
 * Pull-to-refresh resets the page cursor, and the next successful answer replaces the list instead
 * of extending it.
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

import androidx.annotation.NonNull;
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
 * Listens for productsDidLoaded, so it must be registered in onFragmentCreate and removed in
 * onFragmentDestroy.
 */
public class ProductsFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    private RecyclerListView listView;
    private ListAdapter listAdapter;
    private View actionBarBackground;

    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageView backButtonImageView;

    private GridLayoutManager layoutManager;

    /**
     * Set while a page request is in flight; it blocks overlapping requests and is cleared by the
     * matching notification, on success or failure.
     */
    private boolean isLoadingProduct;
    /**
     * Cursor returned with the last page; null means the next request starts from remote, and an
     * empty value marks the end of the list.
     */
    private String nextLoadProduct;
    private boolean productEndReached;
    /**
     * Becomes true after the first successful page, so the delayed open animation is resumed at
     * most once on success.
     */
    private boolean firstLoaded;
    private ArrayList<ShopDataSerializer.FeaturedProduct> products = new ArrayList<>();

    /**
     * Set by refresh so the next successful response clears products before appending.
     */
    private boolean fromRefresh;
    private boolean showError;
    private String errorMessage;
    private int reqId;
    /**
     * Request key for the first page, taken from the "remote" argument.
     */
    private String remote;
    private String des;
    private String photo;
    private String title;

    /**
     * Adapter row indices rebuilt by updateRow; -1 marks a row that is absent, and productEndRow
     * is exclusive.
     */
    private int rowCount;
    private int emptyLayoutRow;
    private int collectionRow;
    private int productStartRow;
    private int productEndRow;
    private int loadingRow;

    public ProductsFragment(Bundle args) {
        super(args);
    }

    /**
     * Lays out rows as header, products, then either a loading row or an empty row. With 5
     * products while loading: collectionRow 0, products 1 to 5 (productEndRow 6), loadingRow 6,
     * rowCount 7. With no products after a finished load, only emptyLayoutRow 0 exists. With no
     * products during the first load, rowCount is 0 and only the refresh spinner shows.
     */
    private void updateRow() {
        rowCount = 0;

        int productsCount = products.size();
        if (productsCount > 0) {
            collectionRow = rowCount++;
            productStartRow = rowCount;
            rowCount += productsCount;
            productEndRow = rowCount;
        } else {
            collectionRow = -1;
            productStartRow = -1;
            productEndRow = -1;
        }

        // The loading skeleton is only appended under products already shown, never on its own.
        if (isLoadingProduct && !productEndReached && productStartRow != -1) {
            loadingRow = rowCount++;
        } else {
            loadingRow = -1;
        }

        // The empty row appears whether the last load failed or returned nothing; errorMessage
        // decides its text.
        if (!isLoadingProduct && productStartRow == -1) {
            emptyLayoutRow = rowCount++;
        } else {
            emptyLayoutRow = -1;
        }

        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the arguments, registers for results and starts the first page request; returns true
     * so the fragment opens.
     */
    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();
        Bundle bundle = getArguments();
        remote = bundle.getString("remote");
        title = bundle.getString("title");
        des = bundle.getString("des");
        photo = bundle.getString("photo");

        // Registered before the request is sent so its answer cannot be missed.
        getNotificationCenter().addObserver(this, NotificationCenter.productsDidLoaded);
        loadProducts();
        updateRow();
        return true;
    }

    /**
     * Starts one page request unless one is already running. The flag is set before updateRow so
     * the loading row is included at once, and classGuid travels with the request so
     * didReceivedNotification can tell this fragment's answers from others.
     */
    private void loadProducts() {
        if (isLoadingProduct) return;

        isLoadingProduct = true;
        updateRow();
        getShopDataController().loadProducts(nextLoadProduct != null ? nextLoadProduct : remote, classGuid);
    }

    /**
     * Pull-to-refresh handler. If a page is already loading, the gesture is dropped and its
     * spinner hidden; otherwise the cursor and end flag reset so the request restarts from remote,
     * and fromRefresh makes the answer replace the current products.
     */
    private void refresh() {
        if (isLoadingProduct) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }

        fromRefresh = true;
        nextLoadProduct = null;
        productEndReached = false;
        loadProducts();
    }

    public ShopDataController getShopDataController() {
        return ShopDataController.getInstance(currentAccount);
    }

    /**
     * Stops listening before the base class tears the fragment down, so late answers no longer
     * touch this fragment.
     */
    @Override
    public void onFragmentDestroy() {
        getNotificationCenter().removeObserver(this, NotificationCenter.productsDidLoaded);
        if (reqId != 0) {
            getShopDataController().cancelRequest(reqId);
        }
        super.onFragmentDestroy();
    }

    /**
     * Builds the round back-button icon: a 32dp circle filled with the action bar color and a 16dp
     * glyph in the dark text color.
     */
    private CombinedDrawable createDetailMenuDrawable(int ic) {
        CombinedDrawable icon = Theme.createCircleDrawableWithIcon(AndroidUtilities.dp(32), ic);
        icon.setIconSize(AndroidUtilities.dp(16), AndroidUtilities.dp(16));
        Theme.setCombinedDrawableColor(icon, Theme.getColor(Theme.key_actionBarDefault), false);
        Theme.setCombinedDrawableColor(icon, Theme.getColor(Theme.key_dialogTextBlack), true);
        return icon;
    }

    /**
     * Builds the screen: a FrameLayout holding the swipe-refresh list, an action bar background,
     * the action bar itself and a floating back button. The action bar is transparent, not added
     * by the container, shifted up by its full height and has an invisible title, so it stays
     * hidden until checkScroll reveals it.
     */
    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setBackgroundDrawable(null);
        actionBar.setTitleColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        actionBar.setItemsColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText), false);
        actionBar.setItemsBackgroundColor(Theme.getColor(Theme.key_listSelector), false);
        actionBar.setCastShadows(false);
        actionBar.setAddToContainer(false);
        boolean isFullscreen = Build.VERSION.SDK_INT >= 21 && !AndroidUtilities.isTablet();
        actionBar.setOccupyStatusBar(isFullscreen);
        actionBar.setTitle(title);
        actionBar.getTitleTextView().setAlpha(0);
        // Full hidden offset: bar height plus status bar height; actionBarBackground uses the same
        // offset.
        int h = ActionBar.getCurrentActionBarHeight() + AndroidUtilities.statusBarHeight;
        actionBar.setTranslationY(-h);
        actionBar.setSubtitle("");
        actionBar.getSubtitleTextView().setAlpha(0);

        if (!AndroidUtilities.isTablet()) {
            actionBar.showActionModeTop();
        }

        // Tapping the bar scrolls the grid back to the top.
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
                // -1 is the id the action bar reports for its back button.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        // Root view; onMeasure sizes actionBarBackground to the bar plus status bar plus 3dp, the
        // extra strip being where the header shadow is drawn.
        fragmentView = new FrameLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) actionBarBackground.getLayoutParams();
                layoutParams.height = ActionBar.getCurrentActionBarHeight() + (actionBar.getOccupyStatusBar() ? AndroidUtilities.statusBarHeight : 0) + AndroidUtilities.dp(3f);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
                checkScroll(false);
            }
        };
        fragmentView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        fragmentView.setTag(Theme.key_windowBackgroundGray);
        FrameLayout frameLayout = (FrameLayout) fragmentView;

        swipeRefreshLayout = new SwipeRefreshLayout(context);
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(Theme.getColor(Theme.key_chats_actionIcon));
        swipeRefreshLayout.setColorSchemeColors(Theme.getColor(Theme.key_chats_actionBackground));
        // Puts the refresh spinner 52dp below the action bar area rather than under the hidden
        // bar.
        swipeRefreshLayout.setProgressViewOffset(false, 0, AndroidUtilities.dp(52) + ActionBar.getCurrentActionBarHeight() + (actionBar.getOccupyStatusBar() ? AndroidUtilities.statusBarHeight : 0));
        frameLayout.addView(swipeRefreshLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        listView = new RecyclerListView(context);
        listView.setItemAnimator(null);
        listView.setLayoutAnimation(null);
        listView.setClipToPadding(false);
        listView.setPadding(AndroidUtilities.dp(0), AndroidUtilities.dp(0), AndroidUtilities.dp(0), AndroidUtilities.dp(0));
        // Two columns: products and the loading skeleton take one column each, the header and
        // empty rows take both.
        listView.setLayoutManager(layoutManager = new GridLayoutManager(context, 2));
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Relies on listAdapter, which is set just below, before the list is ever laid
                // out.
                if (listAdapter.getItemViewType(position) == 2 || listAdapter.getItemViewType(position) == 3) {
                    return 1;
                }
                return 2;
            }
        });

        listView.setAdapter(listAdapter = new ListAdapter(context));
        listView.setGlowColor(0);

        // Every scroll checks both the next-page threshold and the header fade.
        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                checkLoadMoreScroll();
                checkScroll(true);
            }
        });
        // Positions outside the product range, and products without shopSnip, do nothing when
        // tapped.
        listView.setOnItemClickListener((view, position) -> {
            if (position - productStartRow >= 0 && position - productStartRow < products.size()) {
                ShopDataSerializer.FeaturedProduct collection = products.get(position - productStartRow);

                if (collection != null && collection.shopSnip != null) {
                    ShopUtils.openProductDetailUi(this, collection.shopSnip.channel, collection.id);
                }
            }
        });

        // The header gets no side gaps and 8dp below it; every other cell gets 6dp on each side,
        // so neighboring cards sit 12dp apart and 6dp from the screen edges.
        listView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                if (view instanceof CollectionInnerCell) {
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
        // Shows the spinner if onFragmentCreate already started a load before the view existed.
        swipeRefreshLayout.setRefreshing(isLoadingProduct);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        // Draws a white strip behind the action bar, ending 3dp above its bottom, and the header
        // shadow along that edge. Its alpha and translation follow the bar in checkScroll.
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
        actionBarBackground.setAlpha(0);
        actionBarBackground.setTranslationY(-h);
        frameLayout.addView(actionBarBackground, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        frameLayout.addView(actionBar, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        // Floating round back button shown over the header while the action bar is hidden;
        // checkScroll fades it out as the bar appears.
        backButtonImageView = new ImageView(context);
        backButtonImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishFragment();
            }
        });
        backButtonImageView.setScaleType(ImageView.ScaleType.CENTER);
        backButtonImageView.setImageDrawable(createDetailMenuDrawable(R.drawable.ic_ab_back));
        // LayoutHelper margins are in dp, so the status bar height in pixels is divided by density
        // before adding 12dp.
        int top = (int) ((actionBar.getOccupyStatusBar() ? AndroidUtilities.statusBarHeight : 0) / AndroidUtilities.density);
        frameLayout.addView(backButtonImageView, LayoutHelper.createFrame(48, 48, Gravity.LEFT | Gravity.TOP, 12f, top + 12, 0, 0));

        return this.fragmentView;
    }

    /**
     * Moves the bar and its background together so the shadow stays under the bar.
     */
    private void setScrollY(float value) {
        actionBar.setTranslationY(value);
        actionBarBackground.setTranslationY(value);
        fragmentView.invalidate();
    }

    /**
     * Only the animated call does anything, and only while the header cell is the first visible
     * item. n is the header's screen y over (header height minus bar bottom). Example: header
     * 500px tall, bar bottom 200px, header top at -150px gives n = -0.5; header and back button
     * fade to 0.5, bar background and title to 0.5, and the bar slides to half of its hidden
     * offset. Once products become the first visible item, the last values remain.
     */
    private void checkScroll(boolean animated) {
        if (animated) {
            int position = layoutManager.findFirstVisibleItemPosition();
            RecyclerView.ViewHolder holder = listView.findViewHolderForAdapterPosition(position);
            if (holder != null && holder.itemView instanceof CollectionInnerCell) {
                CollectionInnerCell cell = (CollectionInnerCell) holder.itemView;

                int[] position2 = new int[2];
                cell.getLocationOnScreen(position2);

                float n = position2[1] / ((float) cell.getMeasuredHeight() - actionBar.getBottom());

                cell.setAlpha(1.0f - Math.abs(n));
                actionBarBackground.setAlpha(Math.abs(n));
                actionBar.getTitleTextView().setAlpha(Math.abs(n));
                actionBar.getSubtitleTextView().setAlpha(Math.abs(n));

                int h = ActionBar.getCurrentActionBarHeight() + AndroidUtilities.statusBarHeight;
                float y = actionBar.getTranslationY();
                // When |n| exceeds 1 this would turn positive, so it is clamped to 0 to keep the
                // bar from moving below its resting place.
                float newY = -h * (1.0f - Math.abs(n));
                if (newY > 0) {
                    newY = 0;
                }
                if (newY != y) {
                    setScrollY(newY);
                }

                int dp = (actionBar.getOccupyStatusBar() ? AndroidUtilities.statusBarHeight : 0) + AndroidUtilities.dp(12);
                if (backButtonImageView != null) {
                    // Shifts the back button by up to status bar plus 12dp in the scroll direction
                    // while it fades.
                    backButtonImageView.setTranslationY(dp * n);
                    backButtonImageView.setAlpha(1.0f - Math.abs(n));
                }
            }
        }
    }

    /**
     * Requests the next page when the last visible row comes within three rows of the end.
     * Example: 20 rows, first visible 12, last 17: 12 + 6 = 18 > 17, so loading starts, unless a
     * load is running or the end was reached.
     */
    private void checkLoadMoreScroll() {
        if (listView.getAdapter() == null) {
            return;
        }

        int pos = layoutManager.findFirstVisibleItemPosition();
        if ((pos + (pos == -1 ? 0 : Math.abs(layoutManager.findLastVisibleItemPosition() - pos) + 1)) > listView.getAdapter().getItemCount() - 3 && !isLoadingProduct && !productEndReached) {
            loadProducts();
        }
    }

    /**
     * Expects args as success flag, product list or APIError, request guid, next cursor. Answers
     * for other guids are ignored. The flag and spinner are cleared before the result is handled,
     * on success or failure alike.
     */
    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.productsDidLoaded) {
            boolean success = (boolean) args[0];
            int guid = (int) args[2];
            if (classGuid == guid) {
                isLoadingProduct = false;
                if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (success) {
                    ArrayList<ShopDataSerializer.FeaturedProduct> objects = (ArrayList<ShopDataSerializer.FeaturedProduct>) args[1];
                    // Product count before appending; showItemsAnimated fades in only children at
                    // or past this adapter position.
                    int oldRowCount = products.size();
                    nextLoadProduct = (String) args[3];
                    productEndReached = ShopUtils.isEmpty(nextLoadProduct);
                    // A refresh answer discards the old products before the new page is added.
                    if (fromRefresh) {
                        products.clear();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                        fromRefresh = false;
                    }

                    for (int i = 0; i < objects.size(); i++) {
                        ShopDataSerializer.FeaturedProduct product = objects.get(i);
                        // Skips null and untitled products and any already present, compared with
                        // contains.
                        if (product != null && !ShopUtils.isEmpty(product.title) && !products.contains(product)) {
                            products.add(product);
                        }
                    }

                    // Called before updateRow, but its pre-draw listener runs on the next frame,
                    // after updateRow has rebuilt the rows.
                    showItemsAnimated(oldRowCount);
                    if (!firstLoaded) {
                        // The open animation waits for data (needDelayOpenAnimation), so it is
                        // resumed on the first successful page.
                        resumeDelayedFragmentAnimation();
                    }
                    firstLoaded = true;
                    // After a success, the empty row shows the empty-collection text only if
                    // nothing usable was returned.
                    showError = products.isEmpty();
                    if (showError) {
                        errorMessage = LocaleController.getString("EmptyCollections", R.string.EmptyCollections);
                    }
                    updateRow();
                } else {
                    // On failure, products already shown are kept; the API message is shown only
                    // when the list is empty, and the open animation is resumed every time.
                    APIError e = (APIError) args[1];
                    showError = products.isEmpty();
                    if (showError) {
                        errorMessage = e.message();
                    }
                    updateRow();
                    resumeDelayedFragmentAnimation();
                }
            }
        }
    }

    /**
     * Set once the opening transition begins; before that, showItemsAnimated does nothing so items
     * are not faded in off-screen.
     */
    private boolean openTransitionStarted;

    @Override
    public void onTransitionAnimationStart(boolean isOpen, boolean backward) {
        super.onTransitionAnimationStart(isOpen, backward);
        if (isOpen) {
            openTransitionStarted = true;
        }
    }

    /**
     * Fades in new children once the next layout is ready. The loading skeleton is detached first,
     * so it is not rebuilt as a normal row; in the pre-draw pass it is re-added as an ignored view
     * and faded out. Each new child fades in over 200ms with a start delay of up to 100ms in
     * proportion to its top, e.g. a child halfway down starts after 50ms.
     */
    private void showItemsAnimated(final int from) {
        if (isPaused || !openTransitionStarted) {
            return;
        }
        View progressView = null;
        for (int i = 0; i < listView.getChildCount(); ++i) {
            View child = listView.getChildAt(i);
            if (child instanceof FlickerLoadingView) {
                progressView = child;
            }
        }
        if (progressView != null) {
            listView.removeView(progressView);
        }
        final View finalProgressView = progressView;
        listView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed at once so the animation runs only on the first frame after the update.
                listView.getViewTreeObserver().removeOnPreDrawListener(this);
                final int n = listView.getChildCount();
                AnimatorSet animatorSet = new AnimatorSet();
                for (int i = 0; i < n; ++i) {
                    View child = listView.getChildAt(i);
                    if (child == finalProgressView) {
                        continue;
                    }
                    if (listView.getChildAdapterPosition(child) < from) {
                        continue;
                    }
                    if (child instanceof ShopsEmptyCell) {
                        continue;
                    }
                    child.setAlpha(0);
                    // The top is clamped to the list height so children above or below the
                    // viewport get 0 or 100ms.
                    int s = Math.min(listView.getMeasuredHeight(), Math.max(0, child.getTop()));
                    int delay = (int) ((s / (float) listView.getMeasuredHeight()) * 100);
                    ObjectAnimator a = ObjectAnimator.ofFloat(child, View.ALPHA, 0, 1f);
                    a.setStartDelay(delay);
                    a.setDuration(200);
                    animatorSet.playTogether(a);
                }
                if (finalProgressView != null && finalProgressView.getParent() == null) {
                    listView.addView(finalProgressView);
                    final RecyclerView.LayoutManager layoutManager = listView.getLayoutManager();
                    if (layoutManager != null) {
                        layoutManager.ignoreView(finalProgressView);
                        Animator animator = ObjectAnimator.ofFloat(finalProgressView, View.ALPHA, finalProgressView.getAlpha(), 0);
                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // After the fade the skeleton is handed back to the layout manager
                                // and removed, with alpha restored in case the view is reused.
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

    /**
     * Holds the opening transition until resumeDelayedFragmentAnimation is called from
     * didReceivedNotification.
     */
    @Override
    public boolean needDelayOpenAnimation() {
        return true;
    }

    /**
     * Header cell: a 230dp image from photo, a bold 24dp title and, when des is not empty, a
     * description below it. A top-to-bottom gradient from translucent black to clear lies over the
     * image, under the floating back button. Its content comes from fragment fields at
     * construction, so it needs no binding.
     */
    public class CollectionInnerCell extends FrameLayout {

        private TextView titleTextView;
        private TextView messageTextView;
        private TextView countTextView;
        private BackupImageView imageView;

        public CollectionInnerCell(Context context) {
            super(context);
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            imageView = new BackupImageView(context);
            imageView.setImage(photo, null, null);
            linearLayout.addView(imageView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 230, Gravity.TOP | Gravity.LEFT, 0, 0, 0, 0));

            titleTextView = new TextView(context);
            titleTextView.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
            titleTextView.setGravity(Gravity.LEFT);
            titleTextView.setText(title);
            titleTextView.setTypeface(AndroidUtilities.getTypeface("fonts/roboto_bold.ttf"));
            linearLayout.addView(titleTextView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 16, 8, 16, 0));

            countTextView = new TextView(context);
            countTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
            countTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            countTextView.setGravity(Gravity.LEFT);

            if (!ShopUtils.isEmpty(des)) {
                messageTextView = new TextView(context);
                messageTextView.setText(des);
                messageTextView.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
                messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                messageTextView.setGravity(Gravity.LEFT);
                messageTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));

                linearLayout.addView(messageTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 16, 8, 16, 16));
            }
            addView(linearLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 0, 0, 0, 0));

            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x42000000, 0x00000000});
            gradientDrawable.setCornerRadii(new float[]{AndroidUtilities.dp(0), AndroidUtilities.dp(0), AndroidUtilities.dp(0), AndroidUtilities.dp(0), 0, 0, 0, 0});
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);

            View view = new View(context);
            view.setBackground(gradientDrawable);
            addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 230, Gravity.TOP | Gravity.LEFT));
        }
    }

    /**
     * Maps rows from updateRow to view types: 1 header, 2 product, 3 loading skeleton, 4 empty or
     * error; other positions fall back to an EmptyCell.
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
                case 1:
                    view = new CollectionInnerCell(mContext);
                    break;
                case 3:
                    // Single-column skeleton shaped like a product card, without the date line,
                    // filling one grid column beside the last product.
                    view = new FlickerLoadingView(mContext) {
                        @Override
                        public int getColumnsCount() {
                            return 1;
                        }
                    };
                    ((FlickerLoadingView) view).setIsSingleCell(true);
                    ((FlickerLoadingView) view).setViewType(2);
                    view.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
                    ((FlickerLoadingView) view).showDate(false);
                    break;
                case 4:
                    // The empty cell fills the whole list height, so it keeps its MATCH_PARENT
                    // params and is skipped by the WRAP_CONTENT default below.
                    view = new ShopsEmptyCell(mContext);
                    ((ShopsEmptyCell) view).setType(4);
                    view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    break;
                case 2:
                    view = new ProductCell(mContext, 0);
                    ((ProductCell) view).setDelegate(new ProductCell.Delegate() {
                        @Override
                        public void onProductLiked(long channel, int id, boolean isLiked, ProductCell cell) {
                            // Passes the inverted current state, so a liked product is unliked and
                            // vice versa.
                            ShopDataController.getInstance(currentAccount).addProductToLikedList(channel, id, !isLiked, cell);
                        }

                        @Override
                        public void onShopPressed(long channelId) {
                            Bundle bundle = new Bundle();
                            // Converts the shop's channel id to the client form before opening the
                            // business profile.
                            bundle.putLong("chat_id", ShopUtils.toClientChannelId(channelId));
                            BusinessProfileActivity businessProfileActivity = new BusinessProfileActivity(bundle);
                            presentFragment(businessProfileActivity);
                        }
                    });
                    break;
                default:
                    view = new EmptyCell(mContext);
                    break;
            }
            if (viewType != 4) {
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return new RecyclerListView.Holder(view);
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // Only product cards react to taps.
            return holder.getItemViewType() == 2;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (holder.getItemViewType()) {
                case 1:
                    break;
                case 2: {
                    ProductCell collectionCell = (ProductCell) holder.itemView;
                    // Product index is the adapter position minus productStartRow.
                    collectionCell.setData(products.get(position - productStartRow));
                    break;
                }
                case 4: {
                    ShopsEmptyCell cell = (ShopsEmptyCell) holder.itemView;
                    // Text comes from errorMessage, set in didReceivedNotification before
                    // updateRow refreshes the rows.
                    cell.setErrorMessage(errorMessage);
                    break;
                }
            }
        }

        /**
         * With no products both range bounds are -1, so the product check fails for every
         * position; the absent rows are -1 and never match.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == collectionRow) {
                return 1;
            } else if (position >= productStartRow && position < productEndRow) {
                return 2;
            } else if (position == loadingRow) {
                return 3;
            } else if (position == emptyLayoutRow) {
                return 4;
            }
            return super.getItemViewType(position);
        }

        @Override
        public int getItemCount() {
            return rowCount;
        }
    }
}
