/*
 * Shows one marketplace product on a scrolling detail screen and runs the actions around it:
 * liking, sharing, calling or messaging the shop, price offers, escrow purchase and boosting.
 * Loading is a chain of notifications keyed by classGuid. The product map arrives first, and its
 * product_type picks a section configuration. That configuration's field sets tell parseFieldSet
 * which map keys hold the pictures, title, price and detail table. Parsed values live in fields of
 * the fragment, and ListAdapter.update turns them into row indexes, with -1 marking an absent row.
 * After parsing, similar listings (or, for the product's creator, the seller's own listings) are
 * fetched and inserted as grid rows, and more similar listings are paged in on scroll through
 * DiffUtilsCallback.
 */
package plus.marketplace;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.ArraySet;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.browser.Browser;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenu;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.AboutLinkCell;
import org.telegram.ui.Cells.DividerCell;
import org.telegram.ui.Cells.ShadowSectionCell;
import org.telegram.ui.Cells.TextDetailSettingsCell;
import org.telegram.ui.Cells.TextInfoPrivacyCell;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.Components.AlertsCreator;
import org.telegram.ui.Components.BulletinFactory;
import org.telegram.ui.Components.ChatAvatarContainer;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RLottieImageView;
import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Components.ShareAlert;
import org.telegram.ui.Components.TranslateAlert2;
import org.telegram.ui.DialogsActivity;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.LocationActivity;

import plus.PlusUserConfig;
import plus.analyatics.AnalyticsInstance;
import plus.cells.ButtonCell;
import plus.components.OtpInputBottomSheet;
import plus.components.QRCodeBottomSheet;
import plus.components.StatusInfoAlert;
import plus.components.ToolTipView;
import plus.components.swiperefresh.SwipeRefreshLayout;
import plus.marketplace.cells.HeaderMoreCell;
import plus.marketplace.cells.ProductCell;
import plus.marketplace.component.BusinessContainer;
import plus.marketplace.component.CallMessageLayout;
import plus.marketplace.component.DateCell;
import plus.marketplace.component.DetailCell;
import plus.marketplace.component.EscrowDetailBottomSheet;
import plus.marketplace.component.FloatingBottomLayout;
import plus.marketplace.component.ImagePreviewContainer;
import plus.marketplace.component.LoadingView;
import plus.marketplace.component.OfferBottomSheet;
import plus.marketplace.component.PaymentAlert;
import plus.marketplace.component.PriceCell;
import plus.marketplace.component.ProductContainer;
import plus.marketplace.component.ProductPagerCell;
import plus.marketplace.component.RatingInfoCell;
import plus.marketplace.component.ReviewContainer;
import plus.marketplace.component.ShopAlertCreator;
import plus.marketplace.component.ShopInfoCell;
import plus.marketplace.component.TagLayout;
import plus.marketplace.data.SR_object;
import plus.marketplace.data.ShopDataController;
import plus.marketplace.data.ShopDataSerializer;
import plus.marketplace.escrow.InvoiceModel;
import plus.marketplace.listing.ProductEditActivity;
import plus.marketplace.listing.ProductListActivity;
import plus.marketplace.utils.ShopUtils;
import plus.net.APIError;
import plus.net.ServicesDataController;
import plus.net.ServicesModel;
import plus.ui.WebviewFragment;
import plus.utils.AppUtils;
import plus.utils.HulugramUtils;

/**
 * The delegate interface lets replies from ShopDataController and ServicesDataController reach
 * didReceivedNotification. Each observer added in onFragmentCreate is removed again in
 * onFragmentDestroy. Replies that carry a guid (product, configuration and related listings) are
 * dropped unless the guid equals this fragment's classGuid, so two open detail screens do not
 * consume each other's data.
 */
public class ProductDetailActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
    /**
     * Returning false turns off the swipe-back gesture for this screen for every touch event; the
     * user leaves through the back button or finishFragment.
     */
    @Override
    public boolean isSwipeBackEnabled(MotionEvent event) {
        return false;
    }

    /**
     * Maps a listing status id to the background of the creator's status row. Ids 1 and 3 give the
     * yellow theme color, 2 the action bar color and 4 red. Any other id, including 0, keeps the
     * gray default set before the switch. The status row itself is built only when status_id is
     * not 2, so the case for 2 is not reached from that row.
     */
    public int getColorForStatusById(int status_id) {
        int color = Theme.getColor(Theme.key_dialogTextGray3);
        switch (status_id) {
            case 1:
                color = Theme.getColor(Theme.key_color_yellow);
                break;
            case 2:
                color = Theme.getColor(Theme.key_actionBarDefault);
                break;
            case 3:
                color = Theme.getColor(Theme.key_color_yellow);
                break;
            case 4:
                color = Theme.getColor(Theme.key_color_red);
                break;

        }
        return color;
    }

    /**
     * Id of the product shown, read from the "item_id" argument; onFragmentCreate refuses to open
     * the screen when it is 0. It keys every load, offer, order, boost and analytics call below.
     */
    private int product_id;
    /**
     * Starts as the "chat_id" argument. parseFieldSet overwrites it with the client channel id of
     * the product's shop, so offers, reviews and the channel menu items use the shop's channel
     * once the product has loaded.
     */
    private long chat_id;
    private String photo;
    private String title;
    private String description;
    private double price;
    private boolean inStock;
    private boolean is_deliverable;
    private String created_at;
    private ProductPagerCell productPagerCell;
    /**
     * True only when boost_info parsed, its color is non-empty and is_boosted is set. In that case
     * boostColor holds that color at 0.1 alpha, and onBindViewHolder tints the price, title, date,
     * tag, preview and call rows with it.
     */
    private boolean hasBoost;
    private int boostColor;
    private ToolTipView infoView;
    /**
     * Pictures parsed from the "ui_picture" field set. The field stays null when the configuration
     * has no such set, and ListAdapter.update then builds no rows at all, so the loading view
     * stays up.
     */
    private ArrayList productImages;
    private ActionBarMenuItem favoriteItem;
    private ActionBarMenuItem otherItem;
    private ActionBarMenuItem editItem;
    private BottomSheet otpBottomSheet;
    private boolean canOffer;
    private boolean verified;
    private boolean canReview;
    private boolean is_creator;
    private String status;

    private View actionBarBackground;
    private ListAdapter adapter;
    private ChatAvatarContainer avatarContainer;
    private FloatingBottomLayout floatingBottomLayout;
    private FrameLayout frameLayout;
    private RecyclerListView listView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set once, 300 ms after the first successful parse, when there are at least two pictures.
     * From then on update() places the thumbnail strip right after the image row (or after the
     * status row for creators).
     */
    private boolean showImagePreview;

    private BottomSheet webViewBottomSheet;
    private int rateCount;
    private double rateAverage;
    /**
     * Paging cursor for similar listings, taken from the related-products reply and from each page
     * loaded by checkLoadMoreScroll. productEndReached records whether it is empty.
     */
    private String nextLink;
    private boolean loadingRelatedProduct;
    private String nextMYProductLink;
    private boolean productEndReached;
    private boolean myProductEndReached;
    private HashMap productFullTranslated = new HashMap();
    /**
     * Raw product map from the productFullLoaded reply. parseFieldSet reads every displayed value
     * from it by key, so it must be replaced before the section configuration is applied.
     */
    private HashMap productFull = new HashMap();
    /**
     * Section configuration for the product type. Each field set names the productFull keys it
     * covers and how they are shown (pictures, header values or a detail table).
     */
    private ArrayList fieldSetArrayList = new ArrayList();
    /**
     * Similar listings as FeaturedProduct objects. Positions productStartRow to productEndRow - 1
     * index straight into this list, so the list and ListAdapter.update must always change
     * together before any notify call.
     */
    private ArrayList relatedProduct = new ArrayList();
    /**
     * The creator's own listings. They are indexed by myProductStartRow to myProductEndRow - 1 in
     * the same way that relatedProduct is indexed by the product range.
     */
    private ArrayList myProducts = new ArrayList();
    /**
     * Label and value pairs built from the "ui_table" field set. The detail row exists only when
     * this list is non-empty, and the detail dialog shares its formatted text.
     */
    private ArrayList detailItems = new ArrayList();
    /**
     * Product handed to the two-argument constructor. It is read only on the success-listing path,
     * which stamps the business type on it and passes it to BoostProductFragment.
     */
    private ShopDataSerializer.Product featuredProduct;

    private boolean loadingMyProduct;
    private String currentBusiness;
    private RecyclerView.ItemAnimator animator;
    private AnimatorSet shadowAnimation = new AnimatorSet();
    private AlertDialog alertDialog;
    private boolean isAdmin;
    /**
     * Value of the "source" argument. It is sent with every product load, both on open and on
     * refresh.
     */
    public String soruce;
    /**
     * True when the screen opens straight after a listing was created. In that case no similar
     * listings load, a Sell More row replaces the call buttons, and after the configuration
     * arrives the boost offer and fireworks run once before the flag is cleared.
     */
    public boolean show_success_listing;
    /**
     * Fixed in onFragmentCreate to the inverse of show_success_listing. It is not changed when
     * that flag is cleared, so a screen opened after listing never shows similar listings.
     */
    private boolean loadRelatedProd = true;
    private AlertDialog progressDialog;
    /**
     * Previous price from "old_price". It stays null when the key is absent or not a Double, and
     * PriceCell receives it together with price and sellingPrice.
     */
    private Double oldPrice;
    /**
     * Set once the section configuration has been accepted, so later configuration broadcasts for
     * the same guid are ignored until the next reload.
     */
    private boolean confLoaded;

    public ShopDataController getShopDataController() {
        return ShopDataController.getInstance(currentAccount);
    }

    /**
     * Pull-to-refresh reload. Clearing productLoaded and confLoaded lets the configuration be
     * applied and parseFieldSet run again on the reloaded product.
     */
    private void loadData() {
        productLoaded = false;
        confLoaded = false;
        // The product lists load again after the product; their rows go until then.
        relatedProduct.clear();
        myProducts.clear();
        // update() recomputes the row ranges against the now empty product lists before the full
        // rebind, so no row still points into the cleared lists.
        if (adapter != null) {
            adapter.update();
            adapter.notifyDataSetChanged();
        }
        // Shows the pull-to-refresh spinner for taps on the retry image; the productFullLoaded
        // handler turns it off again.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
        // The reply comes back as productFullLoaded, which starts the configuration load again.
        // The id is kept so onFragmentDestroy can cancel the request if the user leaves first.
        int id = getShopDataController().loadProductPublic(product_id, soruce, classGuid);
        reqIds.add(id);
    }

    /**
     * Keeps the list item the screen was opened from. The success-listing boost offer needs that
     * object later, because it passes it to BoostProductFragment.
     */
    public ProductDetailActivity(ShopDataSerializer.Product product, Bundle args) {
        super(args);
        featuredProduct = product;
    }

    public ProductDetailActivity(Bundle bundle) {
        super(bundle);
    }

    /**
     * Returns false, which stops the fragment from opening, when there are no arguments or item_id
     * is 0. Observers are registered before the first load is sent, so the reply cannot arrive
     * unobserved.
     */
    @Override
    public boolean onFragmentCreate() {
        if (getArguments() == null) {
            return false;
        }
        Bundle argd = getArguments();

        product_id = argd.getInt("item_id");
        chat_id = argd.getLong("chat_id");
        soruce = argd.getString("source");
        show_success_listing = argd.getBoolean("show_success_listing", false);
        // After a new listing the screen shows the Sell More path instead of similar listings.
        loadRelatedProd = !show_success_listing;

        if (product_id == 0) {
            return false;
        }

        getNotificationCenter().addObserver(this, NotificationCenter.didProductLiked);
        getNotificationCenter().addObserver(this, NotificationCenter.productFullLoaded);
        getNotificationCenter().addObserver(this, NotificationCenter.didConfigrationLoaded);
        getNotificationCenter().addObserver(this, NotificationCenter.didRelatedProductLoaded);
        getNotificationCenter().addObserver(this, NotificationCenter.didOfferCreated);
        getNotificationCenter().addObserver(this, NotificationCenter.serviceSuccess);
        getNotificationCenter().addObserver(this, NotificationCenter.serviceFailure);
        getNotificationCenter().addObserver(this, NotificationCenter.didOTPEndPointReceived);
        getNotificationCenter().addObserver(this, NotificationCenter.openWithWebView);
        getNotificationCenter().addObserver(this, NotificationCenter.didReceiveInAppNotification);
        getNotificationCenter().addObserver(this, NotificationCenter.productBoostedSuccessfully);
        int id = getShopDataController().loadProductPublic(product_id, soruce, classGuid);
        reqIds.add(id);
        // Locks the host activity to portrait while this screen is open; onFragmentDestroy puts it
        // back to unspecified.
        if (this.getParentActivity() != null) {
            this.getParentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        // Removes the same eleven observers that onFragmentCreate added. The review and product
        // containers are destroyed first, because they hold requests and observers of their own.
        getNotificationCenter().removeObserver(this, NotificationCenter.productFullLoaded);
        getNotificationCenter().removeObserver(this, NotificationCenter.didConfigrationLoaded);
        getNotificationCenter().removeObserver(this, NotificationCenter.didRelatedProductLoaded);
        getNotificationCenter().removeObserver(this, NotificationCenter.didProductLiked);
        getNotificationCenter().removeObserver(this, NotificationCenter.didOfferCreated);
        getNotificationCenter().removeObserver(this, NotificationCenter.serviceSuccess);
        getNotificationCenter().removeObserver(this, NotificationCenter.serviceFailure);
        getNotificationCenter().removeObserver(this, NotificationCenter.didOTPEndPointReceived);
        getNotificationCenter().removeObserver(this, NotificationCenter.openWithWebView);
        getNotificationCenter().removeObserver(this, NotificationCenter.didReceiveInAppNotification);
        getNotificationCenter().removeObserver(this, NotificationCenter.productBoostedSuccessfully);
        if (reviewContainer != null) {
            reviewContainer.onDestroy();
        }
        if (productContainer != null) {
            productContainer.onDestroy();
        }
        super.onFragmentDestroy();
        if (this.getParentActivity() != null) {
            this.getParentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        // Cancels every request id gathered in reqIds, which holds the product loads from open and
        // refresh plus the related-listing load, so no reply reaches a destroyed fragment.
        ShopDataController.getInstance(currentAccount).cancelRequest(reqIds);
    }

    @Override
    public ActionBar createActionBar(Context context) {
        ActionBar actionBar = new ActionBar(context);
        actionBar.setBackButtonDrawable(ShopUtils.createDetailCircleDrawable(R.drawable.ic_ab_back));
        actionBar.setBackgroundDrawable(null);
        actionBar.setTitleColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        actionBar.setCastShadows(false);
        actionBar.setAddToContainer(false);
        actionBar.setOccupyStatusBar(!AndroidUtilities.isTablet());
        actionBar.setTitle("");
        actionBar.getTitleTextView().setAlpha(0.0f);
        if (!AndroidUtilities.isTablet()) {
            actionBar.showActionModeTop();
        }
        ActionBarMenu menu = actionBar.createMenu();
        // The item ids tie these entries to onItemClick below: 5 edit, 1 like, 3 the overflow
        // menu, and inside it 2 share, 6 open channel and 7 post to channel. Entries 6 and 7 are
        // shown or hidden by is_admin once updateLayout's animation ends.
        editItem = menu.addItem(5, ShopUtils.createDetailCircleDrawable(R.drawable.msg_edit));
        this.favoriteItem = menu.addItem(1, ShopUtils.createDetailCircleDrawable(R.drawable.ime_filter_icon_heart));
        this.otherItem = menu.addItem(3, ShopUtils.createDetailCircleDrawable(R.drawable.ic_ab_other));
        this.otherItem.addSubItem(2, R.drawable.msg_share, LocaleController.getString("ShareProduct", R.string.ShareProduct));
        otherItem.addSubItem(6, R.drawable.msg_channel, "Open Channel");
        otherItem.addSubItem(7, R.drawable.msg_sendphoto, "Post To Channel");
        ShopUtils.prepareViewForScaleAnimation(favoriteItem, 0.2f);
        ShopUtils.prepareViewForScaleAnimation(otherItem, 0.2f);
        ShopUtils.prepareViewForScaleAnimation(editItem, 0.2f);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id 100 opens the offer list, -1 is the back arrow, and the other ids follow the
                // menu built above.
                if (id == 100) {
                    ProductDetailActivity.this.presentFragment(new OfferListFragment(chat_id, product_id, photo, price, title));
                } else if (id == -1) {
                    ProductDetailActivity.this.finishFragment();
                } else if (id == 1) {
                    // The bookmark tap is tracked before the activation check, so taps by users
                    // who are not activated are counted too. isUserActivated handles those users
                    // itself and the like request is not sent.
                    AnalyticsInstance.getInstance().trackBookmarkProduct(product_id);
                    if (!PlusUserConfig.getInstance(currentAccount).isUserActivated(ProductDetailActivity.this)) {
                        return;
                    }

                    // The flag flips before the request goes out; a failed request shows a toast
                    // and flips it back.
                    isFavorite = !isFavorite;
                    ShopDataController.getInstance(currentAccount).addProductToLikedList(ShopUtils.toBotChannelId(chat_id), product_id, isFavorite, new ShopDataController.BooleanCallBack() {
                        @Override
                        public void onResponse(boolean success, String message) {
                            if (success) {
                                if (favoriteItem != null) {
                                    if (isFavorite) {
                                        favoriteItem.setIcon(ShopUtils.createDetailCircleDrawable(R.drawable.like_hart_1));
                                    } else {
                                        favoriteItem.setIcon(ShopUtils.createDetailCircleDrawable(R.drawable.like_hart));
                                    }
                                }
                            } else {
                                isFavorite = !isFavorite;
                                Toast.makeText(context, "Error:" + message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else if (id == 2) {
                    // Shares the product page link from the loaded map with a source query added.
                    // For example, a product_url of "p/42" becomes "p/42?source=app_share" in the
                    // plain-text share chooser.
                    String url = (String) productFull.get("product_url") + "?source=app_share";
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_TEXT, url);
                    share.setType("text/plain");
                    context.startActivity(Intent.createChooser(share, title));
                    AnalyticsInstance.getInstance().trackShareProduct(product_id);
                } else if (id == 4) {
                    // Shows the product's offer string as a QR code in a bottom sheet.
                    String qrDate = ShopUtils.formatProductOffer(product_id);
                    QRCodeBottomSheet codeBottomSheet = new QRCodeBottomSheet(ProductDetailActivity.this.getParentActivity(), LocaleController.getString("ScanQrCode", R.string.ScanQrCode), qrDate, LocaleController.getString("ScanQrCodeDesc", R.string.ScanQrCodeDesc)) {
                        @Override
                        public void dismiss() {
                            super.dismiss();
                        }
                    };
                    codeBottomSheet.show();
                } else if (id == 5) {
                    // Opens the editor for this product; only creators see the edit item.
                    Bundle bundle = new Bundle();
                    bundle.putInt("product_id", product_id);
                    presentFragment(new ProductEditActivity(bundle) {
                    });

                } else if (id == 6) {
                    Bundle bndl = new Bundle();
                    // The stored id is turned into a client channel id before ChatActivity opens
                    // the shop channel.
                    bndl.putLong("chat_id", ShopUtils.toClientChannelId(chat_id));
                    ChatActivity chatActivity = new ChatActivity(bndl);
                    presentFragment(chatActivity);
                } else if (id == 7) {
                    // Asks the bot service to post this product to the channel. The tooltip
                    // appears as soon as the request is handed off, without waiting for any reply.
                    ServicesDataController.getInstance(currentAccount).sendRequestToBot(product_id, -chat_id, null,false, false);
                    infoView.showWithAction(0, 18, "Message Send To Channel");
                }
            }
        });

        // Compact header with the product photo, title and effective price, filled in by
        // dataLoaded. It starts fully transparent, and a tap on it scrolls the list back to the
        // first row.
        avatarContainer = new ChatAvatarContainer(context, null, false);
        avatarContainer.setOccupyStatusBar(!AndroidUtilities.isTablet());
        actionBar.addView(avatarContainer, 0, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.TOP | Gravity.LEFT, !inPreviewMode ? 56 : 0, 0, 40, 0));
        avatarContainer.setAlpha(0);
        avatarContainer.getTitleTextView().setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        avatarContainer.getTitleTextView().setTextSize(12);
        avatarContainer.getSubtitleTextViewSimpleTextView().setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        avatarContainer.getAvatarImageView().setRoundRadius(AndroidUtilities.dp(8));
        avatarContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layoutManager != null) {
                    layoutManager.scrollToPositionWithOffset(0, 0);
                }
            }
        });
        return actionBar;
    }

    private void openSell() {
        ProductListActivity activity = new ProductListActivity(null);
        presentFragment(activity);
    }

    @Override
    public View createView(final Context context) {
        Theme.createProfileResources(context);
        // Full top inset, status bar included on phones. It offsets the refresh spinner so that it
        // appears below the floating action bar instead of under it.
        int actionBarHeight = ActionBar.getCurrentActionBarHeight() + (actionBar.getOccupyStatusBar() ? AndroidUtilities.statusBarHeight : 0);
        fragmentView = frameLayout = new FrameLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                ((LayoutParams) actionBarBackground.getLayoutParams()).height = ActionBar.getCurrentActionBarHeight() + (actionBar.getOccupyStatusBar() ? AndroidUtilities.statusBarHeight : 0) + AndroidUtilities.dp(3);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
                checkScroll(false);
            }
        };
        frameLayout.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));

        refreshLayout = new SwipeRefreshLayout(context);
        refreshLayout.setProgressViewOffset(false, 0, actionBarHeight);
        refreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE);
        // Pull-to-refresh reloads the product from scratch through loadData.
        refreshLayout.setOnRefreshListener(this::loadData);

        listView = new RecyclerListView(context) {

            // Last measured height of the list. Each time it changes, every row is rebound, for
            // example after a measure pass from 1800 to 1600 px.
            int lastH;

            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                super.onMeasure(widthSpec, heightSpec);
                if (lastH != getMeasuredHeight() && adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                lastH = getMeasuredHeight();
            }

            @Override
            protected boolean canHighlightChildAt(View child, float x, float y) {
                return !(child instanceof AboutLinkCell);
            }
        };
        listView.setClipToPadding(false);
        listView.setAdapter(adapter = new ListAdapter(context));
        // Additions wait only for removals: the delay returned is the remove duration, so moves
        // and changes no longer hold back inserted rows. The animator is installed only just
        // before row insertions; full rebinds run with no item animator.
        animator = new DefaultItemAnimator() {
            @Override
            protected long getAddAnimationDelay(long removeDuration, long moveDuration, long changeDuration) {
                return removeDuration;
            }
        };
        listView.setItemAnimator(null);
        // Two-column grid. Similar listings take one column each, and every other row spans both.
        // For example, with productStartRow 14 and productEndRow 18, rows 14 to 17 pair up two per
        // line and row 18 spans the full width. With both bounds at -1, every position gets 2.
        listView.setLayoutManager(layoutManager = new GridLayoutManager(context, 2));
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter != null) {
                    if (position < adapter.productStartRow || position >= adapter.productEndRow) {
                        return 2;
                    }
                    return 1;
                } else {
                    return 2;
                }
            }
        });
        listView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Only product cards get spacing: 10 dp on each side and 4 dp above and below.
                // Other rows touch each other.
                if (view instanceof ProductCell) {
                    outRect.left = AndroidUtilities.dp(10);
                    outRect.right = AndroidUtilities.dp(10);
                    outRect.bottom = AndroidUtilities.dp(4);
                    outRect.top = AndroidUtilities.dp(4);
                } else if (view instanceof BusinessContainer) {

                }

            }
        });
        listView.setHorizontalScrollBarEnabled(false);
        listView.setVerticalScrollBarEnabled(false);
        listView.setOnItemClickListener((view, position) -> {
            // Taps are dispatched by matching the position against the adapter's row indexes; rows
            // whose index is -1 never match.
            if (position == adapter.sellMoreRow) {
                openSell();
            } else if (position >= adapter.productStartRow && position < adapter.productEndRow) {
                // The offset into the row range is the index into relatedProduct: row 15 with
                // productStartRow 14 opens the second similar listing.
                ShopDataSerializer.FeaturedProduct product = (ShopDataSerializer.FeaturedProduct) relatedProduct.get(position - adapter.productStartRow);
                if (product == null) {
                    return;
                }
                ShopUtils.openProductDetailUi(ProductDetailActivity.this, 0, product.id);
            } else if (position >= adapter.myProductStartRow && position < adapter.myProductEndRow) {
                ShopDataSerializer.FeaturedProduct product = (ShopDataSerializer.FeaturedProduct) myProducts.get(position - adapter.myProductStartRow);
                if (product == null) {
                    return;
                }
                ShopUtils.openProductDetailUi(ProductDetailActivity.this, 0, product.id);
            } else if (position == adapter.shopRow) {
                Bundle bndl = new Bundle();
                // Opens the shop profile, converting the shop's stored channel id to a client
                // channel id first.
                bndl.putLong("chat_id", ShopUtils.toClientChannelId(currentShop.channel_id));
                BusinessProfileActivity chatActivity = new BusinessProfileActivity(bndl);
                presentFragment(chatActivity);
            } else if (position == adapter.detailRow) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
                // Offers Copy, which copies the description, and Share, which sends the formatted
                // detail table with the product offer link. Exceptions from either action are
                // logged and the dialog simply closes.
                builder.setItems(new CharSequence[]{LocaleController.getString("Copy", R.string.Copy), LocaleController.getString("ShareProductDetail", R.string.ShareProductDetail)}, (dialog, which) -> {
                    try {
                        // Copy puts the description on the clipboard; share sends the detail rows.
                        String qrDate = ShopUtils.formatProductDetail(detailItems);
                        if (which == 0) {
                            AndroidUtilities.addToClipboard(description);
                            BulletinFactory.of(this)
                                    .createCopyBulletin(LocaleController.getString("TextCopied", R.string.TextCopied))
                                    .show();
                        } else if (which == 1) {
                            String productUrl = ShopUtils.formatProductOffer(product_id);
                            showDialog(new ShareAlert(context, null, qrDate, false, productUrl, false));
                        }
                    } catch (Exception e) {
                        FileLog.e(e);
                    }
                });
                showDialog(builder.create());
            } else if (position == adapter.locationRow) {
                // The map opens at the shop's stored address and coordinates, which are copied
                // into a channel location object for LocationActivity.
                LocationActivity fragment = new LocationActivity(5);
                TLRPC.TL_channelLocation location = new TLRPC.TL_channelLocation();
                location.address = currentShop.address;
                TLRPC.TL_geoPoint geo = new TLRPC.TL_geoPoint();
                location.geo_point = geo;
                geo._long = currentShop._long;
                geo.lat = currentShop.lat;
                fragment.setChatLocation(chat_id, location);
                presentFragment(fragment);
            } else if (position == adapter.descRow) {
                // The description cell handles its own tap.
                if (view instanceof AboutLinkCell) {
                    AboutLinkCell cell = (AboutLinkCell) view;
                    cell.onClick();
                }
            }
        });
        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Every scroll step rechecks the header state and whether the next page of similar
                // listings is needed.
                checkScroll(true);
                checkLoadMoreScroll();
            }
        });
        refreshLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP | Gravity.LEFT, 0, 0, 0, 0));


        // The 55 dp bottom margin keeps the last rows above the 56 dp floating bottom bar.
        frameLayout.addView(refreshLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP | Gravity.LEFT, 0, 0, 0, 55));

        actionBarBackground = new View(context) {
            private final Paint paint = new Paint();

            @Override
            protected void onDraw(Canvas canvas) {
                // The theme color is read on every draw, so a theme switch applies without
                // rebuilding the view.
                paint.setColor(Theme.getColor(Theme.key_windowBackgroundWhite));
                int y = getMeasuredHeight() - AndroidUtilities.dp(3);
                canvas.drawRect(0, 0, getMeasuredWidth(), y, paint);
                parentLayout.drawHeaderShadow(canvas, y);

            }
        };
        actionBarBackground.setAlpha(0f);
        frameLayout.addView(actionBarBackground, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        frameLayout.addView(actionBar, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        // Bottom bar actions. Offers go to the shop's contact user, boosting lists the available
        // packages, purchasing starts the escrow flow, and showOffers lists offers that were
        // received.
        floatingBottomLayout = new FloatingBottomLayout(context) {
            @Override
            protected void offer() {
                if (currentShop != null && getParentActivity() != null) {
                    // A shop without a contact username cannot take offers, so the disabled
                    // tooltip is shown. A contact already cached as a user gets the offer dialog
                    // at once; otherwise the username is resolved over the network first.
                    if (currentShop.contact_username != null && !TextUtils.isEmpty(currentShop.contact_username)) {
                        TLObject peer = getMessagesController().getUserOrChat(currentShop.contact_username);
                        if (peer instanceof TLRPC.User) {
                            TLRPC.User user = (TLRPC.User) peer;
                            showOffer(user);
                        } else {
                            resolveAndOffer(currentShop.contact_username);
                        }
                    } else {
                        infoView.showWithAction(0, 18, LocaleController.getString("SellerIncomingOfferDisabled", R.string.SellerIncomingOfferDisabled));
                    }
                }
            }

            @Override
            protected void boost() {
                // The spinner sits in a one-element array so the response callback can clear it.
                // The dialog is only shown if no response has arrived after 500 ms, so fast
                // responses never flash a spinner.
                AlertDialog[] progressDialog = {new AlertDialog(ProductDetailActivity.this.getParentActivity(), AlertDialog.ALERT_TYPE_SPINNER)};
                ShopDataController.getInstance(UserConfig.selectedAccount).GetAllPackages(currentBusiness, new ShopDataController.ResponseDelegate() {
                    @Override
                    public void run(Object response, APIError error) {
                        try {
                            progressDialog[0].dismiss();
                        } catch (Exception ignore) {

                        }
                        progressDialog[0] = null;
                        if (error == null) {
                            Bundle bndl = new Bundle();
                            bndl.putString("title", title);
                            bndl.putInt("id", product_id);
                            bndl.putDouble("price", price);
                            bndl.putString("photo", photo);
                            // The package list from the response and a minimal FeaturedProduct
                            // built from the parsed fields are passed to BoostProductFragment.
                            ArrayList arrayList = (ArrayList) response;
                            ShopDataSerializer.FeaturedProduct product1 = new ShopDataSerializer.FeaturedProduct();
                            product1.id = product_id;
                            product1.product_type = currentBusiness;
                            product1.pictureSnip = new ShopDataSerializer.PictureSnip();
                            product1.pictureSnip.photo = photo;
                            product1.title = title;
                            product1.price = price;
                            presentFragment(new BoostProductFragment(arrayList, bndl, product1.toProduct()));
                        }

                    }
                });
                AndroidUtilities.runOnUIThread(() -> {
                    if (progressDialog[0] == null) {
                        return;
                    }
                    showDialog(progressDialog[0]);
                }, 500);
            }

            @Override
            protected void purchase() {
                if (currentShop != null && getParentActivity() != null) {
                    // The payment alert lists providers under the escrow key; choosing one
                    // continues in showBuySummary.
                    PaymentAlert paymentAlert = new PaymentAlert(context, ProductDetailActivity.this, "escrow_payment_providers");
                    paymentAlert.setPaymentProviderSelectorDelegate(provider -> {
                        showBuySummary(provider);
                    });
                    ProductDetailActivity.this.showDialog(paymentAlert);
                }
            }

            @Override
            protected void showOffers() {
                // Unlike the bar's other paths, this passes getPrice(), which prefers the selling
                // price.
                ProductDetailActivity.this.presentFragment(new OfferListFragment(chat_id, product_id, photo, getPrice(), title));
            }
        };
        frameLayout.addView(floatingBottomLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 56, Gravity.BOTTOM, 0, 0, 0, 0));

        // Bottom tooltip for short results such as like, offer and post-to-channel. It sits 64 dp
        // up, above the bottom bar.
        infoView = new ToolTipView(context);
        frameLayout.addView(infoView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT, 8, 0, 8, 64));
        // Must be created after layoutManager exists, because the callback reads visible positions
        // from it to keep the scroll position through diffs.
        diffUtilsCallback = new DiffUtilsCallback(adapter, layoutManager);

        LoadingView loadingView = new LoadingView(context);
        loadingView.setViewType(11);
        loadingView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        // The empty view shows while the adapter has zero rows, which lasts until a title and a
        // picture list have been parsed. It starts in progress mode; a failed load switches it to
        // the error text.
        emptyView = new EmptyTextProgressView(context, loadingView);
        emptyView.showProgress();
        frameLayout.addView(emptyView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        listView.setEmptyView(emptyView);

        return fragmentView;
    }

    private void openUrl(String url, Browser.Progress progress) {
        // Only mentions and hashtags are handled: "@shop" opens that username, and "#deal" opens a
        // chat search for the tag. Any other URL is ignored here.
        if (url.startsWith("@")) {
            getMessagesController().openByUserName(url.substring(1), ProductDetailActivity.this, 0, progress);
        } else if (url.startsWith("#")) {
            DialogsActivity fragment = new DialogsActivity(null);
            fragment.setSearchString(url);
            presentFragment(fragment);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a screen view on every resume, including when returning from a screen this fragment
        // opened.
        AnalyticsInstance.getInstance().logScreenView(ProductDetailActivity.class.getSimpleName(), getClass().getSimpleName());
    }

    /**
     * Makes parseFieldSet a one-shot per load. loadData clears it, and loadRelatedProduct refuses
     * to run while it is false.
     */
    private boolean productLoaded;
    private EmptyTextProgressView emptyView;
    private ShopDataSerializer.Shop currentShop;
    private String locationText;
    private String view_count;
    /**
     * Boxed so that an absent "offer_count" stays null rather than 0; the bottom bar receives it
     * as it is.
     */
    private Integer offer_count;
    /**
     * Selling price from the map. getPrice prefers it whenever it is above zero.
     */
    private Double sellingPrice;
    private boolean isFavorite;
    private boolean isTradeEnabled;
    /**
     * Moderation status from "status_id". It picks the status row's color and text, and 2 hides
     * that row.
     */
    private int status_id;
    private String moderator_review;
    private ShopDataSerializer.FeaturedProduct.BoosInfo boosInfo;
    private StatusInfoAlert statusAlert;

    /**
     * Applies the configuration to productFull once per load. It walks the field sets to fill
     * pictures, header values and the detail table. It then reads fixed keys (shop, rating, flags,
     * boost, coordinates), where each value is taken only when its type matches, so a missing or
     * mistyped key leaves the field unchanged. Finally it refreshes the bar and the list.
     */
    private void parseFieldSet() {
        if (productLoaded) {
            return;
        }
        productLoaded = true;

        for (ShopDataSerializer.FieldSet fieldSet : (ArrayList<ShopDataSerializer.FieldSet>) fieldSetArrayList) {
            if (fieldSet == null) {
                continue;
            }
            String type = fieldSet.type;
            if (TextUtils.isEmpty(type)) {
                continue;
            }
            if (fieldSet.fields == null || fieldSet.fields.isEmpty()) {
                continue;
            }
            // A field set is used only if the map holds its first field's key. That key also holds
            // the value for the picture and header types.
            String field_key = fieldSet.fields.get(0).key;
            if (!productFull.containsKey(field_key)) {
                continue;
            }
            Object value = productFull.get(field_key);

            if (value == null) {
                continue;
            }
            switch (type) {
                case "ui_picture":
                    Gson gson = new Gson();
                    Type listType = new TypeToken<ArrayList<ShopDataSerializer.ProductImage>>() {
                    }.getType();
                    // The picture value is re-serialised with toString and parsed as JSON into
                    // ProductImage objects. The first picture becomes the photo used in the
                    // header, offers, boosting and invoices.
                    productImages = gson.fromJson(value.toString(), listType);
                    if (productImages.size() > 0) {
                        photo = ((ShopDataSerializer.ProductImage) productImages.get(0)).photo;
                    }
                    break;
                case "ui_header_body":
                    String ui_type = fieldSet.fields.get(0).ui_type;

                    if (TextUtils.isEmpty(ui_type)) {
                        // Inside the switch, continue moves on to the next field set.
                        continue;
                    }

                    switch (ui_type) {
                        case "ui_input_title":
                            // All line breaks are dropped from the title, for example "Red\nShoes"
                            // becomes "RedShoes", so it fits the one-line header and the offer
                            // dialog.
                            title = String.valueOf(value);
                            while (title.contains("\n")) {
                                title = title.replace("\n", "");
                            }
                            break;
                        case "ui_input_stock":
                            // These casts assume the map holds a Boolean for this key; any other
                            // type throws a ClassCastException.
                            inStock = (boolean) value;
                            break;
                        case "ui_input_str":
                            // The description is kept only when ShopUtils.isEmpty rejects the
                            // lower-cased text. Otherwise the earlier description stays.
                            if (ShopUtils.isEmpty(value.toString().toLowerCase())) {
                                break;
                            }
                            description = value.toString();
                            break;
                        case "ui_input_deliverable":
                            is_deliverable = (boolean) value;
                            break;
                        case "ui_input_price":
                            price = (Double) value;
                            break;

                    }
                    break;
                case "ui_table":
                    // Builds the detail table from every field of the set that has a label, a key
                    // and a non-empty value in productFull. Any field missing one of these is
                    // skipped.
                    ArrayList items = new ArrayList();
                    for (int i = 0; i < fieldSet.fields.size(); i++) {

                        ShopDataSerializer.Field field = fieldSet.fields.get(i);
                        if (field != null) {
                            String meta_icon = null;
                            if (ShopUtils.isEmpty(field.label) || ShopUtils.isEmpty(field.key)) {
                                continue;
                            }

                            if (ShopUtils.isEmpty(field.label)) {
                                continue;
                            }
                            if (!productFull.containsKey(field.key)) {
                                continue;
                            }
                            Object field_value = productFull.get(field.key);
                            if (field_value == null) {
                                continue;
                            }
                            if (field_value.toString().length() == 0) {
                                continue;
                            }

                            if (ShopUtils.isEmpty(field_value.toString().toLowerCase())) {
                                continue;
                            }
                            if (field.meta != null) {
                                meta_icon = field.meta.icon;
                            }
                            // The first letter of both label and value is upper-cased, for example
                            // "color" and "red" become "Color" and "Red". The empty-value checks
                            // above make substring(0, 1) safe.
                            String label = field_value.toString().substring(0, 1).toUpperCase() + field_value.toString().substring(1);
                            items.add(DetailCell.Item.createItem(field.label.substring(0, 1).toUpperCase() + field.label.substring(1), label, meta_icon));
                        }
                    }
                    // The table replaces the previous one as a whole, so a reload never shows
                    // stale rows.
                    detailItems = items;
                    break;


            }


        }

        Object _currentShop = productFull.get("shop");
        if (_currentShop != null) {
            try {
                // The shop comes as a nested object that is re-serialised and parsed with Gson. A
                // parse failure is swallowed, and the shop, verified flag and chat_id keep their
                // earlier values.
                ShopDataSerializer.Shop shop = new Gson().fromJson(_currentShop.toString(), ShopDataSerializer.Shop.class);
                currentShop = shop;
                if (currentShop != null) {
                    // From here on chat_id refers to the shop's channel in client form, whatever
                    // the opening argument was.
                    this.chat_id = ShopUtils.toClientChannelId(shop.channel_id);
                    verified = currentShop.verified;
                    if (currentShop.closed) {
                        // A closed shop's product is not shown; the screen closes right after
                        // loading.
                        finishFragment();
                    }
                }
            } catch (Exception ignore) {
            }

        }
        Object _rating_count = productFull.get("rating_count");
        if (_rating_count instanceof Integer) {
            // The count is taken only when the map holds an Integer. The Gson-parsed pictures and
            // shop above are the only values decoded here; the others must already have the right
            // boxed type.
            rateCount = (int) _rating_count;
        }
        Object _rating_average = productFull.get("rating_average");
        if (_rating_average instanceof Double) {
            rateAverage = ((Double) _rating_average).doubleValue();
        }
        Object _created_at = productFull.get("created_at");
        if (_created_at != null) {
            if (_created_at instanceof String) {
                created_at = (String) _created_at;
            }
        }
        Object _old_price = productFull.get("old_price");
        if (_old_price instanceof Double) {
            oldPrice = ((Double) _old_price).doubleValue();
        }
        Object _view_count = productFull.get("view_count");
        if (_view_count != null) {
            view_count = _view_count.toString();
        }
        Object _is_deliverable = productFull.get("is_deliverable");
        if (_is_deliverable instanceof Boolean) {
            is_deliverable = (Boolean) _is_deliverable;
        }
        Object _instock = productFull.get("instock");
        if (_instock instanceof Boolean) {
            inStock = (Boolean) _instock;
        }
        Object _isAdmin = productFull.get("is_admin");
        if (_isAdmin instanceof Boolean) {
            isAdmin = (Boolean) _isAdmin;
        }
        Object _sellingPrice = productFull.get("selling_price");
        if (_sellingPrice instanceof Double) {
            sellingPrice = ((Double) _sellingPrice).doubleValue();
        }

        Object _offer_count = productFull.get("offer_count");
        if (_offer_count instanceof Integer) {
            offer_count = (Integer) _offer_count;
        }

        Object _can_review = productFull.get("can_review");
        if (_can_review instanceof Boolean) {
            canReview = (Boolean) _can_review;
        }

        Object _can_offer = productFull.get("can_offer");
        if (_can_offer instanceof Boolean) {
            canOffer = (Boolean) _can_offer;
        }

        Object _isFavorite = productFull.get("is_favorite");
        if (_isFavorite instanceof Boolean) {
            isFavorite = (Boolean) _isFavorite;
        }

        Object _isTradeEnabled = productFull.get("is_escrowable");
        if (_isTradeEnabled instanceof Boolean) {
            isTradeEnabled = (Boolean) _isTradeEnabled;
        }

        Object _status = productFull.get("status");
        if (_status != null) {
            if (_status instanceof String) {
                status = (String) _status;
            }
        }
        Object _status_id = productFull.get("status_id");
        if (_status_id != null) {
            if (_status_id instanceof Integer) {
                status_id = (Integer) _status_id;
            }
        }

        Object _moderator_review = productFull.get("moderator_review");
        if (_moderator_review != null) {
            if (_moderator_review instanceof String) {
                moderator_review = (String) _moderator_review;
            }
        }

        Object _is_creator = productFull.get("is_creator");
        if (_is_creator != null) {
            if (_is_creator instanceof Boolean) {
                is_creator = (Boolean) _is_creator;
            }
        }

        try {
            Object _boost_info = productFull.get("boost_info");
            if (_boost_info != null) {
                // The boost block is re-serialised and parsed with Gson. Any exception from that
                // parse or from Color.parseColor on the color string is swallowed here.
                boosInfo = new Gson().fromJson(_boost_info.toString(), ShopDataSerializer.FeaturedProduct.BoosInfo.class);
                hasBoost = boosInfo != null && !TextUtils.isEmpty(boosInfo.color) && boosInfo.is_boosted;
                if (hasBoost) {
                    // The boost color is turned into a light tint at 0.1 alpha by
                    // ShopUtils.getIntAlphaColor before it is used as a row background.
                    boostColor = ShopUtils.getIntAlphaColor(Color.parseColor(boosInfo.color), 0.1f);
                }
            }
        } catch (Exception ignore) {

        }

        // The longitude is read from the "longtude" key and the latitude from "latitude". Either
        // stays 0.0 on the Location when it is missing or not a Double.
        Object longitude = productFull.get("longtude");
        Location l = new Location("network");
        if (longitude != null) {
            if (longitude instanceof Double) {
                l.setLongitude((Double) longitude);
            }

        }
        Object latitude = productFull.get("latitude");
        if (latitude != null) {
            if (latitude instanceof Double) {
                l.setLatitude((Double) latitude);
            }

        }
        // A location row appears only when both coordinates are non-zero. Locale.US fixes the
        // decimal point, so 1.5 and 2.25 become "(1.500000,2.250000)".
        if ((l.getLatitude() != 0.0d && l.getLongitude() != 0.0d)) {
            locationText = String.format(Locale.US, "(%f,%f)", l.getLatitude(), l.getLongitude());
        }

        // The bottom bar and menu are refreshed before the list, and dataLoaded then starts the
        // listing loads, which depend on is_creator being parsed.
        updateLayout();
        dataLoaded();

    }

    /**
     * Rebuilds all rows without animation, then after 300 ms inserts the thumbnail strip with the
     * item animator. It fills the compact header and starts the similar-listing load for buyers,
     * or the own-listing load for creators.
     */
    private void dataLoaded() {
        if (adapter != null) {
            adapter.update();
            listView.setItemAnimator(null);
            adapter.notifyDataSetChanged();
        }
        // The delayed insert gives the full rebind time to lay out first, so only the strip
        // animates into place.
        AndroidUtilities.runOnUIThread(() -> {
            // A product without a picture field set has no images and gets no preview strip.
            // After a reload the strip is already there.
            if (adapter != null && productImages != null && productImages.size() > 1 && !showImagePreview) {
                showImagePreview = true;
                adapter.update();
                listView.setItemAnimator(animator);
                adapter.notifyItemInserted(adapter.imagePreviewRow);
            }
        }, 300);

        avatarContainer.setOccupyStatusBar(true);
        avatarContainer.setTitle(title);
        // The header subtitle shows getPrice(), so a selling price above zero replaces the list
        // price there.
        avatarContainer.setSubtitle(ShopUtils.formatCurrency(getPrice()));
        avatarContainer.getAvatarImageView().setImage(photo, "50_50", null);

        // Buyers on a normal open get similar listings; creators always get their own listings
        // instead.
        if (loadRelatedProd && !is_creator) {
            loadRelatedProduct();
        }
        if (is_creator) {
            loadMyProducts();
        }
    }

    /**
     * Pages in more similar listings when the visible window nears the end of the list. It does
     * nothing while no similar-listing rows exist. The loadingRelatedProduct flag, shared with
     * loadRelatedProduct, keeps only one request in flight.
     */
    public void checkLoadMoreScroll() {
        if (listView.getAdapter() == null) {
            return;
        }
        if (adapter.productStartRow == -1) {
            return;
        }
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        // Visible rows are counted inclusively: first 12 and last 17 gives 6.
        int visibleItemCount = firstVisibleItem == RecyclerView.NO_POSITION ? 0 : Math.abs(layoutManager.findLastVisibleItemPosition() - firstVisibleItem) + 1;

        // The next page is requested once the window reaches the last three rows. For example,
        // first 12 plus 6 visible is 18, which is above 20 - 3 = 17, so a page loads.
        boolean endReached = firstVisibleItem + visibleItemCount > listView.getAdapter().getItemCount() - 3;
        if (endReached && !loadingRelatedProduct && !productEndReached) {
            loadingRelatedProduct = true;
            // The reply is handled on the UI thread. The flag is cleared even on error, so the
            // next scroll retries the same link.
            ShopDataController.getInstance(currentAccount).loadMoreFeatureProduct(nextLink, (response, error, nextLink, guid1) -> AndroidUtilities.runOnUIThread(() -> {
                loadingRelatedProduct = false;
                if (error == null) {
                    this.nextLink = nextLink;
                    productEndReached = ShopUtils.isEmpty(this.nextLink);
                    ArrayList arrayList = (ArrayList) response;
                    // New listings are appended, and the diff callback works out the inserted rows
                    // while keeping the visible row in place.
                    relatedProduct.addAll(arrayList);
                    if (adapter != null) {
                        diffUtilsCallback.update();
                    }
                }
            }));
        }

    }

    /**
     * Loads the first page of the creator's own listings through the same paging call used for
     * similar listings. The loadingMyProduct guard stops a second call while one is pending, which
     * happens when both dataLoaded and the configuration handler ask for it.
     */
    private void loadMyProducts() {
        if (loadingMyProduct) {
            return;
        }
        loadingMyProduct = true;
        ShopDataController.getInstance(currentAccount).loadMoreFeatureProduct("https://api.shop.example/shops/default/products/", (response, error, nextLink, guid1) -> AndroidUtilities.runOnUIThread(() -> {

            if (error == null) {
                this.nextMYProductLink = nextLink;
                myProductEndReached = ShopUtils.isEmpty(this.nextMYProductLink);
                ArrayList arrayList = (ArrayList) response;
                // Rows are appended to any listings already shown; loadData clears them before a
                // reload.
                myProducts.addAll(arrayList);
                if (adapter != null) {
                    adapter.update();
                    listView.setItemAnimator(animator);
                    // The inserted range is the spacer and header rows before myProductStartRow
                    // and all own listings.
                    adapter.notifyItemRangeInserted(adapter.myProductStartRow - 2, myProducts.size() + 2);
                }
            }
            // The refresh spinner is stopped whether or not the page loaded.
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            loadingMyProduct = false;
        }));
    }

    /**
     * Requests the first page of similar listings for this product. It waits until the product is
     * parsed and ignores calls while another similar-listing request is pending. The reply arrives
     * as didRelatedProductLoaded, and the id goes into reqIds for cancellation.
     */
    private void loadRelatedProduct() {
        if (!productLoaded) {
            return;
        }
        if (loadingRelatedProduct) {
            return;
        }
        loadingRelatedProduct = true;
        int reqId = ShopDataController.getInstance(currentAccount).loadRelatedProducts(product_id, null, classGuid);
        reqIds.add(reqId);
    }

    /**
     * Fills the bottom bar and animates the menu items from their small scale to full size. The
     * like button is shown only to non-creators, the edit button only to creators.
     */
    private void updateLayout() {
        shadowAnimation = new AnimatorSet();
        // The bottom bar gets getPrice(), the creator and escrow flags, the offer count, the boost
        // info and the moderation status.
        floatingBottomLayout.setData(getPrice(), title, is_creator, isTradeEnabled, false, offer_count, boosInfo, status_id);
        ArrayList<View> animators = new ArrayList<>();
        if (!is_creator) {
            if (favoriteItem != null) {
                if (isFavorite) {
                    favoriteItem.setIcon(ShopUtils.createDetailCircleDrawable(R.drawable.like_hart_1));
                } else {
                    favoriteItem.setIcon(ShopUtils.createDetailCircleDrawable(R.drawable.like_hart));
                }
                animators.add(favoriteItem);
            }
        } else {
            animators.add(editItem);
        }

        // The overflow item is always faded in, for both creators and buyers.
        animators.add(otherItem);

        for (View view : animators) {
            view.setVisibility(View.VISIBLE);
            // Each call builds a new set, since the end listener nulls the last one.
            shadowAnimation.playTogether(
                    ObjectAnimator.ofFloat(view, View.ALPHA, 1.0f)
            );
            shadowAnimation.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_Y, 1.0f));
            shadowAnimation.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, 1.0f));
        }
        shadowAnimation.setDuration(220);
        shadowAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (shadowAnimation != null && shadowAnimation.equals(animation)) {
                    shadowAnimation = null;
                }
                // The channel entries are toggled only when the animation ends; a cancelled
                // animation leaves them as they were.
                if (isAdmin) {
                    otherItem.showSubItem(6);
                    otherItem.showSubItem(7);
                } else {
                    otherItem.hideSubItem(6);
                    otherItem.hideSubItem(7);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (shadowAnimation != null && shadowAnimation.equals(animation)) {
                    shadowAnimation = null;
                }
            }
        });
        shadowAnimation.start();
    }

    /**
     * Diff helper for appending similar listings while keeping the scroll position; it is created
     * in createView.
     */
    private DiffUtilsCallback diffUtilsCallback;
    private GridLayoutManager layoutManager;
    private ReviewContainer reviewContainer;
    private ProductContainer productContainer;
    /**
     * Configuration key "<product_type>-detail", for example "car-detail". It is set when the
     * product loads and compared against each configuration broadcast.
     */
    public String section;
    /**
     * Ids of the ShopDataController requests sent by this screen; onFragmentDestroy cancels all of
     * them.
     */
    private final ArrayList reqIds = new ArrayList();

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {

        if (id == NotificationCenter.didProductLiked) {
            boolean liked = (boolean) args[0];
            // Any visible tooltip is hidden first so the like result replaces it right away.
            infoView.hide(false, 0);
            if (liked) {
                infoView.showWithAction(0, 18, LocaleController.getString("ProductAddedToLikeList", R.string.ProductAddedToLikeList));
            } else {
                infoView.showWithAction(0, 18, LocaleController.getString("ProductRemovedFromLikeList", R.string.ProductRemovedFromLikeList));
            }
        } else if (id == NotificationCenter.didConfigrationLoaded) {
            String type = (String) args[1];
            int guid = (int) args[3];
            // Three checks must pass: the guid must match, the section must be this product's, and
            // no configuration may have been applied since the last load. A configuration that
            // arrives before the product, while section is still null, fails the equals test.
            if (classGuid == guid && type.equals(section) && !confLoaded) {
                fieldSetArrayList = (ArrayList) args[2];
                confLoaded = true;
                parseFieldSet();
                if (show_success_listing) {
                    // After the 300 ms delay, cached boost packages for the business are used when
                    // there are any; otherwise they are fetched first. Either way the flag is
                    // cleared, so the offer and the fireworks run only once per screen.
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList packages = PlusUserConfig.getInstance(currentAccount).getPackages(currentBusiness);
                            if (!packages.isEmpty()) {
                                Bundle bndl = new Bundle();
                                bndl.putString("title", title);
                                bndl.putInt("id", product_id);
                                bndl.putDouble("price", price);
                                if (!productImages.isEmpty()) {
                                    // The small version of the first picture is passed to the
                                    // boost screen as its photo.
                                    bndl.putString("photo", ((ShopDataSerializer.ProductImage) productImages.get(0)).small);
                                }
                                featuredProduct.business_type = currentBusiness;
                                presentFragment(new BoostProductFragment(new ArrayList<>(packages), bndl, featuredProduct) {
                                });
                            } else {
                                ShopDataController.getInstance(UserConfig.selectedAccount).GetAllPackages(currentBusiness, new ShopDataController.ResponseDelegate() {
                                    @Override
                                    public void run(Object response, APIError error) {
                                        if (error == null) {
                                            Bundle bndl = new Bundle();
                                            bndl.putString("title", title);
                                            bndl.putInt("id", product_id);
                                            bndl.putDouble("price", price);
                                            if (!productImages.isEmpty()) {
                                                bndl.putString("photo", ((ShopDataSerializer.ProductImage) productImages.get(0)).small);
                                            }
                                            featuredProduct.business_type = currentBusiness;
                                            ArrayList arrayList = (ArrayList) response;
                                            presentFragment(new BoostProductFragment(new ArrayList<>(arrayList), bndl, featuredProduct) {
                                            });
                                        }
                                    }
                                });
                            }
                            AnalyticsInstance.getInstance().trackSuccessListing(product_id);
                            show_success_listing = false;
                            if (getParentActivity() instanceof LaunchActivity) {
                                ((LaunchActivity) getParentActivity()).getFireworksOverlay().start();
                            }
                        }
                    }, 300);

                }

                // dataLoaded normally starts this load already; it has then set loadingMyProduct,
                // and this call is skipped.
                if (is_creator && !loadingMyProduct) {
                    loadMyProducts();
                }
            }
        } else if (id == NotificationCenter.productFullLoaded) {

            boolean success = (boolean) args[0];
            int loadedClassGuid = (int) args[2];
            if (loadedClassGuid == classGuid) {
                // Both success and failure stop the pull-to-refresh spinner.
                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                if (success) {
                    // The map is stored before the configuration request, because parseFieldSet
                    // reads it when that reply arrives.
                    productFull = (HashMap) args[1];
                    Object type = productFull.get("product_type");
                    if (type != null) {
                        currentBusiness = (String) type;
                        section = currentBusiness + "-detail";
                        ShopDataController.getInstance(currentAccount).loadSectionConfiguration(section, true, classGuid);
                    } else {
                        // Without a product type there is no configuration to apply, so the screen
                        // closes.
                        finishFragment();
                    }

                } else {
                    APIError error = (APIError) args[1];
                    if (emptyView != null) {
                        // On failure the loading view switches to an error title and the error's
                        // message. Tapping its image replays the animation, shows progress again
                        // and reloads after 300 ms.
                        emptyView.showTextView();
                        emptyView.emptyTextView1.setText("Failed to load product!");
                        emptyView.emptyTextView2.setText(error.message());
                        emptyView.imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!emptyView.imageView.isPlaying()) {
                                    emptyView.imageView.setProgress(0);
                                    emptyView.imageView.playAnimation();
                                }
                                emptyView.showProgress();
                                AndroidUtilities.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadData();
                                    }
                                }, 300);
                            }
                        });
                    }
                }

            }

        } else if (id == NotificationCenter.didRelatedProductLoaded) {
            int loadedClassGuid = (int) args[2];
            boolean success = (boolean) args[0];
            if (classGuid == loadedClassGuid) {
                loadingRelatedProduct = false;
                if (success) {
                    // The first page replaces the list instead of extending it; later pages are
                    // appended by checkLoadMoreScroll.
                    relatedProduct = (ArrayList) args[1];
                    this.nextLink = (String) args[3];
                    productEndReached = ShopUtils.isEmpty(this.nextLink);

                    if (adapter != null && !relatedProduct.isEmpty()) {
                        adapter.update();
                        listView.setItemAnimator(animator);
                        // Inserts the spacer and header rows plus every similar listing in one
                        // animated range, starting two rows before productStartRow.
                        adapter.notifyItemRangeInserted(adapter.productStartRow - 2, relatedProduct.size() + 2);
                    }

                }

            }

        } else if (id == NotificationCenter.didOfferCreated) {
            boolean successful = (boolean) args[0];
            // The offer spinner opened by createOffer is closed before the result is shown.
            if (alertDialog != null) {
                alertDialog.cancel();
                alertDialog = null;
            }
            if (successful) {
                infoView.showWithAction(0, 18, LocaleController.getString("ProductOfferSentSuccess", R.string.ProductOfferSentSuccess));
            } else {
                infoView.showWithAction(0, 18, LocaleController.getString("ProductOfferSentFailed", R.string.ProductOfferSentFailed));
            }
        } else if (id == NotificationCenter.serviceFailure || id == NotificationCenter.serviceSuccess) {
            APIError error = null;
            // Success and failure differ only in whether an APIError is passed. StatusInfoAlert
            // receives the title, the message and the status list from the broadcast.
            if (id == NotificationCenter.serviceFailure) {
                error = new APIError();
            }
            hideProgress();
            String title = (String) args[0];
            String message = (String) args[1];
            List statusList = (List) args[2];
            showStatusDialog(title, message, error, title, statusList);
        } else if (id == NotificationCenter.didOTPEndPointReceived) {
            // The OTP sheet is filled with the account's client phone number.
            openOtpAlert((String) args[0], UserConfig.getInstance(UserConfig.selectedAccount).getClientPhone(), (Integer) args[1]);
        } else if (id == NotificationCenter.openWithWebView) {
            showWebViewAlert((String) args[0]);
        } else if (id == NotificationCenter.didReceiveInAppNotification) {
            hideProgress();
            String BASIC_EVENT = (String) args[0];
            // Only the two escrow events are handled. Their message appears both as the alert text
            // and as a single "Description" row in the timeline.
            if (BASIC_EVENT.equals("HULUESCROW_SUCCESS") || BASIC_EVENT.equals("HULUESCROW_FAILURE")) {
                String title = (String) args[1];
                String message = (String) args[2];
                List statusList = new ArrayList();
                APIError error = null;
                if (BASIC_EVENT.equals("HULUESCROW_FAILURE")) {
                    error = new APIError();
                }
                ServicesModel.ExtraResponse extraResponse = new ServicesModel.ExtraResponse();
                extraResponse.label = "Description";
                extraResponse.value = message;
                statusList.add(extraResponse);
                showStatusDialog(title, message, error, "", statusList);

            }
        } else if (id == NotificationCenter.productBoostedSuccessfully) {
            if (floatingBottomLayout != null) {
                // After a boost the bar is refreshed with status 0 in place of the stored
                // status_id; the other values are the ones parsed earlier.
                floatingBottomLayout.setData(getPrice(), title, is_creator, isTradeEnabled, false, offer_count, boosInfo, 0);
            }
        }
    }

    /**
     * Shows the OTP input sheet after closing any order spinner. With no attached activity nothing
     * is shown. An API error opens the status alert, while a null error means the code was sent
     * and shows a short success bulletin. The field is cleared when the sheet is dismissed.
     */
    private void openOtpAlert(String queryMessage, String phonenumber, int statusCode) {
        hideProgress();
        if (getParentActivity() == null) {
            return;
        }
        otpBottomSheet = new OtpInputBottomSheet(this, statusCode, queryMessage, phonenumber) {
            @Override
            protected void onApiError(APIError error) {
                if (error != null) {
                    showStatusDialog(error.message(), error.message(), error, "", null);
                } else {
                    BulletinFactory.of(getLayoutContainer(), null).createSimpleBulletin(R.raw.success_services, "OTP sent!").show();
                }
            }
        };
        otpBottomSheet.setOnDismissListener(dialog -> otpBottomSheet = null);
        if (otpBottomSheet != null) {
            otpBottomSheet.show();
        }
    }

    /**
     * Closes any spinner and opens the given URL in a web-view bottom sheet; the field is cleared
     * when the sheet is dismissed.
     */
    private void showWebViewAlert(String url) {
        hideProgress();
        if (getParentActivity() == null) {
            return;
        }

        webViewBottomSheet = WebviewFragment.createWebViewBottomSheet(ProductDetailActivity.this, url);
        webViewBottomSheet.setOnDismissListener(dialog -> webViewBottomSheet = null);
        if (webViewBottomSheet != null) {
            webViewBottomSheet.show();
        }
    }

    @Override
    public void onBecomeFullyHidden() {
        // The tooltip is hidden when the screen is fully covered, and again on pause, so it does
        // not reappear over the next screen.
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

    private void makePhoneCall(String phonenumber) {
        // ACTION_DIAL opens the dialer with the number filled in; the user still has to start the
        // call.
        String phoneN = "tel:" + phonenumber;
        getParentActivity().startActivity(new Intent("android.intent.action.DIAL", Uri.parse(phoneN)));
    }

    /**
     * Tracks the call tap before checking activation, logs the contact view for the product, then
     * dials the shop's first phone number. With no shop or no numbers nothing is dialed, and a
     * failure to start the dialer is only logged.
     */
    public void call() {
        HashMap map = new HashMap();
        map.put("contact_pressed", "EVENT_PRESS_CALL");
        AnalyticsInstance.getInstance().sendMarketEvent("contact_pressed", map);
        if (!PlusUserConfig.getInstance(UserConfig.selectedAccount).isUserActivated(this)) {
            return;
        }

        ShopDataController.getInstance(UserConfig.selectedAccount).logContactView(product_id);
        if (currentShop == null) return;

        ArrayList<ShopDataSerializer.TelephoneContact> telephoneContacts = currentShop.phoneNumbers;
        if (telephoneContacts != null && !telephoneContacts.isEmpty()) {
            String phonenumber = telephoneContacts.get(0).phonenumber;
            try {
                makePhoneCall(phonenumber);
            } catch (Exception e) {
                FileLog.e(e);
            }
        }
    }

    /**
     * Shows a caution dialog whose Call button runs the callback and then dismisses the dialog.
     * The same dismiss runnable is used by the dismiss listener.
     */
    public void showWarningAlert(Runnable callBack) {
        if (getParentActivity() == null) {
            return;
        }
        Activity activity = getParentActivity();
        AlertDialog.Builder builderPicture = new AlertDialog.Builder(activity);
        builderPicture.setTopAnimation(R.raw.utyan_call, Theme.getColor(Theme.key_actionBarDefault));
        builderPicture.setTitle("ማሳሰቢያ");
        builderPicture.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        String callMessage = "የተጠቀሰውን ዋጋ እንዲያገኙ ሲደውሉ **ከExampleStore** መሆኑን ይግለፁ::\nእቃዎን ሳይቀበሉ ክፍያ አይፈፅሙ ::\nመልካም ግብይት!";
        builderPicture.setMessage(AndroidUtilities.replaceTags(callMessage));

        Runnable dismissRunnble = builderPicture.getDismissRunnable();

        LinearLayout linearLayout = new LinearLayout(getParentActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        ButtonCell aboutCell = new ButtonCell(activity);
        aboutCell.setText("Call".toUpperCase());
        linearLayout.addView(aboutCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 0, 0, 0, 0));
        aboutCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.run();
                dismissRunnble.run();
            }
        });

        builderPicture.setView(linearLayout);
        builderPicture.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismissRunnble.run();
            }
        });
        showDialog(builderPicture.create());

    }

    /**
     * Errors appear either as a modal alert, when alert is true (review errors), or as the bottom
     * tooltip.
     */
    private void showErrorAlert(String errorMessage, boolean alert) {
        if (alert) {
            showDialog(AlertsCreator.showSimpleAlert(ProductDetailActivity.this, errorMessage));
        } else {
            infoView.showWithAction(0, 18, errorMessage);
        }
    }

    /**
     * Sends the offer with its note, price and message link. alertDialog must already exist,
     * because sendOfferMessage creates it. Cancelling that dialog cancels the request, and
     * didOfferCreated closes it when the result arrives.
     */
    private void createOffer(String message_link, String note, double price) {
        SR_object.create_offer_req offerRequest = new SR_object.create_offer_req();
        offerRequest.note = note;
        offerRequest.price = price;
        offerRequest.message_link = message_link;
        int reqId = ShopDataController.getInstance(currentAccount).offerProductPrice(chat_id, product_id, offerRequest);
        alertDialog.setOnCancelListener(dialog -> ShopDataController.getInstance(currentAccount).cancelRequest(reqId));
        showDialog(alertDialog);
    }


    /**
     * Sends the seller a chat message and then registers the offer. For a price of 1500.0 the
     * message is "Offer price 1500.0" followed by a line with the product's offer string. The link
     * stored with the offer points at the current user.
     */
    public void sendOfferMessage(TLRPC.User user, double price) {
        if (alertDialog != null) {
            alertDialog = null;
        }
        alertDialog = new AlertDialog(getParentActivity(), 3);
        alertDialog.setCanCancel(true);
        String productOffer = ShopUtils.formatProductOffer(product_id);
        String message = "Offer price " + price + "\n" + productOffer;
        AppUtils.sendMessage(getSendMessagesHelper(), message, user.id);
        String messageLink = ShopUtils.formatMessageOpenLink(getUserConfig().getCurrentUser().id, 0);
        createOffer(messageLink, "", price);
    }

    /**
     * Opens the offer alert at the effective price. A direct offer and one entered in the bottom
     * sheet both end in sendOfferMessage to the given user.
     */
    public void showOffer(TLRPC.User user) {
        showDialog(ShopAlertCreator.createOfferAlert(getParentActivity(), getPrice(), title, photo, new ShopAlertCreator.OfferDelegate() {
            @Override
            public void onOfferMade(double price) {
                sendOfferMessage(user, price);
            }

            @Override
            public void onOfferInputShow() {
                OfferBottomSheet bottomSheet = new OfferBottomSheet(ProductDetailActivity.this, "", getPrice());
                bottomSheet.setOfferBottomSheetDelegate((price, message) -> {
                    sendOfferMessage(user, price);
                    bottomSheet.dismiss();
                });
                showDialog(bottomSheet);
            }
        }));
    }

    /**
     * The effective price: the selling price when it is above zero, otherwise the list price. For
     * example, selling 900 and list 1000 gives 900, and selling 0 gives 1000.
     */
    private double getPrice() {
        if (sellingPrice != null && sellingPrice > 0) {
            return sellingPrice;
        }
        // Without a price field the price is 0.
        return price;
    }

    /**
     * Dismisses the spinner shared by the order and escrow flows, if one is showing.
     */
    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Fetches the order detail for this product behind a cancellable spinner. On success it fills
     * the invoice with the chosen provider, the product and shop fields and the current user, and
     * opens the escrow sheet. Placing the order there creates the escrow order behind a second
     * spinner. Any failure of the detail request shows the offers-disabled text as a tooltip.
     */
    public void showBuySummary(ServicesModel.PaymentProvider paymentProvider) {
        if (getParentActivity() == null) {
            return;
        }

        progressDialog = new AlertDialog(getParentActivity(), AlertDialog.ALERT_TYPE_SPINNER);
        progressDialog.setCanCancel(true);
        progressDialog.show();
        // One-element array so the callbacks can clear the pending request id. The cancel
        // listeners cancel only a request that is still pending, that is, one whose id is
        // non-zero.
        final int[] localReqId = {0};
        localReqId[0] = ServicesDataController.getInstance(currentAccount).getProductOrderDetail(product_id, (response, error) -> {
            localReqId[0] = 0;
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (error == null && response != null) {
                InvoiceModel invoiceModel = (InvoiceModel) response;
                invoiceModel.paymentProvider = paymentProvider;
                invoiceModel.product_id = product_id;
                invoiceModel.title = title;
                invoiceModel.price = getPrice();
                invoiceModel.photo = photo;
                invoiceModel.currentUser = getUserConfig().getCurrentUser();
                invoiceModel.shop = currentShop;
                if (currentShop != null) {
                    if (currentShop.profilePic != null) {
                        invoiceModel.channelPhoto = currentShop.profilePic.photo;
                    }
                    invoiceModel.channelName = currentShop.title;
                }
                EscrowDetailBottomSheet bottomSheet = new EscrowDetailBottomSheet(getParentActivity(), ProductDetailActivity.this, 2, null, invoiceModel);
                bottomSheet.setEscrowDetailBottomSheetDelegate(new EscrowDetailBottomSheet.EscrowDetailBottomSheetDelegate() {
                    @Override
                    public void onOrderPlace() {
                        progressDialog = new AlertDialog(getParentActivity(), AlertDialog.ALERT_TYPE_SPINNER);
                        progressDialog.setCanCancel(true);
                        progressDialog.show();
                        // The order request reuses the same id slot; its reply only closes the
                        // spinner.
                        localReqId[0] = ServicesDataController.getInstance(currentAccount).createEscrowOrderForProduct(product_id, paymentProvider.id, (response, error) -> {
                            localReqId[0] = 0;
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                            hideProgress();
                        });
                        progressDialog.setOnCancelListener(dialog -> {
                            if (localReqId[0] != 0) {
                                ServicesDataController.getInstance(currentAccount).cancelRequest(localReqId[0]);
                                localReqId[0] = 0;
                            }
                        });
                    }
                });

                showDialog(bottomSheet);
            } else {
                showErrorAlert(LocaleController.getString("SellerIncomingOfferDisabled", R.string.SellerIncomingOfferDisabled), false);
            }
        });
        progressDialog.setOnCancelListener(dialog -> {
            if (localReqId[0] != 0) {
                ServicesDataController.getInstance(currentAccount).cancelRequest(localReqId[0]);
                localReqId[0] = 0;
            }
        });
    }

    /**
     * Finds the contact's user for an offer. Users or chats known only in min form are treated as
     * unknown and resolved over the network. A chat, or a username that resolves to a chat, means
     * offers cannot be taken and shows the disabled tooltip. The spinner follows the same 500 ms
     * rule as boosting, and cancelling it cancels the resolve.
     */
    public void resolveAndOffer(String contact_username) {
        if (contact_username == null) {
            return;
        }

        TLRPC.User resolvedUser = null;
        TLRPC.Chat resolvedChat = null;
        TLObject peer = getMessagesController().getUserOrChat(contact_username);
        if (peer instanceof TLRPC.User) {
            resolvedUser = ((TLRPC.User) peer).min ? null : (TLRPC.User) peer;
        } else if (peer instanceof TLRPC.Chat) {
            resolvedChat = ((TLRPC.Chat) peer).min ? null : (TLRPC.Chat) peer;
        }

        if (resolvedUser != null) {
            showOffer(resolvedUser);
        } else if (resolvedChat != null) {
            showErrorAlert(LocaleController.getString("SellerIncomingOfferDisabled", R.string.SellerIncomingOfferDisabled), false);
        } else {
            if (getParentActivity() == null) {
                return;
            }
            AlertDialog[] progressDialog = new AlertDialog[]{new AlertDialog(getParentActivity(), AlertDialog.ALERT_TYPE_SPINNER)};
            final TLRPC.TL_contacts_resolveUsername[] req = new TLRPC.TL_contacts_resolveUsername[1];
            req[0] = new TLRPC.TL_contacts_resolveUsername();
            req[0].username = contact_username;
            final int reqId = getConnectionsManager().sendRequest(req[0], (response, error) -> AndroidUtilities.runOnUIThread(() -> {
                try {
                    progressDialog[0].dismiss();
                } catch (Exception e) {
                }
                progressDialog[0] = null;
                // The delayed spinner may already be the visible dialog, so it is cleared as such.
                setVisibleDialog(null);
                if (error == null) {
                    TLRPC.TL_contacts_resolvedPeer res = (TLRPC.TL_contacts_resolvedPeer) response;
                    // Resolved users and chats are stored in memory and in storage before the
                    // first user is offered to.
                    getMessagesController().putUsers(res.users, false);
                    getMessagesController().putChats(res.chats, false);
                    getMessagesStorage().putUsersAndChats(res.users, res.chats, false, true);
                    if (!res.chats.isEmpty()) {
                        showErrorAlert(LocaleController.getString("SellerIncomingOfferDisabled", R.string.SellerIncomingOfferDisabled), false);
                    } else if (!res.users.isEmpty()) {
                        showOffer(res.users.get(0));
                    }
                } else {
                    showErrorAlert(LocaleController.getString("SellerIncomingOfferDisabled", R.string.SellerIncomingOfferDisabled), false);
                }
            }));
            AndroidUtilities.runOnUIThread(() -> {
                if (progressDialog[0] == null) {
                    return;
                }
                progressDialog[0].setOnCancelListener(dialog -> getConnectionsManager().cancelRequest(reqId, true));
                showDialog(progressDialog[0]);
            }, 500);
        }
    }

    /**
     * Shows a status alert unless the activity is gone or finishing, or another status alert is
     * still open. In that case the new status is dropped, not queued. The field is cleared when
     * the alert is dismissed.
     */
    private void showStatusDialog(String title, String message, APIError error, String statusTitle, List timeLine) {

        if (getParentActivity() == null || getParentActivity().isFinishing()) {
            return;
        }

        if (statusAlert != null && statusAlert.isShowing()) {
            return;
        }

        statusAlert = new StatusInfoAlert(getParentActivity(), this, error, statusTitle, title, message, timeLine);
        statusAlert.setOnDismissListener(dialog -> statusAlert = null);
        if (statusAlert != null) {
            statusAlert.show();
        }
    }

    private void checkScroll(boolean animated) {
    }

    /**
     * Row model for the detail list. update() turns the fragment's parsed fields into row
     * positions, and the view-type, id and bind methods map positions back to content. It must run
     * before any notify call whenever those fields or the product lists change.
     */
    private class ListAdapter extends RecyclerListView.SelectionAdapter {
        private Context context;
        /**
         * Positions of the gray spacer rows. They have no dedicated case in onCreateViewHolder and
         * fall to the default ShadowSectionCell.
         */
        private final ArraySet emptyCells = new ArraySet();
        /**
         * Position of the divider above the location row.
         */
        private final ArraySet dividers = new ArraySet();
        /**
         * Row positions set by update(); -1 means the row is absent. The click listener, span
         * lookup and diff callback compare positions against these values.
         */
        public int imageRow = -1;
        public int priceRow = -1;
        public int titleRow = -1;
        public int dateRow = -1;
        public int tagRow = -1;
        public int descRow = -1;
        public int statusRow = -1;
        public int detailRow = -1;
        public int shopRow = -1;
        public int rateRow = -1;
        public int reviewRow = -1;
        public int recommenderRow = -1;
        public int locationRow = -1;
        public int imagePreviewRow = -1;
        public int productHeaderRow = -1;

        public int productStartRow = -1;
        public int productEndRow = -1;
        public int myProductStartRow = -1;
        public int myProductEndRow = -1;
        public int rowCount = 0;
        public int callMessageRow = -1;
        public int sellMoreRow = -1;

        public ListAdapter(Context context) {
            this.context = context;
        }

        /**
         * Lays rows out in a fixed order: image, status, thumbnails, title, price, date, tags,
         * call or Sell More, rating, detail, description, shop and location, reviews, the listing
         * grid, and the recommender. For example, take a buyer with a shop, a date, details, a
         * description, no location or reviews, and 4 similar listings. That gives image 0, title
         * 1, price 2, date 3, tags 4, call 5, spacer 6, detail 7, spacer 8, description 9, spacer
         * 10, shop 11, spacer 12, header 13, listings 14 to 17, spacer 18, recommender 19, for 20
         * rows.
         */
        public void update() {
            imageRow = -1;
            statusRow = -1;
            priceRow = -1;
            titleRow = -1;
            dateRow = -1;
            tagRow = -1;
            descRow = -1;
            detailRow = -1;
            shopRow = -1;
            rateRow = -1;
            reviewRow = -1;
            recommenderRow = -1;
            locationRow = -1;
            sellMoreRow = -1;
            callMessageRow = -1;
            rowCount = 0;
            emptyCells.clear();
            dividers.clear();
            // Until a title and a picture list are parsed the list has zero rows, which keeps the
            // loading or error view visible.
            if (productFull == null || TextUtils.isEmpty(title) || productImages == null) {
                return;
            }
            imageRow = rowCount++;

            // The moderation status row is shown only to the creator, and not for status 2.
            if (is_creator && status_id != 2) {
                statusRow = rowCount++;
            }

            if (showImagePreview) {
                imagePreviewRow = rowCount++;
            } else {
                imagePreviewRow = -1;
            }
            titleRow = rowCount++;
            priceRow = rowCount++;
            if (created_at != null) {
                dateRow = rowCount++;
            }
            tagRow = rowCount++;

            // The call and message row needs a loaded shop. Creators and post-listing screens get
            // the Sell More row instead.
            if (loadRelatedProd && !is_creator) {
                if (currentShop != null) {
                    callMessageRow = rowCount++;
                }
            } else {
                sellMoreRow = rowCount++;
            }

            if (rateCount > 0) {
                rateRow = rowCount++;
            }
            if (detailItems != null && detailItems.size() > 0) {
                emptyCells.add(rowCount++);
                detailRow = rowCount++;
            }
            if (!TextUtils.isEmpty(description)) {
                emptyCells.add(rowCount++);
                descRow = rowCount++;
            }
            if (currentShop != null) {
                emptyCells.add(rowCount++);
                shopRow = rowCount++;
                if (locationText != null) {
                    dividers.add(rowCount++);
                    locationRow = rowCount++;
                }
            }
            if (canReview || rateCount > 0) {
                emptyCells.add(rowCount++);
                reviewRow = rowCount++;
            }

            // Buyers get the similar-listing grid and creators get their own listings. Each grid
            // has a spacer and a header first, and both are left out when the list is empty.
            if (!is_creator && loadRelatedProd) {
                int length = relatedProduct.size();
                if (length > 0) {
                    emptyCells.add(rowCount++);
                    productHeaderRow = rowCount++;
                    productStartRow = rowCount;
                    rowCount += length;
                    productEndRow = rowCount;
                } else {
                    productHeaderRow = -1;
                    productStartRow = -1;
                    productEndRow = -1;
                }
            } else {
                int size = myProducts.size();
                if (size > 0) {
                    emptyCells.add(rowCount++);
                    productHeaderRow = rowCount++;
                    myProductStartRow = rowCount;
                    rowCount += size;
                    myProductEndRow = rowCount;
                } else {
                    productHeaderRow = -1;
                    myProductStartRow = -1;
                    myProductEndRow = -1;
                }
            }
            // The seller's other-listings container always closes the list, after a spacer.
            emptyCells.add(rowCount++);
            recommenderRow = rowCount++;
        }

        @Override
        public long getItemId(int position) {
            if (position >= productStartRow && position < productEndRow) {
                return 100 + ((ShopDataSerializer.FeaturedProduct) relatedProduct.get(position - productStartRow)).id;
            } else if (position >= myProductStartRow && position < myProductEndRow) {
                return 1000 + ((ShopDataSerializer.FeaturedProduct) myProducts.get(position - myProductStartRow)).id;
            } else if (emptyCells.contains(position)) {
                return 20000;
            } else if (position == imageRow) {
                return 1;
            } else if (position == priceRow) {
                return 2;
            } else if (position == titleRow) {
                return 3;
            } else if (position == dateRow) {
                return 4;
            } else if (position == tagRow) {
                return 5;
            } else if (position == descRow) {
                return 6;
            } else if (position == detailRow) {
                return 7;
            } else if (position == rateRow) {
                return 8;
            } else if (position == reviewRow) {
                return 9;
            } else if (position == recommenderRow) {
                return 10;
            } else if (position == shopRow) {
                return 11;
            } else if (position == locationRow) {
                return 12;
            } else if (position == imagePreviewRow) {
                return 13;
            } else if (position == callMessageRow) {
                return 14;
            } else if (position == statusRow) {
                return 18;
            } else if (position == sellMoreRow) {
                return 19;
            } else if (position == productHeaderRow) {
                return 20;
            }
            return super.getItemId(position);
        }

        @Override
        public int getItemViewType(int position) {
            if (position == imageRow) {
                return 1;
            } else if (position == priceRow) {
                return 2;
            } else if (position == titleRow) {
                return 3;
            } else if (position == dateRow) {
                return 4;
            } else if (position == tagRow) {
                return 5;
            } else if (position == descRow) {
                return 6;
            } else if (position == detailRow) {
                return 7;
            } else if (position == rateRow) {
                return 8;
            } else if (position == reviewRow) {
                return 9;
            } else if (position == recommenderRow) {
                return 10;
            } else if (emptyCells.contains(position)) {
                return 11;
            } else if (position == shopRow) {
                return 12;
            } else if (position == locationRow) {
                return 13;
            } else if (position == imagePreviewRow) {
                return 14;
            } else if (position >= productStartRow && position < productEndRow) {
                return 15;
            } else if (dividers.contains(position)) {
                return 16;
            } else if (position == callMessageRow) {
                return 17;
            } else if (position == statusRow) {
                return 18;
            } else if (position == sellMoreRow) {
                return 19;
            } else if (position >= myProductStartRow && position < myProductEndRow) {
                return 20;
            } else if (position == productHeaderRow) {
                return 21;
            }
            return super.getItemViewType(position);
        }


        /**
         * Only these view types take taps: detail (7), related product (15), location (13),
         * description (6), own listing (20), shop (12) and "Sell More" (19).
         */
        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // Only these view types take taps: detail, similar listing, location, description, own
            // listing, shop and Sell More.
            int type = holder.getItemViewType();
            return type == 7 || type == 15 || type == 13 || type == 6 || type == 20 || type == 12 || type == 19;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            switch (viewType) {
                case 1:
                    // The pager is kept in a field so the thumbnail strip can turn its page. It
                    // can switch pull-to-refresh on and off, and tapping a picture opens the full
                    // photo viewer.
                    view = productPagerCell = new ProductPagerCell(context, new ArrayList()) {
                        @Override
                        protected void toggleRefreshing(boolean enable) {
                            if (refreshLayout != null) {
                                refreshLayout.setEnabled(enable);
                            }
                        }

                        @Override
                        protected void onItemClicked(ShopDataSerializer.ProductImage productImage) {
                            ProductPhotoViewer productPhotoViewer = new ProductPhotoViewer(productImages);
                            presentFragment(productPhotoViewer);
                        }
                    };
                    view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                    break;
                case 2:
                    view = new PriceCell(context) {
                    };
                    view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                    break;
                case 3:
                    view = new ProductTitleCell(context);
                    view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                    break;
                case 4:
                    view = new DateCell(context);
                    view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                    break;
                case 5:
                    view = new TagLayout(context);
                    view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                    break;
                case 6:
                    view = new AboutLinkCell(context, ProductDetailActivity.this) {
                        @Override
                        protected void didPressUrl(String url, Browser.Progress progress) {
                            if (url.startsWith("@")) {
                                getMessagesController().openByUserName(url.substring(1), ProductDetailActivity.this, 0);
                            } else if (url.startsWith("#")) {
                                DialogsActivity fragment = new DialogsActivity(null);
                                fragment.setSearchString(url);
                                presentFragment(fragment);
                            } else {
                                Browser.openUrl(ListAdapter.this.context, url);
                            }
                        }

                        @Override
                        protected void didResizeEnd() {
                        }

                        @Override
                        protected void didResizeStart() {
                        }
                    };
                    view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                    break;
                case 7: {
                    view = new DetailCell(context);
                    // The detail table is tinted with the action bar color at 0.1 alpha.
                    int alphaColor = ShopUtils.getIntAlphaColor(Theme.getColor(Theme.key_actionBarDefault), 0.1f);
                    view.setBackgroundColor(alphaColor);
                    view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                }
                break;
                case 8:
                    view = new RatingInfoCell(context);
                    view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                    break;
                case 9:
                    // The review container is kept in a field so onFragmentDestroy can destroy it.
                    view = reviewContainer = new ReviewContainer(context, ProductDetailActivity.this, product_id, chat_id, canReview, rateAverage, rateCount) {
                        @Override
                        protected void onReviewSent(boolean alter) {
                            BulletinFactory.of(ProductDetailActivity.this.getLayoutContainer(), null).createSimpleBulletin(R.raw.success_services, alter ? "Review Updated" : "Review Sent").show();
                        }

                        @Override
                        protected void onReviewError(String error) {
                            showErrorAlert(error, true);
                        }
                    };

                    view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                    break;
                case 10:
                    // The product container is kept in a field so onFragmentDestroy can destroy
                    // it; it receives this fragment's classGuid.
                    view = productContainer = new ProductContainer(context, ProductDetailActivity.this, classGuid);
                    // The seller's other listings: the container pages through the shop's products.
                    productContainer.setNext("https://api.shop.example/shops/" + chat_id + "/products/");
                    view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                    break;
                case 12:
                    view = new ShopInfoCell(context, false);
                    break;
                case 13:
                    view = new TextDetailSettingsCell(context);
                    break;
                case 15:
                    view = new ProductCell(context);
                    view.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
                    ((ProductCell) view).setDelegate(new ProductCell.Delegate() {
                    });
                    view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                    break;
                case 16:
                    view = new DividerCell(context);
                    view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                    break;
                case 14: {
                    view = new ImagePreviewContainer(context, ProductDetailActivity.this) {
                        @Override
                        protected void onItemSelected(int position) {
                            if (productPagerCell != null) {
                                productPagerCell.setPage(position);
                            }
                        }
                    };
                    view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                }
                break;
                case 18:
                    view = new TextInfoPrivacyCell(context);
                    break;
                case 19:
                    view = new ButtonCell(context);
                    break;
                case 17: {
                    view = new CallMessageLayout(context) {
                        @Override
                        protected void onCall() {
                            AnalyticsInstance.getInstance().trackLocalEvent("call-button", "product_detail", "press", product_id);
                            showWarningAlert(new Runnable() {
                                @Override
                                public void run() {
                                    call();
                                    AnalyticsInstance.getInstance().trackLocalEvent("confirm-call-button", "product_detail", "press", product_id);
                                }
                            });
                        }

                        @Override
                        protected void onMessage() {
                            // Messaging needs a shop phone number. The SMS app opens with that
                            // number and an empty body, and only when some app can handle the
                            // intent.
                            if (currentShop.phoneNumbers == null || currentShop.phoneNumbers.isEmpty()) {
                                return;
                            }
                            HashMap map = new HashMap();
                            map.put("contact_pressed", "press_message");
                            AnalyticsInstance.getInstance().sendMarketEvent("contact_pressed", map);
                            if (!PlusUserConfig.getInstance(currentAccount).isUserActivated(ProductDetailActivity.this)) {
                                return;
                            }

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("sms:"));
                            intent.putExtra("address", "" + currentShop.phoneNumbers.get(0).phonenumber);
                            intent.putExtra("sms_body", "");
                            if (intent.resolveActivity(ApplicationLoader.applicationContext.getPackageManager()) != null) {
                                ProductDetailActivity.this.getParentActivity().startActivity(intent);
                            }
                            AnalyticsInstance.getInstance().trackLocalEvent("message-button", "product_detail", "press", product_id);

                        }
                    };
                    view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                }
                break;
                case 20: {
                    // Own-listing cells open the listing, start its boost with the same
                    // delayed-spinner rule used by the bottom bar, or open its editor.
                    view = new MyProductFragment.ProductStatusCell(context) {
                        @Override
                        protected void onItemClicked(ShopDataSerializer.FeaturedProduct product) {
                            if (product != null && product.shopSnip != null) {
                                ShopUtils.openProductDetailUi(ProductDetailActivity.this, product.shopSnip.channel, product.id);
                            }
                        }

                        @Override
                        protected void onBoost(int product_id, ShopDataSerializer.FeaturedProduct featuredProduct) {
                            AlertDialog[] progressDialog = {new AlertDialog(ProductDetailActivity.this.getParentActivity(), AlertDialog.ALERT_TYPE_SPINNER)};
                            ShopDataController.getInstance(UserConfig.selectedAccount).GetAllPackages(currentBusiness, new ShopDataController.ResponseDelegate() {
                                @Override
                                public void run(Object response, APIError error) {
                                    try {
                                        progressDialog[0].dismiss();
                                    } catch (Exception ignore) {

                                    }
                                    progressDialog[0] = null;
                                    if (error == null) {
                                        Bundle bndl = new Bundle();
                                        bndl.putString("title", featuredProduct.title);
                                        bndl.putInt("id", product_id);
                                        bndl.putDouble("price", featuredProduct.price);
                                        if (featuredProduct.pictureSnip != null) {
                                            bndl.putString("photo", featuredProduct.pictureSnip.small);
                                        }
                                        ArrayList arrayList = (ArrayList) response;
                                        presentFragment(new BoostProductFragment(arrayList, bndl, featuredProduct.toProduct()));
                                    }

                                }
                            });
                            AndroidUtilities.runOnUIThread(() -> {
                                if (progressDialog[0] == null) {
                                    return;
                                }
                                showDialog(progressDialog[0]);
                            }, 500);
                        }

                        @Override
                        protected void onEdit(int productId) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("product_id", productId);
                            ProductEditActivity productEditActivity = new ProductEditActivity(bundle) {
                                @Override
                                public void finishFragment() {
                                    super.finishFragment();
                                }
                            };
                            presentFragment(productEditActivity);

                        }
                    };

                }
                break;
                case 21: {
                    view = new HeaderMoreCell(context);
                }
                break;
                default:
                    view = new ShadowSectionCell(parent.getContext(), 12, Theme.getColor(Theme.key_windowBackgroundGray));
                    view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                    break;
            }
            return new RecyclerListView.Holder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int type = holder.getItemViewType();
            if (type == 21) {
                HeaderMoreCell moreCell = (HeaderMoreCell) holder.itemView;
                if (position == productHeaderRow) {
                    if (is_creator) {
                        moreCell.getTitleCell().setText("Your Listing");
                    } else {
                        moreCell.getTitleCell().setText("Similar Listing");
                    }
                }
            } else if (type == 19) {
                ButtonCell buttonCell = (ButtonCell) holder.itemView;
                if (position == sellMoreRow) {
                    buttonCell.getTextView().setText("Sell More".toUpperCase());
                    buttonCell.getTextView().setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
                    // The Sell More button uses a fixed color in a rounded rectangle with radius
                    // 12.
                    buttonCell.getTextView().setBackgroundDrawable(Theme.createRoundRectDrawable(12, 0xfffff500));
                }
            } else if (type == 17) {
                if (hasBoost) {
                    holder.itemView.setBackgroundColor(boostColor);
                }
            } else if (type == 18) {
                TextInfoPrivacyCell privacyCell = (TextInfoPrivacyCell) holder.itemView;
                if (position == statusRow) {
                    // Status text is drawn in white on the status color from
                    // getColorForStatusById.
                    privacyCell.setText(ShopUtils.generateTitleWithHighlights(status_id, moderator_review));
                    privacyCell.setBackgroundColor(getColorForStatusById(status_id));
                    privacyCell.getTextView().setTextColor(0xffffffff);
                }
            } else if (type == 1) {
                ProductPagerCell pagerCell = (ProductPagerCell) holder.itemView;
                pagerCell.updatePhoto(productImages);
            } else if (type == 2) {
                PriceCell valueCell = (PriceCell) holder.itemView;
                valueCell.setPrice(price, oldPrice, sellingPrice);
                valueCell.setDate(created_at, view_count);
                if (hasBoost) {
                    valueCell.setBackgroundColor(boostColor);
                }
            } else if (type == 3) {
                ProductTitleCell titleCell = (ProductTitleCell) holder.itemView;
                titleCell.setTitle(title);
                if (hasBoost) {
                    titleCell.setBackgroundColor(boostColor);
                }
            } else if (type == 4) {
                DateCell dateCell = (DateCell) holder.itemView;
                dateCell.setDate(created_at);
                if (hasBoost) {
                    dateCell.setBackgroundColor(boostColor);
                }
            } else if (type == 5) {
                TagLayout tagLayout = (TagLayout) holder.itemView;
                // Tags always include stock state. Verified and deliverable tags are added only
                // when those flags are set.
                if (inStock) {
                    tagLayout.addTag("available", LocaleController.getString("ProductAvailable", R.string.ProductAvailable), true);
                } else {
                    tagLayout.addTag("notavailable", LocaleController.getString("ProductNotAvailable", R.string.ProductNotAvailable), false);
                }
                if (verified) {
                    tagLayout.addTag("verified", LocaleController.getString("ShopVerified", R.string.ShopVerified), true);
                }
                if (is_deliverable) {
                    tagLayout.addTag("deliverable", LocaleController.getString("ProductDeliverable", R.string.ProductDeliverable), true);
                }
                if (hasBoost) {
                    tagLayout.setBackgroundColor(boostColor);
                }
            } else if (type == 6) {
                AboutLinkCell aboutLinkCell = (AboutLinkCell) holder.itemView;
                String desc = description;
                while (desc.contains("\n\n\n")) {
                    desc = desc.replace("\n\n\n", "\n\n");
                }
                String descPrsed = description != null ? description : desc;
                aboutLinkCell.setText(descPrsed, true);
                // Long-pressing is not involved: a tap on the description opens a one-item menu
                // whose only entry copies the description.
                aboutLinkCell.setOnClickListener(view -> {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
                    builder.setItems(new CharSequence[]{LocaleController.getString("Copy", R.string.Copy)}, (dialog, which) -> {
                        try {
                            if (which == 0) {
                                AndroidUtilities.addToClipboard(description);
                                BulletinFactory.of(ProductDetailActivity.this)
                                        .createCopyBulletin(LocaleController.getString("TextCopied", R.string.TextCopied))
                                        .show();
                            } else if (which == 1) {
                                String[] toLang = new String[]{"und"};
                                String fromLang = LocaleController.getInstance().getCurrentLocale().getLanguage();
                                TranslateAlert2.showAlert(ProductDetailActivity.this.fragmentView.getContext(),
                                        ProductDetailActivity.this,
                                        ProductDetailActivity.this.currentAccount,
                                        toLang[0],
                                        fromLang,
                                        description, null, false, span -> {
                                            if (span != null) {
                                                openUrl(span.getURL(), null);
                                                return true;
                                            }
                                            return false;
                                        }, null);
                            } else if (which == 2) {
                                String productUrl = ShopUtils.formatProductOffer(product_id);
                                showDialog(new ShareAlert(this.context, null, description, false, productUrl, false));
                            }

                        } catch (Exception e) {
                            FileLog.e(e);
                        }
                    });
                    showDialog(builder.create());
                });
                aboutLinkCell.updateCollapse(true, false);
            } else if (type == 8) {
                RatingInfoCell ratingInfoCell = (RatingInfoCell) holder.itemView;
                ratingInfoCell.setRating(rateCount, rateAverage);
            } else if (type == 11) {
            } else if (type == 9) {
                ReviewContainer reviewContainer = (ReviewContainer) holder.itemView;
                // The review container loads its reviews with the list price, photo and title, and
                // the flag saying whether the user may review.
                reviewContainer.loadProductReview(price, photo, title, canReview);
            } else if (type == 12) {
                ShopInfoCell shopInfoCell = (ShopInfoCell) holder.itemView;
                shopInfoCell.setShop(currentShop);
            } else if (type == 10) {

            } else if (type == 13) {
                TextDetailSettingsCell textDetailCell = (TextDetailSettingsCell) holder.itemView;
                textDetailCell.setTextAndValueAndIcon("Location", locationText, R.drawable.menu_location, false);
            } else if (type == 7) {
                DetailCell detailCell = (DetailCell) holder.itemView;
                detailCell.setItems(detailItems);
            } else if (type == 15) {
                ProductCell cell = ((ProductCell) holder.itemView);
                // The range check guards the index, so a recycled cell is not bound from outside
                // relatedProduct.
                if (position >= productStartRow && position < productEndRow) {
                    ShopDataSerializer.FeaturedProduct product = (ShopDataSerializer.FeaturedProduct) relatedProduct.get(position - productStartRow);
                    cell.setData(product);
                }
            } else if (type == 20) {
                if (position >= myProductStartRow && position < myProductEndRow) {
                    ShopDataSerializer.FeaturedProduct product = (ShopDataSerializer.FeaturedProduct) myProducts.get(position - myProductStartRow);
                    MyProductFragment.ProductStatusCell cell = ((MyProductFragment.ProductStatusCell) holder.itemView);
                    cell.setProduct(product);
                }
            } else if (type == 14) {
                ImagePreviewContainer imagePreviewContainer = (ImagePreviewContainer) holder.itemView;
                imagePreviewContainer.setImages(productImages);
                if (hasBoost) {
                    imagePreviewContainer.setBackgroundColor(boostColor);
                }
            }
        }

        @Override
        public int getItemCount() {
            return rowCount;
        }
    }

    /**
     * Loading and error view shown while the list has no rows. It swaps between a progress child
     * and an animated image with two lines of text, fading over 150 ms.
     */
    private static class EmptyTextProgressView extends FrameLayout {

        private RLottieImageView imageView;
        private View progressView;
        public TextView emptyTextView1;

        public TextView emptyTextView2;

        public EmptyTextProgressView(Context context, View progressView) {
            super(context);

            addView(progressView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
            this.progressView = progressView;

            imageView = new RLottieImageView(context);
            imageView.setAnimation(R.raw.wallet_egg, 120, 120);
            imageView.setAutoRepeat(false);
            addView(imageView, LayoutHelper.createFrame(140, 140, Gravity.CENTER, 52, 4, 52, 60));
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
            emptyTextView1.setGravity(Gravity.CENTER);
            addView(emptyTextView1, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 17, 40, 17, 0));

            emptyTextView2 = new TextView(context);
            String text2 = "";
            if (AndroidUtilities.isTablet() && !AndroidUtilities.isSmallTablet()) {
                text2 = "".replace('\n', ' ');
            }

            emptyTextView2.setText(text2);
            emptyTextView2.setTextColor(Theme.getColor(Theme.key_emptyListPlaceholder));
            emptyTextView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            emptyTextView2.setGravity(Gravity.CENTER);
            emptyTextView2.setLineSpacing(AndroidUtilities.dp(2), 1.0f);
            addView(emptyTextView2, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 17, 80, 17, 0));
            // Every child starts transparent; showProgress or showTextView fades the right group
            // in.
            progressView.setAlpha(0);
            imageView.setAlpha(0);
            emptyTextView1.setAlpha(0);
            emptyTextView2.setAlpha(0);

        }

        @Override
        public boolean hasOverlappingRendering() {
            return false;
        }

        public void showProgress() {
            imageView.animate().alpha(0).setDuration(150).start();
            emptyTextView1.animate().alpha(0).setDuration(150).start();
            emptyTextView2.animate().alpha(0).setDuration(150).start();
            progressView.animate().alpha(1).setDuration(150).start();
        }

        public void showTextView() {
            imageView.animate().alpha(1).setDuration(150).start();
            emptyTextView1.animate().alpha(1).setDuration(150).start();
            emptyTextView2.animate().alpha(1).setDuration(150).start();
            progressView.animate().alpha(0).setDuration(150).start();
            imageView.playAnimation();
        }
    }

    /**
     * ProductTitleCell 继承自 FrameLayout
     * 用于显示商品标题
     */
    public static class ProductTitleCell extends FrameLayout {
        // 用于显示商品标题的 TextView 控件
        private final TextView titleView;

        /**
         * 构造函数，用于初始化 ProductTitleCell 并设置标题的样式和
         * 布局属性
         *
         * @param context 应用程序的上下文，用于创建
         * TextView 等控件
         */
        public ProductTitleCell(Context context) {
            super(context);
            // 初始化 titleView
            titleView = new TextView(context);
            // 设置标题显示的行数
            titleView.setLines(1);
            // setLines(1) set both the minimum and maximum line count to 1; this call raises only
            // the maximum, so long titles can wrap to a second line.
            titleView.setMaxLines(2);
            // 设置标题文本颜色
            titleView.setTextColor(Theme.getColor(Theme.key_dialogTextGray));
            // 设置标题文本大小为 24sp
            titleView.setTextSize(24f);
            // 设置字体为 Roboto Medium
            titleView.setTypeface(HulugramUtils.getRobotoMediumTypeface());
            // 设置文本溢出时省略显示
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setGravity(Gravity.LEFT);
            addView(titleView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 21, 0, 8, 0));
        }

        /**
         * 用于设置 ProductTitleCell 中的标题文本
         *
         * @param title 要显示的标题文本
         */
        public void setTitle(String title) {
            titleView.setText(title);
        }
    }

    /**
     * Diffs the list before and after ListAdapter.update so that newly paged similar listings
     * animate in while the same row stays on screen. It keeps a snapshot of the old row indexes
     * and view types, because the adapter holds only the new ones.
     */
    private static class DiffUtilsCallback extends DiffUtil.Callback {
        private final LinearLayoutManager layoutManager;
        private final ListAdapter adapter;
        SparseIntArray positionToTypeMap = new SparseIntArray();
        int count;
        private int statusRow = -1;
        private int imageRow = -1;
        private int priceRow = -1;
        private int titleRow = -1;
        private int dateRow = -1;
        private int tagRow = -1;
        private int descRow = -1;
        private int detailRow = -1;
        private int shopRow = -1;
        private int rateRow = -1;
        private int sellMoreRow = -1;
        private int reviewRow = -1;
        private int recommendedRow = -1;
        private int locationRow = -1;
        private int imagePreviewRow = -1;
        private int productStartRow = -1;
        private int productEndRow = -1;
        private int callMessageRow = -1;
        private int productHeaderRow = -1;
        private int myProductStartRow = -1;
        private int myProductEndRow = -1;

        private DiffUtilsCallback(ListAdapter adapter, LinearLayoutManager layoutManager) {
            this.adapter = adapter;
            this.layoutManager = layoutManager;
        }

        /**
         * Snapshots the row count, each position's view type and every row index. It must run
         * before adapter.update, because afterwards the old layout is lost.
         */
        public void saveOldState() {

            positionToTypeMap.clear();
            count = adapter.getItemCount();

            for (int i = 0; i < count; i++) {
                positionToTypeMap.put(i, adapter.getItemViewType(i));
            }
            productEndRow = adapter.productEndRow;

            productStartRow = adapter.productStartRow;
            myProductStartRow = adapter.myProductStartRow;
            myProductEndRow = adapter.myProductEndRow;

            imageRow = adapter.imageRow;
            priceRow = adapter.priceRow;
            titleRow = adapter.titleRow;
            dateRow = adapter.dateRow;
            tagRow = adapter.tagRow;
            descRow = adapter.descRow;
            detailRow = adapter.detailRow;
            shopRow = adapter.shopRow;
            rateRow = adapter.rateRow;
            reviewRow = adapter.reviewRow;
            sellMoreRow = adapter.sellMoreRow;
            recommendedRow = adapter.recommenderRow;
            locationRow = adapter.locationRow;
            imagePreviewRow = adapter.imagePreviewRow;
            callMessageRow = adapter.callMessageRow;
            productHeaderRow = adapter.productHeaderRow;
            statusRow = adapter.statusRow;
        }

        @Override
        public int getOldListSize() {
            return count;
        }

        @Override
        public int getNewListSize() {
            return adapter.rowCount;
        }

        @Override
        public boolean areItemsTheSame(int oldPosition, int newPosition) {
            if (positionToTypeMap.get(oldPosition) == 11 && adapter.getItemViewType(newPosition) == 11) {
                return true;
            } else if (oldPosition >= productStartRow && oldPosition <= productEndRow) {
                return (oldPosition - productStartRow) == (newPosition - adapter.productStartRow);
            } else if (oldPosition >= myProductStartRow && oldPosition <= myProductEndRow) {
                return (oldPosition - myProductStartRow) == (newPosition - adapter.myProductStartRow);
            } else if (oldPosition == imageRow && newPosition == adapter.imageRow) {
                return true;
            } else if (oldPosition == priceRow && newPosition == adapter.priceRow) {
                return true;
            } else if (oldPosition == titleRow && newPosition == adapter.titleRow) {
                return true;
            } else if (oldPosition == dateRow && newPosition == adapter.dateRow) {
                return true;
            } else if (oldPosition == tagRow && newPosition == adapter.tagRow) {
                return true;
            } else if (oldPosition == descRow && newPosition == adapter.descRow) {
                return true;
            } else if (oldPosition == detailRow && newPosition == adapter.detailRow) {
                return true;
            } else if (oldPosition == shopRow && newPosition == adapter.shopRow) {
                return true;
            } else if (oldPosition == rateRow && newPosition == adapter.rateRow) {
                return true;
            } else if (oldPosition == reviewRow && newPosition == adapter.reviewRow) {
                return true;
            } else if (oldPosition == recommendedRow && newPosition == adapter.recommenderRow) {
                return true;
            } else if (oldPosition == locationRow && newPosition == adapter.locationRow) {
                return true;
            } else if (oldPosition == imagePreviewRow && newPosition == adapter.imagePreviewRow) {
                return true;
            } else if (oldPosition == sellMoreRow && newPosition == adapter.sellMoreRow) {
                return true;
            } else if (oldPosition == productHeaderRow && newPosition == adapter.productHeaderRow) {
                return true;
            } else if (oldPosition == statusRow && newPosition == adapter.statusRow) {
                return true;
            } else if (oldPosition == callMessageRow && newPosition == adapter.callMessageRow) {
                return true;
            }
            return false;
        }

        @Override
        public boolean areContentsTheSame(int oldPosition, int newPosition) {

            int oldType = positionToTypeMap.get(oldPosition);
            int newType = adapter.getItemViewType(newPosition);
            return oldType == newType;

        }

        /**
         * Diffs the old and new layouts and dispatches the changes. It then scrolls back to the
         * row that was first visible, found again by its stable id, at its old top offset.
         */
        public void update() {
            saveOldState();
            adapter.update();

            // Save the position and scroll state of the first visible view
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            long stableId = RecyclerView.NO_ID;
            int leftOffset = 0;
            // The first visible row whose id is not NO_ID and whose view is laid out sets the
            // anchor id and top offset.
            for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
                if (adapter.getItemId(i) == RecyclerView.NO_ID) {
                    continue;
                }
                View firstVisibleView = layoutManager.findViewByPosition(i);
                if (firstVisibleView != null) {
                    stableId = adapter.getItemId(i);
                    leftOffset = firstVisibleView.getTop();
                    break;
                }
            }
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(this);
            diffResult.dispatchUpdatesTo(adapter);

            // Restore the position and scroll state of the first visible view
            if (stableId != RecyclerView.NO_ID) {
                int newPosition = RecyclerView.NO_POSITION;
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    if (adapter.getItemId(i) == stableId) {
                        newPosition = i;
                        break;
                    }
                }
                // The anchor is restored only at positions above 0. If it is found at row 0, the
                // list stays where the dispatch left it.
                if (newPosition > 0) {
                    layoutManager.scrollToPositionWithOffset(newPosition, leftOffset);
                }
            }
        }
    }
}
