/*
 * Shows a marketplace home screen as a two-column grid whose rows come from a list of field sets
 * delivered through the notification center after a configuration request. updateRowsIds turns
 * each field-set type into a full-width row and then appends either one placeholder row or one
 * single-column cell per loaded product; the adapter, the span lookup, the click listener and
 * DiffCallback all read the row indices it sets. Products arrive by two paths: a first page
 * requested when the placeholder is on screen, answered through didRemoteDataLoaded, and later
 * pages requested near the end of the list through a callback. Both paths append to
 * productArrayList and animate the change with DiffUtil. Pull-to-refresh sets forceRefresh and
 * requests the configuration again, while the location row lets the user pick a place that is sent
 * to the data controller.
 */
package plus.marketplace;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.BuildVars;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.LocationController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenu;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionIntroActivity;
import org.telegram.ui.Cells.SharedPhotoVideoCell;
import org.telegram.ui.Cells.TextInfoPrivacyCell;
import org.telegram.ui.ChannelCreateActivity;
import org.telegram.ui.Components.FlickerLoadingView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RLottieImageView;
import org.telegram.ui.Components.RadialProgressView;
import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.DialogsActivity;
import org.telegram.ui.LocationActivity;
import org.telegram.ui.TopicsFragment;

import plus.analyatics.AnalyticsInstance;
import plus.components.ToolTipView;
import plus.components.swiperefresh.SwipeRefreshLayout;
import plus.marketplace.cells.ProductCell;
import plus.marketplace.cells.SetLocationCell;
import plus.marketplace.component.BannerContainer2;
import plus.marketplace.component.BusinessContainer;
import plus.marketplace.component.CollGridContainer;
import plus.marketplace.component.LinkShopAlert;
import plus.marketplace.component.MarketSuperLayout;
import plus.marketplace.component.MarketplaceBottomLayout;
import plus.marketplace.component.ProductCategoryAlert;
import plus.marketplace.component.ProductHorizontalContainer;
import plus.marketplace.component.ShopContainer;
import plus.marketplace.data.ShopDataController;
import plus.marketplace.data.ShopDataSerializer;
import plus.marketplace.utils.ShopUtils;
import plus.utils.AppUtils;

/**
 * Acts as the notification delegate for configuration, remote-data and like events, and as the
 * address callback that fetchLocationAddress in showLocationAlert reports to through
 * onLocationAddressAvailable.
 */
public class MarketPlaceActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate, LocationController.LocationFetchCallback {

    private FrameLayout emptyViewContainer;
    private ListAdapter listAdapter;
    private GridLayoutManager layoutManager;
    private RecyclerListView listView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set on the first onScrolled pass while the up button is showing; that pass only records
     * prevPosition and prevTop, so the button can move only from the second pass on, once there is
     * a baseline to compare with.
     */
    private boolean scrollUpdated;
    private ImageView upButton;
    /**
     * True while the up button is moved down out of sight; hideFloatingButton and the layout
     * listener in onConfigurationChanged both read it to place the button.
     */
    private boolean floatingHidden;
    private DefaultItemAnimator defaultItemAnimator;
    /**
     * The placeholder view the adapter created most recently; checkForLoadForProducts reads its
     * top to decide when to request the first page of products.
     */
    private PlaceHolderView placeHolderView;
    /**
     * Tooltip for like and unlike results; it is hidden when the fragment pauses or becomes fully
     * hidden.
     */
    private ToolTipView infoView;


    /**
     * Field sets from the last successful configuration answer, replaced as a whole; their order
     * fixes the order of the full-width rows.
     */
    private ArrayList<ShopDataSerializer.FieldSet> filedSets = new ArrayList<>();
    /**
     * Both are -1 when the row is absent. Each "ui_business" set takes a row, but categoriesRow
     * keeps only the position of the last one.
     */
    private int categoriesRow, locationRow;
    /**
     * One flag shared by the first-page request and the load-more request, so at most one product
     * request runs at a time; every answer path clears it.
     */
    private boolean loadingProduct;
    /**
     * The "ui_product_vertical" set found by the last updateRowsIds, or null; answers from
     * didRemoteDataLoaded are applied only when their key equals this set's key.
     */
    private ShopDataSerializer.FieldSet productFieldSet;
    /**
     * Set by the load-more path when the next link is empty and cleared by a refresh; once set,
     * checkLoadMoreScroll makes no more requests.
     */
    private boolean productEndReached;
    /**
     * Shared by the outer list and the inner list of every ProductHorizontalContainer, so views of
     * matching types can move between them instead of being inflated again.
     */
    private final RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
    /**
     * Maps a row position to the field set its row binds; filled only by updateRowsIds and read in
     * onBindViewHolder.
     */
    private HashMap<Integer, ShopDataSerializer.FieldSet> posToFieldSet = new HashMap<>();
    /**
     * Keeps a second configuration request from starting; cleared only when a
     * didConfigrationLoaded answer tagged with this fragment's classGuid arrives.
     */
    private boolean loadingConfigiration;
    /**
     * Products shown in the grid, in load order; product row p shows element p - productStartRow.
     */
    private ArrayList<ShopDataSerializer.FeaturedProduct> productArrayList = new ArrayList<>();
    /**
     * Paging cursor handed to loadMoreFeatureProduct; it is null before any page has loaded and
     * again after a refresh.
     */
    private String nextLink;

    private RadialProgressView progressBar;
    private View progressView2;
    private FrameLayout progressView;
    private AccelerateDecelerateInterpolator floatingInterpolator = new AccelerateDecelerateInterpolator();
    /**
     * Last state asked of showProgressView. It starts false, so a first call with false returns
     * early without animating.
     */
    boolean animateTo;
    /**
     * True until the first configuration answer; createView reads it to choose between the spinner
     * and the empty view.
     */
    private boolean loading = true;

    private AlertDialog progressDialog;
    private Location previousFetchedLocation;

    /**
     * Lets onResume check the location permission once per fragment instance.
     */
    private boolean checkPermission = true;
    private SetLocationCell locationCell;
    /**
     * When true, the location row takes row 0 and every other row moves down by one.
     */
    private boolean showLocation = true;

    /**
     * Positions of the banner rows; this list and the three below are cleared and refilled by each
     * updateRowsIds.
     */
    private final ArrayList<Integer> bannerRows = new ArrayList<>(2);
    private final ArrayList<Integer> collectionsRows = new ArrayList<>(2);
    private final ArrayList<Integer> shopsRow = new ArrayList<>(2);
    private final ArrayList<Integer> productHorRows = new ArrayList<>(2);
    /**
     * Row of the loading placeholder, or -1; it exists only while the vertical product set is
     * present and no product has loaded.
     */
    private int placeHolderRow;
    /**
     * productStartRow is inclusive and productEndRow exclusive; both are -1 when there are no
     * product rows, which leaves the range checks elsewhere empty.
     */
    private int productStartRow;
    private int productEndRow;
    /**
     * Total number of rows, returned as the adapter's item count and as DiffCallback's new list
     * size.
     */
    private int rowCount;
    /**
     * Set by pull-to-refresh; dataLoaded reads it to reset paging, and onBindViewHolder passes it
     * to the containers so they reload their data.
     */
    private boolean forceRefresh;
    /**
     * Written by saveScrollPosition and restored by updateListAnimated; -1 means no position has
     * been saved yet.
     */
    int savedScrollPosition = -1, savedScrollOffset;
    /**
     * Position and top of the first visible child at the previous scroll event, used to tell the
     * scroll direction.
     */
    private int prevPosition;
    private int prevTop;
    /**
     * True only while the scroll state is dragging, that is, while the user's finger moves the
     * list.
     */
    private boolean scrollingManually;

    /**
     * Checks the "marketplace_intro" flag in the shop preferences. The first call opens the intro
     * screen and sets the flag with a synchronous commit, and every later call opens the
     * marketplace directly.
     */
    public static void openSelf(BaseFragment fragment) {
        SharedPreferences global = ShopDataController.getGlobalShopPreference();
        if (global.getBoolean("marketplace_intro", false)) {
            fragment.presentFragment(new MarketPlaceActivity());
        } else {
            fragment.presentFragment(new HuluchatIntroActivity(9, 0L));
            global.edit().putBoolean("marketplace_intro", true).commit();
        }
    }

    /**
     * The observers are registered before loadConfiguration, so an answer that arrives quickly is
     * still received.
     */
    @Override
    public boolean onFragmentCreate() {
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.didConfigrationLoaded);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.didRemoteDataLoaded);
        getNotificationCenter().addObserver(this, NotificationCenter.didProductLiked);
        loadConfiguration();
        return super.onFragmentCreate();
    }

    /**
     * Starts at most one configuration request at a time; classGuid tags the request so that only
     * this fragment acts on the answer.
     */
    private void loadConfiguration() {
        if (loadingConfigiration) {
            return;
        }
        loadingConfigiration = true;
        ShopDataController.getInstance(currentAccount).loadConfiguration(false, classGuid);
    }

    /**
     * Calls onDestroy on the MarketSuperLayout rows still attached to the list before removing the
     * observers; rows that are not attached at that moment are not reached by this loop.
     */
    @Override
    public void onFragmentDestroy() {
        for (int i = 0; i < listView.getChildCount(); i++) {
            View view = listView.getChildAt(i);
            if (view instanceof MarketSuperLayout) {
                ((MarketSuperLayout) view).onDestroy();
            }
        }
        getNotificationCenter().removeObserver(this, NotificationCenter.didProductLiked);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.didRemoteDataLoaded);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.didConfigrationLoaded);
        super.onFragmentDestroy();
    }

    /**
     * Keeps the fetched location and sends its coordinates together with the resolved address
     * text.
     */
    @Override
    public void onLocationAddressAvailable(String address, String displayAddress, TLRPC.TL_messageMediaVenue addressLoaded, TLRPC.TL_messageMediaVenue locationLoaded, Location location) {
        previousFetchedLocation = location;
        updateUserLocation(previousFetchedLocation.getLatitude(), previousFetchedLocation.getLongitude(), address);
    }

    /**
     * Builds a swipe-refresh layout around a frame that stacks the empty view, the grid, the
     * bottom menu bar, the up button, the centered spinner and the tooltip, in that z-order from
     * bottom to top.
     */
    @Override
    public View createView(Context context) {
        Theme.createProfileResources(context);
        actionBar.setTitle("Marketplace");
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setCastShadows(true);
        // Id -1 closes the fragment and id 1 is the search item added below.
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == 6) {

                } else if (id == 1) {
                    presentFragment(new SearchProductActivity());
                }
            }
        });

        ActionBarMenu menu = actionBar.createMenu();
        menu.addItem(1, R.drawable.ic_ab_search);
        refreshLayout = new SwipeRefreshLayout(context);
        fragmentView = refreshLayout;
        refreshLayout.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
        refreshLayout.setProgressBackgroundColorSchemeColor(Theme.getColor(Theme.key_chats_actionIcon));
        refreshLayout.setColorSchemeColors(Theme.getColor(Theme.key_chats_actionBackground));
        // A pull sets forceRefresh before the request, so dataLoaded can tell a refresh from an
        // ordinary first load.
        refreshLayout.setOnRefreshListener(() -> {
            forceRefresh = true;
            loadConfiguration();
        });
        // Puts the refresh spinner below the action bar, plus the status bar when the action bar
        // covers it, plus 52dp.
        refreshLayout.setProgressViewOffset(true, 0, AndroidUtilities.dp(52) + ActionBar.getCurrentActionBarHeight() + (actionBar.getOccupyStatusBar() ? AndroidUtilities.statusBarHeight : 0));
        FrameLayout container = new FrameLayout(context);
        refreshLayout.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        emptyViewContainer = new EmptyTextProgressView(context);
        emptyViewContainer.setVisibility(View.INVISIBLE);
        container.addView(emptyViewContainer, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER));
        // Returning true consumes every touch that lands on the empty view.
        emptyViewContainer.setOnTouchListener((v, event) -> true);
        listAdapter = new ListAdapter(context);
        // When the measured height changes, every row is bound again; lastH starts at 0, so the
        // first measure with a nonzero height also triggers this.
        listView = new RecyclerListView(context) {
            int lastH;

            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                super.onMeasure(widthSpec, heightSpec);
                if (lastH != getMeasuredHeight() && listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
                lastH = getMeasuredHeight();
            }
        };
        // Product cells and the location cell get 9dp on the left and 10dp on the right; every row
        // gets 8dp at the top and bottom, so two rows stacked one above the other sit 16dp apart.
        listView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                RecyclerListView.Holder holder = (RecyclerListView.Holder) parent.getChildViewHolder(view);
                if (holder == null) {
                    return;
                }
                if (view instanceof ProductCell || view instanceof SetLocationCell) {
                    outRect.left = AndroidUtilities.dp(9);
                    outRect.right = AndroidUtilities.dp(10);
                    outRect.bottom = AndroidUtilities.dp(8);
                    outRect.top = AndroidUtilities.dp(8);
                } else {
                    outRect.bottom = AndroidUtilities.dp(8);
                    outRect.top = AndroidUtilities.dp(8);
                }
            }
        });
        listView.setRecycledViewPool(recycledViewPool);
        listView.setAdapter(listAdapter);
        // Only product rows react to taps. With productStartRow 6, a tap on row 9 opens product 3,
        // and only when that product has a shop snippet.
        listView.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position >= productStartRow && position < productEndRow) {
                    ShopDataSerializer.FeaturedProduct fet = productArrayList.get(position - productStartRow);
                    if (fet != null && fet.shopSnip != null) {
                        ShopUtils.openProductDetailUi(MarketPlaceActivity.this, fet.shopSnip.channel, fet.id);
                    }
                }
            }
        });
        // Uses two spans, so a product cell fills half the width.
        layoutManager = new GridLayoutManager(context, 2) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                    @Override
                    public int calculateDyToMakeVisible(View view, int snapPreference) {
                        int dy = super.calculateDyToMakeVisible(view, snapPreference);
                        // Moves the target up by the top padding so that it stops below it; the
                        // top padding is set to 0 further down, so this does not shift the target
                        // now.
                        dy -= listView.getPaddingTop();
                        return dy;
                    }

                    @Override
                    protected int calculateTimeForDeceleration(int dx) {
                        // Doubling the deceleration time makes the final slow-down of a smooth
                        // scroll last twice as long.
                        return super.calculateTimeForDeceleration(dx) * 2;
                    }
                };
                linearSmoothScroller.setTargetPosition(position);
                startSmoothScroll(linearSmoothScroller);
            }
        };
        // Products take one span each and fill the grid two per line; every other row, the
        // placeholder included, spans both columns.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position >= productStartRow && position < productEndRow) {
                    return 1;
                }
                return 2;
            }
        });
        listView.setLayoutManager(layoutManager);
        listView.setVerticalScrollBarEnabled(false);
        // The 56dp bottom padding matches the height of the bottom menu bar, and clipToPadding
        // false lets rows draw behind that bar while the last row can still scroll clear of it.
        listView.setPadding(0, 0, 0, AndroidUtilities.dp(56));
        // Gives adds, moves and removals 220ms each with no delays, and reports running animations
        // to the notification center.
        defaultItemAnimator = new DefaultItemAnimator() {

            int animationIndex = -1;

            @Override
            protected void onAllAnimationsDone() {
                super.onAllAnimationsDone();
                AndroidUtilities.runOnUIThread(() -> getNotificationCenter().onAnimationFinish(animationIndex));
            }

            @Override
            public void runPendingAnimations() {
                // These pending queues are protected fields of DefaultItemAnimator, and they are
                // read before super.runPendingAnimations starts the animations and empties them.
                boolean removalsPending = !mPendingRemovals.isEmpty();
                boolean movesPending = !mPendingMoves.isEmpty();
                boolean changesPending = !mPendingChanges.isEmpty();
                boolean additionsPending = !mPendingAdditions.isEmpty();
                if (removalsPending || movesPending || additionsPending || changesPending) {
                    // While any change is pending, the list is invalidated on every frame for the
                    // length of one move, and the animation is registered with the notification
                    // center; onAllAnimationsDone releases the same animationIndex.
                    ValueAnimator animator = ValueAnimator.ofFloat(0, 1f);
                    animator.addUpdateListener(valueAnimator -> {
                        listView.invalidate();
                    });
                    animator.setDuration(getMoveDuration());
                    animator.start();
                    animationIndex = getNotificationCenter().setAnimationInProgress(animationIndex, null);
                }
                super.runPendingAnimations();
            }

            @Override
            protected long getAddAnimationDelay(long removeDuration, long moveDuration, long changeDuration) {
                return 0;
            }

            @Override
            public long getAddDuration() {
                return 220;
            }

            @Override
            protected long getMoveAnimationDelay() {
                return 0;
            }

            @Override
            public long getMoveDuration() {
                return 220;
            }

            @Override
            public long getRemoveDuration() {
                return 220;
            }
        };

        listView.setItemAnimator(defaultItemAnimator);
        // With change animations off, a row whose data changes is bound again in place instead of
        // being cross-faded.
        defaultItemAnimator.setSupportsChangeAnimations(false);
        defaultItemAnimator.setDelayAnimations(false);
        listView.setClipToPadding(false);

        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // scrollingManually stays true only during the dragging state; a fling or a
                    // programmatic scroll clears it.
                    scrollingManually = true;
                } else {
                    scrollingManually = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Both load checks run on every scroll callback; their own flags keep them from
                // starting duplicate requests.
                checkForLoadForProducts();
                checkLoadMoreScroll();
                if (upButton != null && upButton.getVisibility() != View.GONE) {
                    final int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    final View topChild = listView.getChildAt(0);
                    final int firstViewTop;
                    if (topChild != null) {
                        firstViewTop = topChild.getTop();
                    } else {
                        firstViewTop = 0;
                    }
                    boolean goingDown;
                    boolean changed = true;
                    // With the same first item, the direction comes from how far its top moved,
                    // and a shift of one pixel or less counts as no change. Example: prevTop 10
                    // and a new top of 4 give a delta of 6, so the list is going down and the
                    // change counts.
                    if (prevPosition == firstVisibleItem) {
                        final int topDelta = prevTop - firstViewTop;
                        goingDown = firstViewTop < prevTop;
                        changed = Math.abs(topDelta) > 1;
                    } else {
                        goingDown = firstVisibleItem > prevPosition;
                    }
                    // Scrolling down hides the button whatever moved the list, but it reappears on
                    // upward movement only while the user drags.
                    if (changed && scrollUpdated && (goingDown || scrollingManually)) {
                        hideFloatingButton(goingDown);
                    }
                    prevPosition = firstVisibleItem;
                    prevTop = firstViewTop;
                    scrollUpdated = true;
                }
            }
        });

        container.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        MarketplaceBottomLayout bottomLayout = new MarketplaceBottomLayout(context);
        bottomLayout.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        bottomLayout.setDelegate(new MarketplaceBottomLayout.Delegate() {
            @Override
            public void itemSelected(MarkteMenuItem item) {
                switch (item.id) {
                    case 0:
                        presentFragment(new LikeProductActivity());
                        break;
                    case 1:
                        presentFragment(new NotificationListFragment());
                        break;
                    case 2: {
                        // The listing flow starts by choosing a linked shop; choosing one goes on
                        // to a product-category picker.
                        LinkShopAlert linkShopAlert = new LinkShopAlert(MarketPlaceActivity.this, LinkShopAlert.FOR_LISTING);
                        linkShopAlert.setDelegate(new LinkShopAlert.Delegate() {
                            @Override
                            public void onShopClicked(long chatId, ShopDataSerializer.ShopAdmin admin) {
                                linkShopAlert.dismiss();

                                ProductCategoryAlert categoryAlert = new ProductCategoryAlert(MarketPlaceActivity.this);
                                categoryAlert.setProductDelegate(new ProductCategoryAlert.ProductDelegatre() {
                                    @Override
                                    public void onProductCategoryPicked(ShopDataSerializer.ProductType type) {
                                        presentFragment(new plus.marketplace.listing.ProductListActivity(null));
                                        // The category alert is dismissed only after the listing
                                        // screen has been presented.
                                        categoryAlert.dismiss();
                                    }
                                });
                                showDialog(categoryAlert);
                            }

                            @Override
                            public void onAddClicked(ArrayList<ShopDataSerializer.ShopAdmin> admins) {
                                linkShopAlert.dismiss();


                                // Collects the ids of channels already linked as shops, converted
                                // by ShopUtils.toClientChannelId into the form compared with
                                // dialog ids below.
                                ArrayList<Long> excluded = new ArrayList<>();
                                for (int i = 0; i < admins.size(); i++) {
                                    ShopDataSerializer.ShopAdmin shopAdmin = admins.get(i);
                                    if (shopAdmin == null) {
                                        continue;
                                    }
                                    excluded.add(ShopUtils.toClientChannelId(shopAdmin.channel));
                                }
                                ArrayList<TLRPC.Dialog> dialogsCreator = getMessagesController().dialogsCreator;

                                boolean hasOwnUsername = false;
                                for (int i = 0; i < dialogsCreator.size(); i++) {
                                    TLRPC.Dialog dialog = dialogsCreator.get(i);
                                    if (dialog == null) {
                                        continue;
                                    }
                                    TLRPC.Chat chat = MessagesController.getInstance(currentAccount).getChat(-dialog.id);
                                    if (chat == null || excluded.contains(dialog.id)) {
                                        continue;
                                    }
                                    // A username of at least two characters counts as a public
                                    // channel, and the first one found ends the search.
                                    if (chat.username != null && chat.username.length() > 1) {
                                        hasOwnUsername = true;
                                        break;
                                    }
                                }

                                // The create-channel prompt is shown when the user owns no
                                // public channel that is not already linked as a shop.
                                if (!hasOwnUsername) {
                                    String title = LocaleController.getString("CreateNewShop", R.string.CreateNewShop);
                                    String positive = LocaleController.getString("Start", R.string.Start);
                                    String[] messages = new String[]{LocaleController.getString("CreateNewChannelInfo", R.string.CreateNewChannelInfo), "Your channel has to be public", "You have to be the owner of the channel to create shop", "Due to Telegram Restriction ,to create shops you need to wait for at list few hours after installing the app for the first time"};
                                    ShopUtils.showChannelCreateAlert(MarketPlaceActivity.this, title, messages, positive, 1, new Runnable() {
                                        @Override
                                        public void run() {
                                            SharedPreferences preferences = MessagesController.getGlobalMainSettings();
                                            Bundle args;
                                            // Release builds show the channel-creation intro only
                                            // the first time and later go straight to step 0 of
                                            // channel creation; debug builds always show the
                                            // intro.
                                            if (!BuildVars.DEBUG_VERSION && preferences.getBoolean("channel_intro", false)) {
                                                args = new Bundle();
                                                args.putInt("step", 0);
                                                presentFragment(new ChannelCreateActivity(args));
                                            } else {
                                                presentFragment(new ActionIntroActivity(ActionIntroActivity.ACTION_TYPE_CHANNEL_CREATE));
                                                preferences.edit().putBoolean("channel_intro", true).commit();
                                            }
                                        }
                                    });
                                } else {
                                    // With a usable public channel, a dialog picker opens limited
                                    // to chats the user created, with one selection allowed.
                                    Bundle args = new Bundle();
                                    args.putInt("dialogsType", 10);
                                    args.putBoolean("onlySelect", true);
                                    args.putBoolean("showCreatedOnly", true);
                                    args.putInt("dialogCount", 1);
                                    DialogsActivity activity = new DialogsActivity(args);
                                    activity.setDelegate(new DialogsActivity.DialogsActivityDelegate() {
                                        @Override
                                        public boolean didSelectDialogs(DialogsActivity fragment, ArrayList<MessagesStorage.TopicKey> dids, CharSequence message, boolean param, TopicsFragment topicsFragment) {
                                            return false;
                                        }
                                    });
                                    presentFragment(activity);
                                }
                            }
                        });
                        showDialog(linkShopAlert);
                    }
                    break;
                    case 3: {
                        presentFragment(new PurchasesProfileActivity());
                        break;
                    }
                    case 4: {
                        presentFragment(new MarketProfileActivity());
                        break;
                    }
                }
            }
        });
        container.addView(bottomLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 56, Gravity.LEFT | Gravity.BOTTOM));

        // A tap smooth-scrolls to the top with the slower scroller defined in the layout manager
        // above.
        upButton = AppUtils.createImageButtonForLocations(context, R.drawable.msg_go_up, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listView != null) {
                    listView.smoothScrollToPosition(0);
                }
            }
        });

        // 40dp on API 21 and later, 44dp before; the 68dp bottom margin keeps the button above the
        // 56dp menu bar.
        container.addView(upButton, LayoutHelper.createFrame(Build.VERSION.SDK_INT >= 21 ? 40 : 44, Build.VERSION.SDK_INT >= 21 ? 40 : 44, Gravity.RIGHT | Gravity.BOTTOM, 0, 0, 12, 68));


        // A 36dp rounded service background with a 32dp radial spinner on top, both centered over
        // the list.
        progressView = new FrameLayout(context);
        progressView.setVisibility(View.INVISIBLE);
        container.addView(progressView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP | Gravity.LEFT));

        progressView2 = new View(context);
        progressView2.setBackground(Theme.createServiceDrawable(AndroidUtilities.dp(18), progressView2, container, getThemedPaint(Theme.key_paint_chatActionBackground)));
        progressView.addView(progressView2, LayoutHelper.createFrame(36, 36, Gravity.CENTER));

        progressBar = new RadialProgressView(context, null);
        progressBar.setSize(AndroidUtilities.dp(28));
        progressBar.setProgressColor(getThemedColor(Theme.key_chat_serviceText));
        progressView.addView(progressBar, LayoutHelper.createFrame(32, 32, Gravity.CENTER));

        // Before the first answer, and with no field sets yet, the spinner shows and the empty
        // view stays detached, so the empty view cannot appear while the list is still waiting. If
        // the view is built again after data has loaded, the empty view is attached straight away.
        if (loading && filedSets.isEmpty()) {
            showProgressView(true);
            listView.setEmptyView(null);
        } else {
            showProgressView(false);
            listView.setEmptyView(emptyViewContainer);
        }

        // The tooltip sits 64dp from the bottom, just above the menu bar.
        container.addView(infoView = new ToolTipView(context), LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.BOTTOM, 8, 0, 8, 64));

        AnalyticsInstance.getInstance().trackEvent("EVENT_MARKET_PLACE_OPENED");
        if (getParentActivity() != null) {
            getParentActivity().setRequestedOrientation(1);
        }

        return fragmentView;
    }

    /**
     * Ignores the color it is given and always applies the white window background color.
     */
    @Override
    public void setNavigationBarColor(int color) {
        super.setNavigationBarColor(Theme.getColor(Theme.key_windowBackgroundWhite));
    }

    @Override
    public void onBecomeFullyHidden() {
        if (infoView != null) {
            infoView.hide(true, 0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (infoView != null) {
            infoView.hide(true, 0);
        }
    }

    /**
     * Returns early when the button is already in the asked state. Hiding moves it 100dp down over
     * 300ms and turns off clicks at once, before the animation ends.
     */
    private void hideFloatingButton(boolean hide) {
        if (floatingHidden == hide) {
            return;
        }
        floatingHidden = hide;
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(ObjectAnimator.ofFloat(upButton, "translationY", floatingHidden ? AndroidUtilities.dp(100) : 0));
        animatorSet.setDuration(300);
        animatorSet.setInterpolator(floatingInterpolator);
        upButton.setClickable(!hide);
        animatorSet.start();
    }

    /**
     * After a configuration change the button's translation and clickability are set again from
     * floatingHidden on the next layout pass; the listener then removes itself, so it runs once.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (upButton != null) {
            upButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressLint("NewApi")
                @Override
                public void onGlobalLayout() {
                    if (upButton != null) {
                        upButton.setTranslationY(floatingHidden ? AndroidUtilities.dp(100) : 0);
                        upButton.setClickable(!floatingHidden);
                    }
                    if (upButton != null) {
                        upButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
    }

    /**
     * Calls that ask for the current state do nothing. Example: the first call with true makes the
     * view visible at alpha 0 and scale 0.3, then grows it to full size in 150ms; a later call
     * with false shrinks it again and makes it invisible when that animation ends.
     */
    private void showProgressView(boolean show) {
        if (progressView == null) {
            return;
        }
        if (show == animateTo) {
            return;
        }
        animateTo = show;
        if (show) {
            if (progressView.getVisibility() != View.VISIBLE) {
                progressView.setVisibility(View.VISIBLE);
                progressView.setAlpha(0f);
                progressView.setScaleX(.3f);
                progressView.setScaleY(.3f);
            }
            // Clearing the listener before cancelling keeps an unfinished hide animation from
            // making the view invisible after this show has started.
            progressView.animate().setListener(null).cancel();
            progressView.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(150).start();
        } else {
            progressView.animate().setListener(null).cancel();
            progressView.animate().alpha(0f).scaleX(.3f).scaleY(.3f).setDuration(150).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressView.setVisibility(View.INVISIBLE);
                }
            }).start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every row is bound again when the fragment resumes.
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        // Runs once per fragment instance and only on API 23 and later, when the activity is
        // present. If coarse location is not granted, coarse and fine are both requested with
        // request code 2.
        if (checkPermission && Build.VERSION.SDK_INT >= 23) {
            Activity activity = getParentActivity();
            if (activity != null) {
                checkPermission = false;
                if (activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    activity.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 2);
                }
            }
        }
        setNavigationBarColor(Theme.getColor(Theme.key_windowBackgroundWhite));
    }

    public Paint getThemedPaint(String paintKey) {
        Paint paint = Theme.getThemePaint(paintKey);
        return paint != null ? paint : Theme.getThemePaint(paintKey);
    }

    /**
     * Each event is acted on only when its classGuid argument matches this fragment, except a
     * remote-data failure, which also needs the "ui_product_vertical" section.
     */
    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.didProductLiked) {
            // Arguments are liked, channel id and the guid of the fragment that asked; the tooltip
            // is reset and then shows added or removed text.
            boolean liked = (boolean) args[0];
            long channelId = (long) args[1];
            int guid = (int) args[2];
            if (guid == classGuid && infoView != null) {
                infoView.hide(false, 0);
                if (liked) {
                    infoView.showWithAction(0, 18, LocaleController.getString("ProductAddedToLikeList", R.string.ProductAddedToLikeList));
                } else {
                    infoView.showWithAction(0, 18, LocaleController.getString("ProductRemovedFromLikeList", R.string.ProductRemovedFromLikeList));
                }
            }
        } else if (id == NotificationCenter.didConfigrationLoaded) {
            // Arguments are success, section, field sets and guid. A successful answer for the
            // GRAND_SHOP_SEC section replaces the field sets and rebuilds the rows, a successful
            // answer for any other section only ends the loading state, and a failure hides the
            // spinner and attaches the empty view.
            boolean success = (boolean) args[0];
            int guid = (int) args[3];
            if (guid == classGuid) {
                loadingConfigiration = false;
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                String sec = ((String) args[1]);
                if (success && sec.equals(ShopDataController.GRAND_SHOP_SEC)) {
                    filedSets = (ArrayList<ShopDataSerializer.FieldSet>) args[2];
                    dataLoaded();
                } else if (!success) {
                    loading = false;
                    showProgressView(false);
                    if (listView != null) {
                        listView.setEmptyView(emptyViewContainer);
                    }
                }
            }
        } else if (id == NotificationCenter.didRemoteDataLoaded) {
            // Arguments are success, section, items, guid and next link, with the field-set key at
            // index 6. An answer whose key no longer matches productFieldSet is dropped but still
            // clears loadingProduct. This path does not set productEndReached.
            int guid = (Integer) args[3];
            boolean success = (boolean) args[0];
            String sec = ((String) args[1]);
            if (success) {
                String next = (String) args[4];
                String key = (String) args[6];
                if (guid == classGuid && sec.equals("ui_product_vertical")) {
                    if (productFieldSet != null && productFieldSet.key.equals(key)) {
                        nextLink = next;
                        // The current layout is saved before the new products are appended, so
                        // DiffUtil compares the rows before and after the append.
                        DiffCallback diffCallback = new DiffCallback();
                        diffCallback.saveCurrentState();
                        ArrayList<ShopDataSerializer.FeaturedProduct> loadedProducts = (ArrayList<ShopDataSerializer.FeaturedProduct>) args[2];
                        productArrayList.addAll(loadedProducts);
                        updateListAnimated(diffCallback);
                    }
                    loadingProduct = false;
                }
            } else {
                if (sec.equals("ui_product_vertical")) {
                    if (guid == classGuid) {
                        loadingProduct = false;
                    }
                }
            }
        }
    }

    private void dataLoaded() {
        if (forceRefresh) {
            // A pull-to-refresh: the grid starts again from its first page, and the rows bound
            // for this layout load their data again.
            productArrayList.clear();
            nextLink = null;
            productEndReached = false;
            // The flag is cleared through a post instead of here, so it stays set past the end of
            // this method.
            listView.post(() -> forceRefresh = false);
        }
        // Rows are rebuilt only when the adapter exists; after that, a full notifyDataSetChanged
        // rebinds every row.
        if (listAdapter != null) {
            updateRowsIds();
            listAdapter.notifyDataSetChanged();
        }
        loading = false;
        showProgressView(false);
    }


    /**
     * Rebuilds every row index from showLocation, filedSets and productArrayList. Example:
     * location shown, sets [ui_business, ui_collection_banner, ui_product_vertical] and 4 products
     * give location 0, categories 1, banner 2 and products 3 to 6, with rowCount 7; with no
     * products the placeholder takes row 3 and rowCount is 4.
     */
    private void updateRowsIds() {
        rowCount = 0;
        categoriesRow = -1;
        locationRow = -1;
        placeHolderRow = -1;
        productStartRow = -1;
        productEndRow = -1;
        productHorRows.clear();
        bannerRows.clear();
        shopsRow.clear();
        collectionsRows.clear();
        posToFieldSet.clear();
        productFieldSet = null;

        if (showLocation) {
            locationRow = rowCount++;
        }

        boolean producsAdded = false;

        for (int i = 0; i < filedSets.size(); i++) {
            ShopDataSerializer.FieldSet fieldSet = filedSets.get(i);
            // Null sets and sets with an empty type are skipped and take no row.
            if (fieldSet == null || TextUtils.isEmpty(fieldSet.type)) {
                continue;
            }
            // A set is stored at the current row before its type is checked; the vertical product
            // set and any unmatched type take no row, so the next set's put at the same position
            // replaces them.
            posToFieldSet.put(rowCount, fieldSet);
            switch (fieldSet.type) {
                case "ui_business":
                    categoriesRow = rowCount++;
                    break;
                case "ui_collection_banner":
                    bannerRows.add(rowCount++);
                    break;
                case "ui_shop_horizontal":
                    shopsRow.add(rowCount++);
                    break;
                case "ui_collection_list":
                    collectionsRows.add(rowCount++);
                    break;
                case "ui_product_horizontal":
                    productHorRows.add(rowCount++);
                    break;
                case "ui_product_vertical":
                    productFieldSet = fieldSet;
                    producsAdded = true;
                    break;
            }
        }
        // Product rows always follow every field-set row, whatever the position of the vertical
        // set in filedSets.
        int featuredProductCount = productArrayList.size();
        if (producsAdded) {
            if (featuredProductCount > 0) {
                productStartRow = rowCount;
                rowCount += featuredProductCount;
                productEndRow = rowCount;
            } else {
                placeHolderRow = rowCount++;
            }
        }

    }

    /**
     * Requests the first page only while the placeholder is laid out below the top of the list, no
     * product is loaded, no request is running and a vertical set exists; the answer comes back
     * through didRemoteDataLoaded with this fragment's classGuid.
     */
    private void checkForLoadForProducts() {
        if (placeHolderView != null &&
                placeHolderView.getTop() > 0 && productArrayList.isEmpty() && !loadingProduct && productFieldSet != null) {
            loadingProduct = true;
            ShopDataController.getInstance(currentAccount).loadRemoteData(productFieldSet.remote, productFieldSet.type, productFieldSet.key, classGuid);
        }
    }

    /**
     * Loads the next page when the visible rows come within three rows of the end. Example: first
     * visible 10 and last visible 15 give 6 visible rows, and 10 + 6 = 16 is more than 18 - 3, so
     * 18 rows start a request.
     */
    public void checkLoadMoreScroll() {
        if (listView.getAdapter() == null) {
            return;
        }
        int pos = layoutManager.findFirstVisibleItemPosition();
        int lastItemPos = pos == RecyclerView.NO_POSITION ? 0 : Math.abs(layoutManager.findLastVisibleItemPosition() - pos) + 1;
        if (pos + lastItemPos > listView.getAdapter().getItemCount() - 3 && !loadingProduct && !productEndReached) {
            loadingProduct = true;
            // The callback is moved to the UI thread before it touches the list or any fields. On
            // an error nextLink stays as it was and loadingProduct is cleared, so a later scroll
            // tries again.
            ShopDataController.getInstance(currentAccount).loadMoreFeatureProduct(nextLink, (items, error, nextLink, future) -> AndroidUtilities.runOnUIThread(() -> {
                if (error == null) {
                    this.nextLink = nextLink;
                    // An empty next link marks the last page and stops further requests.
                    productEndReached = ShopUtils.isEmpty(nextLink);
                    DiffCallback diffCallback = new DiffCallback();
                    diffCallback.saveCurrentState();
                    ArrayList<ShopDataSerializer.FeaturedProduct> loadedProducts = (ArrayList<ShopDataSerializer.FeaturedProduct>) items;
                    productArrayList.addAll(loadedProducts);
                    updateListAnimated(diffCallback);
                }
                loadingProduct = false;
            }));
        }
    }

    /**
     * Reads the saved name and coordinates from the shop preferences; Float.MAX_VALUE is the
     * default that marks an unset coordinate. With both coordinates set, it shows a bold black
     * "Location: " label followed by the name in gray, or a fixed text when the name is empty.
     */
    private void updateLcoationTitle() {
        if (locationCell == null) {
            return;
        }
        String str = ShopDataController.getGlobalShopPreference().getString("locationName", "");
        float lat = ShopDataController.getGlobalShopPreference().getFloat("lat", Float.MAX_VALUE);
        float _long = ShopDataController.getGlobalShopPreference().getFloat("_long", Float.MAX_VALUE);
        if (lat != Float.MAX_VALUE && _long != Float.MAX_VALUE) {
            SpannableStringBuilder builder = new SpannableStringBuilder("Location: ");
            int len = builder.length();
            builder.setSpan(new ForegroundColorSpan(Theme.getColor(Theme.key_dialogTextBlack)), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new StyleSpan(Typeface.BOLD), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(TextUtils.isEmpty(str) ? "Unnamed Location!" : str);
            builder.setSpan(new ForegroundColorSpan(Theme.getColor(Theme.key_dialogTextGray3)), len, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            locationCell.getValueTextView().setText(builder);
        } else {
            locationCell.setTextAndValue("Set up your location!");
        }
    }

    /**
     * One progress dialog is created lazily and reused; the callback dismisses it and refreshes
     * the location text whatever the success flag says.
     */
    private void updateUserLocation(double latitude, double longitude, String locationName) {
        if (progressDialog == null) {
            progressDialog = new AlertDialog(getParentActivity(), 3);
        }
        progressDialog.show();
        ShopDataController.getInstance(currentAccount).updateUserLocation(latitude, longitude, locationName, (success, message) -> {
            progressDialog.dismiss();
            updateLcoationTitle();
        });
    }

    /**
     * Builds a bottom sheet with a title, an explanation line and two option cells whose tag is
     * their index in options.
     */
    private void showLocationAlert() {
        if (getParentActivity() == null)
            return;
        final Activity context = getParentActivity();
        final BottomSheet.Builder builder = new BottomSheet.Builder(context);
        builder.setApplyTopPadding(false);
        builder.setApplyBottomPadding(false);
        final Runnable dismissRunnable = builder.getDismissRunnable();
        LinearLayout linearLayout = new LinearLayout(context);
        builder.setCustomView(linearLayout);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        TextView textView = new TextView(context);
        textView.setText("Choose Location");
        textView.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        linearLayout.addView(textView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, LocaleController.isRTL ? Gravity.RIGHT | Gravity.TOP : Gravity.LEFT | Gravity.TOP, 17, 8, 17, 8));

        TextInfoPrivacyCell cell2 = new TextInfoPrivacyCell(context);
        cell2.setText("This will help us to show you nearby products.");
        linearLayout.addView(cell2, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        String[] options = new String[]{"Current Location", "Pick on Map"};
        int[] drawables = new int[]{R.drawable.location_current, R.drawable.menu_location};
        for (int a = 0; a < options.length; a++) {
            BottomSheet.BottomSheetCell bottomSheetCell = new BottomSheet.BottomSheetCell(context, 0);
            bottomSheetCell.setTextAndIcon(options[a], drawables[a]);
            bottomSheetCell.setTag(a);
            bottomSheetCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tag = (int) v.getTag();
                    // Tag 0 ("Current Location") looks up the device's last known place; tag 1
                    // opens the map picker.
                    Location current = getLocationController().getLastKnownLocation();
                    // If tag 0 is chosen and no last known location exists, nothing is fetched and
                    // the sheet just closes.
                    if (tag == 0 && current != null) {
                        LocationController.fetchLocationAddress(current, MarketPlaceActivity.this);
                    } else if (tag != 0) {
                        LocationActivity fragment = new LocationActivity(4);
                        fragment.setDelegate(new LocationActivity.LocationActivityDelegate() {
                            @Override
                            public void didSelectLocation(TLRPC.MessageMedia location, int live, boolean notify, int scheduleDate) {
                                // The map pick sends the chosen point's latitude, longitude and
                                // address text.
                                updateUserLocation(location.geo.lat, location.geo._long, location.address);
                            }
                        });
                        presentFragment(fragment);
                    }
                    // The sheet is dismissed after every tap, whichever branch ran.
                    dismissRunnable.run();
                }
            });
            linearLayout.addView(bottomSheetCell);
        }
        builder.setCustomView(linearLayout);
        showDialog(builder.create());
    }

    /**
     * Finds the attached child with the smallest top that still has an adapter position, records
     * its position and top, and pins the list to that row with that offset. Example: children with
     * tops -40 and 120 give the row at -40 and an offset of -40, less the top padding.
     */
    private void saveScrollPosition() {
        if (listView != null && layoutManager != null && listView.getChildCount() > 0) {
            int firstVisPos = Integer.MAX_VALUE;
            View firstVisView = null;
            for (int i = 0; i < listView.getChildCount(); i++) {
                int position = listView.getChildAdapterPosition(listView.getChildAt(i));
                View child = listView.getChildAt(i);
                if (position != RecyclerView.NO_POSITION && child.getTop() < firstVisPos) {
                    firstVisPos = child.getTop();
                    firstVisView = child;
                    savedScrollPosition = position;
                }
            }
            if (firstVisView != null) {
                savedScrollOffset = firstVisView.getTop();
                layoutManager.scrollToPositionWithOffset(savedScrollPosition, firstVisView.getTop() - listView.getPaddingTop());
            }
        }
    }

    /**
     * Expects the DiffCallback to have run saveCurrentState before the data changed. The rows are
     * rebuilt first, so fillPositions records the new layout before DiffUtil compares the two. If
     * the diff throws, the list falls back to a full refresh without animation; in both cases the
     * saved row is restored to its saved offset afterwards.
     */
    public void updateListAnimated(DiffCallback diffCallback) {
        updateRowsIds();
        if (listAdapter == null) {
            return;
        }
        if (diffCallback == null) {
            listView.setItemAnimator(null);
            listAdapter.notifyDataSetChanged();
        } else {
            listView.setItemAnimator(defaultItemAnimator);
            diffCallback.fillPositions(diffCallback.newPositionToItem);
            try {
                DiffUtil.calculateDiff(diffCallback).dispatchUpdatesTo(listAdapter);
            } catch (Exception e) {
                listView.setItemAnimator(null);
                listAdapter.notifyDataSetChanged();
            }
            if (savedScrollPosition >= 0) {
                layoutManager.scrollToPositionWithOffset(savedScrollPosition, savedScrollOffset - listView.getPaddingTop());
            }
            AndroidUtilities.updateVisibleRows(listView);
        }
    }

    @Override
    public int getNavigationBarColor() {
        return Theme.getColor(Theme.key_windowBackgroundWhite);
    }

    /**
     * The swipe-back gesture is turned off for this fragment.
     */
    @Override
    public boolean isSwipeBackEnabled(MotionEvent event) {
        return false;
    }

    private class ListAdapter extends RecyclerListView.SelectionAdapter {
        private Context mContext;

        public ListAdapter(Context context) {
            mContext = context;
            // Stable ids let the list keep each product view tied to its product while rows are
            // added or moved.
            setHasStableIds(true);
        }

        /**
         * Product rows use the product id plus 1000, and the other full-width rows use their
         * position plus 100, 200, 300 or 400 by kind. Example: product id 5 gives 1005 and a
         * banner at row 2 gives 202. The location and placeholder rows use the base adapter's id.
         */
        @Override
        public long getItemId(int position) {
            if (position >= productStartRow && position < productEndRow) {
                ShopDataSerializer.FeaturedProduct featuredProduct = productArrayList.get(position - productStartRow);
                return featuredProduct.id + 1000;
            } else if (productHorRows.contains(position)) {
                return position + 100;
            } else if (bannerRows.contains(position)) {
                return position + 200;
            } else if (shopsRow.contains(position)) {
                return position + 300;
            } else if (collectionsRows.contains(position)) {
                return position + 400;
            } else if (position == categoriesRow) {
                return 1;
            } else {
                return super.getItemId(position);
            }
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // Only the location row and product cells count as enabled for the list's click
            // handling.
            return holder.getItemViewType() == 1 || holder.getItemViewType() == 7;
        }

        @Override
        public int getItemViewType(int position) {
            // The checks run in order, so the location row is matched first; any row that matches
            // nothing gets the base type and becomes an empty View in onCreateViewHolder.
            if (position == locationRow)
                return 1;
            if (position == categoriesRow) {
                return 2;
            } else if (bannerRows.contains(position)) {
                return 3;
            } else if (collectionsRows.contains(position)) {
                return 4;
            } else if (shopsRow.contains(position)) {
                return 5;
            } else if (productHorRows.contains(position)) {
                return 6;
            } else if (position >= productStartRow && position < productEndRow) {
                return 7;
            } else if (position == placeHolderRow) {
                return 8;
            } else {
                return super.getItemViewType(position);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                case 1:
                    // The newest location cell is kept in a field so updateLcoationTitle and the
                    // location callbacks can update it; its text is filled as soon as it is
                    // created.
                    locationCell = new SetLocationCell(mContext);
                    locationCell.setBackground(ShopUtils.createRoundStrokeDrwable(AndroidUtilities.dp(32), AndroidUtilities.dp(1), Theme.getColor(Theme.key_dialogTextGray), 0));
                    locationCell.setOnClickListener(v -> showLocationAlert());
                    updateLcoationTitle();
                    view = locationCell;
                    break;
                case 2:
                    // Choosing a business type opens its category screen with the type's display
                    // name, key and icon; More opens the full list of types.
                    view = new BusinessContainer(mContext, MarketPlaceActivity.this);
                    ((BusinessContainer) view).setDelegate(new BusinessContainer.Delegate() {
                        @Override
                        public void didBusSelected(ShopDataSerializer.ProductType type) {
                            Bundle bundle = new Bundle();
                            bundle.putString("title", type.display_name);
                            bundle.putString("bus_type", type.key);
                            bundle.putString("bus_image", type.icon);
                            BusinessCategoryFragment finalFragment = new BusinessCategoryFragment(bundle);
                            presentFragment(finalFragment);
                        }

                        @Override
                        public void didMorePressed(ArrayList<ShopDataSerializer.ProductType> types) {
                            BusinessMoreFragment businessMoreFragment = new BusinessMoreFragment(types);
                            presentFragment(businessMoreFragment);
                        }
                    });
                    break;
                case 3:
                    // The banner can switch pull-to-refresh off and on through toggleRefreshing.
                    view = new BannerContainer2(mContext, classGuid) {
                        @Override
                        protected void onCollPressed(ShopDataSerializer.Collection collection) {
                            if (collection != null) {
                                presentFragment(new CollectionFragment(collection));
                            }
                        }

                        @Override
                        public void toggleRefreshing(boolean enable) {
                            if (refreshLayout != null) {
                                refreshLayout.setEnabled(enable);
                            }
                        }
                    };
                    break;
                case 4:
                    view = new CollGridContainer(mContext, MarketPlaceActivity.this, classGuid);
                    break;
                case 5:
                    // The shop row turns pull-to-refresh off and on through onScrollToHorizontal.
                    ShopContainer shopContainer = new ShopContainer(mContext, classGuid) {
                        @Override
                        protected void onScrollToHorizontal(boolean scrollable) {
                            if (refreshLayout != null) {
                                refreshLayout.setEnabled(scrollable);
                            }
                        }
                    };
                    shopContainer.setFocusable(false);
                    shopContainer.setDelegate(new ShopContainer.Delegate() {
                        @Override
                        public void didPressedMore(String remote, String extra, String header) {
                            // Only the "grandshop-featured-instashops" extra opens a screen; a
                            // More press for any other extra does nothing.
                            if ("grandshop-featured-instashops".equals(extra)) {
                                InstaShopFragment fragment = new InstaShopFragment(remote, extra);
                                presentFragment(fragment);
                            }
                        }

                        @Override
                        public void didPressFeatureShop(long channelId) {
                            Bundle bundle = new Bundle();
                            bundle.putLong("chat_id", ShopUtils.toClientChannelId(channelId));
                            BusinessProfileActivity fragment = new BusinessProfileActivity(bundle);
                            presentFragment(fragment);
                        }
                    });
                    view = shopContainer;
                    break;
                case 6:
                    ProductHorizontalContainer productHorizontalContainer = new ProductHorizontalContainer(mContext, MarketPlaceActivity.this, classGuid);
                    // The inner list shares the outer pool, so product views can be reused across
                    // both lists.
                    productHorizontalContainer.getListView().setRecycledViewPool(recycledViewPool);
                    view = productHorizontalContainer;
                    break;
                case 7:
                    final ProductCell productCell = new ProductCell(mContext);
                    productCell.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(4), Theme.getColor(Theme.key_windowBackgroundWhite)));
                    productCell.setDelegate(new ProductCell.Delegate() {
                        @Override
                        public void onProductLiked(long channelId, int productId, boolean like, ProductCell cell) {
                            // classGuid lets the like result come back as didProductLiked for this
                            // fragment, and that notification shows the tooltip.
                            ShopDataController.getInstance(currentAccount).addProductToLikedList(channelId, productId, !like, cell, classGuid);
                        }

                        @Override
                        public void onShopPressed(long channelId) {
                            Bundle bundle = new Bundle();
                            bundle.putLong("chat_id", ShopUtils.toClientChannelId(channelId));
                            BusinessProfileActivity fragment = new BusinessProfileActivity(bundle);
                            presentFragment(fragment);
                        }
                    });
                    productCell.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                    view = productCell;
                    break;
                case 8:
                    view = placeHolderView = new PlaceHolderView(mContext) {
                        @Override
                        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                            // The placeholder's height is forced to exactly
                            // SharedPhotoVideoCell.getItemSize(2), whatever its content asks for.
                            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(SharedPhotoVideoCell.getItemSize(2), MeasureSpec.EXACTLY));
                        }
                    };
                    break;
                default:
                    view = new View(mContext);
                    break;
            }
            // These layout params replace any set earlier, the product cell's included, so every
            // row fills the width and wraps its height.
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new RecyclerListView.Holder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The location, placeholder and default rows bind nothing here, and the business row
            // receives only its header. Each container gets its field set and the current
            // forceRefresh flag.
            switch (holder.getItemViewType()) {
                case 2:
                    BusinessContainer businessContainer = (BusinessContainer) holder.itemView;
                    ShopDataSerializer.FieldSet header = posToFieldSet.get(position);
                    if (header != null) {
                        businessContainer.setHeader(header.header);
                    }
                    break;
                case 3:
                    BannerContainer2 bannerContainer2 = (BannerContainer2) holder.itemView;
                    ShopDataSerializer.FieldSet field = posToFieldSet.get(position);
                    bannerContainer2.setField(field, forceRefresh);
                    break;
                case 4:
                    CollGridContainer collGridContainer = (CollGridContainer) holder.itemView;
                    ShopDataSerializer.FieldSet field2 = posToFieldSet.get(position);
                    collGridContainer.setField(field2, forceRefresh);
                    break;
                case 5:
                    ShopContainer shopContainer = (ShopContainer) holder.itemView;
                    ShopDataSerializer.FieldSet field5 = posToFieldSet.get(position);
                    shopContainer.setField(field5, forceRefresh);
                    break;
                case 6:
                    ProductHorizontalContainer horizontalContainer = (ProductHorizontalContainer) holder.itemView;
                    ShopDataSerializer.FieldSet field1 = posToFieldSet.get(position);
                    horizontalContainer.setField(field1, forceRefresh);
                    break;
                case 7:
                    ProductCell productCell = (ProductCell) holder.itemView;
                    // The product index is the row minus productStartRow, matching the click
                    // listener and getItemId.
                    ShopDataSerializer.FeaturedProduct product = productArrayList.get(position - productStartRow);
                    productCell.setData(product);
                    break;
                default:
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return rowCount;
        }
    }

    /**
     * Empty-state view with a Lottie image that plays again when tapped while it is idle; both
     * text views are set to empty text.
     */
    private static class EmptyTextProgressView extends FrameLayout {

        private RLottieImageView imageView;
        public TextView emptyTextView1;
        public TextView emptyTextView2;

        public EmptyTextProgressView(Context context) {
            super(context);
            imageView = new RLottieImageView(context);
            imageView.setAnimation(R.raw.wallet_egg, 120, 120);
            imageView.setAutoRepeat(false);
            addView(imageView, LayoutHelper.createFrame(140, 140, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 52, 4, 52, 48));
            imageView.setOnClickListener(v -> {
                if (!imageView.isPlaying()) {
                    imageView.setProgress(0);
                    imageView.playAnimation();
                }
            });
            emptyTextView1 = new TextView(context);
            emptyTextView1.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
            emptyTextView1.setText("");
            emptyTextView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            emptyTextView1.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
            emptyTextView1.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            addView(emptyTextView1, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 17, 40, 17, 0));

            emptyTextView2 = new TextView(context);
            String text;
            if (AndroidUtilities.isTablet() && !AndroidUtilities.isSmallTablet()) {
                text = "".replace('\n', ' ');
            } else {
                text = "";
            }
            emptyTextView2.setText(text);
            emptyTextView2.setTextColor(Theme.getColor(Theme.key_emptyListPlaceholder));
            emptyTextView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            emptyTextView2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            emptyTextView2.setLineSpacing(AndroidUtilities.dp(2), 1.0f);
            addView(emptyTextView2, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 17, 80, 17, 0));
        }

        @Override
        public boolean hasOverlappingRendering() {
            return false;
        }

    }


    /**
     * Loading placeholder that draws a two-column flicker pattern over a white background.
     */
    private static class PlaceHolderView extends FrameLayout {
        private final Paint paint = new Paint();

        public PlaceHolderView(@NonNull Context context) {
            super(context);
            FlickerLoadingView flickerLoadingView = new FlickerLoadingView(context) {
                @Override
                protected void onDraw(Canvas canvas) {
                    // The background color is read from the theme on every draw, so a theme change
                    // shows up on the next frame.
                    paint.setColor(Theme.getColor(Theme.key_windowBackgroundWhite));
                    canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), paint);
                    super.onDraw(canvas);
                }

                @Override
                public int getColumnsCount() {
                    return 2;
                }

                @Override
                public int getViewType() {
                    return 2;
                }
            };
            flickerLoadingView.showDate(false);
            addView(flickerLoadingView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        }
    }

    /**
     * Holds a snapshot of the row layout and product list taken before an update, and compares it
     * with the current fields, which hold the layout after the update.
     */
    private class DiffCallback extends DiffUtil.Callback {
        SparseIntArray oldPositionToItem = new SparseIntArray();
        SparseIntArray newPositionToItem = new SparseIntArray();
        int oldRowCount;
        int oldProductStartRow;
        int oldProductEndRow;
        ArrayList<ShopDataSerializer.FeaturedProduct> oldProducts = new ArrayList<>();


        /**
         * Must be called before productArrayList or the row indices change, because it copies them
         * as the old list; it also pins the current scroll position.
         */
        public void saveCurrentState() {
            oldRowCount = rowCount;
            oldProductStartRow = productStartRow;
            oldProductEndRow = productEndRow;
            oldProducts.clear();
            oldProducts.addAll(productArrayList);

            fillPositions(oldPositionToItem);
            saveScrollPosition();
        }

        // Gives every non-product row a stable id so DiffUtil can match rows between updates.
        public void fillPositions(SparseIntArray sparseIntArray) {
            sparseIntArray.clear();
            // Each slot keeps its fixed id even when its row is absent, because the pointer grows
            // for every slot. Example: the placeholder at row 3 gets id 2; once products load it
            // is -1 and stores nothing, while categories at row 1 keeps id 3 in both snapshots, so
            // DiffUtil matches that row.
            int pointer = 1;
            put(pointer++, locationRow, sparseIntArray);
            put(pointer++, placeHolderRow, sparseIntArray);
            put(pointer++, categoriesRow, sparseIntArray);
            for (int i = 0; i < bannerRows.size(); i++) {
                put(pointer++, bannerRows.get(i), sparseIntArray);
            }
            for (int i = 0; i < collectionsRows.size(); i++) {
                put(pointer++, collectionsRows.get(i), sparseIntArray);
            }
            for (int i = 0; i < shopsRow.size(); i++) {
                put(pointer++, shopsRow.get(i), sparseIntArray);
            }
            for (int i = 0; i < productHorRows.size(); i++) {
                put(pointer++, productHorRows.get(i), sparseIntArray);
            }
        }

        @Override
        public int getOldListSize() {
            return oldRowCount;
        }

        @Override
        public int getNewListSize() {
            return rowCount;
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Two product rows are the same item when their product ids are equal; example: an old
            // row with product id 7 matches a new row with product id 7 wherever they sit.
            if (newItemPosition >= productStartRow && newItemPosition < productEndRow && oldItemPosition >= oldProductStartRow && oldItemPosition < oldProductEndRow) {
                ShopDataSerializer.FeaturedProduct oldEntries = oldProducts.get(oldItemPosition - oldProductStartRow);
                ShopDataSerializer.FeaturedProduct newEntries = productArrayList.get(newItemPosition - productStartRow);
                return oldEntries.id == newEntries.id;
            }
            // Any other row matches only a row with the same slot id; a product row has no slot id
            // (-1), so an old placeholder against a new product row counts as a removal plus
            // insertions.
            int oldType = oldPositionToItem.get(oldItemPosition, -1);
            int newType = newPositionToItem.get(newItemPosition, -1);
            return oldType == newType && oldType >= 0;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // Contents are judged by identity alone, so a matched row is never reported as
            // changed.
            return areItemsTheSame(oldItemPosition, newItemPosition);
        }

        private void put(int id, int position, SparseIntArray sparseIntArray) {
            // Absent rows have position -1 and are left out of the map.
            if (position >= 0) {
                sparseIntArray.put(position, id);
            }
        }
    }
}
