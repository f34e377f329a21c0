/*
 * Shows one product's reviews as a paged list under a header card, and lets the user edit or
 * delete a review from it. onFragmentCreate reads the product from its arguments and asks
 * ShopDataController for the first page (action 1). Every result, including edit (action 2) and
 * delete (action 3) results, comes back through the productReviewStateChanged notification,
 * filtered by classGuid. Page results are appended to reviewArrayList, and updateRow then rebuilds
 * the row indexes and applies a DiffUtil diff to the adapter. Scrolling near the end loads the
 * page at nextLink, and pull-to-refresh or a successful edit or delete reloads from the first
 * page. Each request id is kept in reqIds so it can be cancelled when the fragment is destroyed.
 */
package plus.marketplace;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AlertsCreator;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.BulletinFactory;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Components.TypefaceSpan;

import plus.components.ToolTipView;
import plus.components.swiperefresh.SwipeRefreshLayout;
import plus.marketplace.component.ShopAlertCreator;
import plus.marketplace.component.ShopInfoCell;
import plus.marketplace.data.ShopDataController;
import plus.marketplace.data.ShopDataSerializer;
import plus.marketplace.utils.ShopUtils;
import plus.net.APIError;

public class ReviewListFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    private RecyclerListView listView;
    private ListAdapter listAdapter;
    private View actionBarBackground;
    private AnimatorSet actionBarAnimator;
    private ToolTipView undoView;
    /**
     * Total adapter rows: the header row plus one row per loaded review. Recomputed only in
     * updateRow.
     */
    private int rowCount;
    private AlertDialog progressDialog;
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Half-open range [reviewStartRow, reviewEndRow) of review rows. Both are -1 when no reviews
     * are loaded, so no position falls inside it.
     */
    private int reviewStartRow;
    private int reviewEndRow;

    /**
     * Position of the header card. updateRow always sets it to 0.
     */
    private int helpRow;
    /**
     * Link to the next page, as returned by the last successful page load. An empty value marks
     * the last page.
     */
    private String nextLink;
    private boolean reviewEndReached;
    /**
     * Set by pull-to-refresh and after a successful edit or delete. While true, page requests are
     * sent without nextLink, and the next successful page replaces the list instead of extending
     * it. It is reset only on success, so a failed refresh keeps the old rows.
     */
    private boolean forceClear;

    /**
     * Both values come only from the fragment arguments and feed the header text. Loaded reviews
     * never change them.
     */
    private double ratingAverage;
    private int totalRateCount;

    public ReviewListFragment(Bundle args) {
        super(args);
    }

    /**
     * Reused buffer for getLocationOnScreen, so checkScroll allocates nothing on each scroll
     * event.
     */
    private int[] location = new int[2];   
    
    private int productId;
    private String photo;
    private double price;
    private long shop_id;
    private String title;
    /**
     * Guards loadProductReview so only one page request is in flight. It is cleared when a page
     * response arrives or when a refresh cancels the request.
     */
    private boolean loadingReview;
    /**
     * Id of the current page request, so that a refresh can cancel it.
     */
    private int pageReqId;

    private ArrayList<ShopDataSerializer.Review> reviewArrayList = new ArrayList<>();
    /**
     * Ids of requests sent by this fragment. Ids leave the list only through the cancel paths, so
     * it can also hold ids of requests that have already finished.
     */
    private ArrayList<Integer> reqIds = new ArrayList<>();

    @Override
    public boolean onFragmentCreate() {
        // Without arguments there is no product to show, so creation is refused.
        if (getArguments() == null) {
            return false;
        }

        Bundle args = getArguments();
        productId = args.getInt("product_id");
        shop_id = args.getLong("shop_id");
        photo = args.getString("photo");
        price = args.getDouble("price");
        title = args.getString("name");
        totalRateCount = args.getInt("rate_count");
        ratingAverage = args.getDouble("rate_average");

        // The observer is registered before the first request, so the response cannot arrive
        // unobserved.
        getNotificationCenter().addObserver(this, NotificationCenter.productReviewStateChanged);
        loadProductReview();

        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.productReviewStateChanged);
        // Cancels every id still recorded, so no response is delivered for this fragment after it
        // is gone.
        ShopDataController.getInstance(currentAccount).cancelRequest(reqIds);
    }

    @Override
    public View createView(final Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setBackgroundDrawable(null);
        actionBar.setTitleColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        actionBar.setItemsColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText), false);
        actionBar.setItemsBackgroundColor(Theme.getColor(Theme.key_listSelector), false);
        actionBar.setCastShadows(false);
        // The action bar is added to frameLayout by hand further down, above the list, so it
        // overlays the scrolling content.
        actionBar.setAddToContainer(false);
        actionBar.setOccupyStatusBar(Build.VERSION.SDK_INT >= 21 && !AndroidUtilities.isTablet());
        actionBar.setTitle("Product Review");
        // The title starts invisible. checkScroll fades it in together with actionBarBackground
        // once the header title scrolls under the bar.
        actionBar.getTitleTextView().setAlpha(0.0f);
        if (!AndroidUtilities.isTablet()) {
            actionBar.showActionModeTop();
        }
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        // Tapping the action bar scrolls the list back to the header.
        actionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listView != null) {
                    listView.smoothScrollToPosition(0);
                }
            }
        });

        swipeRefreshLayout = new SwipeRefreshLayout(context);
        fragmentView = swipeRefreshLayout;
        // Places the refresh spinner below the action bar and status bar, plus 52dp.
        swipeRefreshLayout.setProgressViewOffset(true, 0, AndroidUtilities.dp(52) + ActionBar.getCurrentActionBarHeight() + (actionBar.getOccupyStatusBar() ? AndroidUtilities.statusBarHeight : 0));
        fragmentView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));

        // onMeasure sizes actionBarBackground to the bar height plus the status bar plus 3dp; that
        // view leaves the extra 3dp for the header shadow. Measuring happens after createView
        // returns, by which time actionBarBackground exists. onLayout re-runs checkScroll without
        // animation so the fade state matches the layout.
        FrameLayout frameLayout = new FrameLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                ((LayoutParams) actionBarBackground.getLayoutParams()).height = ActionBar.getCurrentActionBarHeight() + (actionBar.getOccupyStatusBar() ? AndroidUtilities.statusBarHeight : 0) + AndroidUtilities.dp(3);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }

            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                super.onLayout(changed, left, top, right, bottom);
                checkScroll(false);
            }
        };
        swipeRefreshLayout.addView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        listView = new RecyclerListView(context);
        listView.setLayoutManager(layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        listAdapter = new ListAdapter(context);
        listView.setAdapter(listAdapter);
        listView.setVerticalScrollBarEnabled(false);
        listView.setHorizontalScrollBarEnabled(false);
        listView.setClipToPadding(false);

        // Every row gets 8dp above and below, which leaves a 16dp gap between neighbouring cards.
        listView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View v, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, v, parent, state);
                outRect.top = AndroidUtilities.dp(8);
                outRect.bottom = AndroidUtilities.dp(8);
            }
        });

        // Only review rows react to taps. The row maps to a list index by subtracting
        // reviewStartRow; with reviewStartRow 1, position 3 opens reviewArrayList[2].
        listView.setOnItemClickListener((view1, position) -> {

            if (position < reviewStartRow || position >= reviewEndRow) {
                return;
            }
            final ShopDataSerializer.Review review = reviewArrayList.get(position - reviewStartRow);
            if (review == null) {
                return;
            }

            // Any exception while building or showing the dialog is caught, and the tap then has
            // no effect.
            try {
                showDialog(ShopAlertCreator.showProductReviewAlert(this, price, title, photo, review, true, new ShopAlertCreator.OfferDelegate() {
                    @Override
                    public void onReview(int rating, String description) {
                        // Sends an edit (action 2) for this review's id. The result arrives in
                        // didReceivedNotification, which closes this progress dialog.
                        progressDialog = new AlertDialog(context, 3);
                        progressDialog.show();
                        // A one-element array lets the cancel listener below zero the id after
                        // cancelling, so a second cancel does nothing.
                        final int[] requestId = {0};
                        requestId[0] = ShopDataController.getInstance(currentAccount).processProductReview(2, shop_id, productId, review.id, null, description, rating, getClassGuid());
                        reqIds.add(requestId[0]);
                        progressDialog.setOnCancelListener(dialog -> {
                            if (requestId[0] != 0) {
                                ShopDataController.getInstance(currentAccount).cancelRequest(requestId[0]);
                                reqIds.remove((Integer) requestId[0]);
                                requestId[0] = 0;
                            }
                        });
                    }

                    @Override
                    public void onDeleteReview(ShopDataSerializer.Review review) {
                        deleteReview(review);
                    }
                }));
            } catch (Exception e) {

            }
        });
        // Each scroll event updates the header fade and checks whether the next page should be
        // fetched.
        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                checkScroll(true);
                checkLoadMoreScroll(recyclerView, layoutManager);
            }
        });

        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator() {
            @Override
            protected long getAddAnimationDelay(long removeDuration, long moveDuration, long changeDuration) {
                return removeDuration;
            }
        };
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP | Gravity.LEFT, 0, 0, 0, 0));

        // forceClear is set before loading so that the request is sent without nextLink. A running
        // page request is cancelled first, because loadProductReview would otherwise return early
        // on loadingReview.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                forceClear = true;
                if (loadingReview) {
                    ShopDataController.getInstance(currentAccount).cancelRequest(pageReqId);
                    reqIds.remove((Integer) pageReqId);
                    loadingReview = false;
                }
                loadProductReview();
            }
        });

        // Fills the bar area in the window colour but stops 3dp short of the bottom, where
        // parentLayout draws the header shadow.
        actionBarBackground = new View(context) {

            private Paint paint = new Paint();

            @Override
            protected void onDraw(Canvas canvas) {
                paint.setColor(Theme.getColor(Theme.key_windowBackgroundWhite));
                int bottom = getMeasuredHeight() - AndroidUtilities.dp(3);
                canvas.drawRect(0, 0, getMeasuredWidth(), bottom, paint);
                parentLayout.drawHeaderShadow(canvas, bottom);
            }
        };
        actionBarBackground.setAlpha(0.0f);
        frameLayout.addView(actionBarBackground, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        frameLayout.addView(actionBar, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        undoView = new ToolTipView(context);
        frameLayout.addView(undoView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT, 8, 0, 8, 8));

        return fragmentView;
    }

    /**
     * The bar background and title are shown once the header is scrolled off, or once the bottom
     * of the header title rises above the action bar's bottom. The tag records the current state:
     * null means shown and 1 means hidden, so the work below runs only when the state flips. With
     * isScrolling false the alpha is set at once, as after a layout pass.
     */
    private void checkScroll(boolean isScrolling) {
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        boolean show = firstPosition != 0;
        if (firstPosition == 0) {
            RecyclerView.ViewHolder holder = listView.findViewHolderForAdapterPosition(firstPosition);
            if (holder != null) {
                // Position 0 is always helpRow, so this holder is a HintInnerCell.
                HintInnerCell itemView = (HintInnerCell) holder.itemView;
                itemView.titleTextView.getLocationOnScreen(location);
                int y = location[1] + itemView.titleTextView.getMeasuredHeight();
                if (y < actionBar.getBottom()) {
                    show = true;
                }
            } else {
                // Position 0 is reported as first but has no holder yet, so the bar is shown.
                show = true;
            }
        }
        if (show != (actionBarBackground.getTag() == null)) {
            actionBarBackground.setTag(show ? null : 1);
            // Cancels a running fade so two animators never drive the same alpha.
            if (actionBarAnimator != null) {
                actionBarAnimator.cancel();
                actionBarAnimator = null;
            }
            if (isScrolling) {
                actionBarAnimator = new AnimatorSet();
                actionBarAnimator.playTogether(ObjectAnimator.ofFloat(actionBarBackground, View.ALPHA, show ? 1.0f : 0.0f),
                        ObjectAnimator.ofFloat(actionBar.getTitleTextView(), View.ALPHA, show ? 1.0f : 0.0f));
                actionBarAnimator.setDuration(150);
                actionBarAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Clears the field only if it still refers to this animator, so an ending
                        // or cancelled fade cannot drop a newer one.
                        if (animation.equals(actionBarAnimator)) {
                            actionBarAnimator = null;
                        }
                    }
                });
                actionBarAnimator.start();
            } else {
                actionBarBackground.setAlpha(show ? 1.0f : 0.0f);
                actionBar.getTitleTextView().setAlpha(show ? 1.0f : 0.0f);
            }
        }
    }

    /**
     * Asks for more once the last visible row is among the last three rows. For example, with 20
     * rows, first visible 14 and 4 visible: 18 > 17, so it loads. With an empty list the test
     * reads -1 > -3, and the loadingReview guard absorbs the repeat while a request is active.
     */
    private void checkLoadMoreScroll(RecyclerView recyclerView, LinearLayoutManager layoutManager) {

        if (recyclerView.getAdapter() == null) {
            return;
        }

        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int visibleItemCount = firstVisibleItem == RecyclerView.NO_POSITION ? 0 : Math.abs(layoutManager.findLastVisibleItemPosition() - firstVisibleItem) + 1;
        if (firstVisibleItem + visibleItemCount > recyclerView.getAdapter().getItemCount() - 3) {
            if (!reviewEndReached) {
                loadProductReview();
            }
        }
    }

    @Override
    public void onBecomeFullyHidden() {
        if (undoView != null) {
            // Hides the tooltip at once when another screen fully covers this one.
            undoView.hide(true, 0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (undoView != null) {
            undoView.hide(true, 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listAdapter != null) {
            // Rebinds every row when the screen comes back.
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts a page load (action 1) unless one is already running. The link is null while
     * forceClear is set, which requests the first page. The returned id is kept both for a refresh
     * cancel and for the cancel on destroy.
     */
    private void loadProductReview() {
        if (loadingReview) {
            return;
        }

        loadingReview = true;
        int id = ShopDataController.getInstance(currentAccount).processProductReview(1, shop_id, productId, 0, forceClear ? null : nextLink, null, 0, classGuid);
        pageReqId = id;
        reqIds.add(id);
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {

        // The arguments are read by position: success flag, class guid, action, product id, shop
        // id, then either the review list or an APIError, the next link, and a count.
        if (id == NotificationCenter.productReviewStateChanged) {
            boolean success = (boolean) args[0];
            int guid = (int) args[1];

            // Drops responses for requests sent with another screen's guid.
            if (guid != classGuid) {
                return;
            }

            // Any response for this screen stops the pull-to-refresh spinner.
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }

            int action = (int) args[2];
            int ctxProductId = (int) args[3];
            long ctxShopId = (long) args[4];
            // Page load result for this product.
            if (ctxProductId == productId && ctxShopId == shop_id && action == 1) {
                DiffCallback callback = new DiffCallback();
                // The current rows and reviews are captured before the list changes, so the diff
                // can compare old against new.
                callback.saveCurrentState();
                if (success) {
                    // The list is cleared only now, on success, so a failed refresh keeps the rows
                    // already shown.
                    if (forceClear) {
                        reviewArrayList.clear();
                        nextLink = null;
                        forceClear = false;
                    }

                    ArrayList<ShopDataSerializer.Review> reviewArrayList = (ArrayList<ShopDataSerializer.Review>) args[5];
                    this.reviewArrayList.addAll(reviewArrayList);
                    nextLink = (String) args[6];
                    // An empty or missing next link stops further scroll-triggered loads.
                    reviewEndReached = ShopUtils.isEmpty(nextLink);
                    int count = (int) args[7];
                    updateUI(null);
                } else {
                    updateUI((APIError) args[5]);
                }
                // Reset on both success and failure, so the next scroll can retry a failed page.
                loadingReview = false;
                updateRow(callback);
            } else if (ctxProductId == productId && shop_id == ctxShopId) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (success) {
                    // Action 2 shows "Review Updated"; any other action shows "Review Sent".
                    boolean updated = action == 2;
                    onReviewSent(updated);
                    // Requests the first page directly with a null link. Because forceClear is
                    // set, its response replaces the whole list.
                    forceClear = true;
                    int res = ShopDataController.getInstance(currentAccount).processProductReview(1, ctxShopId, productId, 0, null, null, 0, getClassGuid());
                    reqIds.add(res);
                } else {
                    APIError error = (APIError) args[5];
                    onReviewError(error.message());
                }
            }
        }
    }

    public void onReviewSent(boolean update) {
        BulletinFactory bulletinFactory = BulletinFactory.of(getLayoutContainer(), null);
        bulletinFactory.createSimpleBulletin(R.raw.success_services, update ? "Review Updated" : "Review Sent").show();
    }

    protected void onReviewError(String errorMessage) {
        showDialog(AlertsCreator.showSimpleAlert(this, errorMessage));
    }

    /**
     * Receives null after a successful page and the APIError after a failed one.
     */
    private void updateUI(APIError response) {

    }

    /**
     * Header at 0, then one row per review. For example, 5 reviews give helpRow 0, reviewStartRow
     * 1, reviewEndRow 6 and rowCount 6; no reviews give rowCount 1 and a range of -1/-1. With a
     * callback, the new header position is recorded and the diff is dispatched. Without one, the
     * whole adapter is refreshed. The item animator is removed in both cases, so changes appear
     * without animation.
     */
    private void updateRow(DiffCallback diffCallback) {
        rowCount = 0;

        int rowIndex = 0;
        helpRow = rowIndex++;

        final int reviewCount = reviewArrayList.size();
        if (reviewCount > 0) {
            reviewStartRow = rowIndex;
            rowIndex += reviewCount;
            reviewEndRow = rowIndex;
        } else {
            reviewStartRow = -1;
            reviewEndRow = -1;
        }

        rowCount = rowIndex;
        if (listAdapter != null) {
            if (diffCallback == null) {
                listView.setItemAnimator(null);
                listAdapter.notifyDataSetChanged();
            } else {
                listView.setItemAnimator(null);
                diffCallback.fillPositions(diffCallback.newPositionToItem);
                DiffUtil.calculateDiff(diffCallback).dispatchUpdatesTo(listAdapter);
            }
        }
    }

    /**
     * Needs an activity to build the confirmation. On "Delete" it sends a delete (action 3) for
     * the review's id behind a cancellable progress dialog. Cancelling that dialog cancels the
     * request and removes its id, the same way the edit path does.
     */
    public void deleteReview(ShopDataSerializer.Review review) {
        if (getParentActivity() == null) {
            return;
        }
        AlertDialog.Builder builder = AlertsCreator.createSimpleAlert(getParentActivity(), "Delete", "Delete Current Comment?");
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();

                progressDialog = new AlertDialog(getParentActivity(), 3);
                progressDialog.show();
                final int[] requestId = {0};
                requestId[0] = ShopDataController.getInstance(currentAccount).processProductReview(3, shop_id, productId, review.id, null, null, 0, getClassGuid());
                reqIds.add(requestId[0]);

                progressDialog.setOnCancelListener(dialog -> {
                    if (requestId[0] != 0) {
                        ShopDataController.getInstance(currentAccount).cancelRequest(requestId[0]);
                        reqIds.remove((Integer) requestId[0]);
                        requestId[0] = 0;
                    }
                });
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Header card with the product photo, the name with its price, and the rating summary.
     * Everything is set once in the constructor from fragment fields, so binding never updates it.
     */
    private class HintInnerCell extends FrameLayout {
        private BackupImageView imageView;
        private TextView titleTextView;
        private TextView messageTextView;

        public HintInnerCell(Context context) {
            super(context);

            // Height of the action bar plus the status bar in dp, minus 44. Every child is pushed
            // down by this much to clear the overlaying bar. For example, 56dp plus 24dp gives 36,
            // which puts the photo at 63dp.
            int count = (int) ((ActionBar.getCurrentActionBarHeight() + (actionBar.getOccupyStatusBar() ? AndroidUtilities.statusBarHeight : 0)) / AndroidUtilities.density) - 44;

            imageView = new BackupImageView(context);
            imageView.setRoundRadius(AndroidUtilities.dp(12));
            imageView.setImage(photo, null, null);
            addView(imageView, LayoutHelper.createFrame(74, 74, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 27 + count, 0, 0));

            titleTextView = new TextView(context);
            titleTextView.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
            titleTextView.setGravity(Gravity.CENTER);


            String target = title + "";

            // Names longer than 20 characters are cut to 17 and followed by "...", so the name
            // part never exceeds 20 characters.
            int col = target.length() > 20 ? 17 : target.length();
            SpannableStringBuilder spannableModel = new SpannableStringBuilder();
            spannableModel.append(target.length() > 20 ? target.substring(0, col) + "..." : target);
            spannableModel.append(", ");

            // start marks where the price begins. The medium typeface covers the name and the ",
            // ", and the price is drawn at 80% size.
            int start = spannableModel.length();
            target = ShopUtils.formatCurrency(price);
            spannableModel.append(target);

            Typeface boldTypeface = AndroidUtilities.getTypeface("fonts/rmedium.ttf");
            spannableModel.setSpan(new TypefaceSpan(boldTypeface, 0, Theme.getColor(Theme.key_dialogTextBlack)), 0, start, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spannableModel.setSpan(new RelativeSizeSpan(0.8f), start, start + target.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleTextView.setText(spannableModel);
            addView(titleTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 17, 120 + count, 17, 27));

            messageTextView = new TextView(context);
            messageTextView.setTextColor(Theme.getColor(Theme.key_dialogTextGray3));
            messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            messageTextView.setGravity(Gravity.CENTER);
            // Uses the count and average passed in the arguments as they are. They are not
            // recomputed from the loaded reviews.
            messageTextView.setText(String.format("%s People rated, Average rating %s", totalRateCount, ratingAverage));
            addView(messageTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 40, 161 + count, 40, 27));
        }
    }

    /**
     * View types: 1 is a review (ShopInfoCell), 2 is the header card, and 3 is an empty View for
     * any other position.
     */
    private class ListAdapter extends RecyclerListView.SelectionAdapter {

        private Context mContext;

        public ListAdapter(Context context) {
            mContext = context;
            int accentAlpha = ShopUtils.getIntAlphaColor(Theme.getColor(Theme.key_dialogTextBlue), 0.10f);
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // Only review rows are clickable, matching the range check in the click listener.
            return holder.getItemViewType() == 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                case 1:
                    view = new ShopInfoCell(mContext, true);
                    view.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
                    break;
                case 2: {
                    view = new HintInnerCell(mContext);
                    view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                    view.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
                    break;
                }
                default:
                    view = new View(mContext);
                    break;
            }
            return new RecyclerListView.Holder(view);
        }

        @Override
        public int getItemViewType(int position) {
            // The review range is tested first. With -1/-1 it matches no position, so 0 falls
            // through to the header.
            if (position >= reviewStartRow && position < reviewEndRow) {
                return 1;
            } else if (position == helpRow) {
                return 2;
            }
            return 3;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only review rows need binding. The header is filled in its constructor, and type 3
            // has nothing to show.
            switch (holder.getItemViewType()) {
                case 12: {
                    ReviewFrame reviewFrame = (ReviewFrame) holder.itemView;
                    ShopDataSerializer.Review review = reviewArrayList.get(position - reviewStartRow);
                    reviewFrame.setReview(review);
                    break;
                }
                case 1: {
                    ShopInfoCell infoCell = (ShopInfoCell) holder.itemView;
                    ShopDataSerializer.Review review = reviewArrayList.get(position - reviewStartRow);
                    infoCell.setReview(review);

                    break;
                }
            }
        }

        @Override
        public int getItemCount() {
            return rowCount;
        }
    }

    /**
     * Review card that draws its own star row. It is measured at a fixed width from getItemSize.
     */
    private class ReviewFrame extends FrameLayout {

        private Bitmap hollowStar;
        private Bitmap filledStar;
        private int selectedRating;
        private int numStars;
        private Paint paint;
        private TextView nameTextView;
        private TextView descTextView;
        private TextView dateTextView;
        private BackupImageView backupImageView;
        private AvatarDrawable avatarDrawable;
        private ImageView editIconImageView;

        /**
         * Width is a base plus one third of the base. The base is 490dp on tablets and the screen
         * width on phones. For example, a 1080px screen gives 1440px.
         */
        public int getItemSize() {
            int leftInset = AndroidUtilities.dp(490) / 1;
            if (!AndroidUtilities.isTablet()) {
                leftInset = AndroidUtilities.displaySize.x / 1;
            }
            return leftInset + leftInset / 3;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(getItemSize(), MeasureSpec.EXACTLY), heightMeasureSpec);
        }

        /**
         * Asks the review for its Telegram user when it has none yet. The avatar is built from the
         * first name only. The edit icon is shown only when the author's telegramId equals the
         * current account's user id.
         */
        private void setReview(ShopDataSerializer.Review review) {
            if (review.tgUser == null) {
                review.getTgUser(currentAccount);
            }
            String name = review.user.first_name;

            nameTextView.setText(name);
            avatarDrawable.setInfo(5, name, null);
            backupImageView.setImage(null, null, avatarDrawable);
            descTextView.setText(review.comment);
            setRating(review.rating);
            dateTextView.setText(ShopUtils.formatFullDate(review.created_at));
            if (review.user.telegramId == getUserConfig().clientUserId) {
                editIconImageView.setVisibility(View.VISIBLE);
            } else {
                editIconImageView.setVisibility(View.GONE);
            }
        }

        protected ReviewFrame() {
            super(null);
        }

        /**
         * Draws numStars stars in a row starting 12dp from the left and 50dp from the top, spaced
         * 16dp apart. The first selectedRating stars are filled and blue; the rest are hollow and
         * grey.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.save();
            canvas.translate(AndroidUtilities.dp(12), AndroidUtilities.dp(50));
            for (int i = 0; i < numStars; i++) {
                paint.setColor(Theme.getColor(i >= selectedRating ? Theme.key_dialogTextHint : Theme.key_dialogTextBlue));
                Bitmap bitmap = i >= selectedRating ? hollowStar : filledStar;

                canvas.drawBitmap(bitmap, AndroidUtilities.dp(15.0f + 1.0f) * i, 0, paint);
            }
            canvas.restore();
        }

        public void setRating(int rating) {
            selectedRating = rating;
            invalidate();
        }
    }

    /**
     * Compares the row layout saved by saveCurrentState with the live fields. saveCurrentState
     * must run before reviewArrayList changes. Review rows are matched by review id, and other
     * rows by the ids stored in the position maps.
     */
    private class DiffCallback extends DiffUtil.Callback {

        /**
         * Snapshot of rowCount and the review range taken before the update.
         */
        int oldRowCount;
        int oldReviewStartRow;
        int oldReviewEndRow;

        /**
         * Maps from row position to a stable item id, holding the old and the new layout. Only the
         * header is entered.
         */
        SparseIntArray oldPositionToItem = new SparseIntArray();
        SparseIntArray newPositionToItem = new SparseIntArray();

        private ArrayList<ShopDataSerializer.Review> oldReviewArrayList = new ArrayList<>();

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

            // When both positions are review rows, identity is the review id.
            if (newItemPosition >= reviewStartRow && newItemPosition < reviewEndRow) {
                if (oldItemPosition >= oldReviewStartRow && oldItemPosition < oldReviewEndRow) {
                    ShopDataSerializer.Review oldLocalId = oldReviewArrayList.get(oldItemPosition - oldReviewStartRow);
                    ShopDataSerializer.Review newLocalId = reviewArrayList.get(newItemPosition - reviewStartRow);
                    return oldLocalId.id == newLocalId.id;
                }
            }

            // Any other pair is matched through the maps. A position that is not in a map reads
            // -1.
            int oldItem = oldPositionToItem.get(oldItemPosition, -1);
            int newItem = newPositionToItem.get(newItemPosition, -1);

            // The >= 0 test keeps two unmapped rows from matching each other, so a review row
            // never matches the header.
            return oldItem == newItem && oldItem >= 0;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // A review whose text or rating changed under the same id is rebound through the diff.
            if (newItemPosition >= reviewStartRow && newItemPosition < reviewEndRow
                    && oldItemPosition >= oldReviewStartRow && oldItemPosition < oldReviewEndRow) {
                ShopDataSerializer.Review oldReview = oldReviewArrayList.get(oldItemPosition - oldReviewStartRow);
                ShopDataSerializer.Review newReview = reviewArrayList.get(newItemPosition - reviewStartRow);
                if (oldReview.rating != newReview.rating || !TextUtils.equals(oldReview.comment, newReview.comment)) {
                    return false;
                }
            }
            // Otherwise the result falls back to identity, so the header row always counts as
            // unchanged.
            return areItemsTheSame(oldItemPosition, newItemPosition);
        }

        /**
         * Only the header gets an id (1). Review rows are matched by id in areItemsTheSame
         * instead.
         */
        public void fillPositions(SparseIntArray sparseIntArray) {
            sparseIntArray.clear();
            put(1, helpRow, sparseIntArray);
        }

        public void saveCurrentState() {

            oldRowCount = rowCount;
            oldReviewStartRow = reviewStartRow;
            oldReviewEndRow = reviewEndRow;
            // The list is copied, so later appends to reviewArrayList leave the old side of the
            // diff unchanged.
            oldReviewArrayList.addAll(reviewArrayList);

            fillPositions(oldPositionToItem);
        }

        /**
         * Skips negative positions, such as a range reset to -1.
         */
        private void put(int id, int position, SparseIntArray sparseIntArray) {
            if (position >= 0) {
                sparseIntArray.put(position, id);
            }
        }
    }
}
