/*
 * Shows a full-screen story viewer for one page of an outer ViewPager. Feed rows are read from the
 * local database on the storage queue, sorted newest first and delivered back through a
 * didFeedLoaded notification; users whose photo can be previewed become pages of an inner
 * ViewPager. A MultiProgressBar times each page: its step callback moves the inner pager and
 * refreshes the avatar and title, and its finish callback hands control to the Delegate. Taps on
 * the overlay step between pages, and a held press pauses playback and fades the header controls.
 * Playback starts only when this layout's index equals the outer pager's current item and the
 * current page's bitmap has loaded.
 */
package plus.feed.status;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.collection.LongSparseArray;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.ImageLocation;
import org.telegram.messenger.ImageReceiver;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MediaController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.SendMessagesHelper;
import org.telegram.messenger.SharedConfig;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.messenger.Utilities;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AudioPlayerAlert;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.BulletinFactory;
import org.telegram.ui.Components.CubicBezierInterpolator;
import org.telegram.ui.Components.EditTextEmoji;
import org.telegram.ui.Components.EmptyTextProgressView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.NumberTextView;
import org.telegram.ui.Components.RadialProgressView;
import org.telegram.ui.Components.ShareAlert;
import org.telegram.ui.Components.SizeNotifierFrameLayout;
import org.telegram.ui.Components.TypefaceSpan;
import org.telegram.ui.ProfileActivity;

import plus.database.DataStorage;
import plus.database.TableModels;
import plus.feed.FeedCell;
import plus.feed.MultiProgressBar;
import plus.marketplace.utils.ShopUtils;
import plus.utils.HulugramUtils;

/**
 * The layout is its own NotificationCenter observer and its own progress step and finish listener,
 * so the feed result and the progress callbacks all land on the same instance and share its
 * parallel lists. It extends SizeNotifierFrameLayout so that measureKeyboardHeight, setBottomClip
 * and notifyHeightChanged can size the comment field and emoji popup against the soft keyboard.
 */
@SuppressLint("ViewConstructor")
public class StatusLayout extends SizeNotifierFrameLayout implements NotificationCenter.NotificationCenterDelegate, MultiProgressBar.ProgressFinishListener, MultiProgressBar.ProgressStepChangeListener {

    /**
     * Captured once at construction; every NotificationCenter, storage and controller call uses
     * this account, so a later account switch does not redirect this layout.
     */
    private final int currentAccount = UserConfig.selectedAccount;
    private long currentUserId;
    private TLRPC.User currentUser;
    /**
     * Only gates whether countFrameLayout follows the overlay alpha and visibility changes in
     * setAlphaValue, setOverlayAlpha and setOverlaysVisible.
     */
    private boolean isUserSelf;

    /**
     * Set to true just before a load is requested and cleared when the result arrives.
     * didReceivedNotification ignores didFeedLoaded while it is false, so each request consumes
     * exactly one result, and the delayed load in the constructor is skipped while another load is
     * pending.
     */
    private boolean loadingStatus;

    private ArrayList seendIds = new ArrayList();
    private ArrayList storyList = new ArrayList();

    /**
     * feedArrayList, feedDatas and feedUsers are filled together in didReceivedNotification, so
     * index i in each list describes the same inner page. updateUserData, showMenu and the avatar
     * and title click listeners all index them with the inner pager's current item.
     */
    private ArrayList<TableModels.Feed> feedArrayList = new ArrayList();

    private ArrayList<FeedCell.Data> feedDatas = new ArrayList();

    private ArrayList<TLRPC.User> feedUsers = new ArrayList();


    /**
     * Per-page image sources rebuilt from feedDatas after each load. The size of imagesLocations
     * sets the adapter's page count in notifyDataSetChanged, and thumbLocations feeds each page's
     * blurred background. videoLocations, photoSize and thumbPhotoSize receive a null for every
     * page, which keeps them the same length as the other lists.
     */
    private ArrayList<ImageLocation> imagesLocations = new ArrayList<>();
    private ArrayList<ImageLocation> thumbLocations = new ArrayList<>();
    private ArrayList<ImageLocation> videoLocations = new ArrayList<>();
    private ArrayList<String> photoSize = new ArrayList<>();
    private ArrayList<String> thumbPhotoSize = new ArrayList<>();

    /**
     * Opaque black paint for the rounded rectangle that onDraw paints behind all children.
     */
    private Paint backgroundPaint;
    private BackupImageView profileImageView;
    private NumberTextView numberTextView;

    private android.widget.TextView countTextView;
    private StatusOverlayView statusOverlayView;
    private MultiProgressBar progressBar;
    private ImageView cancelImageView;
    private ImageView moreImageView;

    private LinearLayout emptyLayout;
    private EmptyTextProgressView emptyTextProgressView;
    private android.widget.TextView tryAgainTextView;

    private FrameLayout countFrameLayout;

    private AudioPlayerAlert.ClippingTextViewSwitcher titleTextView;
    private Delegate delegate;

    private StatusViewerActivity parentFragment;
    private ViewPager parentViewPager;
    private int currentParentIndex;

    /**
     * Posts to the application handler's looper. Message 2 is queued on ACTION_DOWN and fires the
     * long-press behaviour unless ACTION_UP or ACTION_CANCEL removes it first.
     */
    private final Handler mHandler;
    /**
     * A finger that travels at least this far from downPoint on either axis turns the press into a
     * drag, so its release is not treated as a tap.
     */
    private final int touchSlop;
    private final PointF downPoint = new PointF();
    /**
     * Corner radii for the placeholder drawn by StoryItemView. Equal values take the drawRoundRect
     * branch there; different values build a Path instead.
     */
    private int roundTopRadius = 8;
    private int roundBottomRadius = 8;

    /**
     * Scratch objects shared by this class's onDraw and StoryItemView's onDraw, so no allocation
     * happens per frame. radii holds x/y pairs for the four corners in the order Path.addRoundRect
     * expects: top-left, top-right, bottom-right, bottom-left. Slots 0 to 3 therefore get the top
     * radius and slots 4 to 7 the bottom radius.
     */
    Path path = new Path();
    RectF rect = new RectF();
    float[] radii = new float[8];

    private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;
    /**
     * True from the moment handler message 2 fires until the finger lifts. While it is set, move
     * events are ignored, and the release restores the overlays instead of changing page.
     */
    private boolean mInLongPress;
    /**
     * Set once the finger moves past touchSlop, so that the following ACTION_UP does not step
     * pages.
     */
    private boolean isDownReleased;
    /**
     * Start and end alpha of the current overlay fade. updateOverlayVisibility rewrites both
     * entries before each run, so one animator serves both fading out and fading in.
     */
    private final float[] animatorValues = new float[]{0f, 1f};
    /**
     * Last alpha applied through setAlphaValue; updateOverlayVisibility reads it to choose where
     * the next fade begins.
     */
    private float currentAnimationValue;
    private boolean isOverlaysVisible;
    /**
     * Per-position RadialProgressView cache keyed by page index. instantiateItem reuses an entry
     * when one exists, and StoryItemView deletes the entry when its hide animation ends.
     */
    private final SparseArray radialProgresses = new SparseArray();
    /**
     * Raised while didReceivedNotification applies the first step, so a finish reported by the bar
     * during that setup does not reach the Delegate.
     */
    private boolean dontClose;
    private ValueAnimator animator;
    /**
     * Fades in the progress bar and the more button after a successful load. It nulls itself when
     * it ends, so a later load can run it again, and a load that arrives mid-fade does not start a
     * second one.
     */
    private ValueAnimator sowAnimetor;
    /**
     * Measured height of the comment field while its tag is 2 (fully shown), otherwise 0. It is
     * subtracted when the emoji popup is sized in multi-window mode.
     */
    private int inputFieldHeight;

    private boolean scrolledByUser;

    private final boolean playProfile = true;
    /**
     * count is this layout's position in the outer pager, stored as currentParentIndex; comparing
     * it with the outer pager's current item decides whether playback may run. Children are added
     * in z-order: pager, touch overlay, header controls, progress bar, react button and comment
     * UI. The constructor also registers for didFeedLoaded and schedules the first load 700 ms
     * later on the UI thread.
     */
    public StatusLayout(Context context, ViewPager parentFragment_viewPager, TLRPC.User userChats, int count, StatusViewerActivity statusViewerActivity) {
        super(context);
        // A ViewGroup skips onDraw by default; without this call neither the black rounded
        // background nor the spinner arc would be drawn.
        setWillNotDraw(false);
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(0xff000000);

        mHandler = new LongTapHandler(ApplicationLoader.applicationHandler);
        parentFragment = statusViewerActivity;
        currentParentIndex = count;
        this.parentViewPager = parentFragment_viewPager;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Inner pager with swiping switched off. The initializer sets the flag to false, and the
        // setter can only be reached from inside this anonymous class, so both touch methods
        // always return false. Pages change only through setCurrentItem calls driven by the
        // progress bar.
        viewPager = new ViewPager(context) {

            {
                setUserInputEnabled(false);
            }

            private boolean mUserInputEnabled;

            @Override
            public void setCurrentItem(int item) {
                // Routes the one-argument form to a non-smooth scroll, so every step jumps
                // straight to the target page.
                super.setCurrentItem(item, false);
            }

            public void setUserInputEnabled(boolean enabled) {
                mUserInputEnabled = enabled;
            }

            public boolean isUserInputEnabled() {
                return mUserInputEnabled;
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                return isUserInputEnabled() && super.onTouchEvent(ev);
            }

            @Override
            public boolean onInterceptTouchEvent(MotionEvent intercept) {
                return isUserInputEnabled() && super.onInterceptTouchEvent(intercept);
            }
        };

        viewPager.setAdapter(pagerAdapter = new ViewPagerAdapter(context));

        // Keeps up to two pages on each side of the current one attached, which is what lets
        // maybeStartProgress and showMenu find neighbouring StoryItemViews among the pager's
        // children.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
        // The 48 dp bottom margin leaves a strip below the pager and the touch overlay;
        // reactImageView is anchored there.
        addView(viewPager, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.TOP, 0, 0, 0, 48));
        // Each notifyDataSetChanged clears the progress bar and sets one step per adapter page.
        // didReceivedNotification therefore has to call notifyDataSetChanged before stepTo(0), or
        // the bar would still have the old step count.
        pagerAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                int count = pagerAdapter.getCount();
                progressBar.clear();
                progressBar.setProgressStepsCount(count);
            }
        });

        // Every gesture on a story arrives here, because the overlay covers the same area as the
        // pager and sits above it.
        addView(statusOverlayView = new StatusOverlayView(context) {

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                if (pagerAdapter == null) {
                    return false;
                }

                final int action = ev.getAction();

                // On press, the overlay is told whether the finger is in the left third (only when
                // there is more than one page). The long-press state is reset, the long-press
                // message is rescheduled, and any open comment field is hidden.
                if (action == MotionEvent.ACTION_DOWN) {
                    scrolledByUser = true;
                    downPoint.set(ev.getX(), ev.getY());
                    if (pagerAdapter.getCount() > 1) {
                        this.onDown(ev.getX() < (getWidth() / 3f));
                    }
                    mInLongPress = false;
                    isDownReleased = false;
                    // message 2 triggers the long-press handling in LongTapHandler
                    mHandler.removeMessages(2);
                    // getDownTime uses the same uptime clock as sendEmptyMessageAtTime, so the
                    // message fires exactly the system long-press timeout after the finger went
                    // down.
                    mHandler.sendEmptyMessageAtTime(2, ev.getDownTime() + ViewConfiguration.getLongPressTimeout());
                    showCommentView(false);
                } else if (action == MotionEvent.ACTION_UP) {
                    // Releasing after a long press only cancels the pending message, fades the
                    // overlays back and tries to resume; it never changes page.
                    if (mInLongPress) {
                        mHandler.removeMessages(2);
                        updateOverlayVisibility(false);
                        maybeStartProgress();
                        statusOverlayView.onRelease();
                    } else if (!isDownReleased) {
                        int count = pagerAdapter.getCount();
                        int position = viewPager.getCurrentItem();
                        if (count > 1) {
                            if (ev.getX() > (getWidth() / 3f)) {
                                position++;
                                if (position >= count) {
                                    progressBar.setProgressPercents(100);
                                }
                            } else {
                                position--;
                                if (position < 0) {
                                    position = 0;
                                }
                            }
                            statusOverlayView.onRelease();
                            progressBar.stepTo(position);
                        } else if (count == 1) {
                            onProgressFinished();
                        }
                    }
                } else if (action == MotionEvent.ACTION_MOVE && !mInLongPress) {
                    float dx = ev.getX() - downPoint.x;
                    if (Math.abs(ev.getY() - downPoint.y) >= touchSlop || Math.abs(dx) >= touchSlop) {
                        isDownReleased = true;
                        statusOverlayView.onRelease();
                    }
                }

                // Runs for both cancel and up, including after a long press. In that case
                // updateOverlayVisibility(false) finds the state already false and does nothing.
                if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                    mHandler.removeMessages(2);
                    updateOverlayVisibility(false);
                    maybeStartProgress();
                }
                // Consumes every event, so this view keeps receiving the stream that began with
                // ACTION_DOWN.
                return true;
            }

        }, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.TOP, 0, 0, 0, 48));

        profileImageView = new BackupImageView(context);
        profileImageView.getImageReceiver().setRoundRadius(AndroidUtilities.dp(16));
        addView(profileImageView, LayoutHelper.createFrame(32, 32, Gravity.LEFT | Gravity.TOP, 12, 18, 48, 0));
        // Opens the profile of the user shown on the current page. The bounds check matters
        // because feedUsers stays empty until a load succeeds.
        profileImageView.setOnClickListener(v -> {
            int currentItem = viewPager.getCurrentItem();
            if (currentItem >= 0 && currentItem < feedUsers.size()) {
                TLRPC.User user = feedUsers.get(currentItem);

                Bundle args = new Bundle();
                args.putLong("user_id", user.id);
                ProfileActivity fragment = new ProfileActivity(args);
                parentFragment.presentFragment(fragment);
            }
        });

        // Single-line, end-ellipsized white text for the switcher; updateUserData supplies the
        // name and age text with animation.
        titleTextView = new AudioPlayerAlert.ClippingTextViewSwitcher(context) {

            @Override
            protected android.widget.TextView createTextView() {
                android.widget.TextView textView = new android.widget.TextView(context);
                textView.setMaxLines(1);
                textView.setTextColor(0xffffffff);
                textView.setLines(1);
                textView.setSingleLine(true);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                textView.setTypeface(Typeface.DEFAULT);
                return textView;
            }

        };
        titleTextView.setOnClickListener(v -> {
            int currentItem = viewPager.getCurrentItem();
            if (currentItem >= 0 && currentItem < feedUsers.size()) {
                TLRPC.User user = feedUsers.get(currentItem);

                Bundle args = new Bundle();
                args.putLong("user_id", user.id);
                ProfileActivity fragment = new ProfileActivity(args);
                parentFragment.presentFragment(fragment);
            }
        });
        addView(titleTextView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, 36, Gravity.LEFT | Gravity.TOP, 60, 16, 86, 0));

        // Starts fully transparent; sowAnimetor fades it in once stories have loaded.
        moreImageView = new ImageView(context);
        moreImageView.setAlpha(0f);
        moreImageView.setOnClickListener(v -> {
            showMenu();
        });
        moreImageView.setScaleType(ImageView.ScaleType.CENTER);
        moreImageView.setBackground(Theme.createSelectorDrawable(0x32000000));
        moreImageView.setImageResource(R.drawable.ic_ab_other);
        moreImageView.setColorFilter(new PorterDuffColorFilter(0xffffffff, PorterDuff.Mode.MULTIPLY));
        addView(moreImageView, LayoutHelper.createFrame(48, 48, Gravity.RIGHT | Gravity.TOP, 0, 10, 0, 0));

        cancelImageView = new ImageView(context);
        cancelImageView.setScaleType(ImageView.ScaleType.CENTER);
        cancelImageView.setBackground(Theme.createSelectorDrawable(0x32000000));
        cancelImageView.setImageResource(R.drawable.pip_close);
        // Closing is delegated entirely; the layout itself does not remove or hide anything.
        cancelImageView.setOnClickListener(v -> {
            if (delegate != null) {
                delegate.onCancelPressed();
            }
        });
        cancelImageView.setColorFilter(new PorterDuffColorFilter(0xffffffff, PorterDuff.Mode.MULTIPLY));
        addView(cancelImageView, LayoutHelper.createFrame(48, 48, Gravity.RIGHT | Gravity.TOP, 0, 10, 40, 0));

        // Stays GONE unless setOverlaysVisible runs while isUserSelf is set.
        countFrameLayout = new FrameLayout(context);
        countFrameLayout.setVisibility(View.GONE);
        addView(countFrameLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 100, Gravity.LEFT | Gravity.BOTTOM));

        numberTextView = new NumberTextView(context);
        numberTextView.setCenterAlign(true);
        numberTextView.setTextSize(15);
        numberTextView.setEnabled(false);
        int padding = AndroidUtilities.dp(4);
        numberTextView.setPadding(padding, padding, padding, padding);
        numberTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        numberTextView.setNumber(1, false);
        numberTextView.setTextColor(0xffffffff);
        numberTextView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        countFrameLayout.addView(numberTextView, LayoutHelper.createFrame(40, 40, Gravity.CENTER));

        android.widget.TextView textView = new android.widget.TextView(context);
        textView.setEnabled(false);
        textView.setTextColor(0xffffffff);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        textView.setText("\uD83D\uDC40");
        countFrameLayout.addView(textView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 0, 0, 24, 0));

        countTextView = new android.widget.TextView(context);
        countTextView.setTextColor(0xffffffff);
        countTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        countTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        countTextView.setLines(1);
        countTextView.setMaxLines(1);
        countTextView.setEnabled(false);
        countTextView.setSingleLine(true);
        countTextView.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16));
        countTextView.setGravity(Gravity.CENTER);
        countTextView.setCompoundDrawablePadding(AndroidUtilities.dp(12));

        // Starts with zero steps. The DataSetObserver sets the real count when pages exist, and
        // this layout receives both the step-change and finish callbacks.
        progressBar = new MultiProgressBar(context);
        progressBar.setProgressStepsCount(0);
        progressBar.setListener(this);
        progressBar.setFinishListener(this);
        progressBar.setSingleDisplayTime(5);
        progressBar.setProgressWidth(AndroidUtilities.dp(2));
        addView(progressBar, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 2, Gravity.LEFT | Gravity.TOP, 8, 4, 8, 0));

        // Drives the overlay fade. The update listener maps the animated fraction through
        // animatorValues with lerp, so the same animator fades out or in depending on the values
        // updateOverlayVisibility wrote.
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(250);
        animator.setInterpolator(CubicBezierInterpolator.EASE_BOTH);
        animator.addUpdateListener(valueAnimator -> {
            float animationValue = valueAnimator.getAnimatedFraction();
            setAlphaValue(AndroidUtilities.lerp(animatorValues, animationValue));
        });
        // Overlays are made visible when a fade starts so the fade can be seen, and are set to
        // GONE at the end only if isOverlaysVisible is false.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isOverlaysVisible) {
                    setOverlaysVisible(View.GONE);
                } else {
                    setOverlaysVisible(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                setOverlaysVisible(View.VISIBLE);
            }
        });

        emptyLayout = new LinearLayout(context);
        // Returning true consumes every touch on this layout, so taps on the empty or error state
        // do not reach views beneath it.
        emptyLayout.setOnTouchListener((v, event) -> true);
        emptyLayout.setOrientation(LinearLayout.VERTICAL);

        emptyTextProgressView = new EmptyTextProgressView(context);
        emptyTextProgressView.setProgressBarColor(0xffffffff);
        emptyTextProgressView.setTextColor(0xffffffff);
        emptyTextProgressView.showTextView();
        emptyTextProgressView.setVisibility(View.GONE);

        // mutate gives this drawable its own state, so the color filter does not tint other users
        // of the same resource.
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.ic_connection).mutate();
        if (drawable != null) {
            int color = Theme.getColor(Theme.key_emptyListPlaceholder);
            drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        }
        emptyTextProgressView.getTextView().setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        emptyTextProgressView.getTextView().setCompoundDrawablePadding(AndroidUtilities.dp(1));
        emptyLayout.addView(emptyTextProgressView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));

        tryAgainTextView = new android.widget.TextView(context);
        tryAgainTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        tryAgainTextView.setTextColor(0xffffffff);
        tryAgainTextView.setVisibility(GONE);
        tryAgainTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        tryAgainTextView.setBackground(ShopUtils.createRoundStrokeDrwable(AndroidUtilities.dp(8), AndroidUtilities.dp(2), 0xffffffff, 0));
        emptyLayout.addView(tryAgainTextView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 18, 0, 0));


        // Spinner settings: a 30 dp square centered by onDraw, drawn as a 3 dp round-capped white
        // stroke.
        size = AndroidUtilities.dp(30);

        progressColor = 0xffffffff;

        decelerateInterpolator = new DecelerateInterpolator();
        accelerateInterpolator = new AccelerateInterpolator();


        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth(AndroidUtilities.dp(3));
        progressPaint.setColor(progressColor);

        longPressAnimetor = ValueAnimator.ofFloat(0f, 1f);
        longPressAnimetor.setDuration(250);
        animator.setInterpolator(CubicBezierInterpolator.EASE_BOTH);
        animator.addUpdateListener(valueAnimator -> {
            float animationValue = valueAnimator.getAnimatedFraction();
            setAlphaValue(AndroidUtilities.lerp(animatorValues, animationValue));
        });


        // Must be balanced by removeObserver in onDestroy, which is called from onFragmentDestroy.
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.didFeedLoaded);

        // Delayed by 700 ms on the UI thread. The loadingStatus check skips the request if another
        // load is already pending.
        AndroidUtilities.runOnUIThread(() -> {
            if (loadingStatus) return;
            loadingStatus = true;
            loadProfileChange();
        }, 700L);

        reactImageView = new ImageView(context);
        // The listener reads commentView at click time; by then the constructor has assigned it,
        // even though the field is set further down.
        reactImageView.setOnClickListener(v -> showCommentView(commentView.getVisibility() != View.VISIBLE));
        reactImageView.setAlpha(0f);
        reactImageView.setScaleType(ImageView.ScaleType.CENTER);
        reactImageView.setBackground(Theme.createSelectorDrawable(0x32000000));
        reactImageView.setImageResource(R.drawable.smiles_tab_smiles);
        reactImageView.setColorFilter(new PorterDuffColorFilter(0xffffffff, PorterDuff.Mode.MULTIPLY));
        addView(reactImageView, LayoutHelper.createFrame(48, 48, Gravity.RIGHT | Gravity.BOTTOM, 0, 0, 6, 0));


        if (commentView != null) {
            commentView.onDestroy();
        }

        // Created with this layout as its size-notifier parent. On each touch-down it asks the
        // activity for adjust-resize mode, so the soft keyboard resizes the window instead of
        // covering the field.
        commentView = new EditTextEmoji(parentFragment.getParentActivity(), this, null, 1, false) {


            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    AndroidUtilities.requestAdjustResize(parentFragment.getParentActivity(), parentFragment.getClassGuid());
                }
                return super.dispatchTouchEvent(ev);
            }
        };
        commentView.setHint("Send Message");
        commentView.setVisibility(View.GONE);
        commentView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        addView(commentView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.BOTTOM));

        commentViewBg = new View(context);
        commentViewBg.setBackgroundColor(Theme.getColor(Theme.key_chat_messagePanelBackground));
        // With bottom gravity, a height of 1600 dp and a bottom margin of -1600 dp, onLayout
        // places this view's top at the bottom edge minus paddingBottom, so it extends down from
        // below the visible area.
        addView(commentViewBg, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 1600, Gravity.FILL_HORIZONTAL | Gravity.BOTTOM, 0, 0, 0, -1600));

        // Starts invisible, at 0.2 scale and 0 alpha, which matches the hidden end state used in
        // showCommentView, so the show animation grows it from exactly there.
        writeButtonContainer = new FrameLayout(context);
        writeButtonContainer.setFocusable(true);
        writeButtonContainer.setFocusableInTouchMode(true);
        writeButtonContainer.setVisibility(View.INVISIBLE);
        writeButtonContainer.setScaleX(0.2f);
        writeButtonContainer.setScaleY(0.2f);
        writeButtonContainer.setAlpha(0.0f);
        addView(writeButtonContainer, LayoutHelper.createFrame(60, 60, Gravity.NO_GRAVITY | Gravity.BOTTOM | Gravity.RIGHT, 0, 0, 6, 10));

        FrameLayout writeButtonFrame = new FrameLayout(context);
        writeButtonFrame.setBackgroundDrawable(Theme.createSimpleSelectorCircleDrawable(AndroidUtilities.dp(56), Theme.getColor(Theme.key_dialogFloatingButton), Theme.getColor(Theme.key_dialogFloatingButtonPressed)));
        writeButtonFrame.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        // Oval outline matching the 56 dp circular background, so elevation shadows and clipping
        // follow the circle.
        writeButtonFrame.setOutlineProvider(new ViewOutlineProvider() {
            @SuppressLint("NewApi")
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setOval(0, 0, AndroidUtilities.dp(56), AndroidUtilities.dp(56));
            }
        });
        writeButtonFrame.setOnClickListener(view -> {
        });

        // Two icons stacked in the same frame, a send icon at index 0 and a next icon at index 1;
        // updateViewVisibilityAnimated shows one at a time according to isNextButton.
        writeButton = new ImageView[2];
        for (int a = 0; a < 2; a++) {
            writeButton[a] = new ImageView(context);
            writeButton[a].setImageResource(a == 1 ? R.drawable.actionbtn_next : R.drawable.attach_send);
            writeButton[a].setColorFilter(new PorterDuffColorFilter(Theme.getColor(Theme.key_dialogFloatingIcon), PorterDuff.Mode.MULTIPLY));
            writeButton[a].setScaleType(ImageView.ScaleType.CENTER);

            writeButtonFrame.addView(writeButton[a], LayoutHelper.createFrame(56, 56, Gravity.CENTER));
        }
        AndroidUtilities.updateViewVisibilityAnimated(writeButton[0], true, 0.5f, false);
        AndroidUtilities.updateViewVisibilityAnimated(writeButton[1], false, 0.5f, false);

        writeButtonContainer.addView(writeButtonFrame, LayoutHelper.createFrame(56, 56, Gravity.LEFT | Gravity.TOP, 2, 0, 0, 0));

    }

    /**
     * Acts only when the long-press state actually changes. It cancels any fade in progress,
     * derives a start value from animatorValues and currentAnimationValue, and scales the 250 ms
     * duration by that value when hiding or by its complement when showing. It then retargets
     * animatorValues to end at 0 for a long press or 1 on release, and restarts the animator.
     */
    private void updateOverlayVisibility(boolean longPress) {
        if (longPress != mInLongPress) {
            mInLongPress = longPress;
            animator.cancel();
            float animationValue = AndroidUtilities.lerp(animatorValues, currentAnimationValue);
            if (mInLongPress) {
                animator.setDuration((long) (250 * animationValue));
            } else {
                animator.setDuration((long) (250 * (1f - animationValue)));
            }
            animatorValues[0] = animationValue;
            animatorValues[1] = mInLongPress ? 0 : 1;
            animator.start();
        }
    }

    /**
     * Called by the fade animator on every frame. It applies one alpha to the header controls and
     * progress bar and records it so the next fade can begin from it.
     */
    public void setAlphaValue(float value) {
        profileImageView.setAlpha(value);
        titleTextView.setAlpha(value);
        moreImageView.setAlpha(value);
        cancelImageView.setAlpha(value);
        progressBar.setAlpha(value);
        if (isUserSelf) {
            countFrameLayout.setAlpha(value);
        }
        currentAnimationValue = value;
    }

    /**
     * Applies the same alpha as setAlphaValue but does not record it in currentAnimationValue, so
     * a later fade does not start from this value.
     */
    public void setOverlayAlpha(float alpha) {
        profileImageView.setAlpha(alpha);
        titleTextView.setAlpha(alpha);
        moreImageView.setAlpha(alpha);
        cancelImageView.setAlpha(alpha);
        progressBar.setAlpha(alpha);
        if (isUserSelf) {
            countFrameLayout.setAlpha(alpha);
        }

    }

    /**
     * Applies one visibility to the avatar, title, both buttons and the progress bar, and to the
     * count strip only when isUserSelf is set.
     */
    public void setOverlaysVisible(int visible) {
        profileImageView.setVisibility(visible);
        titleTextView.setVisibility(visible);
        moreImageView.setVisibility(visible);
        cancelImageView.setVisibility(visible);
        progressBar.setVisibility(visible);
        if (isUserSelf) {
            countFrameLayout.setVisibility(visible);
        }
        isOverlaysVisible = true;
    }

    /**
     * The comment field's tag encodes its state: null when hidden, 1 while the show animation
     * runs, 2 once fully shown. onMeasure counts the field's height only at 2, and showCommentView
     * uses null to tell whether it must show or hide.
     */
    private AnimatorSet commentViewAnimator;
    private EditTextEmoji commentView;
    private View commentViewBg;
    private FrameLayout writeButtonContainer;
    private ImageView[] writeButton;

    private boolean isNextButton = false;

    /**
     * Hiding happens only if the tag is non-null. It closes the popup and keyboard, slides the
     * field down by its measured height, shrinks the send button, and on end sets both views GONE
     * and tries to resume playback. The tag is cleared at once, so a second hide call does
     * nothing. Showing happens only if the tag is null. It empties the field and slides it up,
     * pauses the bar at the start and end of the animation, and moves the tag from 1 to 2.
     */
    private void showCommentView(boolean show) {
        if (commentView != null) {
            if (!show) {
                if (commentView.getTag() != null) {
                    commentView.hidePopup(false);
                    commentView.closeKeyboard();
                    if (commentViewAnimator != null) {
                        commentViewAnimator.cancel();
                    }
                    commentViewAnimator = new AnimatorSet();
                    commentView.setTranslationY(0);
                    commentViewAnimator.playTogether(
                            ObjectAnimator.ofFloat(commentView, View.TRANSLATION_Y, commentView.getMeasuredHeight()),
                            ObjectAnimator.ofFloat(writeButtonContainer, View.SCALE_X, 0.2f),
                            ObjectAnimator.ofFloat(writeButtonContainer, View.SCALE_Y, 0.2f),
                            ObjectAnimator.ofFloat(writeButtonContainer, View.ALPHA, 0.0f));
                    commentViewAnimator.setDuration(180);
                    commentViewAnimator.setInterpolator(new DecelerateInterpolator());
                    commentViewAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            commentView.setVisibility(View.GONE);
                            writeButtonContainer.setVisibility(View.GONE);
                            maybeStartProgress();
                        }
                    });
                    commentViewAnimator.start();
                    commentView.setTag(null);
                    requestLayout();
                }
            } else {
                if (commentView.getTag() == null) {
                    commentView.setText("");
                    if (commentViewAnimator != null) {
                        commentViewAnimator.cancel();
                    }
                    commentView.setVisibility(View.VISIBLE);
                    writeButtonContainer.setVisibility(View.VISIBLE);
                    commentViewAnimator = new AnimatorSet();
                    commentViewAnimator.playTogether(
                            ObjectAnimator.ofFloat(commentView, View.TRANSLATION_Y, commentView.getMeasuredHeight(), 0),
                            ObjectAnimator.ofFloat(writeButtonContainer, View.SCALE_X, 1f),
                            ObjectAnimator.ofFloat(writeButtonContainer, View.SCALE_Y, 1f),
                            ObjectAnimator.ofFloat(writeButtonContainer, View.ALPHA, 1f));
                    commentViewAnimator.setDuration(180);
                    commentViewAnimator.setInterpolator(new DecelerateInterpolator());
                    commentViewAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            progressBar.pause();
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            commentView.setTag(2);
                            commentView.requestLayout();
                            progressBar.pause();
                        }
                    });
                    commentViewAnimator.start();
                    commentView.setTag(1);
                }
            }
        }
        // Runs on every call regardless of branch, so the send icon is always the one shown
        // afterwards.
        isNextButton = false;
        AndroidUtilities.updateViewVisibilityAnimated(writeButton[0], true, 0.5f, true);
        AndroidUtilities.updateViewVisibilityAnimated(writeButton[1], isNextButton, 0.5f, true);
    }

    /**
     * Replaces the parent's measuring so that the comment field is measured first and its height
     * is known before the emoji popup is sized. A keyboard of 20 dp or less counts as closed;
     * outside multi-window mode the emoji panel then takes space below, so the available height
     * shrinks by its padding.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(widthSize, heightSize);

        int availableHeight = heightSize - getPaddingTop();
        int keyboardSize = measureKeyboardHeight();
        int childCount = getChildCount();

        if (commentView != null) {
            measureChildWithMargins(commentView, widthMeasureSpec, 0, heightMeasureSpec, 0);
            Object tag = commentView.getTag();
            if (tag != null && tag.equals(2)) {
                if (keyboardSize <= AndroidUtilities.dp(20) && !AndroidUtilities.isInMultiwindow) {
                    availableHeight -= commentView.getEmojiPadding();
                }
                inputFieldHeight = commentView.getMeasuredHeight();
            } else {
                inputFieldHeight = 0;
            }
            if (SharedConfig.smoothKeyboard && commentView.isPopupShowing()) {
                setTranslationY(0);
            }
        }

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child == null || child.getVisibility() == GONE) continue;

            if (commentView != null && child == commentView) {
                continue;
            }

            // In multi-window mode the popup fills the height left above the input field. For
            // example, 1800 available − 150 field − 60 status bar + 0 padding gives 1590, and on
            // tablets this is capped at 320 dp. Otherwise the popup takes its own layout height
            // exactly.
            if (commentView != null && commentView.isPopupView(child)) {
                if (AndroidUtilities.isInMultiwindow) {
                    if (AndroidUtilities.isTablet()) {
                        child.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(Math.min(AndroidUtilities.dp(320), availableHeight - inputFieldHeight - AndroidUtilities.statusBarHeight + getPaddingTop()), MeasureSpec.EXACTLY));
                    } else {
                        child.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(availableHeight - inputFieldHeight - AndroidUtilities.statusBarHeight + getPaddingTop(), MeasureSpec.EXACTLY));
                    }
                } else {
                    child.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(child.getLayoutParams().height, MeasureSpec.EXACTLY));
                }
            } else {
                // Every other visible child is measured against the full spec, so bottom-anchored
                // children do not shrink when the popup opens; onLayout lifts them instead.
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            }
        }
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        // On a phone outside multi-window mode with the keyboard closed, the emoji panel's height
        // is reserved at the bottom. Bottom-anchored children are laid out above it, and the
        // parent clip is told about it.
        int paddingBottom = measureKeyboardHeight() <= AndroidUtilities.dp(20) && !AndroidUtilities.isInMultiwindow && !AndroidUtilities.isTablet() ? commentView.getEmojiPadding() : 0;
        setBottomClip(paddingBottom);
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();

            final int width = child.getMeasuredWidth();
            final int height = child.getMeasuredHeight();

            int childLeft;
            int childTop;

            int gravity = lp.gravity;
            // A gravity of -1 means none was set in the layout params, so the child falls back to
            // the top-left corner.
            if (gravity == -1) {
                gravity = Gravity.TOP | Gravity.LEFT;
            }

            final int absoluteGravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            final int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;

            switch (absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                case Gravity.CENTER_HORIZONTAL:
                    // Example: a width of 1080 and a child 200 wide with no margins gives a left
                    // edge of 440.
                    childLeft = (r - l - width) / 2 + lp.leftMargin - lp.rightMargin;
                    break;
                case Gravity.RIGHT:
                    childLeft = r - width - lp.rightMargin;
                    break;
                case Gravity.LEFT:
                default:
                    childLeft = lp.leftMargin;
            }

            switch (verticalGravity) {
                case Gravity.TOP:
                    // Top-anchored children are offset by the top padding, while centered and
                    // bottom-anchored children ignore it but subtract paddingBottom. For example,
                    // a height of 2000, a paddingBottom of 600 and a 150-tall bottom child with no
                    // margin give a top of 1250, just above the emoji panel.
                    childTop = lp.topMargin + getPaddingTop();
                    break;
                case Gravity.CENTER_VERTICAL:
                    childTop = (b - paddingBottom - t - height) / 2 + lp.topMargin - lp.bottomMargin;
                    break;
                case Gravity.BOTTOM:
                    childTop = (b - paddingBottom - t) - height - lp.bottomMargin;
                    break;
                default:
                    childTop = lp.topMargin;
            }
            // The emoji popup ignores gravity. Normally it sits directly under the comment field,
            // inside the reserved bottom area. In multi-window mode it sits above the field,
            // overlapping it by 1 dp.
            if (commentView != null && commentView.isPopupView(child)) {
                if (AndroidUtilities.isTablet()) {
                    if (AndroidUtilities.isInMultiwindow) {
                        childTop = commentView.getTop() - child.getMeasuredHeight() + AndroidUtilities.dp(1);
                    } else {
                        childTop = commentView.getBottom();
                    }
                } else {
                    if (AndroidUtilities.isInMultiwindow) {
                        childTop = commentView.getTop() - child.getMeasuredHeight() + AndroidUtilities.dp(1);
                    } else {
                        childTop = commentView.getBottom();
                    }
                }
            }

            child.layout(childLeft, childTop, childLeft + width, childTop + height);
            notifyHeightChanged();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }


    /**
     * Reads every feed row on the storage queue, copies the rows into a mutable list and sorts
     * them by date. For example, dates 100, 300 and 200 come out as 300, 200, 100. The result is
     * posted back to the UI thread as didFeedLoaded, so didReceivedNotification handles it on the
     * main thread.
     */
    private void loadProfileChange() {
        DataStorage.getInstance(currentAccount).getStorageQueue().postRunnable(() -> {
            List<TableModels.Feed> feeds = DataStorage.getInstance(currentAccount).getDatabase().feedDao().getFeeds();
            ArrayList<TableModels.Feed> array = new ArrayList<>(feeds);

            // newest first
            Collections.sort(array, (feed1, feed2) -> ((Integer) feed2.date).compareTo(feed1.date));
            AndroidUtilities.runOnUIThread(() -> NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.didFeedLoaded, array));
        });
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * c must be a valid index into both feedUsers and feedArrayList. Names longer than 20
     * characters keep their first 17 plus an ellipsis, so a 25-character name becomes 20
     * characters. The bold typeface span covers the name and the following space; the 0.8 size
     * span covers the age text, which is the server time minus the feed date formatted as a
     * duration with the suffix "ago".
     */
    public void updateUserData(int c, boolean fromCallback) {
        SpannableStringBuilder timeText = new SpannableStringBuilder();
        String name = UserObject.getUserName(feedUsers.get(c));
        timeText.append(name.length() > 20 ? name.substring(0, 17) + "..." : name);

        timeText.append(" ");
        int spanLength2 = timeText.length();
        String time = LocaleController.formatTTLString(ConnectionsManager.getInstance(currentAccount).getCurrentTime() - feedArrayList.get(c).date) + " ago";

        timeText.append(time);
        timeText.setSpan(new TypefaceSpan(AndroidUtilities.getTypeface("fonts/rmedium.ttf"), 0, 0xffffffff), 0, spanLength2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        timeText.setSpan(new RelativeSizeSpan(0.8f), spanLength2, spanLength2 + time.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleTextView.setText(timeText, true);

        TLRPC.User user = feedUsers.get(c);

        AvatarDrawable avatarDrawable = new AvatarDrawable(user);
        profileImageView.setForUserOrChat(user, avatarDrawable);
    }

    /**
     * If this layout is not the outer pager's current page, the inner page still moves (without
     * animation, through the override) but the bar stays paused. Otherwise the page moves, the
     * header is refreshed and playback starts once the page's bitmap is ready.
     */
    @Override
    public void onProgressStepChange(int step) {
        progressBar.pause();
        if (currentParentIndex != parentViewPager.getCurrentItem()) {
            viewPager.setCurrentItem(step);
            progressBar.pause();
        } else {
            viewPager.setCurrentItem(step, false);
            updateUserData(step, true);
            maybeStartProgress();
        }
    }

    /**
     * Ignored while dontClose is set. Otherwise it clears the bar and reports the inner page that
     * was showing. It is also reached with nothing loaded, when a load returns no usable stories.
     */
    @Override
    public void onProgressFinished() {
        if (dontClose) return;
        progressBar.clear();
        if (delegate != null) {
            delegate.onProgressFinished(viewPager.getCurrentItem());
        }
    }

    /**
     * Tears down the comment field and the observer, detaches the progress callbacks and empties
     * every per-page list. Resetting loadingStatus also makes any load result still in flight be
     * ignored.
     */
    public void onFragmentDestroy() {
        if (commentView != null) {
            commentView.onDestroy();
        }
        onDestroy();
        loadingStatus = false;
        feedArrayList.clear();
        feedUsers.clear();
        feedDatas.clear();
        progressBar.setFinishListener(null);
        progressBar.setListener(null);
        imagesLocations.clear();
        thumbLocations.clear();
        videoLocations.clear();
        photoSize.clear();
        thumbPhotoSize.clear();
    }

    /**
     * Restores the callbacks that onDetachedFromWindow removed, so a layout that the outer pager
     * detaches and reattaches starts receiving progress events again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (progressBar != null) {
            progressBar.setListener(this);
            progressBar.setFinishListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (progressBar != null) {
            progressBar.setListener(null);
            progressBar.setFinishListener(null);
        }
    }

    public void onDestroy() {
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.didFeedLoaded);
        if (progressBar != null) {
            progressBar.setListener(null);
            progressBar.setFinishListener(null);
        }
    }

    /**
     * Starts only when this layout is the outer pager's current page and the bar is not already
     * running. It scans the attached children, because pages outside the offscreen limit have been
     * removed, and maps each child back to its page through imageViews. The bar starts only once
     * the current page's bitmap exists; the image delegate in instantiateItem covers the case
     * where the bitmap arrives later.
     */
    public void maybeStartProgress() {
        if (currentParentIndex == parentViewPager.getCurrentItem() && !progressBar.isProgressIsRunning) {
            int currentPosition = viewPager.getCurrentItem();
            int count = viewPager.getChildCount();
            for (int i = 0; i < count; i++) {
                View childView = viewPager.getChildAt(i);
                if (childView instanceof StoryItemView) {
                    StoryItemView storyItemView = (StoryItemView) childView;
                    int realPosition = pagerAdapter.imageViews.indexOf(storyItemView);
                    if (realPosition == currentPosition) {
                        if (storyItemView.getImageReceiver().getBitmapSafe() != null) {
                            progressBar.start();
                            // Hides the comment field when playback resumes; if the field is
                            // already hidden, showCommentView does nothing there.
                            showCommentView(false);
                            return;
                        }
                    }
                }
            }
        }
    }


    /**
     * Set by the first onPause, so the first onResume does not start playback; only a resume that
     * follows a pause restarts it.
     */
    private boolean onResumeCalled;

    @Override
    public void onResume() {
        if (onResumeCalled) {
            maybeStartProgress();
        }
        if (commentView != null) {
            commentView.onResume();
        }
    }

    @Override
    public void onPause() {
        onResumeCalled = true;
        progressBar.pause();
        if (commentView != null) {
            commentView.onPause();
        }
    }

    /**
     * Returns false when back was used up here, either by closing the emoji popup or by hiding a
     * visible comment field; true lets the caller handle back itself.
     */
    public boolean onBackPressed() {
        if (commentView != null && commentView.isPopupShowing()) {
            commentView.hidePopup(true);
            return false;
        } else if (commentView != null && commentView.getVisibility() == View.VISIBLE) {
            showCommentView(false);
            return false;
        }
        return true;
    }

    /**
     * A story page needs at least an image or a thumbnail location; canPreview filters out entries
     * with neither before they become pages.
     */
    public static boolean canPreview(FeedCell.Data feedData) {
        return feedData != null && (feedData.imageLocation != null || feedData.thumbImageLocation != null);
    }

    /**
     * Accepts only a result that was requested (loadingStatus). Rows that are null or whose user
     * has no photo are dropped, and full user data is preferred when it is cached. For example, 5
     * rows with 2 photo-less users give 3 pages. The image lists are then rebuilt with one entry
     * per page before the adapter is refreshed.
     */
    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.didFeedLoaded) {
            if (!loadingStatus) return;
            loadingStatus = false;
            ArrayList<TableModels.Feed> users = (ArrayList<TableModels.Feed>) args[0];
            if (users == null || users.isEmpty()) {
                onProgressFinished();
                return;
            }

            feedUsers.clear();
            feedDatas.clear();
            feedArrayList.clear();
            MessagesController controller = MessagesController.getInstance(currentAccount);
            for (int i = 0; i < users.size(); i++) {
                TableModels.Feed feed = users.get(i);
                if (feed == null) continue;
                TLRPC.User userChat = controller.getUser(feed.user_id);
                if (UserObject.hasPhoto(userChat)) {
                    FeedCell.Data feedData;
                    TLRPC.UserFull userFull = controller.getUserFull(userChat.id);
                    if (userFull != null) {
                        feedData = FeedCell.Data.of(userFull);
                    } else {
                        feedData = FeedCell.Data.of(userChat, 0);
                    }
                    if (canPreview(feedData)) {
                        feedUsers.add(userChat);
                        feedDatas.add(feedData);
                        feedArrayList.add(feed);
                    }
                }
            }


            imagesLocations.clear();
            videoLocations.clear();
            thumbLocations.clear();
            photoSize.clear();
            thumbPhotoSize.clear();

            for (int i = 0, size = feedDatas.size(); i < size; i++) {
                FeedCell.Data feedData = feedDatas.get(i);
                videoLocations.add(null);
                imagesLocations.add(feedData.imageLocation);
                thumbLocations.add(feedData.thumbImageLocation);
                photoSize.add(null);
                thumbPhotoSize.add(null);
            }
            // Checked after the rebuild, so an all-filtered result leaves every list empty and
            // finishes the viewer at once.
            if (feedArrayList.isEmpty()) {
                onProgressFinished();
                return;
            }

            if (emptyLayout != null) {
                emptyLayout.setVisibility(View.GONE);
            }
            // The order matters here. The header is filled for page 0, then notifyDataSetChanged
            // resets the bar to the new step count through the DataSetObserver, and only then does
            // stepTo(0) run. dontClose keeps a finish callback during these steps from closing the
            // viewer.
            dontClose = true;
            if (pagerAdapter != null) {
                updateUserData(0, false);
                pagerAdapter.notifyDataSetChanged();
                progressBar.stepTo(0);
                dontClose = false;
                // Runs only if no fade-in is already in progress; the end listener checks identity
                // before clearing the field, so it clears only its own reference.
                if (sowAnimetor == null) {
                    sowAnimetor = ValueAnimator.ofFloat(0f, 1f);
                    sowAnimetor.setDuration(250);
                    sowAnimetor.setInterpolator(CubicBezierInterpolator.EASE_OUT);
                    sowAnimetor.addUpdateListener(valueAnimator -> {
                        if (progressBar != null) {
                            progressBar.setAlpha(valueAnimator.getAnimatedFraction());
                        }
                        if (moreImageView != null) {
                            moreImageView.setAlpha(valueAnimator.getAnimatedFraction());
                        }
                    });
                    sowAnimetor.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (animation == sowAnimetor) {
                                sowAnimetor = null;
                            }
                        }
                    });
                    sowAnimetor.start();
                }
            }
        }
    }


    /**
     * Spinner state. radOffset is the arc's start angle and currentCircleLength its sweep, both in
     * degrees; the sweep can be negative, which draws the arc backwards from radOffset.
     */
    private long lastUpdateTime;
    private float currentCircleLength;

    private float radOffset;
    private float progressAnimationStart;
    private float drawingCircleLenght;

    private boolean risingCircleLength;
    private float currentProgress;
    private float animatedProgress;
    private int progressTime;

    private int size;

    private int progressColor;

    private float currentProgressTime;
    private float toCircleProgress;
    private boolean toCircle;

    private DecelerateInterpolator decelerateInterpolator;
    private AccelerateInterpolator accelerateInterpolator;
    private Paint progressPaint;
    private ValueAnimator longPressAnimetor;

    private ImageView reactImageView;


    /**
     * Advances the spinner by the time since the last frame, capped at 17 ms so a stalled frame
     * does not make it jump. The start angle turns 360 degrees per 2000 ms, so 17 ms adds 3.06
     * degrees, and whole turns are removed, so 365.5 becomes 5.5. toCircleProgress moves toward
     * its target by 0.0727 per frame (14 frames to reach 1) or by 0.04 (25 frames to reach 0). The
     * method ends with invalidate, and onDraw calls this method again, so the two form a
     * continuous frame loop.
     */
    private void updateAnimation() {
        long newTime = System.currentTimeMillis();
        long dt = newTime - lastUpdateTime;
        if (dt > 17) {
            dt = 17;
        }
        lastUpdateTime = newTime;

        radOffset += (360 * dt) / 2000.0f;
        radOffset -= (int) (radOffset / 360) * 360;
        if (toCircle && toCircleProgress != 1.0f) {
            toCircleProgress += 0.07272727f;
            if (toCircleProgress > 1.0f) {
                toCircleProgress = 1.0f;
            }
        } else if (!toCircle && toCircleProgress != 0) {
            toCircleProgress -= 0.04f;
            if (toCircleProgress < 0) {
                toCircleProgress = 0;
            }
        }
        // Indeterminate mode alternates two 500 ms phases. In the first, the sweep grows from 4 to
        // 270 degrees. At its end the start angle jumps by 270 and the sweep becomes −266, which
        // covers almost the same arc from its other end (offset+4 to offset+270), so the switch is
        // not visible. In the second phase the sweep shrinks from −266 back to 4.
        if (noProgress) {
            if (toCircleProgress == 0) {
                currentProgressTime += dt;
                if (currentProgressTime >= 500) {
                    currentProgressTime = 500;
                }
                if (risingCircleLength) {
                    currentCircleLength = 4 + 266 * accelerateInterpolator.getInterpolation(currentProgressTime / 500.0f);
                } else {
                    currentCircleLength = 4 - 270 * (1.0f - decelerateInterpolator.getInterpolation(currentProgressTime / 500.0f));
                }
                if (currentProgressTime == 500) {
                    if (risingCircleLength) {
                        radOffset += 270;
                        currentCircleLength = -266;
                    }
                    risingCircleLength = !risingCircleLength;
                    currentProgressTime = 0;
                }
            } else {
                if (risingCircleLength) {
                    float diff = currentCircleLength - (4 + 266 * accelerateInterpolator.getInterpolation(currentProgressTime / 500.0f) + toCircleProgress * 360);
                    if (diff > 0) {
                        radOffset += diff;
                    }
                    currentCircleLength = 4 + 266 * accelerateInterpolator.getInterpolation(currentProgressTime / 500.0f) + toCircleProgress * 360;
                } else {
                    float diff = currentCircleLength - (4 - 270 * (1.0f - decelerateInterpolator.getInterpolation(currentProgressTime / 500.0f)) - toCircleProgress * 364);
                    if (diff > 0) {
                        radOffset += diff;
                    }
                    currentCircleLength = 4 - 270 * (1.0f - decelerateInterpolator.getInterpolation(currentProgressTime / 500.0f)) - toCircleProgress * 364;
                }
            }
        } else {
            // Determinate mode eases from progressAnimationStart toward currentProgress over 200
            // ms with a decelerating curve; the sweep is at least 4 degrees, so a progress of 0.5
            // draws 180 degrees.
            float diff = currentProgress - progressAnimationStart;
            if (diff > 0) {
                progressTime += dt;
                if (progressTime >= 200) {
                    animatedProgress = progressAnimationStart = currentProgress;
                    progressTime = 0;
                } else {
                    animatedProgress = progressAnimationStart + diff * AndroidUtilities.decelerateInterpolator.getInterpolation(progressTime / 200.0f);
                }
            }
            currentCircleLength = Math.max(4, 360 * animatedProgress);
        }
        invalidate();
    }


    private RectF cicleRect = new RectF();
    private boolean aspectFit = true;
    private boolean noProgress = true;

    public void setNoProgress(boolean value) {
        noProgress = value;
    }

    /**
     * A value below the shown progress snaps down immediately; a higher value is eased toward from
     * the current position, with the 200 ms clock restarted.
     */
    public void setProgress(float value) {
        currentProgress = value;
        if (animatedProgress > currentProgress) {
            animatedProgress = currentProgress;
        }
        progressAnimationStart = animatedProgress;
        progressTime = 0;
    }


    /**
     * Paints the black rounded background with 4 dp corners, then the spinner arc centered in the
     * view. For example, a width of 1080 and a size of 90 px put the arc's left edge at 495.
     * Calling updateAnimation here keeps the redraw loop going.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, AndroidUtilities.dp(4), AndroidUtilities.dp(4), backgroundPaint);
        super.onDraw(canvas);

        int progressAreaWidth = getMeasuredWidth();
        int progressH = (getMeasuredHeight() - size) / 2;
        int progressW = (progressAreaWidth - size) / 2;
        cicleRect.set(progressW, progressH, progressW + size, progressH + size);

        drawingCircleLenght = currentCircleLength;
        canvas.drawArc(cicleRect, radOffset, drawingCircleLenght, false, progressPaint);
        updateAnimation();

    }


    /**
     * Needs an activity, loaded stories and an attached view for the current page with a
     * downloaded bitmap; without the bitmap it shows a bulletin and returns. The bar is paused
     * while the sheet is open. Choosing an item, dismissing the sheet and closing the share dialog
     * all lead back to maybeStartProgress.
     */
    private void showMenu() {
        if (parentFragment.getParentActivity() == null) {
            return;
        }
        if (feedArrayList.isEmpty()) {
            return;
        }
        int count = viewPager.getCurrentItem();
        int childCount = viewPager.getChildCount();
        ImageReceiver imageReceiver = null;
        // Finds the current page's view among the attached children by its index in imageViews;
        // the receiver stays null if that page is not attached.
        for (int i = 0; i < childCount; i++) {
            View childView = viewPager.getChildAt(i);
            if (childView instanceof StoryItemView) {
                StoryItemView storyItemView = (StoryItemView) childView;
                int realPosition = pagerAdapter.imageViews.indexOf(storyItemView);
                if (realPosition == count) {
                    imageReceiver = storyItemView.getImageReceiver();
                }
            }
        }
        TableModels.Feed feed = feedArrayList.get(count);
        if (imageReceiver == null) {
            return;
        }
        if (feed == null) {
            return;
        }
        if (imageReceiver.getBitmap() == null) {
            BulletinFactory.of(parentFragment.getLayoutContainer(), null).createSimpleBulletin(R.raw.wallet_sync, "Wait for the image to download!").show();
            return;
        }
        BottomSheet.Builder builder = new BottomSheet.Builder(parentFragment.getParentActivity());
        ArrayList<CharSequence> items = new ArrayList<>();
        ArrayList<Integer> icons = new ArrayList<>();
        ArrayList<Integer> ids = new ArrayList<>();
        items.add(LocaleController.getString("SharedMedia", R.string.SharedMedia));
        icons.add(R.drawable.share);
        ids.add(1);

        items.add(LocaleController.getString("SaveToGallery", R.string.SaveToGallery));
        icons.add(R.drawable.msg_photos);
        ids.add(2);

        int[] ic = new int[icons.size()];
        for (int i = 0, size = icons.size(); i < size; i++) {
            ic[i] = icons.get(i);
        }
        final ImageReceiver finalReceiver = imageReceiver;
        progressBar.pause();
        builder.setItems(items.toArray(new CharSequence[0]), ic, (dialogInterface, i) -> {

            int option = ids.get(i);
            if (option == 1) {
                int selectedOption = option;
                // The share dialog opens with an empty list of items. onSend writes the current
                // bitmap to a file once and sends that same photo file to every selected dialog.
                ShareAlert shareAlert = new ShareAlert(getContext(), null, new ArrayList(), null, null, false, null, null, false, false, false, null, null) {
                    @Override
                    public void dismissInternal() {
                        // Resumes playback when the dialog is dismissed internally; the dismiss
                        // listener set below also calls maybeStartProgress, which does nothing if
                        // the bar is already running.
                        super.dismissInternal();
                        maybeStartProgress();
                    }

                    @Override
                    protected void onSend(LongSparseArray<TLRPC.Dialog> dids, int count, TLRPC.TL_forumTopic topic, boolean b) {
                        File file = ShopUtils.getPathFromBitmap(finalReceiver.getBitmap());
                        // If the bitmap cannot be written to a file, nothing is sent to any
                        // dialog.
                        if (file == null) return;
                        for (int a = 0; a < dids.size(); a++) {
                            long key = dids.valueAt(a).id;
                            ArrayList<TLRPC.MessageEntity> entities = null;
                            if (selectedOption == 0) {
                                entities = new ArrayList<>();
                                TLRPC.MessageEntity entity = new TLRPC.TL_messageEntityBold();
                                entity.offset = 0;
                                entity.length = 27;
                                entities.add(entity);
                                final String subStr = HulugramUtils.formatStoryLink(currentUserId);
                                String name = UserObject.getFirstName(currentUser);
                                TLRPC.MessageEntity url = new TLRPC.TL_messageEntityTextUrl();
                                url.url = subStr;
                                url.offset = 27;
                                url.length = ("Open " + UserObject.getFirstName(currentUser) + " story").length();
                                entities.add(url);
                            }

                            SendMessagesHelper.prepareSendingPhoto(parentFragment.getAccountInstance(), file.getAbsolutePath(), null, key, null, null, null, null, entities, null, null, 0, null, false, 0, 0, null, 0);
                        }
                    }
                };
                shareAlert.setOnShowListener(dialog -> {
                    progressBar.pause();
                });
                shareAlert.setOnDismissListener(dialog -> {
                    maybeStartProgress();
                });
                parentFragment.showDialog(shareAlert);
            }
            // Saving writes the bitmap to a file and passes it to the gallery saver. The bulletin
            // is shown from the callback and only while the activity is still present.
            if (option == 2) {
                File file = ShopUtils.getPathFromBitmap(finalReceiver.getBitmap());
                if (file == null) return;
                if (file.exists()) {
                    MediaController.saveFile(file.toString(), parentFragment.getParentActivity(), 0, null, null, new Utilities.Callback<Uri>() {

                        @Override
                        public void run(Uri res) {
                            Activity activity = parentFragment.getParentActivity();
                            if (activity == null) {
                                return;
                            }
                            BulletinFactory.createSaveToGalleryBulletin(parentFragment, false, null).show();
                        }
                    });
                }
                maybeStartProgress();
            }
            dialogInterface.dismiss();
        });
        BottomSheet sheet = builder.create();
        sheet.setOnHideListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                maybeStartProgress();
            }
        });
        parentFragment.showDialog(sheet);
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    /**
     * objects holds one Item per page. imageViews is a parallel list holding each page's
     * StoryItemView, or null until that page is instantiated; maybeStartProgress and showMenu use
     * its indexes to map an attached child back to its page.
     */
    public class ViewPagerAdapter extends PagerAdapter {

        private final Context context;
        private final Paint placeholderPaint;
        private final ArrayList objects = new ArrayList();
        private final ArrayList imageViews = new ArrayList();

        public ViewPagerAdapter(Context context) {
            this.context = context;
            placeholderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            placeholderPaint.setColor(0xff000000);
        }

        @Override
        public int getCount() {
            return objects.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == ((Item) object).storyItemView;
        }

        /**
         * After notifyDataSetChanged, the previous Items are no longer in objects, so they report
         * POSITION_NONE; the pager destroys every old page and instantiates the new ones.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            int idx = objects.indexOf((Item) object);
            return idx == -1 ? POSITION_NONE : idx;
        }

        /**
         * Reuses the Item's view if it already has one and adds it to the container only when it
         * has no parent. On every call it rebinds the image delegate, the blurred thumbnail, the
         * cached spinner and the main image for this position.
         */
        @NonNull
        @Override
        public Item instantiateItem(@NonNull ViewGroup container, int position) {
            Item item = (Item) objects.get(position);
            if (item.storyItemView == null) {
                StoryItemView storyItemView = item.storyItemView = new StoryItemView(context, position, placeholderPaint);
                imageViews.set(position, storyItemView);
            }
            if (item.storyItemView.getParent() == null) {
                container.addView(item.storyItemView);
            }

            // Thumbnail callbacks are ignored. When the full bitmap arrives and this page's photo
            // matches the current inner page's location by photoId, playback starts if this layout
            // is the outer pager's current page and stays paused otherwise. This covers a bitmap
            // that arrives after maybeStartProgress has already returned without starting.
            item.storyItemView.imageReceiver.setDelegate((imageReceiver, set, thumb, memCache) -> {
                if (thumb) {
                    return;
                }
                if (imageReceiver.getBitmapSafe() != null) {
                    ImageLocation imageLocation = imagesLocations.get(viewPager.getCurrentItem());
                    ImageLocation nearLocation = imageReceiver.getImageLocation();
                    // only the page currently shown drives the progress bar
                    if (imageLocation != null && imageLocation.photoId == nearLocation.photoId) {
                        if (currentParentIndex != parentViewPager.getCurrentItem()) {
                            progressBar.pause();
                        } else {
                            progressBar.start();
                        }
                    }
                    item.storyItemView.invalidate();
                }
            });

            String filer = feedDatas.get(position).imageFilter;
            // Fixed size filter built from the numbers 50 and 50 for the blurred background; the
            // main image uses the filter stored with the feed data instead.
            String filter = String.format(Locale.US, "%d_%d_b", 50, 50);
            item.storyItemView.blurImageView.setRoundRadius(AndroidUtilities.dp(4));
            item.storyItemView.blurImageView.setImage(null, null, null, null, thumbLocations.get(position), filter, null, 0, null, null, 1);
            // A spinner cached for this position is reused, so a page that is instantiated again
            // keeps its loading indicator; otherwise a new one is created, registered in the cache
            // and added at the top right.
            item.storyItemView.progressView = (RadialProgressView) radialProgresses.get(position);
            if (item.storyItemView.progressView == null) {
                item.storyItemView.progressView = new RadialProgressView(context);
                item.storyItemView.progressView.setSize(AndroidUtilities.dp(16));
                item.storyItemView.progressView.setStrokeWidth(2.0f);
                item.storyItemView.progressView.setAlpha(0.0f);
                item.storyItemView.progressView.setProgressColor(0xffffffff);
                radialProgresses.append(position, item.storyItemView.progressView);
                item.storyItemView.addView(item.storyItemView.progressView, LayoutHelper.createFrame(48, 48, Gravity.RIGHT | Gravity.TOP, 0, 10, 48, 0));
            }

            postInvalidateOnAnimation();
            item.storyItemView.imageReceiver.setImage(null, null, imagesLocations.get(position), filer, null, null, null, 0, null, null, 1);

            return item;
        }

        /**
         * Detaches the view and cancels its image load. The view stays referenced by its Item and
         * by imageViews, so instantiateItem can re-add it later.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            StoryItemView storyItemView = ((Item) object).storyItemView;
            storyItemView.imageReceiver.setRoundRadius(0);
            container.removeView(storyItemView);
            storyItemView.imageReceiver.cancelLoadImage();
        }

        /**
         * Cancels loads on every existing page view, then builds fresh Items (one per
         * imagesLocations entry) with empty view slots. super notifies the pager and the
         * registered DataSetObserver, which resets the progress bar steps.
         */
        @Override
        public void notifyDataSetChanged() {
            for (int i = 0; i < imageViews.size(); ++i) {
                if (imageViews.get(i) != null) {
                    ((StoryItemView) imageViews.get(i)).getImageReceiver().cancelLoadImage();
                }
            }
            objects.clear();
            imageViews.clear();
            for (int i = 0, count = imagesLocations.size(); i < count; i++) {
                Item item = new Item();
                objects.add(item);
                imageViews.add(null);
            }
            super.notifyDataSetChanged();
        }
    }

    /**
     * Handles message 2, the long-press timeout posted on ACTION_DOWN: the overlays fade out and
     * playback pauses until the finger lifts.
     */
    private class LongTapHandler extends Handler {

        LongTapHandler(Handler base) {
            super(base.getLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    updateOverlayVisibility(true);
                    progressBar.pause();
                    break;
            }
        }
    }

    /**
     * Identity key handed to the pager for each page; isViewFromObject and getItemPosition compare
     * against it.
     */
    public static class Item {
        public StoryItemView storyItemView;
    }


    /**
     * Draws one story page: a placeholder while the spinner is visible, the blurred thumbnail (or
     * a gradient when one is set) as backdrop, and the full image fading in over it once its
     * bitmap arrives.
     */
    private class StoryItemView extends FrameLayout {

        private ImageReceiver imageReceiver;
        private ValueAnimator expandAnimator;
        private float animatedValue;
        private GradientDrawable backgroundOverlayGradient;
        private ImageReceiver blurImageView;

        private RadialProgressView progressView;
        private AnimatorSet showProgressAnimation;
        private boolean showingLoadingProgress;

        private final Paint placeholderPaint;
        private int position;

        protected int width = -1, height = -1;

        /**
         * The main image starts at alpha 0, so it stays hidden until expandAnimator fades it in
         * after the bitmap is ready; the blurred backdrop draws at full alpha at once.
         */
        public StoryItemView(Context context, int p, Paint paint) {
            super(context);

            setWillNotDraw(false);

            position = p;
            placeholderPaint = paint;

            imageReceiver = new ImageReceiver(this);
            imageReceiver.setAspectFit(aspectFit);
            imageReceiver.setAlpha(0f);

            blurImageView = new ImageReceiver(this);
            blurImageView.setAspectFit(false);
            blurImageView.setRoundRadius(AndroidUtilities.dp(4));

        }

        /**
         * Does nothing when the requested state is already current. Otherwise it cancels any
         * running fade and animates the spinner's alpha over 180 ms. When a hide fade ends, the
         * reference and its cache entry are dropped, so the next instantiation of this position
         * creates a new spinner.
         */
        private void showLoadingProgress(boolean show) {
            if (showingLoadingProgress == show) {
                return;
            }
            showingLoadingProgress = show;
            if (showProgressAnimation != null) {
                showProgressAnimation.cancel();
                showProgressAnimation = null;
            }
            List<Animator> animators = new ArrayList<>();
            animators.add(ObjectAnimator.ofFloat(progressView, View.ALPHA, show ? 1.0f : 0.0f));
            showProgressAnimation = new AnimatorSet();
            showProgressAnimation.playTogether(animators);
            final int realPosition = position;
            showProgressAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    showProgressAnimation = null;
                    if (!show) {
                        progressView = null;
                        radialProgresses.delete(realPosition);
                    }
                }
            });
            showProgressAnimation.setDuration(180);
            showProgressAnimation.start();
        }

        public ImageReceiver getImageReceiver() {
            return imageReceiver;
        }

        /**
         * ImageReceiver is not a View, so attach and detach have to be forwarded to both receivers
         * for their loading and recycling to follow this view.
         */
        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            imageReceiver.onAttachedToWindow();
            blurImageView.onAttachedToWindow();
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            imageReceiver.onDetachedFromWindow();
            blurImageView.onDetachedFromWindow();
        }


        /**
         * Keeps invalidating while a bitmap is present, so the view redraws every frame. A spinner
         * that is VISIBLE counts even at alpha 0, so the placeholder is painted beneath the
         * backdrop. The 250 ms fade-in starts once, on the first frame that has a bitmap, and the
         * spinner is asked to hide from then on.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            ImageReceiver.BitmapHolder bitmapHolder = imageReceiver.getBitmapSafe();
            boolean isGoodResolution = bitmapHolder != null;
            if (isGoodResolution) {
                invalidate();
            }
            boolean displayProgress = progressView != null && progressView.getVisibility() == View.VISIBLE;
            if (displayProgress) {
                // With no rounding a plain rect is drawn, with equal radii a round rect, and with
                // different top and bottom radii a Path, whose radii array needs separate values
                // for each corner.
                if (roundTopRadius == 0 && roundBottomRadius == 0) {
                    canvas.drawRect(0, 0, getWidth(), getHeight(), placeholderPaint);
                } else if (roundTopRadius == roundBottomRadius) {
                    rect.set(0, 0, getWidth(), getHeight());
                    canvas.drawRoundRect(rect, roundTopRadius, roundTopRadius, placeholderPaint);
                } else {
                    path.reset();
                    rect.set(0, 0, getWidth(), getHeight());
                    for (int a = 0; a < 4; a++) {
                        radii[a] = roundTopRadius;
                    }
                    for (int a = 4; a < 8; a++) {
                        radii[a] = roundBottomRadius;
                    }
                    path.addRoundRect(rect, radii, Path.Direction.CW);
                    canvas.drawPath(path, placeholderPaint);
                }
            }

            if (backgroundOverlayGradient != null) {
                backgroundOverlayGradient.setBounds(0, 0, getWidth(), getHeight());
                backgroundOverlayGradient.draw(canvas);
            } else {
                blurImageView.setImageCoords(0, 0, getWidth(), getHeight());
                blurImageView.draw(canvas);
            }
            if (bitmapHolder != null && expandAnimator == null) {
                expandAnimator = ValueAnimator.ofFloat(0f, 1f);
                expandAnimator.setDuration(250);
                expandAnimator.setInterpolator(CubicBezierInterpolator.EASE_OUT);
                expandAnimator.addUpdateListener(valueAnimator -> {
                    animatedValue = valueAnimator.getAnimatedFraction();
                    imageReceiver.setAlpha(valueAnimator.getAnimatedFraction());
                });
                expandAnimator.start();
            }

            if (imageReceiver != null && imageReceiver.getAlpha() > 0) {
                imageReceiver.setImageCoords(0, 0, getWidth(), getHeight());
                imageReceiver.draw(canvas);
            }

            if (progressView != null) {
                showLoadingProgress(!isGoodResolution);
            }
        }
    }

    /**
     * Implemented by the host screen: onProgressFinished receives the inner page index when the
     * last page finishes, a single-page tap ends it, or a load yields nothing to show;
     * onCancelPressed comes from the close button.
     */
    public interface Delegate {

        void onProgressFinished(int index);

        void onCancelPressed();

    }

}
