/*
 * Builds the marketplace home screen: a two-column grid made of a category strip, an optional
 * in-app notification banner, and then either a loading placeholder or a header plus product
 * cards. loadProducts fetches the first page on creation and on refresh, and checkLoadMoreScroll
 * follows nextLink as the user nears the end. Row fields change only in updateRow, and an animated
 * change needs a DiffCallback snapshot taken before the data is touched. API tokens come from an
 * inline bot query, are stored per account in SharedPreferences and are read back to decide
 * whether the user is active. onResume may prompt once for notification permission and fetches
 * remote config, which can lead into referral handling.
 */
package plus.marketplace;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.BuildVars;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.SerializedData;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenu;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.SimpleTextView;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.ContextProgressView;
import org.telegram.ui.Components.FlickerLoadingView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.PermissionRequest;
import org.telegram.ui.Components.RLottieDrawable;
import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.NotificationPermissionDialog;
import org.telegram.ui.bots.WebViewRequestProps;

import plus.PlusBuildVars;
import plus.PlusConfig;
import plus.PlusUserConfig;
import plus.analyatics.AnalyticsInstance;
import plus.components.swiperefresh.SwipeRefreshLayout;
import plus.external.review.GNTReviewManager;
import plus.helpers.LogManager;
import plus.marketplace.cells.HeaderMoreCell;
import plus.marketplace.cells.ProductCell;
import plus.marketplace.component.BusinessContainer;
import plus.marketplace.component.MarketplaceBottomLayout;
import plus.marketplace.data.ShopDataController;
import plus.marketplace.data.ShopDataSerializer;
import plus.marketplace.listing.ProductListActivity;
import plus.marketplace.utils.ShopUtils;
import plus.net.APIError;
import plus.net.ApiClient;

/**
 * Implements NotificationCenterDelegate so that didReceivedNotification receives in-app
 * notifications. onFragmentCreate adds the observers and onFragmentDestroy removes them.
 */
public class HomeActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
    private ListAdapter listAdapter;
    /**
     * rowCount and each row field hold an adapter position, or -1 when that row is absent.
     * productStartRow is inclusive and productEndRow is exclusive. When there are no products both
     * are -1, so the test pos >= start && pos < end fails for every position.
     */
    private int rowCount;
    private int categoryRow;
    private int productHeaderRow;
    private int productStartRow;
    private int productEndRow;
    private RecyclerListView listView;
    private GridLayoutManager layoutManager;
    private DefaultItemAnimator itemAnimator;
    private BusinessContainer businessContainer;
    private SwipeRefreshLayout refreshLayout;

    private MarketplaceBottomLayout bottomLayout;
    private float cumulativeScrollOffset = 0;
    private FrameLayout frameLayout;

    /**
     * Becomes true when the server returns an empty next link. From then on checkLoadMoreScroll
     * stops asking for pages until a first-page load brings back a next link.
     */
    private boolean productEndReached;
    private String nextLink;
    private int productLoadingRow;
    private int prodcutMoreLoadingRow;

    /**
     * The first-page load and the next-page load share this flag, so only one product request runs
     * at a time. Both callbacks clear it on the UI thread, on success and on error.
     */
    private boolean loadingProduct;
    private int extraHeight;
    private NotificationData notificationData;
    private int notificationRow;

    /**
     * The field is static, so every instance sees the same value. handleReferral opens the
     * referral web view after sending a referral only while it is true.
     */
    private static boolean showReferalUi;
    private boolean askingForPermissions;

    private boolean notificationPermisionDialogShown;

    private String referalDecodeUrl;
    private boolean fromRefresh;

    /**
     * Cleared the first time remote config succeeds for an inactive user with the gift icon
     * enabled, so that path reaches checkForReferrer at most once per instance.
     */
    private boolean shouldCheckForRefere = true;
    /**
     * Cleared in onResume as soon as an activity is present. The notification permission prompt is
     * therefore considered once per instance, even when the fragment resumes again.
     */
    private boolean checkPermission = true;

    /**
     * Set only after a successful fetch. Together with loadindgRemoteCofnig it makes
     * loadRemoteConfig do nothing while a fetch is running or after one has succeeded.
     */
    private boolean remoteConfigLoaded = false;

    /**
     * productMap keys products by id next to productArrayList. The list keeps display order, and
     * every adapter read indexes it by position - productStartRow.
     */
    private Map productMap = new HashMap<>();
    private final ArrayList productArrayList = new ArrayList<>();
    private boolean loadindgRemoteCofnig;


    @Override
    public ActionBar createActionBar(Context context) {
        // Menu id 1 opens search and id 2 opens the notification list; -1 is the back button.
        // setAddToContainer(false) stops the base fragment from adding the bar itself, because
        // createView adds it into frameLayout above the list.
        ActionBar actionBar = new ActionBar(context);
        actionBar.setBackgroundColor(Theme.getColor(Theme.key_actionBarDefault));
        actionBar.setTitle(LocaleController.getString("HuluMarket",R.string.HuluMarket));
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setItemsBackgroundColor(Theme.getColor(Theme.key_avatar_actionBarSelectorBlue), false);
        actionBar.setItemsColor(Theme.getColor(Theme.key_avatar_actionBarIconBlue), false);
        actionBar.setCastShadows(false);
        actionBar.setAddToContainer(false);
        // The bar covers the status bar except on tablets. createView and needLayout add the
        // status bar height only when this is set.
        actionBar.setOccupyStatusBar(!AndroidUtilities.isTablet());


        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == 1) {
                    AnalyticsInstance.getInstance().trackOpenSearchActionBar();
                    presentFragment(new SearchProductActivity());
                } else if (id == 2) {
                    presentFragment(new NotificationListFragment());
                }
            }
        });

        ActionBarMenu menu = actionBar.createMenu();
        menu.addItemWithWidth(1, R.drawable.ic_ab_search, AndroidUtilities.dp(56)).setContentDescription(LocaleController.getString("Search",R.string.Search));
        menu.addItemWithWidth(2, R.drawable.ime_filter_icon_bell_filled, AndroidUtilities.dp(56)).setContentDescription(LocaleController.getString("Notifications",R.string.Notifications));
        return actionBar;
    }

    /**
     * The counts that OverviewCell shows when bound. OverviewCell.setData returns early on null,
     * so a null here leaves the cell's text as it was.
     */
    private ShopDataController.OverviewData listedProducts;

    @Override
    public void onFragmentDestroy() {
        // Removes the same three observers that onFragmentCreate registers, each from the instance
        // it was added to: didAddLoaded from the global NotificationCenter, the other two from
        // this account's. Removing from a different instance would leave this fragment registered.
        // businessContainer is set only if the category row was ever created, hence the null check
        // before onDestroy.
        if (businessContainer != null) {
            businessContainer.onDestroy();
        }
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.didAddLoaded);
        getNotificationCenter().removeObserver(this, NotificationCenter.didReceivedInAppNotification);
        getNotificationCenter().removeObserver(this, NotificationCenter.updateUi);
        super.onFragmentDestroy();
    }


    @Override
    public boolean onFragmentCreate() {
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.didAddLoaded);
        getNotificationCenter().addObserver(this, NotificationCenter.didReceivedInAppNotification);
        getNotificationCenter().addObserver(this, NotificationCenter.updateUi);
        clearOldSessions();
        // listAdapter is still null here, so updateRow only computes positions. With no products
        // and no notification, category is row 0, the loading placeholder is row 1 and rowCount is
        // 2. loadProducts then starts with the cache allowed, because the list is empty and this
        // is not a refresh.
        updateRow(null);
        loadProducts();
        return super.onFragmentCreate();
    }

    /**
     * requesting guards the inline query and resolving guards the username lookup. A call made
     * while either is in flight returns early instead of sending a duplicate.
     */
    boolean requesting, resolving;

    /**
     * Runs on the UI thread. If the bot's user is already known, it sends an inline query whose
     * text is a fixed prefix plus a random UUID, so every query differs, and it saves the first
     * result's message text as the token. If the bot is unknown, it resolves the username, stores
     * the returned users and chats in memory and in storage, then calls itself so the second pass
     * finds the user. A failed lookup does not retry by itself.
     */
    public void requestTokenFromBot(int accountId) {

        AndroidUtilities.runOnUIThread(
                () -> {
                    if (requesting) return;
                    requesting = true;
                    TLObject chat = MessagesController.getInstance(accountId).getUserOrChat(PlusBuildVars.getBot());
                    if (chat instanceof TLRPC.User) {
                        TLRPC.User user = (TLRPC.User) chat;
                        long currentUserId = UserConfig.getInstance(accountId).getClientUserId();
                        TLRPC.TL_messages_getInlineBotResults req = new TLRPC.TL_messages_getInlineBotResults();
                        req.query = "huluauth" + UUID.randomUUID().toString();
                        req.bot = MessagesController.getInstance(accountId).getInputUser(user);
                        req.offset = "";
                        // With no client user id, an empty peer is sent instead.
                        long lower_id = currentUserId;
                        if (lower_id != 0) {
                            req.peer = MessagesController.getInstance(accountId).getInputPeer(lower_id);
                        } else {
                            req.peer = new TLRPC.TL_inputPeerEmpty();
                        }
                        // The response is handled on the UI thread, so requesting is cleared on
                        // the same thread that set it. An error, an unexpected response type or an
                        // empty result list leaves the stored token as it was. Only a non-empty
                        // result list triggers ApiClient.forceSendPushToken.
                        RequestDelegate requestDelegate = (response, error) -> AndroidUtilities.runOnUIThread(() -> {
                            requesting = false;
                            if (error == null) {
                                if (response instanceof TLRPC.TL_messages_botResults) {
                                    TLRPC.TL_messages_botResults res = (TLRPC.TL_messages_botResults) response;
                                    if (res.results.size() > 0) {
                                        saveTokensToFile(res.results.get(0).send_message.message, accountId);
                                        ApiClient.forceSendPushToken();
                                    }
                                }
                            }
                        });

                        ConnectionsManager.getInstance(accountId).sendRequest(req, requestDelegate);
                    } else {
                        requesting = false;
                        if (resolving) return;
                        resolving = true;
                        TLRPC.TL_contacts_resolveUsername req = new TLRPC.TL_contacts_resolveUsername();
                        req.username = PlusBuildVars.getBot();
                        ConnectionsManager.getInstance(accountId).sendRequest(req, (response, error) -> {
                            // Cleared on the network callback before the error is checked, so
                            // after a failed lookup a later call can try again.
                            resolving = false;
                            if (error == null) {
                                AndroidUtilities.runOnUIThread(() -> {
                                    TLRPC.TL_contacts_resolvedPeer res = (TLRPC.TL_contacts_resolvedPeer) response;
                                    MessagesController.getInstance(accountId).putUsers(res.users, false);
                                    MessagesController.getInstance(accountId).putChats(res.chats, false);
                                    MessagesStorage.getInstance(accountId).putUsersAndChats(res.users, res.chats, true, true);
                                    requestTokenFromBot(accountId);
                                });
                            }
                        });
                    }
                }
                , 0
        );
    }


    /**
     * Account 0 uses the base preference name and every other account appends its id, matching
     * readTokenFromFile. The message is parsed leniently as JSON. Access and refresh are then
     * written in that order into SerializedData and stored as URL-safe Base64. commit writes
     * synchronously, so a read right afterwards sees the value. A message that fails to parse
     * throws before anything is stored; the exception is swallowed and the previous token stays.
     */
    public void saveTokensToFile(String message, int accountId) {
        try {
            SharedPreferences preferences;
            if (accountId == 0) {
                preferences = ApplicationLoader.applicationContext.getSharedPreferences("request_preference", Context.MODE_PRIVATE);
            } else {
                preferences = ApplicationLoader.applicationContext.getSharedPreferences("request_preference" + accountId, Context.MODE_PRIVATE);
            }
            ApiClient.TokenSerializer token = new GsonBuilder().setLenient().create().fromJson(message, ApiClient.TokenSerializer.class);
            SerializedData data = new SerializedData();
            data.writeString(token.access);
            data.writeString(token.refresh);
            preferences.edit().putString("token", Base64.encodeToString(data.toByteArray(), Base64.URL_SAFE)).commit();
        } catch (Exception ignored) {

        }
    }

    @Override
    public View createView(Context context) {
        // Without a stored access token, a token request starts before the views exist.
        // requestTokenFromBot touches no views, so running it this early is harmless.
        if (!isUserActive()) {
            requestTokenFromBot(currentAccount);
        }


        // The view tree: the SwipeRefreshLayout is the fragment view and holds frameLayout.
        // frameLayout stacks listView, the action bar and the bottom bar in that order, so the two
        // bars draw over the list.
        refreshLayout = new SwipeRefreshLayout(context);
        fragmentView = refreshLayout;

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull sets fromRefresh. loadProducts then skips the cache and replaces the list
                // when the response has items, instead of keeping the old ones.
                fromRefresh = true;
                loadProducts();
            }
        });

        refreshLayout.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
        refreshLayout.setProgressBackgroundColorSchemeColor(Theme.getColor(Theme.key_chats_actionIcon));
        refreshLayout.setColorSchemeColors(Theme.getColor(Theme.key_chats_actionBackground));
        // The spinner comes to rest at 52dp plus the action bar height, plus the status bar height
        // when the bar occupies it.
        refreshLayout.setProgressViewOffset(true, 0, AndroidUtilities.dp(52) + ActionBar.getCurrentActionBarHeight() + (actionBar.getOccupyStatusBar() ? AndroidUtilities.statusBarHeight : 0));
        // onLayout reruns checkListViewScroll after each layout pass. onDraw paints the gray
        // window color from extraHeight below the list's top down to the list's bottom.
        frameLayout = new FrameLayout(context) {
            private Paint paint = new Paint();

            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                super.onLayout(changed, left, top, right, bottom);
                checkListViewScroll();

            }

            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                paint.setColor(Theme.getColor(Theme.key_windowBackgroundGray));
                canvas.drawRect(listView.getLeft(), listView.getTop() + extraHeight, listView.getRight(), listView.getBottom(), paint);
            }
        };
        // Without setWillNotDraw(false) a FrameLayout skips onDraw, and the rectangle above would
        // never be painted.
        frameLayout.setWillNotDraw(false);
        frameLayout.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
        refreshLayout.addView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // A tap on the action bar jumps straight to the first row. The long press set below
        // smooth-scrolls there instead.
        actionBar.setOnClickListener(view -> {
            if (layoutManager != null) {
                layoutManager.scrollToPosition(0);
            }
        });


        listView = new RecyclerListView(context);
        listView.setItemAnimator(null);
        // The grid has two spans per line. The smooth scroller subtracts the list's top padding
        // from the distance so the target row lands below the padding. It also doubles the
        // deceleration time, so the scroll settles more slowly.
        listView.setLayoutManager(layoutManager = new GridLayoutManager(context, 2) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                    @Override
                    public int calculateDyToMakeVisible(View view, int snapPreference) {
                        return super.calculateDyToMakeVisible(view, snapPreference) - listView.getPaddingTop();
                    }

                    @Override
                    protected int calculateTimeForDeceleration(int dx) {
                        return super.calculateTimeForDeceleration(dx) * 2;
                    }
                };
                linearSmoothScroller.setTargetPosition(position);
                startSmoothScroll(linearSmoothScroller);
            }
        });


        listView.setAdapter(listAdapter = new ListAdapter(context));
        // The 100dp bottom padding, with clipToPadding off, lets the last cards scroll up past the
        // 100dp-high bottom bar instead of staying hidden under it.
        listView.setPadding(AndroidUtilities.dp(2), AndroidUtilities.dp(2), AndroidUtilities.dp(2), AndroidUtilities.dp(100));
        listView.setClipToPadding(false);
        listView.setGlowColor(Theme.getColor(Theme.key_dialogScrollGlow));
        listView.setClipToPadding(false);
        listView.setBackgroundColor(refreshLayout.getSolidColor());
        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                checkListViewScroll();
                checkLoadMoreScroll();
                if (recyclerView == listView) {
                    float currentTranslation = actionBar.getTranslationY();
                    float newTranslation = currentTranslation - dy;
                    float minTranslation = -ActionBar.getCurrentActionBarHeight() - AndroidUtilities.dp(28);

                    if (newTranslation < minTranslation) {
                        newTranslation = minTranslation;
                    } else if (newTranslation > 0) {
                        newTranslation = 0;
                    }

                    if (newTranslation != currentTranslation) {
                        setScrollY(newTranslation);
                    }
                    cumulativeScrollOffset += dy;

                    float maxOffset = ActionBar.getCurrentActionBarHeight() + AndroidUtilities.dp(28);
                    cumulativeScrollOffset = Math.min(cumulativeScrollOffset, maxOffset);
                    cumulativeScrollOffset = Math.max(cumulativeScrollOffset, 0);

                    float progress = cumulativeScrollOffset;
                }

            }
        });
        listView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Cards get 8dp at the sides and 4dp above and below. The category strip gets 3dp
                // at the sides and 8dp on top, and the banner 8dp all round. Header and loading
                // rows get no spacing. With no products both bounds are -1, so the card test
                // matches nothing.
                int pos = parent.getChildAdapterPosition(view);

                if (pos >= productStartRow && pos < productEndRow) {
                    outRect.bottom = AndroidUtilities.dp(4);
                    outRect.top = AndroidUtilities.dp(4);
                    outRect.left = AndroidUtilities.dp(8);
                    outRect.right = AndroidUtilities.dp(8);
                } else if (pos == categoryRow) {
                    outRect.left = AndroidUtilities.dp(3);
                    outRect.right = AndroidUtilities.dp(3);
                    outRect.top = AndroidUtilities.dp(8);
                } else if (pos == notificationRow) {
                    outRect.left = AndroidUtilities.dp(8);
                    outRect.right = AndroidUtilities.dp(8);
                    outRect.top = AndroidUtilities.dp(8);
                    outRect.bottom = AndroidUtilities.dp(8);
                }


            }
        });
        listView.setClipToPadding(false);
        listView.setItemAnimator(null);
        listView.setLayoutAnimation(null);
        listView.setScrollingTouchSlop(1);
        listView.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A product tap maps the adapter position into productArrayList through
                // productStartRow. With a banner present, products start at row 3, so position 5
                // is product 2.
                if (position >= productStartRow && position < productEndRow) {
                    ShopDataSerializer.FeaturedProduct product = (ShopDataSerializer.FeaturedProduct) productArrayList.get(position - productStartRow);
                    if (product == null) return;
                    view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                    ShopUtils.openProductDetailUi(HomeActivity.this, product.id, "recommended");
                } else if (position == notificationRow) {

                    // A banner tap first removes the banner with an animated diff, then acts on
                    // the data still held by the cell. Clearing notificationData does not clear
                    // the cell's own copy. Only the action "open" leads anywhere.
                    DiffCallback diffCallback = new DiffCallback();
                    diffCallback.saveCurrentState();
                    notificationData = null;
                    updateRow(diffCallback);

                    NotificationData data = (((NotificationCell) view).getData());
                    if ("open".equals(data.action)) {
                        // A ui of the form cat_ plus a key, with exactly one underscore, opens
                        // that category. "cat_car" splits into two parts, giving the title "Car"
                        // and bus_type "car". A key the switch does not list keeps the raw key as
                        // its title, and the image is always empty. A value such as "cat_a_b"
                        // splits into three parts and falls through to the switch below, where it
                        // matches no case.
                        if (data.ui != null && data.ui.startsWith("cat_")) {
                            String[] arry = data.ui.split("_");
                            if (arry.length == 2) {
                                String type = arry[1];
                                Bundle bndl = new Bundle();
                                String displayName = type;
                                String photo = "";
                                switch (type) {
                                    case "house":
                                        displayName = "House";
                                        break;
                                    case "equipmentandtool":
                                        displayName = "Equipment and Tools";
                                        break;
                                    case "car":
                                        displayName = "Car";
                                        break;
                                    case "general":
                                        displayName = "General";
                                        break;
                                    case "furniture":
                                        displayName = "Furniture";
                                        break;
                                    case "electronics":
                                        displayName = "Electronics";
                                        break;
                                    case "fashion":
                                        displayName = "Fashion";
                                        break;
                                    case "healthbuety":
                                        displayName = "Health & Beauty";
                                        break;
                                }
                                bndl.putString("title", displayName);
                                bndl.putString("bus_type", type);
                                bndl.putString("bus_image", photo);
                                BusinessCategoryFragment fragment = new BusinessCategoryFragment(bndl);
                                presentFragment(fragment);
                                return;
                            }
                        }

                        // Other ui values open fixed screens. "product" with productId 0 does
                        // nothing, and so does a null or unlisted ui.
                        if (data.ui != null) {
                            switch (data.ui) {
                                case "search": {

                                    SearchProductActivity ui = new SearchProductActivity();
                                    presentFragment(ui);
                                }
                                break;
                                case "product": {
                                    if (data.productId == 0) break;
                                    ShopUtils.openProductDetailUi(HomeActivity.this, data.productId, "notification");
                                }
                                break;
                                case "posts": {
                                    MyProductFragment fragment = new MyProductFragment();
                                    presentFragment(fragment);
                                }
                                break;
                                case "profile": {
                                    presentFragment(new UserProfileActivity());
                                }
                                break;
                                case "gift": {
                                    openReferalUi(HomeActivity.this);
                                }
                                break;
                                case "sell": {
                                    ProductListActivity ui = new ProductListActivity(null);
                                    presentFragment(ui);

                                }
                                break;
                            }
                        }
                    }
                }
            }
        });
        // Product cards take one of the two spans, so two sit side by side. Every other row takes
        // both spans and fills the width.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position >= productStartRow && position < productEndRow) {
                    return 1;
                }

                return 2;
            }
        });

        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        // Installed only for diff-driven updates; updateRow turns animation off for full reloads.
        // Added rows wait only for the removal duration, whatever move and change durations are
        // passed in.
        itemAnimator = new DefaultItemAnimator() {
            @Override
            protected long getAddAnimationDelay(long removeDuration, long moveDuration, long changeDuration) {
                return removeDuration;
            }
        };


        frameLayout.addView(actionBar);

        actionBar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                listView.smoothScrollToPosition(0);
                return false;
            }
        });
        // Pushes the list down below the action bar, because the bar overlays the list inside the
        // same FrameLayout. fixLayout repeats this before the next draw after each resume.
        needLayout();
        bottomLayout = new MarketplaceBottomLayout(context);
        bottomLayout.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        frameLayout.addView(bottomLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 100, Gravity.BOTTOM | Gravity.LEFT, 0, 0, 0, 0));
        // Tab ids 1 and 2 both open the sell listing. Id 5 also logs an analytics event. Any other
        // id is ignored.
        bottomLayout.setDelegate(tabItem -> {
            switch (tabItem.id) {
                case 0: {
                    BaseFragment newFragment = new LikeProductActivity();
                    presentFragment(newFragment);
                    break;
                }
                case 1:
                case 2: {
                    openSell();
                    break;
                }
                case 3: {
                    BaseFragment newFragment = new PurchasesProfileActivity();
                    presentFragment(newFragment);
                    break;
                }
                case 4: {
                    BaseFragment newFragment = new MarketProfileActivity();
                    presentFragment(newFragment);
                    break;
                }
                case 5: {
                    BaseFragment newFragment = new UserProfileActivity();
                    presentFragment(newFragment);
                    AnalyticsInstance.getInstance().trackLocalEvent("account-button", "home", "press", null);
                    break;
                }
                default:
                    break;
            }
        });
        // The rating prompt is set up with 0 install days, 3 launches and a reminder interval of
        // 2, then shown only if those conditions are met. Any exception is dropped, so view
        // creation carries on.
        try {
            GNTReviewManager.with(ApplicationLoader.applicationContext)
                    .setInstallDays(0)
                    .setLaunchTimes(3)
                    .setRemindInterval(2)
                    .setDebug(false)
                    .monitor();

            GNTReviewManager.showRateDialogIfMeetsConditions(getParentActivity());
        } catch (Exception e) {

        }


        // The stored user's id is sent to analytics as a user property. Nothing is sent when no
        // user is stored.
        ShopDataSerializer.User user = PlusUserConfig.getInstance(currentAccount).getHulugramUser();
        if (user != null) {
            AnalyticsInstance.getInstance().setUserProperty(user.id);
        }
        return fragmentView;

    }

    /**
     * Does nothing unless the fragment is attached to an activity. Otherwise it builds web view
     * request properties for the selected account. Their URL carries the stored access token, read
     * through readTokenFromFile, as a query parameter.
     */
    public static void openReferalUi(BaseFragment fragment) {
        if (fragment != null && fragment.getParentActivity() != null) {
            fragment.getParentActivity();

            String url = "https://market.example/tasks?tgWebAppData=query_id=1&token=" + readTokenFromFile().access;
            LogManager.d("opening referal ui");

            WebViewRequestProps props = WebViewRequestProps.of(
                    UserConfig.selectedAccount,
                    0,
                    0,
                    "OPEN",
                    url,
                    1,
                    0,
                    0,
                    false,
                    null,
                    false,
                    "startApp",
                    null,
                    2,
                    false,
                    false
            );
        }
    }

    /**
     * Reads the selected account's file, where saveTokensToFile writes for it. It never returns
     * null. When nothing is stored, the returned object has null fields.
     */
    public static ApiClient.TokenSerializer readTokenFromFile() {
        String loginToken = "";
        int account = UserConfig.selectedAccount;
        SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences(account == 0 ? "request_preference" : "request_preference" + account, Context.MODE_PRIVATE);
        loginToken = preferences.getString("token", "");
        ApiClient.TokenSerializer data = new ApiClient.TokenSerializer();
        if (!TextUtils.isEmpty(loginToken)) {
            SerializedData serializedData = null;
            // This always reads the currently selected account. The two reads must stay in the
            // order saveTokensToFile writes them, access first and refresh second.
            byte[] array = Base64.decode(loginToken, Base64.URL_SAFE);
            serializedData = new SerializedData(array);
            data.access = serializedData.readString(false);
            data.refresh = serializedData.readString(false);
        }

        return data;
    }

    /**
     * True only when a non-empty access token string is stored.
     */
    public static boolean isUserActive() {
        ApiClient.TokenSerializer serializer = readTokenFromFile();
        return serializer != null && !TextUtils.isEmpty(serializer.access);
    }


    /**
     * Opens the sell listing with a null argument, the same screen the "sell" notification action
     * opens.
     */
    private void openSell() {
        ProductListActivity ui = new ProductListActivity(null);
        presentFragment(ui);
    }

    /**
     * Returns at once when PlusConfig.referalSent is set.
     */
    private void checkForReferrer() {
        if (PlusConfig.referalSent) {
            return;
        }
        getParentActivity();
    }

    /**
     * Pulls user_id and referral_link_generated_at out of an ampersand-separated string.
     * "user_id=42&referral_link_generated_at=x1" leads to handleReferral("42", "x1"). A missing
     * key is passed on as null.
     */
    private void handleReferalFromDecodeString(String url) {
        String userId = extractUserIdFromReferrer(url);
        String referral_link_generated_at = extractreferral_link_generated_at(url);
        handleReferral(userId, referral_link_generated_at);
    }

    /**
     * Splits on '&' and then on '=', and returns the first pair whose key matches and which has a
     * value. "key=" has no value and is skipped. In "key=a=b" only "a" is returned. Returns null
     * when no pair matches.
     */
    private String extractreferral_link_generated_at(String input) {
        String[] pairs = input.split("&");
        for (String pair : pairs) {
            String[] keyValue = pair.split("=");
            if ("referral_link_generated_at".equals(keyValue[0]) && keyValue.length > 1) {
                return keyValue[1];
            }
        }
        return null;
    }

    /**
     * Parses the same way as extractreferral_link_generated_at, looking for the user_id key
     * instead.
     */
    private String extractUserIdFromReferrer(String input) {
        String[] pairs = input.split("&");
        for (String pair : pairs) {
            String[] keyValue = pair.split("=");
            if ("user_id".equals(keyValue[0]) && keyValue.length > 1) {
                return keyValue[1];
            }
        }
        return null;
    }

    /**
     * A null or non-numeric userId makes parseInt throw, and the catch logs it. An id of 0 or
     * below, or a visible dialog, ends the call silently. Because && binds tighter than ||, the
     * referral is sent when an access token exists or when notificationPermisionDialogShown is
     * true. Otherwise only the claim model is requested from remote config. The send callback
     * ignores its error and opens the referral UI on the UI thread when showReferalUi is set.
     */
    private void handleReferral(String userId, String referral_link_generated_at) {
        try {
            int id = Integer.parseInt(userId);
            if (id <= 0) return;
            ApiClient.TokenSerializer serializer = readTokenFromFile();
            if(getVisibleDialog()!=null) return;
            if (serializer != null && !TextUtils.isEmpty(serializer.access) || notificationPermisionDialogShown) {
                ShopDataController.getInstance(currentAccount).sendReFeral(id, referral_link_generated_at, new ShopDataController.ResponseDelegate() {
                    @Override
                    public void run(Object response, APIError error) {
                        AndroidUtilities.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (showReferalUi) {
                                    openReferalUi(HomeActivity.this);
                                }
                            }
                        });
                    }
                });
            } else {
                RemoteConfigManager.getInstance().getClaimDataModel();
            }
        } catch (Exception e) {
            LogManager.d("Referer: Invalid userId: " + userId);
        }
    }


    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.didReceivedInAppNotification) {
            NotificationData notificationData = (NotificationData) args[0];
            // The snapshot is taken before notificationData changes, so the diff can animate the
            // banner in.
            DiffCallback diffCallback = new DiffCallback();
            diffCallback.saveCurrentState();
            this.notificationData = notificationData;
            updateRow(diffCallback);
        } else if (id == NotificationCenter.didAddLoaded) {
            ShopDataSerializer.FeaturedProduct product = new ShopDataSerializer.FeaturedProduct();
            product.isAdmobAd = true;
        }
    }

    @Override
    public void onTransitionAnimationEnd(boolean isOpen, boolean backward) {
        super.onTransitionAnimationEnd(isOpen, backward);
    }

    @Override
    public void onResume() {
        super.onResume();
        // If a load is still in flight when the fragment comes back, the spinner is shown again;
        // the load's callback hides it.
        if (loadingProduct) {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(true);
            }
        }

        fixLayout();
        // Below API 33 notifications need no runtime permission, so perm is true and no prompt
        // appears. checkPermission is cleared before the posted runnable runs. The runnable checks
        // the activity again, because the fragment may have been detached in the meantime.
        if (checkPermission && Build.VERSION.SDK_INT >= 23) {
            Activity activity = getParentActivity();
            if (activity != null) {
                checkPermission = false;
                String permission = Manifest.permission.POST_NOTIFICATIONS;
                boolean perm = Build.VERSION.SDK_INT < 33 || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
                boolean askNotifications = !perm;
                AndroidUtilities.runOnUIThread(() -> {
                    if (getParentActivity() == null) {
                        return;
                    }
                    if (askNotifications) {
                        askingForPermissions = true;
                        if (askNotifications && NotificationPermissionDialog.shouldAsk(activity)) {
                            // Accepting requests the permission with code 1, which
                            // onRequestPermissionsResultFragment handles. Declining clears
                            // notificationPermisionDialogShown and continues to checkForReferrer.
                            NotificationPermissionDialog dialog = new NotificationPermissionDialog(activity, !PermissionRequest.canAskPermission(permission), granted -> {
                                if (granted) {
                                    activity.requestPermissions(new String[]{
                                            Manifest.permission.POST_NOTIFICATIONS
                                    }, 1);
                                } else {
                                    notificationPermisionDialogShown = false;
                                    LogManager.d("notificationPermisionDialogShown 1" + notificationPermisionDialogShown);
                                    checkForReferrer();
                                }
                            });
                            // When showDialog returns null, the dialog is shown directly.
                            // notificationPermisionDialogShown is set only on that path, and only
                            // if show does not throw.
                            if (showDialog(dialog) == null) {
                                try {
                                    dialog.show();
                                    notificationPermisionDialogShown = true;
                                    LogManager.d("notificationPermisionDialogShown 2" + notificationPermisionDialogShown);
                                } catch (Throwable e) {
                                    FileLog.e(e);
                                }
                            }
                        }
                    }
                }, 0);

            }
        }

        loadRemoteConfig();
    }

    /**
     * Called on every resume. It does nothing once a fetch has succeeded or while one is running.
     * A failure clears only the running flag, so the next resume tries again. On success, an
     * active user gets the competition popup data on the UI thread, and an inactive user with the
     * gift icon enabled goes through checkForReferrer once.
     */
    private void loadRemoteConfig() {
        if (remoteConfigLoaded) return;
        if (loadindgRemoteCofnig) return;
        loadindgRemoteCofnig = true;

        RemoteConfigManager.getInstance().fetchAndActivate(new RemoteConfigManager.RemoteConfigCallback() {
            @Override
            public void onFetchSuccess() {
                remoteConfigLoaded = true;
                loadindgRemoteCofnig = false;
                if (isUserActive()) {
                    AndroidUtilities.runOnUIThread(
                            () -> {
                                RemoteConfigManager.getInstance().getCompetitionPopupDataModel();
                            }
                            , 0);

                } else if (RemoteConfigManager.getInstance().isGiftIconEnabled()) {
                    if (shouldCheckForRefere && shouldCheckForRefere) {
                        shouldCheckForRefere = false;
                        checkForReferrer();
                    }
                }

            }

            @Override
            public void onFetchFailure() {
                loadindgRemoteCofnig = false;
            }
        });

    }

    /**
     * If a Google account is still signed in, signs it out of Google Sign-In and logs out the
     * stored marketplace user; any exception is ignored. onFragmentCreate calls this each time, so
     * every creation of this screen signs such a session out.
     */
    public void clearOldSessions() {
        try {
            if (GoogleSignIn.getLastSignedInAccount(getContext()) != null) {
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder()
                        .requestEmail()
                        .requestIdToken(BuildVars.getGoogleId())
                        .requestEmail()
                        .build();

                GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(getContext(), gso);
                mGoogleSignInClient.signOut();
                PlusUserConfig.getInstance(currentAccount).logout();
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Only request code 1, sent from the dialog in onResume, is handled. Granted and denied take
     * the same path: the dialog flag is cleared, and a stored referral string, if any, is handled.
     */
    @Override
    public void onRequestPermissionsResultFragment(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResultFragment(requestCode, permissions, grantResults);
        if (requestCode == 1 && permissions != null && grantResults != null) {
            for (int i = 0; i < permissions.length; i++) {
                if (Manifest.permission.POST_NOTIFICATIONS.equals(permissions[i])) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        notificationPermisionDialogShown = false;

                        if (!TextUtils.isEmpty(referalDecodeUrl)) {
                            handleReferalFromDecodeString(referalDecodeUrl);
                        }
                    } else {
                        notificationPermisionDialogShown = false;

                        if (!TextUtils.isEmpty(referalDecodeUrl)) {
                            handleReferalFromDecodeString(referalDecodeUrl);
                        }
                    }
                }
            }
        }

    }

    /**
     * Holds a snapshot of the row layout for DiffUtil. Call saveCurrentState before changing any
     * row field or productArrayList; updateRow then fills in the new side. Products match by id,
     * and other rows match by the fixed ids that fillPositions gives them. Because
     * areContentsTheSame repeats areItemsTheSame, a matched row is never reported as changed and
     * so is not rebound.
     */
    private class DiffCallback extends DiffUtil.Callback {

        int oldRowCount;

        /**
         * Each map takes a non-product adapter position to a fixed row id. A position with no
         * entry reads as -1.
         */
        SparseIntArray oldPositionToItem = new SparseIntArray();
        SparseIntArray newPositionToItem = new SparseIntArray();
        private int oldProductStartRow;
        private int oldProductEndRow;
        /**
         * Holds the product references at snapshot time, so the old side still resolves after
         * productArrayList is cleared or grown.
         */
        private final ArrayList oldProductArrayList = new ArrayList<>();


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
            // A product row matches only a product row with the same id, and never a non-product
            // row. Other rows match when both positions carry the same id. The -1 default means a
            // position with no entry never matches.
            if (newItemPosition >= productStartRow && newItemPosition < productEndRow) {
                if (oldItemPosition >= oldProductStartRow && oldItemPosition < oldProductEndRow) {
                    ShopDataSerializer.FeaturedProduct oldProduct = (ShopDataSerializer.FeaturedProduct) oldProductArrayList.get(oldItemPosition - oldProductStartRow);
                    ShopDataSerializer.FeaturedProduct newProduct = (ShopDataSerializer.FeaturedProduct) productArrayList.get(newItemPosition - productStartRow);
                    return oldProduct.id == newProduct.id;
                } else
                    return false;
            } else {
                int oldItem = oldPositionToItem.get(oldItemPosition, -1);
                int newItem = newPositionToItem.get(newItemPosition, -1);

                return oldItem == newItem && oldItem >= 0;
            }
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {

            return areItemsTheSame(oldItemPosition, newItemPosition);
        }

        /**
         * Gives ids 1 to 5 to the category, header, loading, more-loading and banner rows; put
         * skips any row at -1. With a banner and products, position 0 maps to 1, position 1 to 5
         * and position 2 to 2. Product rows are left to areItemsTheSame.
         */
        public void fillPositions(SparseIntArray sparseIntArray) {
            sparseIntArray.clear();
            int pointer = 0;
            put(++pointer, categoryRow, sparseIntArray);
            put(++pointer, productHeaderRow, sparseIntArray);
            put(++pointer, productLoadingRow, sparseIntArray);
            put(++pointer, prodcutMoreLoadingRow, sparseIntArray);
            put(++pointer, notificationRow, sparseIntArray);
        }

        /**
         * Must run before the fields change, since it copies rowCount, the product bounds, the
         * product list and the non-product positions as they stand.
         */
        public void saveCurrentState() {
            oldRowCount = rowCount;
            oldProductStartRow = productStartRow;
            oldProductEndRow = productEndRow;
            oldProductArrayList.addAll(productArrayList);
            fillPositions(oldPositionToItem);
        }

        private void put(int id, int position, SparseIntArray sparseIntArray) {
            if (position >= 0) {
                sparseIntArray.put(position, id);
            }
        }
    }


    /**
     * A null or empty list leaves the current products untouched. Otherwise productArrayList and
     * productMap are both replaced by the new entries, with null entries skipped. Calling this
     * with a later page would therefore replace the list, not extend it; checkLoadMoreScroll
     * appends directly instead.
     */
    public void addProducts(ArrayList perks) {
        if (perks == null || perks.isEmpty()) return;
        productArrayList.clear();
        productMap.clear();
        Iterator productIterator = perks.iterator();

        while (productIterator.hasNext()) {
            final ShopDataSerializer.FeaturedProduct product = (ShopDataSerializer.FeaturedProduct) productIterator.next();

            if (product == null) continue;

            productMap.put(product.id, product);
            productArrayList.add(product);
        }
    }

    /**
     * While a load runs, a pull is answered by hiding the spinner and clearing fromRefresh, and
     * the running load carries on. The cache may be used only on the first load, when the list is
     * empty and no refresh was asked for. The first-page URL is always requested. On success the
     * snapshot comes first, then nextLink and productEndReached are updated and the list is
     * replaced. On error the list stays, and only the spinner and the loading flag are reset.
     */
    private void loadProducts() {
        if (loadingProduct) {
            if (fromRefresh) {
                fromRefresh = false;
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
            }
            return;
        }
        loadingProduct = true;
        boolean cache = false;
        if (productArrayList.isEmpty() && !fromRefresh) {
            cache = true;
        }

        ShopDataController.getInstance(currentAccount).loadMoreFeatureProductThread(cache, "https://api.example/grandshop/products/genreal/?page=1" , (response, error, nextlink, count) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null) {
                DiffCallback oldState = new DiffCallback();
                oldState.saveCurrentState();
                nextLink = nextlink;
                productEndReached = ShopUtils.isEmpty(nextlink);
                ArrayList davinciProductArrayList = (ArrayList) response;
                if (fromRefresh) {
                    fromRefresh = false;
                    // On refresh, an empty response keeps the old products instead of blanking the
                    // screen; addProducts ignores it as well.
                    if (!davinciProductArrayList.isEmpty()) {
                        productArrayList.clear();
                        productMap.clear();
                    }
                }
                addProducts(davinciProductArrayList);
                updateRow(oldState);
            }
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }

            loadingProduct = false;
        }));
    }

    private void setScrollY(float value) {
    }

    /**
     * Asks for the next page once the visible range comes within 6 rows of the end. With 30 rows,
     * first visible 20 and last visible 25, six rows are visible and 26 > 24, so it loads. Nothing
     * happens while any load runs or after the last page. The new page is appended to
     * productArrayList without going through addProducts.
     */
    public void checkLoadMoreScroll() {
        if (listView.getAdapter() == null) return;
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int visibleItemCount = firstVisibleItem == RecyclerView.NO_POSITION ? 0 : Math.abs(layoutManager.findLastVisibleItemPosition() - firstVisibleItem) + 1;
        boolean endReached = firstVisibleItem + visibleItemCount > listView.getAdapter().getItemCount() - 6;
        if (endReached && !loadingProduct && !productEndReached) {
            loadingProduct = true;
            ShopDataController.getInstance(currentAccount).loadMoreFeatureProductThread(false, nextLink, (response, error, nextlink, count) -> AndroidUtilities.runOnUIThread(() -> {
                if (error == null) {
                    DiffCallback oldState = new DiffCallback();
                    oldState.saveCurrentState();
                    nextLink = nextlink;
                    productEndReached = ShopUtils.isEmpty(nextlink);
                    ArrayList davinciProductArrayList = (ArrayList) response;
                    productArrayList.addAll(davinciProductArrayList);
                    updateRow(oldState);
                }
                loadingProduct = false;
            }));
        }
    }

    /**
     * Returns when the list is hidden or has no children, since the first child is read next.
     * Called after layout, on scroll, and before the first draw after a resume.
     */
    private void checkListViewScroll() {
        if (listView.getVisibility() != View.VISIBLE || listView.getChildCount() <= 0) {
            return;
        }
        View top = listView.getChildAt(0);
        RecyclerListView.Holder holder = (RecyclerListView.Holder) listView.findContainingViewHolder(top);

        if (top.getTop() >= 0 && holder != null) {
            final int adapterPos = holder.getAdapterPosition();
        }

    }

    /**
     * Sets the list's top margin to the action bar height, plus the status bar when the bar
     * occupies it. The layout params are applied again only when the margin changes, since
     * setLayoutParams requests a new layout.
     */
    private void needLayout() {
        int newTop = (actionBar.getOccupyStatusBar() ? AndroidUtilities.statusBarHeight : 0) + ActionBar.getCurrentActionBarHeight();
        if (listView != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) listView.getLayoutParams();
            if (layoutParams.topMargin != newTop) {
                layoutParams.topMargin = newTop;
                listView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Rebuilds every position. Category is at 0, the banner at 1 when notificationData is set,
     * then either a loading row or a header followed by one row per product. With a banner and 3
     * products: header 2, products 3 to 5, productEndRow 6 and rowCount 6. With no products and no
     * banner: loading row 1 and rowCount 2. The more-loading row is always -1. Before the adapter
     * exists, only the numbers change.
     */
    private void updateRow(DiffCallback diffCallback) {

        productHeaderRow = -1;
        productStartRow = -1;
        productEndRow = -1;
        notificationRow = -1;
        rowCount = 1;
        categoryRow = 0;

        if (notificationData != null) {
            rowCount = 2;
            notificationRow = 1;
        }

        int productCount = productArrayList.size();
        // The loading placeholder and the product block never appear together. An empty list shows
        // the placeholder, and a single product replaces it with the header.
        if (productCount == 0) {
            productLoadingRow = rowCount++;
        } else {
            productLoadingRow = -1;
        }
        if (productCount > 0) {
            productHeaderRow = rowCount++;
            productStartRow = rowCount;
            rowCount += productCount;
            productEndRow = rowCount;
        }

        prodcutMoreLoadingRow = -1;

        if (listAdapter != null) {
            // A null callback means no snapshot was taken, so the adapter reloads everything
            // without animation. With a snapshot, the animator is turned on, the new positions are
            // filled, and the diff is computed and dispatched synchronously on this thread.
            if (diffCallback == null) {
                listView.setItemAnimator(null);
                listAdapter.notifyDataSetChanged();
            } else {
                listView.setItemAnimator(itemAnimator);
                diffCallback.fillPositions(diffCallback.newPositionToItem);
                DiffUtil.calculateDiff(diffCallback).dispatchUpdatesTo(listAdapter);
            }
        }
    }

    @Override
    public int getNavigationBarColor() {
        return Theme.getColor(Theme.key_windowBackgroundWhite);
    }

    /**
     * Adds a one-shot pre-draw listener. It removes itself after its first run and returns true,
     * so that frame still draws.
     */
    private void fixLayout() {
        if (fragmentView == null) {
            return;
        }
        fragmentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (fragmentView != null) {
                    checkListViewScroll();
                    needLayout();
                    fragmentView.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                return true;
            }
        });
    }

    /**
     * Reads the row fields that updateRow sets. The item count is rowCount, and product rows index
     * productArrayList by position - productStartRow.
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
        public long getItemId(int i) {
            if (i >= productStartRow && i < productEndRow) {
                ShopDataSerializer.FeaturedProduct product = (ShopDataSerializer.FeaturedProduct) productArrayList.get(i - productStartRow);
                // Product ids are offset by 100, which keeps non-negative ids clear of the fixed
                // ids 1 to 8 used by the other rows. Ad entries use their localId instead.
                return product.isAdmobAd ? product.localId : product.id + 100;
            } else if (i == productHeaderRow) {
                return 1;
            } else if (i == categoryRow) {
                return 2;
            } else if (i == productLoadingRow) {
                return 4;
            } else if (i == notificationRow) {
                return 5;
            } else if (i == prodcutMoreLoadingRow) {
                return 8;
            }
            return super.getItemId(i);
        }

        @Override
        public int getItemViewType(int position) {

            // View types are 0 for category, 1 for header, 2 for a product card, 7 for an ad
            // entry, 4 for the loading placeholder, 5 for the banner and 8 for more-loading.
            if (position == categoryRow) {
                return 0;
            } else if (position == productHeaderRow) {
                return 1;
            } else if (position >= productStartRow && position < productEndRow) {
                ShopDataSerializer.FeaturedProduct product = (ShopDataSerializer.FeaturedProduct) productArrayList.get(position - productStartRow);
                if (product.isAdmobAd) {
                    return 7;
                }
                return 2;
            } else if (position == productLoadingRow) {
                return 4;
            } else if (position == notificationRow) {
                return 5;
            } else if (position == prodcutMoreLoadingRow) {
                return 8;
            }
            return super.getItemViewType(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view;
            switch (i) {
                case 0: {

                    // The category row's view is kept in businessContainer so onFragmentDestroy
                    // can call onDestroy on it. Choosing a category opens the category fragment
                    // with its display name, key and icon.
                    businessContainer = new BusinessContainer(mContext, HomeActivity.this);
                    businessContainer.setDelegate(new BusinessContainer.Delegate() {
                        @Override
                        public void didBusSelected(ShopDataSerializer.ProductType type) {
                            Bundle bndl = new Bundle();
                            bndl.putString("title", type.display_name);
                            bndl.putString("bus_type", type.key);
                            bndl.putString("bus_image", type.icon);
                            BusinessCategoryFragment fragment = new BusinessCategoryFragment(bndl);
                            presentFragment(fragment);
                        }

                        @Override
                        public void didMorePressed(ArrayList types) {

                        }
                    });
                    view = businessContainer;

                    break;
                }
                default:
                case 1: {
                    HeaderMoreCell headerMoreCell = new HeaderMoreCell(mContext);

                    view = headerMoreCell;
                    break;
                }
                case 2: {
                    ProductCell product = new ProductCell(mContext);
                    product.setDelegate(new ProductCell.Delegate() {
                    });
                    view = product;
                    break;
                }
                case 3: {
                    view = new OverviewCell(mContext);
                    view.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(8), Theme.getColor(Theme.key_windowBackgroundWhite)));
                    break;
                }
                case 4: {
                    FlickerLoadingView roundedLoadingView = new FlickerLoadingView(mContext);
                    roundedLoadingView.setIsSingleCell(true);
                    roundedLoadingView.showDate(false);
                    roundedLoadingView.setViewType(5);
                    view = roundedLoadingView;
                    break;
                }
                case 5: {
                    view = new NotificationCell(mContext) {
                        @Override
                        protected void onClose() {


                            DiffCallback diffCallback = new DiffCallback();
                            diffCallback.saveCurrentState();
                            notificationData = null;
                            updateRow(diffCallback);
                        }
                    };

                    int background = ShopUtils.getIntAlphaColor(Theme.getColor(Theme.key_actionBarDefault), 0.1f);
                    view.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(8), background));
                    break;
                }
                case 8: {

                    view = new ContextProgressView(mContext, 3);
                    break;
                }
            }

            if (i != 7) {
                view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            }

            return new RecyclerListView.Holder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            switch (holder.getItemViewType()) {
                case 0: {
                    BusinessContainer businessContainer = (BusinessContainer) holder.itemView;
                    businessContainer.update();


                    break;
                }
                case 1: {

                    HeaderMoreCell headerMoreCell = (HeaderMoreCell) holder.itemView;
                    headerMoreCell.getTitleCell().setTextSize(18);

                    headerMoreCell.setHeader(LocaleController.getString("HuluRecommendedHeader", R.string.HuluRecommendedHeader));
                    break;
                }
                case 2: {
                    ProductCell productCell = (ProductCell) holder.itemView;
                    // Binding uses the same position-to-index mapping as the click listener and
                    // getItemViewType.
                    ShopDataSerializer.FeaturedProduct product = (ShopDataSerializer.FeaturedProduct) productArrayList.get(i - productStartRow);
                    productCell.setData(product);
                }
                break;
                case 3: {
                    OverviewCell cell = (OverviewCell) holder.itemView;

                    cell.setData(listedProducts);
                    break;
                }
                case 5:
                    NotificationCell notificationCell = (NotificationCell) holder.itemView;
                    notificationCell.setNotiData(notificationData);

                    break;

            }
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // Only product cards and the banner accept clicks, matching the two branches of the
            // list's click listener.
            int type = holder.getItemViewType();
            return type == 2 || type == 5;
        }
    }

    /**
     * Payload of an in-app notification, passed as the first argument of
     * didReceivedInAppNotification. ui and action drive the banner's click handling, and productId
     * feeds the "product" screen.
     */
    public static class NotificationData {

        public String title;

        public String desc;

        public String photo;

        public int productId;

        public String ui;

        public String action;

        public long time;

        public int local_id;


        /**
         * Hashes every field except local_id, so two notifications with equal content give equal
         * values. Being a hash, different content can still collide.
         */
        public int generateUniqueId() {
            return Objects.hash(title, desc, photo, productId, ui, action, time);
        }

    }

    /**
     * A banner row with a 50dp image, a title and a description. Subclasses supply onClose, which
     * the close button calls; the adapter's version removes the banner. Margins swap between left
     * and right under RTL.
     */
    private static abstract class NotificationCell extends FrameLayout {
        private SimpleTextView statusTextView;
        private BackupImageView avatarImageView;
        private SimpleTextView nameTextView;
        private ImageView checkImageView;
        private AvatarDrawable avatarDrawable = new AvatarDrawable();
        private RLottieDrawable drawable_2;

        public NotificationCell(Context context) {
            super(context);

            avatarImageView = new BackupImageView(context);

            avatarImageView.setRoundRadius(AndroidUtilities.dp(4));

            addView(avatarImageView, LayoutHelper.createFrame(50, 50, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, LocaleController.isRTL ? 0 : 11, 11, LocaleController.isRTL ? 11 : 0, 0));

            nameTextView = new SimpleTextView(context);
            nameTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
            nameTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
            nameTextView.setTextSize(17);
            nameTextView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP);
            addView(nameTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 20, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, LocaleController.isRTL ? 28 : 72, 14, LocaleController.isRTL ? 72 : 28, 0));

            statusTextView = new SimpleTextView(context);
            statusTextView.setTextSize(16);
            statusTextView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP);
            addView(statusTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 20, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, LocaleController.isRTL ? 28 : 72, 39, LocaleController.isRTL ? 72 : 28, 0));


            checkImageView = new ImageView(context);
            checkImageView.setImageResource(R.drawable.msg_cancel);
            checkImageView.setScaleType(ImageView.ScaleType.CENTER);
            checkImageView.setColorFilter(new PorterDuffColorFilter(Theme.getColor(Theme.key_dialogTextBlack), PorterDuff.Mode.MULTIPLY));
            checkImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClose();
                }
            });
            addView(checkImageView, LayoutHelper.createFrame(24, 24, Gravity.CENTER_VERTICAL | Gravity.RIGHT, 0, 0, 16, 0));

            drawable_2 = new RLottieDrawable(R.raw.utyan_newborn, "utyan_newborn", 50, 50);
            drawable_2.setAutoRepeat(0);


        }

        protected abstract void onClose();

        public NotificationData getData() {
            return data;
        }

        /**
         * The last data passed to setNotiData. It stays after notificationData is cleared, and the
         * banner click handler relies on that.
         */
        private NotificationData data;

        @Override
        public boolean hasOverlappingRendering() {
            return false;
        }


        /**
         * A null argument is ignored and the previous content stays. When photo is empty, the
         * image set just before is replaced with the animated fallback drawable.
         */
        public void setNotiData(NotificationData data) {
            if (data == null) return;
            this.data = data;
            nameTextView.setText(data.title);
            statusTextView.setText(data.desc);
            avatarImageView.setImage(data.photo, "50_50", avatarDrawable);
            checkImageView.setImageResource(R.drawable.msg_close);

            if (TextUtils.isEmpty(data.photo)) {
                avatarImageView.setImageDrawable(drawable_2);
            }
        }

        /**
         * Height is always 72dp and width is exactly the size the parent offers, whatever the
         * children need.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(72), MeasureSpec.EXACTLY));
        }
    }

    /**
     * Shows four stats in a 2 by 2 grid. The index i * 2 + j puts active products top left,
     * declined top right, views bottom left and leads bottom right. Each cell has a number, a
     * secondary text and a title. Only the top row gets a 16dp bottom margin.
     */
    public static class OverviewCell extends LinearLayout {

        TextView[] primary = new TextView[4];
        TextView[] secondary = new TextView[4];
        TextView[] title = new TextView[4];

        public OverviewCell(Context context) {
            super(context);


            setOrientation(LinearLayout.VERTICAL);
            setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), AndroidUtilities.dp(16));


            for (int i = 0; i < 2; i++) {
                LinearLayout row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                for (int j = 0; j < 2; j++) {
                    LinearLayout linearLayout = new LinearLayout(context);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);


                    LinearLayout line = new LinearLayout(context);
                    line.setOrientation(LinearLayout.HORIZONTAL);
                    primary[i * 2 + j] = new TextView(context);
                    secondary[i * 2 + j] = new TextView(context);
                    title[i * 2 + j] = new TextView(context);

                    primary[i * 2 + j].setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));

                    primary[i * 2 + j].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);

                    title[i * 2 + j].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                    secondary[i * 2 + j].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                    secondary[i * 2 + j].setPadding(AndroidUtilities.dp(4), 0, 0, 0);
                    line.addView(primary[i * 2 + j]);
                    line.addView(secondary[i * 2 + j]);

                    linearLayout.addView(line);

                    linearLayout.addView(title[i * 2 + j]);

                    row.addView(linearLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 1f));
                }
                addView(row, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 0, 0, 0, i == 0 ? 16 : 0));
            }
        }

        /**
         * Returns early on null data or null listedProducts, leaving the previous text and colors.
         * The secondary texts are cleared on every successful call.
         */
        public void setData(ShopDataController.OverviewData data) {
            if (data == null || data.listedProducts == null) {
                return;
            }
            primary[0].setText(String.valueOf(data.listedProducts.active));
            primary[1].setText(String.valueOf(data.listedProducts.declinedForReReview));
            primary[2].setText(String.valueOf(data.totalViews));
            primary[3].setText(String.valueOf(data.totalLeads));


            for (int i = 0; i < secondary.length; i++) {
                secondary[i].setText("");
            }


            title[0].setText(LocaleController.getString("HuluActiveProducts", R.string.HuluActiveProducts));
            title[1].setText(LocaleController.getString("HuluDeclinedForRereview", R.string.HuluDeclinedForRereview));
            title[2].setText(LocaleController.getString("HuluTotalViews", R.string.HuluTotalViews));
            title[3].setText(LocaleController.getString("HuluContactRequests", R.string.HuluContactRequests));


            updateColors();
        }

        /**
         * Declined counts are shown in red and views in green; the other numbers use the default
         * text color. A secondary view is colored only when its tag holds an Integer color key.
         */
        private void updateColors() {
            for (int i = 0; i < 4; i++) {
                primary[i].setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
                title[i].setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText2));

                if (i == 1) {
                    primary[i].setTextColor(Theme.getColor(Theme.key_color_red));
                } else if (i == 2) {
                    primary[i].setTextColor(Theme.getColor(Theme.key_color_green));
                }

                Integer colorKey = (Integer) secondary[i].getTag();
                if (colorKey != null) {
                    secondary[i].setTextColor(Theme.getColor(colorKey));
                }
            }

        }
    }
}
