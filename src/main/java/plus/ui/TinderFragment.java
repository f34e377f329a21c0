/*
 * Shows people reported near the device's last known location as a stack of swipeable profile
 * cards, with a row of four buttons under it to skip, rewind, open a profile or like. The server
 * answers location requests with nearby-peer updates, which didReceivedNotification merges into
 * the shared users list. That list is then pruned of expired, already-swiped and photo-less
 * entries and handed by reference to the adapter. Each swipe queues the user id in usersToMark,
 * and a right swipe also stores the user as liked. The queued ids are written to storage in
 * onFragmentDestroy, and the constructor reads them back so later sessions hide those users. A
 * 25-second poll and an expiry timer keep the list current while the fragment lives.
 */
package plus.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.ImageLocation;
import org.telegram.messenger.ImageReceiver;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_update;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenu;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.BackgroundGradientDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.CubicBezierInterpolator;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RLottieImageView;
import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Components.ShareLocationDrawable;
import org.telegram.ui.ProfileActivity;

import plus.analyatics.AnalyticsInstance;
import plus.database.DataStorage;
import plus.database.TableModels;
import plus.external.cardstack.CardStackLayoutManager;
import plus.external.cardstack.CardStackListener;
import plus.external.cardstack.CardStackView;
import plus.external.cardstack.Direction;
import plus.external.cardstack.Duration;
import plus.external.cardstack.RewindAnimationSetting;
import plus.external.cardstack.StackFrom;
import plus.external.cardstack.SwipeAnimationSetting;
import plus.external.cardstack.SwipeableMethod;
import plus.feed.MultiProgressBar;
import plus.marketplace.data.ShopDataStorage;
import plus.utils.AppUtilities;

/**
 * Observes location and nearby-people notifications; registration happens in onFragmentCreate and
 * must be undone in onFragmentDestroy.
 */
public class TinderFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Menu item with id 4 whose icon updateRows flips between the on and off nearby drawables
     * according to whether the user is currently visible to others.
     */
    private ActionBarMenuItem showMeActionBarMenu;
    private PagerIndicatorView pagerIndicatorView;
    private FrameLayout emptyLayout;
    private ListAdapter listAdapter;
    private LinearLayout linearLayout;
    private CardStackView cardStackView;
    private CardStackLayoutManager cardStackLayoutManager;
    /**
     * The live list of TL_peerLocated entries; updateRows gives the adapter this same reference,
     * so every removal made by the filter methods also changes what the adapter reads.
     */
    private ArrayList users = new ArrayList();
    /**
     * Cached result of comparing sharingMyLocationUntil with the server time; it is recomputed in
     * createView and updateRows before the icon is chosen.
     */
    private boolean showingMe;
    /**
     * Repeats itself every 25 seconds with a background request. It cancels any pending copy
     * before reposting, so only one poll is ever queued. The null check stops the loop once
     * onFragmentDestroy clears the field.
     */
    private Runnable shortPollRunnable = new Runnable() {
        @Override
        public void run() {
            if (shortPollRunnable != null) {
                sendRequest(true, 0);
                AndroidUtilities.cancelRunOnUIThread(shortPollRunnable);
                AndroidUtilities.runOnUIThread(shortPollRunnable, 25000);
            }
        }
    };
    /**
     * Pending call that removes peers when the nearest location expires; checkForExpiredLocations
     * cancels and replaces it on every run.
     */
    private Runnable checkExpiredRunnable;

    /**
     * User ids swiped during this session, in either direction; they are written to storage in
     * bulk only when the fragment is destroyed.
     */
    private ArrayList usersToMark = new ArrayList();
    /**
     * Ids that earlier sessions stored as swiped; checkForMarkedUsers drops any peer whose id
     * appears here.
     */
    private ArrayList markedUsers = new ArrayList();

    /**
     * Blocks the calling thread until the storage queue has finished loading the marked ids, so
     * markedUsers is complete before the filters below run.
     */
    public TinderFragment() {
        // Keep track of Users that were liked or skipped
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        // Runs on the storage thread: expired marks are purged first, so only ids that are still
        // marked are loaded into markedUsers.
        DataStorage.getInstance(currentAccount).getStorageQueue().postRunnable(() -> {
            //remove old data
            DataStorage.getInstance(currentAccount).getDatabase().shopDao().clearExpiredNearByMarkedUsers();

            List markedNearByusers = DataStorage.getInstance(currentAccount).getDatabase().shopDao().getMarkedNearByusers();

            // A null result still has to release the latch; returning without countDown would
            // leave the constructor waiting forever in await.
            if (markedNearByusers == null) {
                countDownLatch.countDown();
                return;
            }

            for (int i = 0; i < markedNearByusers.size(); i++) {
                TableModels.ShopDataModels.NearByMarkedUsers markedUsersModel = (TableModels.ShopDataModels.NearByMarkedUsers) markedNearByusers.get(i);

                if (markedUsersModel != null) {
                    markedUsers.add(markedUsersModel.user_id);
                }
            }

            countDownLatch.countDown();
        });

        // An interrupted wait is only logged, and construction goes on with whatever markedUsers
        // holds by then.
        try {
            countDownLatch.await();
        } catch (Exception e) {
            FileLog.e(e);
        }

        // Filter order: expired peers first, then users already swiped, then users without a
        // profile photo; updateRows then refreshes the list.
        checkForExpiredLocations(false);
        checkForMarkedUsers();
        checkForPhoto();
        updateRows(true);
    }

    /**
     * Removes null entries and peers whose user id is in markedUsers. After a removal, i and count
     * are both decremented so the element that moved into slot i is still checked. For example,
     * with three peers where the second is marked, the loop removes it, steps i back to 0 and
     * count to 2, then checks the former third peer at index 1.
     */
    private void checkForMarkedUsers() {
        int count = users.size();
        for (int i = 0; i < count; i++) {
            TLRPC.TL_peerLocated peerUser = (TLRPC.TL_peerLocated) users.get(i);

            if (peerUser == null || markedUsers.contains(peerUser.peer.user_id)) {
                users.remove(peerUser);
                count--;
                i--;
            }
        }
    }

    /**
     * Keeps only peers whose user is present in the MessagesController cache and has a photo. The
     * cards show that photo full size, so a user without one is dropped. The index and count are
     * adjusted in the same way as in checkForMarkedUsers.
     */
    private void checkForPhoto() {
        int count = users.size();
        for (int i = 0; i < count; i++) {
            TLRPC.TL_peerLocated peerUser = (TLRPC.TL_peerLocated) users.get(i);

            if (peerUser != null) {

                TLRPC.User user = getMessagesController().getUser(peerUser.peer.user_id);

                if (user == null || user.photo == null) {
                    users.remove(peerUser);
                    count--;
                    i--;
                }
            }
        }
    }

    /**
     * Observers are registered before the first request is sent, so the nearby update that answers
     * it is received. The first poll follows 25 seconds later.
     */
    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.newLocationAvailable);
        // The nearby-people and dialog-deletion observers are scoped to this account's
        // NotificationCenter, while the location observer is on the global one; each is removed
        // from that same center.
        getNotificationCenter().addObserver(this, NotificationCenter.newPeopleNearbyAvailable);
        getNotificationCenter().addObserver(this, NotificationCenter.needDeleteDialog);
        sendRequest(false, 0);
        AndroidUtilities.runOnUIThread(shortPollRunnable, 25000);
        return true;
    }

    /**
     * Stops both timers and clears their fields, so a copy already posted cannot reschedule
     * itself. It then writes the ids swiped this session to storage in one call.
     */
    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.newLocationAvailable);
        getNotificationCenter().removeObserver(this, NotificationCenter.newPeopleNearbyAvailable);
        getNotificationCenter().removeObserver(this, NotificationCenter.needDeleteDialog);
        if (shortPollRunnable != null) {
            AndroidUtilities.cancelRunOnUIThread(shortPollRunnable);
            shortPollRunnable = null;
        }
        if (checkExpiredRunnable != null) {
            AndroidUtilities.cancelRunOnUIThread(checkExpiredRunnable);
            checkExpiredRunnable = null;
        }

        //send Marked Users to DataBase
        if (!usersToMark.isEmpty()) {
            ShopDataStorage.getInstance(currentAccount).markNearByUser(usersToMark);
        }
    }

    /**
     * Turns visibility to others on or off. Turning it off happens at once: sharingMyLocationUntil
     * becomes 0 and a request with visibility 2 is sent. Turning it on waits for OK in a dialog,
     * then sets Integer.MAX_VALUE and sends visibility 1.
     */
    private void updateVisibility() {
        UserConfig userConfig = getUserConfig();
        if (showingMe) {
            userConfig.sharingMyLocationUntil = 0;
            userConfig.saveConfig(false);

            sendRequest(false, 2);
            updateRows(true);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
            builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), (dialog, which) -> {
                userConfig.sharingMyLocationUntil = Integer.MAX_VALUE;
                userConfig.saveConfig(false);

                sendRequest(false, 1);
                updateRows(true);
            });
            builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
            showDialog(builder.create());
        }
        // These two calls run straight away, even while the dialog is still open, so the icon
        // matches the saved state until the user answers.
        userConfig.saveConfig(false);
        updateRows(true);
    }

    @Override
    public View createView(Context context) {

        // Menu ids: -1 is back, 1 opens the saved liked users, 4 toggles visibility. Item 2 only
        // holds the overflow with sub item 1.
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == 1) {
                    presentFragment(new LikeNearByUsers());
                } else if (id == 4) {
                    updateVisibility();
                }
            }
        });

        ActionBarMenu menu = actionBar.createMenu();
        // Compares sharingMyLocationUntil with the server time to pick the starting icon;
        // updateRows repeats this check on every refresh.
        showingMe = getUserConfig().sharingMyLocationUntil > getConnectionsManager().getCurrentTime();
        showMeActionBarMenu = menu.addItem(4, showingMe ? R.drawable.actions_nearby_off : R.drawable.actions_nearby_on);
        ActionBarMenuItem otherItem = menu.addItem(2, R.drawable.ic_ab_other);

        otherItem.addSubItem(1, R.drawable.msg_saved, "Saved Users");

        fragmentView = new FrameLayout(context);
        fragmentView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        fragmentView.setTag(Theme.key_windowBackgroundWhite);

        FrameLayout frameLayout = (FrameLayout) fragmentView;

        cardStackView = new CardStackView(context);
        cardStackLayoutManager = new CardStackLayoutManager(context);
        cardStackView.setGlowColor(Color.TRANSPARENT);

        cardStackLayoutManager = new CardStackLayoutManager(context, new CardStackListener() {

            @Override
            public void onCardDragging(Direction direction, float ratio) {
            }

            // Finds the swiped card as the top position minus one, because the code reads the top
            // position after it has moved past that card. For example, if the top position is 3,
            // the card at index 2 is marked, and the max with 0 keeps a top of 0 from giving -1.
            // The user id is queued for marking in both directions, and only a right swipe is
            // saved as a like.
            @Override
            public void onCardSwiped(Direction direction) {
                int topPosition = Math.max(cardStackLayoutManager.getTopPosition() - 1, 0);

                // The bounds check guards the get below against a position past the end of the
                // shared list, which may have shrunk after a refresh.
                if (topPosition < listAdapter.getUserArrayList().size()) {
                    TLRPC.TL_peerLocated peerLocated = (TLRPC.TL_peerLocated) listAdapter.getUserArrayList().get(topPosition);
                    if (peerLocated != null) {
                        usersToMark.add(peerLocated.peer.user_id);
                        if (direction == Direction.Right) {
                            ShopDataStorage.getInstance(currentAccount).saveNearByLikedUser(peerLocated.peer.user_id);
                        }
                    }
                }
            }

            @Override
            public void onCardRewound() {
            }

            @Override
            public void onCardCanceled() {
            }

            @Override
            public void onCardAppeared(View view, int position) {
            }

            @Override
            public void onCardDisappeared(View view, int position) {
            }
        });

        // Layout settings for the stack: three cards are visible at once, each set back by 8 and
        // scaled by 0.95. A swipe counts once the card passes the 0.3 threshold, and it tilts up
        // to 20 degrees. Only horizontal movement is allowed, both by dragging and by the swipe()
        // calls from the buttons.
        cardStackLayoutManager.setStackFrom(StackFrom.None);
        cardStackLayoutManager.setVisibleCount(3);
        cardStackLayoutManager.setTranslationInterval(8.0f);
        cardStackLayoutManager.setScaleInterval(0.95f);
        cardStackLayoutManager.setSwipeThreshold(0.3f);
        cardStackLayoutManager.setMaxDegree(20.0f);
        cardStackLayoutManager.setDirections(Direction.HORIZONTAL);
        cardStackLayoutManager.setCanScrollHorizontal(true);
        cardStackLayoutManager.setCanScrollVertical(false);
        cardStackLayoutManager.setSwipeableMethod(SwipeableMethod.AutomaticAndManual);
        cardStackLayoutManager.setOverlayInterpolator(new LinearInterpolator());
        cardStackView.setLayoutManager(cardStackLayoutManager);
        // The adapter has to exist before PagerIndicatorView is built, because that view's
        // constructor registers an observer on it.
        listAdapter = new ListAdapter(context);
        cardStackView.setAdapter(listAdapter);

        cardStackView.setItemAnimator(new DefaultItemAnimator() {
            @Override
            public boolean getSupportsChangeAnimations() {
                return false;
            }
        });
        // The 100 bottom margin leaves room for the 100-high button row added to the bottom
        // further down.
        frameLayout.addView(cardStackView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT
                , Gravity.TOP | Gravity.LEFT, 0, 0, 0, 100));

        emptyLayout = new FrameLayout(context);
        emptyLayout.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        HintInnerCell hintInnerCell = new HintInnerCell(context);
        emptyLayout.addView(hintInnerCell, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
        frameLayout.addView(emptyLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP | Gravity.LEFT, 0, 0, 0, 100));
        // The card stack shows emptyLayout, with its centered hint, whenever the adapter has no
        // items.
        cardStackView.setEmptyView(emptyLayout);
        cardStackView.setAnimateEmptyView(true, 1);
        cardStackView.setItemAnimator(null);
        cardStackView.setLayoutAnimation(null);

        pagerIndicatorView = new PagerIndicatorView(context);

        linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setWeightSum(4);
        frameLayout.addView(linearLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 100, Gravity.LEFT | Gravity.BOTTOM));

        // Builds four equal-weight slots. Their left-to-right order is Skip (id 3), Rewind (id 1),
        // Chat (id 4, which opens the profile) and Like (id 2). The layout position and the id are
        // independent; the click only reads the id stored in the tag.
        for (int i = 0; i < 4; i++) {
            FrameLayout iconLayout = new FrameLayout(context);
            iconLayout.setBackground(Theme.getSelectorDrawable(true));
            linearLayout.addView(iconLayout, LayoutHelper.createLinear(0, LayoutHelper.MATCH_PARENT, 1.0f));

            ActionButton actionButton = new ActionButton(context);
            AppUtilities.PlusApp plusApp = null;

            if (i == 1) {
                plusApp = new AppUtilities.PlusApp("Rewind", 1, R.drawable.msg_retry, Color.parseColor("#673ab7"));
                actionButton.setData(plusApp);
            } else if (i == 0) {
                plusApp = new AppUtilities.PlusApp("Skip", 3, R.drawable.msg_cancel, Color.parseColor("#3f51b5"));
                actionButton.setData(plusApp);
            } else if (i == 2) {
                plusApp = new AppUtilities.PlusApp("Chat", 4, R.drawable.msg_openprofile, Color.parseColor("#02b04e"));
                actionButton.setData(plusApp);
            } else {
                plusApp = new AppUtilities.PlusApp("Like", 2, R.drawable.ic_ab_done, Color.parseColor("#F44336"));
                actionButton.setData(plusApp);
            }

            // The id is kept in the view's tag so one shared listener can send each slot to
            // onActionPressed.
            iconLayout.setTag(plusApp.id);
            iconLayout.setOnClickListener(view -> {
                int id = (int) view.getTag();
                onActionPressed(id);
            });

            iconLayout.addView(actionButton, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
        }

        // Tracked every time the view is created, not only once per fragment.
        AnalyticsInstance.getInstance().trackEvent("EVENT_PEOPLE_NEARBY_OPENED");
        return fragmentView;
    }

    /**
     * Recomputes showingMe and the menu icon, and rebinds the shared list, each time the fragment
     * comes back to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateRows(true);
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public boolean isSwipeBackEnabled(MotionEvent event) {
        return true;
    }

    /**
     * Maps the button ids to card actions. 1 rewinds the last card back in from the bottom. 4
     * opens the profile of the top card. 2 and 3 swipe the top card right or left, and
     * onCardSwiped then handles it exactly like a manual swipe.
     */
    private void onActionPressed(int id) {
        if (id == 1) {
            RewindAnimationSetting setting = new RewindAnimationSetting.Builder()
                    .setDirection(Direction.Bottom)
                    .setDuration(Duration.Normal.duration)
                    .setInterpolator(new DecelerateInterpolator())
                    .build();

            cardStackLayoutManager.setRewindAnimationSetting(setting);
            cardStackView.rewind();
        } else if (id == 4) {
            if (cardStackLayoutManager != null && listAdapter != null && listAdapter.getUserArrayList() != null) {
                int topPosition = cardStackLayoutManager.getTopPosition();

                // A top position equal to the size means every card has been swiped, so there is
                // no profile to open.
                if (topPosition >= listAdapter.getUserArrayList().size()) return;
                TLRPC.TL_peerLocated peerUser = (TLRPC.TL_peerLocated) listAdapter.getUserArrayList().get(topPosition);
                if (peerUser == null) {
                    return;
                }
                Bundle args = new Bundle();
                // The profile is opened with the photo expanded and the distance from the peer
                // entry, and messages for that user are requested first with ensureMessagesLoaded.
                args.putLong("user_id", peerUser.peer.user_id);
                args.putBoolean("expandPhoto", true);
                args.putInt("nearby_distance", peerUser.distance);
                MessagesController.getInstance(currentAccount).ensureMessagesLoaded(peerUser.peer.user_id, 0, null);
                presentFragment(new ProfileActivity(args));
            }
        } else if (id == 2) {

            SwipeAnimationSetting setting = new SwipeAnimationSetting.Builder()
                    .setDirection(Direction.Right)
                    .setDuration(Duration.Normal.duration)
                    .setInterpolator(new AccelerateInterpolator())
                    .build();

            cardStackLayoutManager.setSwipeAnimationSetting(setting);
            cardStackView.swipe();
        } else if (id == 3) {

            SwipeAnimationSetting setting = new SwipeAnimationSetting.Builder()
                    .setDirection(Direction.Left)
                    .setDuration(Duration.Normal.duration)
                    .setInterpolator(new AccelerateInterpolator())
                    .build();

            cardStackLayoutManager.setSwipeAnimationSetting(setting);
            cardStackView.swipe();
        }
    }

    /**
     * Button cell of a fixed size: a 60-size icon over a text line, with a filled circle in the
     * item's color drawn behind the icon.
     */
    private static class ActionButton extends FrameLayout {

        private ImageView imageView;
        private TextView textView;

        private int backgroundKey;

        private Paint attachButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int attachItemSize = AndroidUtilities.dp(116);


        public ActionButton(Context context) {
            super(context);
            // A FrameLayout skips onDraw by default, so without this call the colored circle would
            // never be painted.
            setWillNotDraw(false);

            imageView = new RLottieImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            addView(imageView, LayoutHelper.createFrame(60, 60, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 8, 0, 0));

            textView = new TextView(context);
            textView.setMaxLines(2);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            textView.setLineSpacing(-AndroidUtilities.dp(2), 1.0f);
            addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 0, 76, 0, 0));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Ignores the parent's constraints and always measures at exactly 116 by 96 dp.
            super.onMeasure(MeasureSpec.makeMeasureSpec(attachItemSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(96), MeasureSpec.EXACTLY));
        }

        public void setData(AppUtilities.PlusApp item) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(item.res);

            // The field holds a color int, which onDraw uses straight away as the paint color.
            backgroundKey = item.color;

            textView.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
        }

        /**
         * Centers the circle on the icon. cy reuses the measured width because the icon is square
         * (60 by 60). The 30 dp radius makes the circle match the icon's 60 size.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            int cx = imageView.getLeft() + imageView.getMeasuredWidth() / 2;
            int cy = imageView.getTop() + imageView.getMeasuredWidth() / 2;
            attachButtonPaint.setColor(backgroundKey);
            attachButtonPaint.setAlpha(255);
            attachButtonPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(cx, cy, AndroidUtilities.dp(30), attachButtonPaint);
        }

        @Override
        public boolean hasOverlappingRendering() {
            return false;
        }
    }

    /**
     * Binds the users list into card views. The list it holds is the fragment's own users list, so
     * changes made there show up after notifyDataSetChanged.
     */
    private class ListAdapter extends RecyclerListView.SelectionAdapter {

        private ArrayList userArrayList = new ArrayList();
        private Context context;

        public ListAdapter(Context ctx) {
            context = ctx;
        }

        public ArrayList getUserArrayList() {
            return userArrayList;
        }

        public void setUserArrayList(ArrayList list) {
            userArrayList = list;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // Returning false tells RecyclerListView that no card is a selectable row; cards
            // respond only to swipes and their own buttons.
            return false;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            SpotItemLayout view = new SpotItemLayout(context);
            // The card's overlay buttons trigger the same animated left and right swipes as the
            // bottom-row Skip and Like buttons.
            view.setDelegate(new Delegate() {
                @Override
                public void onSkipPressed() {
                    SwipeAnimationSetting setting = new SwipeAnimationSetting.Builder()
                            .setDirection(Direction.Left)
                            .setDuration(Duration.Normal.duration)
                            .setInterpolator(new AccelerateInterpolator())
                            .build();

                    cardStackLayoutManager.setSwipeAnimationSetting(setting);
                    cardStackView.swipe();
                }

                @Override
                public void onLikePressed() {
                    SwipeAnimationSetting setting = new SwipeAnimationSetting.Builder()
                            .setDirection(Direction.Right)
                            .setDuration(Duration.Normal.duration)
                            .setInterpolator(new AccelerateInterpolator())
                            .build();

                    cardStackLayoutManager.setSwipeAnimationSetting(setting);
                    cardStackView.swipe();
                }
            });

            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
            return new RecyclerListView.Holder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            SpotItemLayout shopItemCell = (SpotItemLayout) holder.itemView;
            TLRPC.TL_peerLocated peerUser = (TLRPC.TL_peerLocated) userArrayList.get(position);
            // A card is filled only when the user is in the MessagesController cache; otherwise
            // binding is skipped.
            TLRPC.User user = getMessagesController().getUser(peerUser.peer.user_id);
            if (user != null) {
                shopItemCell.setPeerUser(peerUser, user, position);
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 when the list is null, so the empty view can take over.
            return userArrayList != null ? userArrayList.size() : 0;
        }
    }

    /**
     * Shows a "top/count" label in a rounded dark pill, scaled and faded in or out around its own
     * center. The label is rebuilt from the layout manager and adapter at every draw. For example,
     * with the top position at 2 and 10 items it reads "2/10".
     */
    private class PagerIndicatorView extends View {

        private final Paint backgroundPaint;
        private final TextPaint textPaint;
        private final ValueAnimator animator;
        private final RectF indicatorRect = new RectF();
        /**
         * Holds the start and end of the current animation. Both are rewritten before every start,
         * so a reversal begins from where the previous one stopped.
         */
        private final float[] animatorValues = new float[]{0, 1};
        private boolean isIndicatorVisible;

        public PagerIndicatorView(Context context) {
            super(context);
            setVisibility(GONE);

            textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(Color.WHITE);
            textPaint.setTypeface(Typeface.SANS_SERIF);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(AndroidUtilities.dpf2(15.0f));

            backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            backgroundPaint.setColor(0x26000000);

            animator = ValueAnimator.ofFloat(0, 1);
            animator.setInterpolator(CubicBezierInterpolator.EASE_BOTH);
            // The same interpolated value drives scale and alpha, so the pill grows while it fades
            // in.
            animator.addUpdateListener(anim -> {
                float v = AndroidUtilities.lerp(animatorValues, anim.getAnimatedFraction());
                setScaleX(v);
                setScaleY(v);
                setAlpha(v);
            });
            // The view becomes visible when any animation starts, but is hidden at the end only if
            // the last request was to hide it.
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!isIndicatorVisible) {
                        setVisibility(GONE);
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    setVisibility(VISIBLE);
                }
            });

            // Every data change asks for the indicator to be shown and recomputes its width for
            // the new count text.
            TinderFragment.this.listAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    setIndicatorVisible(true, 1);
                    invalidateIndicatorRect(false);
                }
            });
        }

        /**
         * Does nothing if the requested state is already set. Otherwise it continues from the
         * current value, with a duration proportional to the distance left and divided by
         * parallaxScale. For example, hiding from v = 0.6 with a scale of 1 lasts 250 × 0.6 = 150
         * ms, while showing from 0.6 lasts 0.4 × 250 = 100 ms. A scale of 0 or less makes the
         * change instant.
         */
        public void setIndicatorVisible(boolean showIndicator, float parallaxScale) {
            if (showIndicator == isIndicatorVisible) {
                return;
            }
            isIndicatorVisible = showIndicator;

            // start hide/show animator
            {
                // Cancelling first keeps the animated fraction where it is, so v below is the
                // value currently on screen.
                animator.cancel();
                float v = AndroidUtilities.lerp(animatorValues, animator.getAnimatedFraction());
                if (parallaxScale <= 0) {
                    animator.setDuration(0L);
                } else if (showIndicator) {
                    animator.setDuration((long) ((1f - v) * 250f / parallaxScale));
                } else {
                    animator.setDuration((long) (250f * v / parallaxScale));
                }

                animatorValues[0] = v;
                animatorValues[1] = showIndicator ? 1 : 0;

                animator.start();
            }
        }


        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            invalidateIndicatorRect(false);
        }

        /**
         * Places the pill 16 dp from the right edge, 18 dp from the top and 26 dp tall, with its
         * width equal to the text width plus 16 dp. The pivot is set to the pill's center, so the
         * scale animation shrinks toward the pill and not toward the view's corner.
         */
        private void invalidateIndicatorRect(boolean animate) {
            float textSize = textPaint.measureText(getCurrentTitle());

            indicatorRect.right = getMeasuredWidth() - AndroidUtilities.dp(16);
            indicatorRect.left = indicatorRect.right - (textSize + AndroidUtilities.dpf2(16));
            indicatorRect.top = AndroidUtilities.dp(18);
            indicatorRect.bottom = indicatorRect.top + AndroidUtilities.dp(26);

            setPivotX(indicatorRect.centerX());
            setPivotY(indicatorRect.centerY());

            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float radius = AndroidUtilities.dpf2(12);

            canvas.drawRoundRect(indicatorRect, radius, radius, backgroundPaint);

            // The text is centered horizontally, with its baseline 18.5 dp below the pill's top so
            // it sits vertically inside the 26 dp pill.
            canvas.drawText(getCurrentTitle(), indicatorRect.centerX(), indicatorRect.top + AndroidUtilities.dpf2(18.5f), textPaint);
        }

        private String getCurrentTitle() {
            int position = cardStackLayoutManager.getTopPosition();
            int count = TinderFragment.this.listAdapter.getItemCount();
            return position + "/" + count;
        }
    }

    /**
     * A new device location causes a fresh request. Nearby updates are merged into users, and then
     * the same filters as in the constructor run before the list is refreshed.
     */
    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.newLocationAvailable) {
            sendRequest(false, 0);
        } else if (id == NotificationCenter.newPeopleNearbyAvailable) {
            TL_update.TL_updatePeerLocated updatePeerLocated = (TL_update.TL_updatePeerLocated) args[0];
            int size = updatePeerLocated.peers.size();
            for (int a = 0; a < size; a++) {
                TLRPC.PeerLocated peerLocalted = updatePeerLocated.peers.get(a);
                if (peerLocalted instanceof TLRPC.TL_peerLocated) {
                    TLRPC.TL_peerLocated peerLocated = (TLRPC.TL_peerLocated) peerLocalted;
                    boolean found = false;
                    ArrayList arr;
                    // Only user peers are merged into the live list. Chat and channel peers go
                    // into a throwaway list and are dropped afterwards.
                    if (peerLocated.peer instanceof TLRPC.TL_peerUser) {
                        arr = users;
                    } else {
                        arr = new ArrayList<>();
                    }
                    int count = arr.size();
                    for (int i = 0; i < count; i++) {
                        TLRPC.TL_peerLocated peer = (TLRPC.TL_peerLocated) arr.get(i);
                        // Two entries match when any of their user, chat or channel ids is nonzero
                        // and equal. A match is replaced with the newer entry, which carries the
                        // new distance and expiry; otherwise the peer is appended.
                        if (peer.peer.user_id != 0 && peer.peer.user_id == peerLocated.peer.user_id || peer.peer.chat_id != 0 && peer.peer.chat_id == peerLocated.peer.chat_id || peer.peer.channel_id != 0 && peer.peer.channel_id == peerLocated.peer.channel_id) {
                            arr.set(i, peerLocated);
                            found = true;
                        }
                    }
                    if (!found) {
                        arr.add(peerLocated);
                    }
                }
            }
            // The merge can bring back users already swiped or without photos, so all three
            // filters run again before updateRows.
            checkForExpiredLocations(true);
            checkForMarkedUsers();
            checkForPhoto();
            updateRows(true);
        }
    }

    /**
     * Asks the server for the people near the last known location; the answer comes back as
     * newPeopleNearbyAvailable. visibility 1 shows the user to them from now on, 2 stops it.
     */
    private void sendRequest(boolean forced, int visibility) {
        Location location = getLocationController().getLastKnownLocation();
        // Without a known location nothing is sent, and the list keeps its current contents.
        if (location == null) {
            return;
        }
        TLRPC.TL_contacts_getLocated req = new TLRPC.TL_contacts_getLocated();
        req.geo_point = new TLRPC.TL_inputGeoPoint();
        req.geo_point.lat = location.getLatitude();
        req.geo_point._long = location.getLongitude();
        // The background flag carries the forced argument, so the 25-second poll marks its
        // requests as background ones.
        req.background = forced;
        if (visibility != 0) {
            // Setting bit 1 of flags is what makes self_expires part of the request; with
            // visibility 0 the user's own visibility is left as it was.
            req.flags |= 1;
            req.self_expires = visibility == 1 ? Integer.MAX_VALUE : 0;
        }
        getConnectionsManager().sendRequest(req, (response, error) -> {
            // Only Updates responses are handled; errors and other response types are ignored.
            if (response instanceof TLRPC.Updates) {
                getMessagesController().processUpdates((TLRPC.Updates) response, false);
            }
        });
    }

    /**
     * Hint shown while the card stack is empty: an icon over a title and a message, pushed down by
     * the height of the action bar.
     */
    public class HintInnerCell extends FrameLayout {

        private TextView titleTextView;
        private TextView messageTextView;
        private ImageView imageView;

        public HintInnerCell(Context context) {
            super(context);

            // Converts the action bar height, plus the status bar height when the bar covers it,
            // from pixels to dp, because LayoutHelper margins are given in dp.
            int top = (int) ((ActionBar.getCurrentActionBarHeight() + (actionBar.getOccupyStatusBar() ? AndroidUtilities.statusBarHeight : 0)) / AndroidUtilities.density);

            imageView = new ImageView(context);
            imageView.setBackgroundDrawable(Theme.createCircleDrawable(AndroidUtilities.dp(74), Theme.getColor(Theme.key_chats_archiveBackground)));
            imageView.setImageDrawable(new ShareLocationDrawable(context, 2));
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            addView(imageView, LayoutHelper.createFrame(74, 74, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, top - 17, 0, 0));

            titleTextView = new TextView(context);
            titleTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
            titleTextView.setGravity(Gravity.CENTER);
            addView(titleTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 52, top + 76, 52, 27));

            messageTextView = new TextView(context);
            messageTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
            messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            messageTextView.setGravity(Gravity.CENTER);
            addView(messageTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 40, top + 117, 40, 27));
        }
    }

    /**
     * One card: the user's photo fills a rounded CardView, under a top-and-bottom dark gradient
     * with the white name and distance on top. Left and right overlays hold skip and like buttons
     * that report through the delegate.
     */
    private class SpotItemLayout extends CardView {

        private FrameLayout rightOverlay;
        private ImageView likeButton;
        private FrameLayout leftOverlay;
        private ImageView skipButton;
        private BackupImageView backupImageView;
        private View shadowView;
        private GradientDrawable topOverlayGradient;
        private TextView nameTextView;
        private TextView distanceTextView;
        private MultiProgressBar multiProgressBar;
        private TLRPC.TL_peerLocated peerUser;

        public SpotItemLayout(Context context) {
            super(context);
            setCardBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
            setUseCompatPadding(true);
            setPreventCornerOverlap(true);
            setRadius(AndroidUtilities.dp(8));

            backupImageView = new BackupImageView(context);
            backupImageView.setRoundRadius(AndroidUtilities.dp(8));
            addView(backupImageView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP | Gravity.LEFT, 0, 0, 0, 0));

            // The gradient runs from dark at the top to transparent in the middle and back to dark
            // at the bottom, so the white text near the bottom edge stays readable over light
            // photos.
            topOverlayGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x42000000, 0x00000000, 0x42000000});
            topOverlayGradient.setShape(GradientDrawable.RECTANGLE);

            shadowView = new View(context);
            shadowView.setBackground(topOverlayGradient);
            addView(shadowView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP | Gravity.LEFT));

            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            addView(linearLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM));

            nameTextView = new TextView(context);
            nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
            nameTextView.setTypeface(AndroidUtilities.getTypeface("fonts/roboto_bold.ttf"));
            nameTextView.setLines(1);
            nameTextView.setTextColor(Color.WHITE);
            nameTextView.setMaxLines(1);
            nameTextView.setSingleLine(true);
            nameTextView.setGravity(Gravity.LEFT);
            nameTextView.setEllipsize(TextUtils.TruncateAt.END);
            linearLayout.addView(nameTextView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT, 16, 0, 16, 8));

            distanceTextView = new TextView(context);
            distanceTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            distanceTextView.setLines(1);
            distanceTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
            distanceTextView.setMaxLines(1);
            distanceTextView.setSingleLine(true);
            distanceTextView.setTextColor(Color.WHITE);
            distanceTextView.setGravity(Gravity.LEFT);
            linearLayout.addView(distanceTextView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT, 16, 0, 16, 8));

            leftOverlay = new FrameLayout(context);
            leftOverlay.setBackgroundResource(R.drawable.overlay_black);
            // The overlay views are identified only by these string tags, so they can be looked up
            // with findViewWithTag.
            leftOverlay.setTag("left_overlay");
            addView(leftOverlay, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

            skipButton = new ImageView(context);
            skipButton.setScaleType(ImageView.ScaleType.CENTER);
            leftOverlay.addView(skipButton, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
            skipButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delegate is set by the adapter right after the card is created; the null
                    // check covers a click before that.
                    if (delegate != null) {
                        delegate.onSkipPressed();
                    }
                }
            });

            rightOverlay = new FrameLayout(context);
            rightOverlay.setTag("right_overlay");
            rightOverlay.setBackgroundResource(R.drawable.overlay_black);
            addView(rightOverlay, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

            likeButton = new ImageView(context);
            likeButton.setScaleType(ImageView.ScaleType.CENTER);
            rightOverlay.addView(likeButton, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
            likeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (delegate != null) {
                        delegate.onLikePressed();
                    }
                }
            });

            View topOverlay = new FrameLayout(context);
            topOverlay.setTag("top_overlay");
            addView(topOverlay, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

            View bottomOverlay = new FrameLayout(context);
            bottomOverlay.setTag("bottom_overlay");
            addView(bottomOverlay, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

            multiProgressBar = new MultiProgressBar(context);
            multiProgressBar.setVisibility(GONE);
            multiProgressBar.setSingleDisplayTime(5F);
            multiProgressBar.setFinishListener(new MultiProgressBar.ProgressFinishListener() {
                @Override
                public void onProgressFinished() {
                }
            });
        }

        /**
         * Starts loading the user's avatar, with a dithered blue gradient shown until the photo
         * arrives. Once the gradient has all its sizes ready, the image view is invalidated so it
         * repaints.
         */
        public void setPeerUser(TLRPC.TL_peerLocated peerUser, TLRPC.User user, int position) {
            this.peerUser = peerUser;

            BackgroundGradientDrawable previewDrawable = new BackgroundGradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFF1B354E, 0xFF255B7D});
            BackgroundGradientDrawable.Sizes sizes = BackgroundGradientDrawable.Sizes.ofDeviceScreen(BackgroundGradientDrawable.Sizes.Orientation.PORTRAIT);
            previewDrawable.startDithering(sizes, new BackgroundGradientDrawable.ListenerAdapter() {
                @Override
                public void onAllSizesReady() {
                    backupImageView.invalidate();
                }
            });

            backupImageView.getImageReceiver().setDelegate(new ImageReceiver.ImageReceiverDelegate() {
                @Override
                public void didSetImage(ImageReceiver imageReceiver, boolean set, boolean thumb, boolean memCache) {
                    if (imageReceiver.getBitmap() != null) {
                        imageReceiver.getBitmapSafe();
                    }
                }
            });
            // The user object is passed as the parent object of the image request, next to the
            // photo location and the placeholder.
            backupImageView.setImage(ImageLocation.getForUser(user, 0), null, previewDrawable, user);

            // Only the first name is shown. The distance text comes from the peer entry, not the
            // user, so it changes with each nearby update.
            nameTextView.setText(UserObject.getFirstName(user, false));
            distanceTextView.setText(formatDistance(peerUser));

            multiProgressBar.animate()
                    .alpha(1F)
                    .setDuration(230)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            multiProgressBar.setVisibility(VISIBLE);
                        }
                    });
        }

        public Delegate delegate;

        public void setDelegate(Delegate delegate) {
            this.delegate = delegate;
        }

        /**
         * Formats the distance in the peer entry with LocaleController.formatDistance.
         */
        private String formatDistance(TLRPC.TL_peerLocated peerUser) {
            return LocaleController.formatDistance(peerUser.distance, 0);
        }
    }

    /**
     * Lets a card ask the fragment to swipe it; the adapter implements both methods with animated
     * swipes of the top card.
     */
    public interface Delegate {

        void onLikePressed();

        void onSkipPressed();
    }

    /**
     * Returns before the view exists, when listAdapter is still null. Otherwise it recomputes
     * showingMe and the menu icon, points the adapter at the users list and rebinds every card.
     */
    private void updateRows(boolean visibiltyOnly) {
        if (listAdapter == null) {
            return;
        }
        if (showMeActionBarMenu != null) {
            showingMe = getUserConfig().sharingMyLocationUntil > getConnectionsManager().getCurrentTime();
            showMeActionBarMenu.setIcon(showingMe ? R.drawable.actions_nearby_off : R.drawable.actions_nearby_on);
        }

        if (listAdapter != null) {
            if (listAdapter.getUserArrayList().isEmpty()) {
                listAdapter.setUserArrayList(users);
                listAdapter.notifyDataSetChanged();
            } else {
                listAdapter.setUserArrayList(users);
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Cancels any pending expiry check, removes peers whose expires is not after the current
     * server time, and schedules the next check for the soonest remaining expiry. For example, at
     * server time 1000 with peers expiring at 1030 and 1100, nothing is removed and the next check
     * runs 30 × 1000 = 30000 ms later.
     */
    private void checkForExpiredLocations(boolean post) {
        if (checkExpiredRunnable != null) {
            AndroidUtilities.cancelRunOnUIThread(checkExpiredRunnable);
            checkExpiredRunnable = null;
        }
        int currentServerTime = getConnectionsManager().getCurrentTime();
        boolean changed = false;
        int closestExpire = Integer.MAX_VALUE;
        int count = users.size();
        for (int i = 0; i < count; i++) {
            TLRPC.TL_peerLocated peer = (TLRPC.TL_peerLocated) users.get(i);
            // A peer expiring exactly now counts as expired; i and count are stepped back so the
            // entry that moved into slot i is still checked.
            if (peer.expires <= currentServerTime) {
                users.remove(i);
                changed = true;
                i--;
                count--;
                continue;
            }
            closestExpire = Math.min(closestExpire, peer.expires);
        }
        // Only refreshes the view when something was removed and the adapter exists; during
        // construction the adapter is still null.
        if (changed && listAdapter != null) {
            updateRows(true);
        }
        // If no peers remain, closestExpire stays at Integer.MAX_VALUE and no new check is
        // scheduled until the next merge calls this again.
        if (closestExpire != Integer.MAX_VALUE) {
            AndroidUtilities.runOnUIThread(checkExpiredRunnable = () -> {
                // Clears the field before the re-check, so the cancel at the top of the next run
                // does not target a call that has already fired.
                checkExpiredRunnable = null;
                checkForExpiredLocations(false);
            }, (closestExpire - currentServerTime) * 1000);
        }
    }
}
