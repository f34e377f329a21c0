/*
 * Runs an AI chat screen: the user types a prompt or picks a suggested one, and the fragment adds
 * it to a reversed message list, inserts an empty reply placeholder and hands the text to
 * ServicesDataController, or asks it for an image when the image menu is chosen. The list,
 * messages, keeps the newest entry at index 0, and update() turns its size into the row indexes
 * that MessageAdapter reads. History pages, stream failures, regeneration offers and promo replies
 * come back as NotificationCenter events handled in didReceivedNotification, while MessageCell
 * callbacks toggle generatingContent and the send/progress button. The action bar also shows the
 * coin balance and opens the coin offers screen, and a bottom sheet sets the response size.
 */
package plus.gpt;

import static org.telegram.messenger.AndroidUtilities.dp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.noties.markwon.Markwon;
import io.noties.markwon.ext.latex.JLatexMathPlugin;
import io.noties.markwon.ext.tables.TablePlugin;
import io.noties.markwon.ext.tasklist.TaskListPlugin;
import io.noties.markwon.inlineparser.MarkwonInlineParserPlugin;

import java.util.ArrayList;
import java.util.List;

import org.commonmark.node.Node;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.Emoji;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.LoadingCell;
import org.telegram.ui.Cells.TextDetailCell;
import org.telegram.ui.Cells.TextSettingsCell;
import org.telegram.ui.Components.AnimatedTextView;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.BulletinFactory;
import org.telegram.ui.Components.ChatActivityEnterView;
import org.telegram.ui.Components.ChatActivityEnterViewAnimatedIconView;
import org.telegram.ui.Components.ChatAvatarContainer;
import org.telegram.ui.Components.CombinedDrawable;
import org.telegram.ui.Components.ContextProgressView;
import org.telegram.ui.Components.CubicBezierInterpolator;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RadialProgressView;
import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Components.ShareAlert;
import org.telegram.ui.Components.SizeNotifierFrameLayout;
import org.telegram.ui.Components.TranslateAlert;

import plus.PlusConfig;
import plus.ai.AICharacterManager;
import plus.ai.AIManager;
import plus.analyatics.AnalyticsInstance;
import plus.cells.ButtonCell;
import plus.gpt.cells.MessageCell;
import plus.gpt.component.PromptBottomSheet;
import plus.gpt.data.AiModel;
import plus.gpt.spans.CodeBackgroundPlugin;
import plus.helpers.LogManager;
import plus.marketplace.ProductPhotoViewer;
import plus.marketplace.data.ShopDataSerializer;
import plus.marketplace.utils.ShopUtils;
import plus.net.APIError;
import plus.net.ServicesDataController;
import plus.utils.AppUtils;
import plus.utils.HulugramUtils;

public class ChatFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
    private Markwon markwon;
    /**
     * Conversation in display order with the newest item at index 0; the list uses a reversed
     * layout, so index 0 sits at the bottom. New prompts and replies are inserted at 0, and older
     * history pages are appended to the end.
     */
    private ArrayList<AiModel.MessageObject> messages;
    /**
     * True while a reply is being produced; the round send button then acts as a stop button, and
     * the prompt menu refuses to resend.
     */
    private boolean generatingContent;
    private AnimatorSet doneItemAnimation;
    private ContextProgressView progressViewButton;
    /**
     * Two icons stacked in the round button: index 0 is the send icon that crossfades with the
     * progress spinner, index 1 a forward arrow that starts hidden.
     */
    private ImageView[] writeButton;
    private FrameLayout writeButtonBackground;
    private FrameLayout writeButtonContainer;
    /**
     * Set when a page load returns an empty next cursor; together with next it stops further page
     * requests.
     */
    private boolean endReached;
    private SearchButton regenerateButton;
    /**
     * Session id sent with each prompt and image request; 0 until taken from the first loaded
     * message or reported by a MessageCell.
     */
    private int session_id;
    /**
     * Cursor for the next older page, as returned by the last page load; null before any load has
     * answered.
     */
    private String next;
    /**
     * True while a page request started by checkLoadMoreScroll is pending, so no second one
     * starts; update() also uses it to add the spinner row.
     */
    private boolean isLoadingMessages;
    private MessageAdapter adapter;
    private ImageView upButton;
    private RecyclerListView listView;
    private LinearLayoutManager layoutManager;
    /**
     * prevPosition and prevTop keep the first visible item and its top offset from the previous
     * scroll callback, so onScrolled can tell the scroll direction.
     */
    private int prevPosition;
    private int prevTop;
    /**
     * False until the first onScrolled call, so the down button is not toggled before a baseline
     * position exists.
     */
    private boolean scrollUpdated;
    private boolean scrollingManually;
    private boolean floatingHidden;
    /**
     * Row ranges set by update(): messages fill [messageStartRow, messageEndRow), both -1 when
     * there are none; messageLoadingRow is the trailing spinner row or -1.
     */
    private int messageStartRow;
    private int messageEndRow;
    private int messageLoadingRow;
    private int rowCount;
    private EmptyTextProgressView emptyView;
    private ChatActivityEnterViewAnimatedIconView animatedIconView;
    ChatAvatarContainer avatarContainer;
    private ChatActivityEnterView commentView;
    private View commentViewBg;
    /**
     * The input panel's emoji button, invalidated when emoji images finish loading so it redraws.
     */
    private View view;
    /**
     * Name and image handed to every MessageCell; fixed in the constructor and never changed.
     */
    private AiModel.DataItem dataItem;

    /**
     * Starts with an empty message list and a fixed assistant identity; nothing is requested until
     * onFragmentCreate.
     */
    public ChatFragment(Bundle args) {
        super(args);
        new AccelerateDecelerateInterpolator();
        messages = new ArrayList<>();
        animateSentState = false;
        if (args != null) {
            args.getString("title");
        }
        this.dataItem = new AiModel.DataItem();
        this.dataItem.name = "Samra Ai";
        this.dataItem.image = "";
    }

    /**
     * Scales and fades the scroll-down button to 0 or 1 over 300 ms with a linear interpolator.
     * The early return when already in the requested state keeps repeated scroll callbacks from
     * restarting the animation; clickability changes at once, before the animation runs.
     */
    private void hideFloatingButton(boolean hide) {
        if (floatingHidden == hide) {
            return;
        }
        floatingHidden = hide;
        float scale = hide ? 0.0f : 1.0f;
        float alpha = hide ? 0.0f : 1.0f;
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(ObjectAnimator.ofFloat(upButton, View.SCALE_X, scale),
                ObjectAnimator.ofFloat(upButton, View.SCALE_Y, scale),
                ObjectAnimator.ofFloat(upButton, View.ALPHA, alpha));
        animatorSet.setDuration(300);
        animatorSet.setInterpolator(null);
        upButton.setClickable(!hide);
        animatorSet.start();
    }


    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (upButton != null) {
            // A one-shot layout listener: after the first layout following a configuration change
            // it reapplies the button's state and then removes itself, so it does not run on every
            // later layout.
            upButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    if (upButton != null) {
                        // Hidden is restored as a 100dp downward offset and shown as no offset.
                        upButton.setTranslationY(floatingHidden ? AndroidUtilities.dp(100.0f) : 0.0f);
                        upButton.setClickable(!floatingHidden);
                    }
                    if (upButton != null) {
                        upButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
    }

    private void update() {
        update(true);
    }

    /**
     * Recomputes row indexes from messages. Example: 5 messages while a page is loading give start
     * 0, end 5, loading row 5 and rowCount 6; with no messages both ranges are -1 and rowCount is
     * 0, so the list shows its empty view. Passing false lets callers send finer notifications,
     * such as notifyItemInserted, instead of a full refresh.
     */
    private void update(boolean notify) {
        this.rowCount = 0;
        int size = this.messages.size();
        if (size > 0) {
            this.messageStartRow = this.rowCount;
            this.rowCount += size;
            this.messageEndRow = this.rowCount;
        } else {
            this.messageStartRow = -1;
            this.messageEndRow = -1;
        }
        // The spinner row is only added after at least one message, so during the first page load
        // the empty view's own progress is shown instead.
        if (this.isLoadingMessages && size > 0) {
            this.messageLoadingRow = -1;
            this.messageLoadingRow = this.rowCount;
            this.rowCount++;
        } else {
            this.messageLoadingRow = -1;
        }
        if (this.adapter != null && notify) {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends one prompt. The hash goes out as text so that a later textStreamLoadFailed event,
     * which carries it back as a string, can be matched against the hash stored on the prompt and
     * its placeholder. lastMessage keeps the text for the regenerate button. Returns false without
     * sending when the sending flag is already set.
     */
    private boolean sendMessage(String text, int hash_code) {
        // Any regenerate offer still on screen is withdrawn as soon as a new prompt goes out.
        showRegenerateButton(false);
        if (this.sending) {
            return false;
        }
        this.sending = true;
        this.lastMessage = text;
        ServicesDataController.getInstance(this.currentAccount).askGpt(text, this.session_id, currentChatMenu, true, "" + hash_code);
        this.sending = false;
        return true;
    }

    public ActionBar createActionBar(Context context) {
        // Action bar whose measure step pushes the status title below the system status bar on API
        // 21 and above before measuring as usual.
        ActionBar actionBar = new ActionBar(context) {
            @SuppressLint({"DrawAllocation", "NewApi", "MissingSuperCall"})
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                if (Build.VERSION.SDK_INT >= 21 && ChatFragment.this.statusTextView != null) {
                    ((FrameLayout.LayoutParams) ChatFragment.this.statusTextView.getLayoutParams()).topMargin = AndroidUtilities.statusBarHeight;
                }
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        };
        actionBar.setWillNotDraw(false);
        // Large animated title drawn in the bar, inset 48dp on both sides, anchored bottom-left.
        this.statusTextView = new AnimatedTextView(context, true, true, true);
        statusTextView.setAnimationProperties(0.4f, 0, 320, CubicBezierInterpolator.EASE_OUT_QUINT);
        this.statusTextView.setTextSize(AndroidUtilities.dp(18.0f));
        this.statusTextView.setGravity(3);
        this.statusTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        statusTextView.setTextColor(Theme.getColor(Theme.key_chats_actionIcon));
        actionBar.addView(this.statusTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 83, 48.0f, 0.0f, 48.0f, 0.0f));
        // Coin balance chip at the bottom right of the bar; loadWallet fills its text and tapping
        // it opens the offers screen.
        this.balanceTextView = new TextView(context);
        balanceTextView.setTextSize(14.0f);
        this.balanceTextView.setGravity(16);
        Drawable drawable = context.getResources().getDrawable(R.drawable.gem_s);

        this.balanceTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGptSubs();
            }
        });
        this.balanceTextView.setCompoundDrawablePadding(AndroidUtilities.dp(8.0f));
        this.balanceTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        this.balanceTextView.setPadding(AndroidUtilities.dp(8.0f), AndroidUtilities.dp(4.0f), AndroidUtilities.dp(8.0f), AndroidUtilities.dp(4.0f));
        this.balanceTextView.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(8.0f), Theme.getColor(Theme.key_windowBackgroundGray)));
        this.balanceTextView.setTypeface(HulugramUtils.getRoboBoldTypeface());
        balanceTextView.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
        // The chip is 32dp high, 60dp from the right edge and 8dp from the bottom.
        actionBar.addView(this.balanceTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 32.0f, 85, 0.0f, 0.0f, 60.0f, 8.0f));
        return actionBar;
    }

    private boolean loadingWallet;
    private AiModel.Wallet wallet;
    private TextView balanceTextView;

    /**
     * Fetches the coin balance, one request at a time: the loadingWallet guard drops calls made
     * while a request is pending. The callback hops to the UI thread before touching views, clears
     * the guard and shows the sum of the two balance fields; a response of any other type leaves
     * the previous text in place.
     */
    private void loadWallet() {
        if (loadingWallet) return;
        loadingWallet = true;
        ServicesDataController.getInstance(currentAccount).getCoinDetails((response, err) -> {
            AndroidUtilities.runOnUIThread(() -> {
                loadingWallet = false;
                if (response instanceof AiModel.Wallet) {
                    wallet = (AiModel.Wallet) response;
                    if (wallet != null) {
                        balanceTextView.setText(String.format("%s ", wallet.transferable_coin_balance + wallet.non_transferable_coin_balance));
                    }
                }
            });
        });
    }

    public boolean onFragmentCreate() {
        // Registers for the four account-level events this screen handles; onFragmentDestroy
        // removes the same ones.
        getNotificationCenter().addObserver(this, NotificationCenter.textStreamLoadFailed);
        getNotificationCenter().addObserver(this, NotificationCenter.didPromoBuyCoinLoaded);
        getNotificationCenter().addObserver(this, NotificationCenter.didChatSessionsMessageLoaded);
        getNotificationCenter().addObserver(this, NotificationCenter.regenerateStream);
        // Requests the first history page with a null cursor, tagged with classGuid so
        // didReceivedNotification can tell its result apart from other requesters'.
        AICharacterManager.getInstance(currentAccount).loadMessage(1, null, classGuid);
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.emojiLoaded);
        update();
        loadWallet();
        // createCommentView reads this menu's emoji, so it has to be set before the view is built.
        this.currentChatMenu = AIManager.getDefaltMenu();
        return super.onFragmentCreate();
    }

    /**
     * Releases the input panel and removes exactly the observers added in onFragmentCreate, so
     * events stop reaching a destroyed fragment.
     */
    public void onFragmentDestroy() {
        if (commentView != null)
            commentView.onDestroy();
        if (markwon != null) {
            markwon = null;
        }
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.emojiLoaded);
        getNotificationCenter().removeObserver(this, NotificationCenter.didChatSessionsMessageLoaded);
        getNotificationCenter().removeObserver(this, NotificationCenter.didPromoBuyCoinLoaded);
        getNotificationCenter().removeObserver(this, NotificationCenter.regenerateStream);
        getNotificationCenter().removeObserver(this, NotificationCenter.textStreamLoadFailed);
        super.onFragmentDestroy();
    }

    /**
     * Builds the screen: a custom measuring frame holding a thin top strip, the empty view, the
     * reversed message list, the input panel with its round send button, the regenerate pill and
     * the scroll-down button. An earlier input panel is destroyed first so the view can be
     * rebuilt.
     */
    public View createView(Context context) {
        if (this.commentView != null) {
            this.commentView.onDestroy();
            this.commentView = null;
        }
        this.actionBar.setAddToContainer(true);
        this.actionBar.setCastShadows(false);
        this.actionBar.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundGray));
        this.actionBar.setTitleColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        this.actionBar.setItemsColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText), false);
        this.actionBar.setItemsBackgroundColor(Theme.getColor(Theme.key_listSelector), false);
        this.actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        // Menu ids: -1 is back, 1 opens the response size sheet and 2 the history screen; only
        // item 1 is added to the menu below.
        this.actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            public void onItemClick(int id) {
                if (id == -1)
                    finishFragment();
                else if (id == 1) {
                    showSizeSetting();
                } else if (id == 2) {
                    presentFragment(new AIHistoryFragment());
                }
            }
        });

        this.actionBar.createMenu().addItem(1, R.drawable.msg_settings_solar);
        this.avatarContainer = new ChatAvatarContainer(context, null, false);
        this.avatarContainer.setOccupyStatusBar(!AndroidUtilities.isTablet());
        this.avatarContainer.setTitle(dataItem.name);
        this.avatarContainer.setTitle("");
        this.avatarContainer.getSubtitleTextView().setVisibility(View.GONE);
        this.avatarContainer.setTitleColors(Theme.getColor(Theme.key_player_actionBarTitle), Theme.getColor(Theme.key_player_actionBarSubtitle));

        this.actionBar.setItemsColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText2), false);
        this.actionBar.setItemsBackgroundColor(Theme.getColor(Theme.key_actionBarActionModeDefaultSelector), false);
        this.actionBar.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));

        // Root layout that sizes children around the keyboard and the input panel and positions
        // the panel's popup views.
        this.fragmentView = new SizeNotifierFrameLayout(context) {
            private int inputFieldHeight;

            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
                int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
                setMeasuredDimension(widthSize, heightSize);
                heightSize -= getPaddingTop();
                measureChildWithMargins(ChatFragment.this.actionBar, widthMeasureSpec, 0, heightMeasureSpec, 0);
                // Keyboard height as tracked by SizeNotifierFrameLayout; 20dp or less is treated
                // as closed.
                int keyboardSize = measureKeyboardHeight();
                int childCount = getChildCount();
                if (ChatFragment.this.commentView != null) {
                    measureChildWithMargins(ChatFragment.this.commentView, widthMeasureSpec, 0, heightMeasureSpec, 0);
                    Object tag = ChatFragment.this.commentView.getTag();
                    // Tag 2 marks the input panel, set in createCommentView. With the keyboard
                    // closed and outside multi-window mode, the emoji panel height is taken from
                    // the space left for the list.
                    if (tag != null && tag.equals(Integer.valueOf(2))) {
                        if (!(keyboardSize > AndroidUtilities.dp(20.0f) || AndroidUtilities.isInMultiwindow)) {
                            heightSize -= ChatFragment.this.commentView.getEmojiPadding();
                        }
                        this.inputFieldHeight = ChatFragment.this.commentView.getMeasuredHeight();
                    } else {
                        this.inputFieldHeight = 0;
                    }
                    // While the emoji popup is open, all shifted views go back to zero offset so
                    // they line up with the popup.
                    if (ChatFragment.this.commentView.isPopupShowing()) {
                        ChatFragment.this.fragmentView.setTranslationY(0.0f);
                        if (ChatFragment.this.listView != null) {
                            ChatFragment.this.listView.setTranslationY(0.0f);
                        }
                        if (ChatFragment.this.emptyView != null) {
                            ChatFragment.this.emptyView.setTranslationY(0.0f);
                        }
                        ChatFragment.this.actionBar.setTranslationY(0.0f);
                    }
                }
                int a = 0;

                while (a < childCount) {
                    View child = getChildAt(a);
                    // 8 is View.GONE; the input panel and action bar were measured above and are
                    // skipped here.
                    if (!(child == null || child.getVisibility() == 8 || child == ChatFragment.this.commentView || child == ChatFragment.this.actionBar)) {
                        if (child == ChatFragment.this.emptyView) {
                            // The empty view gets the full height plus the keyboard, minus the
                            // input field and the action bar, and never less than 10dp. Example: a
                            // 1800 px spec, no keyboard, a 150 px input and a 150 px bar give 1500
                            // px.
                            child.measure(View.MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(Math.max(AndroidUtilities.dp(10.0f), ((View.MeasureSpec.getSize(heightMeasureSpec) + keyboardSize) - this.inputFieldHeight) - ChatFragment.this.actionBar.getMeasuredHeight()), MeasureSpec.EXACTLY));
                        } else if (child instanceof RecyclerListView) {
                            child.setPadding(child.getPaddingLeft(), child.getPaddingTop(), child.getPaddingRight(), child.getPaddingBottom());
                            // The list takes all height below the action bar; its bottom padding,
                            // not its size, keeps the newest row clear of the input panel.
                            child.measure(View.MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(Math.max(AndroidUtilities.dp(10.0f), heightSize - ChatFragment.this.actionBar.getMeasuredHeight()), MeasureSpec.EXACTLY));
                            child.setPivotX(child.getMeasuredWidth() / 2);
                        } else if (ChatFragment.this.commentView == null || !ChatFragment.this.commentView.isPopupView(child)) {
                            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                        } else if (AndroidUtilities.isInMultiwindow) {
                            if (AndroidUtilities.isTablet()) {
                                int size = (heightSize - this.inputFieldHeight) - AndroidUtilities.statusBarHeight;
                                child.measure(View.MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(Math.min(AndroidUtilities.dp(320.0f), (getPaddingTop() + size)), MeasureSpec.EXACTLY));
                            } else {
                                child.measure(View.MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec((((heightSize - this.inputFieldHeight) - AndroidUtilities.statusBarHeight) + getPaddingTop()), MeasureSpec.EXACTLY));
                            }
                        } else {
                            // Outside multi-window a popup takes exactly the height in its own
                            // layout params.
                            child.measure(View.MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(child.getLayoutParams().height, MeasureSpec.EXACTLY));
                        }
                    }
                    a++;
                }
            }

            // Places children by their gravity. The loop starts at -1 so the input panel is laid
            // out before every other child; popup views are then positioned from its fresh top or
            // bottom edge.
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                int count = getChildCount();
                boolean isKeyboardVisible = ChatFragment.this.commentView != null && ChatFragment.this.commentView.getTag() != null && ChatFragment.this.commentView.getTag().equals(Integer.valueOf(2));
                int keyboardHeight = measureKeyboardHeight();
                int paddingBottom = 0;
                // With the keyboard closed, the emoji panel's height is reserved at the bottom and
                // clipped from drawing.
                if (isKeyboardVisible && keyboardHeight <= AndroidUtilities.dp(20.0f) && !AndroidUtilities.isInMultiwindow) {
                    paddingBottom = ChatFragment.this.commentView.getEmojiPadding();
                }
                setBottomClip(paddingBottom);
                for (int i = -1; i < count; i++) {
                    View child;
                    if (i == -1) {
                        child = ChatFragment.this.commentView;
                    } else {
                        child = getChildAt(i);
                    }
                    if (!(child == null || child.getVisibility() == 8)) {
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
                        int childWidth = child.getMeasuredWidth();
                        int childHeight = child.getMeasuredHeight();
                        int gravity = lp.gravity;
                        // A child with no gravity is treated as 51, TOP|LEFT.
                        if (gravity == -1) {
                            gravity = 51;
                        }
                        int absoluteGravity = gravity & 7;
                        // The vertical bits (mask 112) choose the top edge, stored back into
                        // gravity: 16 centres within the space above the reserved panel, 48 aligns
                        // to the top padding, 80 aligns to the bottom. Example for 80: height
                        // 1000, no reserved panel, child 100, bottom margin 16 give top 884.
                        switch (gravity & 112) {
                            case 16:
                                gravity = ((((b - paddingBottom) - t) - childHeight) / 2) + lp.topMargin - lp.bottomMargin;
                                break;
                            case 48:
                                gravity = lp.topMargin + getPaddingTop();
                                break;
                            case 80:
                                gravity = ((b - paddingBottom) - t) - childHeight - lp.bottomMargin;
                                break;
                            default:
                                gravity = lp.topMargin;
                                break;
                        }
                        // The horizontal bits (mask 7) choose the left edge, stored in
                        // absoluteGravity: 1 centres, 5 aligns to the right minus the right
                        // margin, anything else uses the left margin.
                        switch (absoluteGravity & 7) {
                            case 1:
                                absoluteGravity = (((r - l) - childWidth) / 2) + lp.leftMargin - lp.rightMargin;
                                break;
                            case 5:
                                absoluteGravity = r - childWidth - lp.rightMargin;
                                break;
                            default:
                                absoluteGravity = lp.leftMargin;
                                break;
                        }
                        // Popups in multi-window sit just above the input panel, overlapping it by
                        // 1dp; otherwise they start at its bottom edge.
                        if (ChatFragment.this.commentView != null && ChatFragment.this.commentView.isPopupView(child)) {
                            if (AndroidUtilities.isInMultiwindow) {
                                gravity = ChatFragment.this.commentView.getTop() - child.getMeasuredHeight() + AndroidUtilities.dp(1.0f);
                            } else {
                                gravity = ChatFragment.this.commentView.getBottom();
                            }
                        }
                        if (child == ChatFragment.this.commentView) {
                            child.layout(absoluteGravity, gravity, absoluteGravity + childWidth, gravity + childHeight);
                        }
                        child.layout(absoluteGravity, gravity, absoluteGravity + childWidth, gravity + childHeight);
                    }
                }
                // Lets SizeNotifierFrameLayout report the new height once every child has its
                // position.
                notifyHeightChanged();
            }

            public boolean hasOverlappingRendering() {
                return false;
            }

            @SuppressLint("NewApi")
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
            }
        };
        ((SizeNotifierFrameLayout) this.fragmentView).setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
        this.fragmentView.setTag(Integer.valueOf(Theme.key_windowBackgroundGray));
        SizeNotifierFrameLayout frameLayout = (SizeNotifierFrameLayout) this.fragmentView;
        View backgroundTablet = new View(context);
        // A 3dp strip at the top in the background colour at half alpha; the list is placed 3dp
        // lower so it starts below the strip.
        backgroundTablet.setBackgroundColor(ShopUtils.getIntAlphaColor(Theme.getColor(Theme.key_windowBackgroundGray), .5f));
        frameLayout.addView(backgroundTablet, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 3.0f, 51, 0.0f, 0.0f, 0.0f, 0.0f));
        RadialProgressView progressBar = new RadialProgressView(context);
        // The empty view starts in its progress state until the first page answers and
        // showTextView is called.
        this.emptyView = new EmptyTextProgressView(context, progressBar);
        this.emptyView.showProgress();
        frameLayout.addView(this.emptyView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 112, 0.0f, 0.0f, 0.0f, 32.0f));
        RecyclerListView recyclerListView = new RecyclerListView(context);
        listView = recyclerListView;
        recyclerListView.setGlowColor(0);
        // Only message rows are enabled in MessageAdapter, so the tapped view is always a
        // MessageCell when onMessagePress casts it.
        this.listView.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
            public void onItemClick(View view, int position) {
                onMessagePress(view);
            }
        });
        this.listView.setEmptyView(this.emptyView);
        // Adds 8dp above and below each row.
        this.listView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.top = AndroidUtilities.dp(8);
                outRect.bottom = AndroidUtilities.dp(8);
            }
        });
        this.listView.setClipToPadding(false);
        this.listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // State 1 is the dragging state, so scrollingManually is true only while a finger
                // moves the list.
                if (newState == 1) {
                    scrollingManually = true;
                } else {
                    scrollingManually = false;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Every scroll may start the next page load, even when the down button is gone.
                checkLoadMoreScroll();
                if (upButton == null || upButton.getVisibility() == View.GONE) {
                    return;
                }
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int newOffset = ChatFragment.this.listView.getChildAt(0) != null ? ChatFragment.this.listView.getChildAt(0).getTop() : 0;
                boolean goingDown = true;
                boolean changed = true;
                // Direction: on the same first item, a move of at most 1 px counts as no change,
                // and goingDown is true only when the item's top moved down. When the first item
                // changes, goingDown is true only when its position went down. Example: first item
                // 6 becoming 4 gives goingDown true, so the button shows.
                if (ChatFragment.this.prevPosition == firstVisibleItem) {
                    if (Math.abs(ChatFragment.this.prevTop - newOffset) <= 1) {
                        changed = false;
                    }
                    if (newOffset <= ChatFragment.this.prevTop) {
                        goingDown = false;
                    }
                } else {
                    if (firstVisibleItem >= ChatFragment.this.prevPosition) {
                        goingDown = false;
                    }
                }
                // Showing happens on any real change once a baseline exists; hiding happens only
                // while the user drags, so scrolls not driven by a finger never hide the button.
                if (changed && ChatFragment.this.scrollUpdated && (goingDown || ChatFragment.this.scrollingManually)) {
                    ChatFragment.this.hideFloatingButton(!goingDown);
                }
                ChatFragment.this.prevPosition = firstVisibleItem;
                ChatFragment.this.prevTop = newOffset;
                ChatFragment.this.scrollUpdated = true;
            }
        });
        // 40dp bottom padding with clipping off lets the newest row scroll clear of the input
        // panel while the list still draws behind it.
        this.listView.setPadding(0, 0, 0, AndroidUtilities.dp(40));
        listView.setClipToPadding(false);
        // Reversed vertical layout: adapter position 0, the newest message, is at the bottom, and
        // inserts at 0 appear there.
        this.listView.setLayoutManager(this.layoutManager = new LinearLayoutManager(context, 1, true));

        this.listView.setAdapter(this.adapter = new MessageAdapter(context));
        frameLayout.addView(this.listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 51, 0.0f, 3.0f, 0.0f, 0.0f));
        if (this.commentView != null) {
            this.commentView.onDestroy();
        }
        if (this.commentView == null) {
            createCommentView(frameLayout);
        }

        SlideInBottomAnimator itemAnimator = new SlideInBottomAnimator();
        this.listView.setItemAnimator(null);


        // Regenerate pill, offered after a regenerateStream event; it starts 160dp below its place
        // and showRegenerateButton moves it.
        this.regenerateButton = new SearchButton(context);
        regenerateButton.setTranslationX(AndroidUtilities.dp(160f));
        Drawable drawable = Theme.createSimpleSelectorRoundRectDrawable(AndroidUtilities.dp(40), getThemedColor(Theme.key_location_actionBackground), getThemedColor(Theme.key_location_actionPressedBackground));
        // Before API 21 a black-tinted shadow image is combined with the selector; on later APIs a
        // state animator lifts the pill from 2dp to 4dp while pressed, and the outline is a pill
        // with radius half the height.
        if (Build.VERSION.SDK_INT < 21) {
            Drawable pressedDrawable = context.getResources().getDrawable(R.drawable.places_btn).mutate();
            pressedDrawable.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY));
            CombinedDrawable combinedDrawable = new CombinedDrawable(pressedDrawable, drawable, AndroidUtilities.dp(2), AndroidUtilities.dp(2));
            combinedDrawable.setFullsize(true);
            drawable = combinedDrawable;
        } else {
            StateListAnimator animator = new StateListAnimator();
            animator.addState(new int[]{android.R.attr.state_pressed}, ObjectAnimator.ofFloat(regenerateButton, View.TRANSLATION_Z, dp(2), dp(4)).setDuration(200));
            animator.addState(new int[0], ObjectAnimator.ofFloat(regenerateButton, View.TRANSLATION_Z, dp(4), dp(2)).setDuration(200));
            regenerateButton.setStateListAnimator(animator);
            regenerateButton.setOutlineProvider(new ViewOutlineProvider() {
                @SuppressLint("NewApi")
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight(), view.getMeasuredHeight() / 2);
                }
            });
        }
        regenerateButton.setBackgroundDrawable(drawable);
        regenerateButton.setCompoundDrawablePadding(AndroidUtilities.dp(8));
        Drawable baseDrawable = context.getResources().getDrawable(R.drawable.refresh_icon).mutate();
        if (baseDrawable != null) {
            baseDrawable.setColorFilter(new PorterDuffColorFilter(getThemedColor(Theme.key_location_actionActiveIcon), PorterDuff.Mode.MULTIPLY));
        }
        regenerateButton.setCompoundDrawablesRelativeWithIntrinsicBounds(baseDrawable, null, null, null);
        regenerateButton.setTextColor(getThemedColor(Theme.key_location_actionActiveIcon));
        regenerateButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        regenerateButton.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        regenerateButton.setText("Regenerate");
        regenerateButton.setGravity(Gravity.CENTER);
        regenerateButton.setPadding(AndroidUtilities.dp(20), 0, AndroidUtilities.dp(20), 0);
        frameLayout.addView(regenerateButton, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, Build.VERSION.SDK_INT >= 21 ? 40 : 44, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 80, 12, 80, 0));
        // Re-sends the last prompt: it puts lastMessage back into the input and clicks the send
        // button, so the normal send path adds a new prompt and placeholder. It relies on
        // lastMessage having been set by sendMessage and does nothing until the send button
        // exists.
        regenerateButton.setOnClickListener(v -> {
            if (writeButtonBackground == null) {
                return;
            }
            showRegenerateButton(false);
            if (!generatingContent) {
                showGenerateProgress(true, true);
            }
            if (!generatingContent) {
                commentView.getEditField().setText(lastMessage.toString());
                writeButtonBackground.performClick();
            }
        });


        // Scroll-down button: after 100 ms it posts a smooth scroll to position 0, the newest
        // message, and hides itself.
        this.upButton = AppUtils.createImageButtonForLocations(context, R.drawable.msg_go_down, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                listView.smoothScrollToPosition(0);
                                hideFloatingButton(true);
                            }
                        });
                    }
                }, 100);
            }
        });

        // The button is inserted one index below the input panel, so the panel draws over it; its
        // 92dp bottom margin lifts it above the panel.
        int bottomMargin = frameLayout.indexOfChild(commentView);
        frameLayout.addView(upButton, bottomMargin - 1, LayoutHelper.createFrame(Build.VERSION.SDK_INT >= 21 ? 40 : 44, Build.VERSION.SDK_INT >= 21 ? 40 : 44, Gravity.RIGHT | Gravity.BOTTOM, 0, 0, 12, 92));
        AnalyticsInstance.getInstance().trackEvent("EVENT_HULU_AI");
        return this.fragmentView;
    }

    private boolean sending;
    private String lastMessage;

    /**
     * Menu for a tapped message. Promo items do nothing and photo replies open the photo viewer. A
     * prompt offers only resend; a reply offers translate, copy and share. options2 maps each row
     * to an action code, so the handler does not depend on row order.
     */
    private void onMessagePress(View view) {
        AiModel.MessageObject msg = ((MessageCell) view).getMessageObject();
        view.performHapticFeedback(0, 2);
        BottomSheet.Builder b2 = new BottomSheet.Builder(getParentActivity());
        if (msg instanceof AiModel.PromoChat) {
            return;
        } else if (msg instanceof AiModel.PhotoMessageObject) {
            AiModel.PhotoMessageObject photoMessageObject = (AiModel.PhotoMessageObject) msg;
            String imageUrl = photoMessageObject.message.content.image;
            // The viewer takes a one-item list built from the message's full image, thumbnail and
            // stripped preview.
            ArrayList<ShopDataSerializer.ProductImage> photos = new ArrayList<>();
            ArrayList<String> photosIds = new ArrayList<>();

            ShopDataSerializer.ProductImage image = new ShopDataSerializer.ProductImage();
            image.photo = imageUrl;
            image.small = photoMessageObject.message.content.imageVariantThumbnail;
            image.stripped = photoMessageObject.message.content.imageVariantStripped;
            image.photo_absoulteurl = imageUrl;
            photos.add(image);
            photosIds.add(image.photo);
            presentFragment(new ProductPhotoViewer(photos));
            return;
        }
        int userMessage = 0;
        String text = "";
        // Prompts take their text from prompt.content, replies from message.content; userMessage
        // records which kind was tapped.
        if (msg instanceof AiModel.UserChat) {
            AiModel.UserChat chat = (AiModel.UserChat) msg;
            text = chat.prompt.content;
            userMessage = 1;
        } else if (msg instanceof AiModel.AssistantChat) {
            AiModel.AssistantChat chat = (AiModel.AssistantChat) msg;
            text = chat.message.content;
            userMessage = 0;
        }
        // While a reply is being produced no menu is shown for prompts; the resend action checks
        // the same flag again when it is chosen.
        if (generatingContent && userMessage != 0)
            return;
        final String finalText = text;
        ArrayList<Integer> icons = new ArrayList<>();
        ArrayList<String> options = new ArrayList<>();
        ArrayList<Integer> options2 = new ArrayList<>();
        if (userMessage != 0) {
            options.add(LocaleController.getString("RegenerateResponse", R.string.RegenerateResponse));
            icons.add(R.drawable.bg_rotate_large);
            options2.add(4);
        } else {
            options.add(LocaleController.getString("Translate", R.string.Translate));
            icons.add(R.drawable.msg_translate);
            options2.add(0);

            options.add(LocaleController.getString("Copy", R.string.Copy));
            icons.add(R.drawable.msg_copy);
            options2.add(1);

            options.add(LocaleController.getString("ShareFile", R.string.ShareFile));
            icons.add(R.drawable.share);
            options2.add(2);
        }
        // BottomSheet takes the icons as an int array, so the boxed list is copied.
        int[] i = new int[icons.size()];

        for (int a = 0; a < icons.size(); a++) {
            i[a] = icons.get(a);
        }


        b2.setItems(options.toArray(new CharSequence[0]), i, (dialog2, which) -> {
            int action = options2.get(which);
            if (action == 0) {
                // "und", the standard code for an undetermined language, is passed as the source,
                // and the app locale's language is the target.
                String fromLang = new String[]{"und"}[0];
                String toLang = LocaleController.getInstance().getCurrentLocale().getLanguage();
                TranslateAlert.showAlert(fragmentView.getContext(), ChatFragment.this, currentAccount, fromLang, toLang, finalText, false, entityType -> {
                    return false;
                }, null);
            } else if (action == 1) {
                // Copies the reply text and confirms with a short bulletin.
                AndroidUtilities.addToClipboard(finalText);
                BulletinFactory.of(this).createSimpleBulletin(R.raw.copy, LocaleController.getString("TextCopied", R.string.TextCopied)).show();
            } else if (action == 2) {
                ShareAlert alert = ShareAlert.createShareAlert(getContext(), null, finalText, false, null, false);
                alert.show();
            } else if (action == 4) {
                if (writeButtonBackground == null) {
                    return;
                }
                if (msg instanceof AiModel.UserChat) {
                    if (generatingContent)
                        return;
                    AiModel.UserChat chat = (AiModel.UserChat) msg;
                    commentView.getEditField().setText(chat.prompt.content);
                    writeButtonBackground.callOnClick();
                }
            }
        });
        showDialog(b2.create());
    }

    private TextSettingsCell prevSelectedCell;


    /**
     * The tag tracks the state, non-null meaning shown, so the animation runs only on a real
     * change. Over 180 ms the pill moves to -80dp when shown and back to 160dp when hidden;
     * SearchButton applies these values as vertical offsets, so the pill rises from below the
     * bottom edge to 80dp above its layout place.
     */
    private void showRegenerateButton(boolean show) {
        if (regenerateButton != null && ((show && regenerateButton.getTag() == null) || (!show && regenerateButton.getTag() != null))) {
            regenerateButton.setTag(show ? 1 : null);
            AnimatorSet animatorSet2 = new AnimatorSet();
            animatorSet2.playTogether(ObjectAnimator.ofFloat(regenerateButton, View.TRANSLATION_X, show ? (float) (-AndroidUtilities.dp(80)) : (float) AndroidUtilities.dp(160)));
            animatorSet2.setDuration(180);
            animatorSet2.setInterpolator(CubicBezierInterpolator.EASE_OUT);
            animatorSet2.start();
        }

    }

    /**
     * Item animator that fades each added row to full alpha over 300 ms and reports the end to
     * RecyclerView.
     */
    public class SlideInBottomAnimator extends DefaultItemAnimator {
        @Override
        public boolean animateAdd(final RecyclerView.ViewHolder holder) {

            ObjectAnimator animator = ObjectAnimator.ofFloat(holder.itemView, "alpha", 1f);
            AnimatorSet animatorSet2 = new AnimatorSet();
            animatorSet2.playTogether(animator);
            animatorSet2.setDuration(300);
            animatorSet2.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Without this call RecyclerView would keep counting the holder's add
                    // animation as running.
                    dispatchAnimationFinished(holder);
                }
            });
            animatorSet2.start();

            return true;
        }
    }

    /**
     * Requests the next older page when the visible window comes within 3 rows of the end.
     * Example: 20 rows with first visible 14 and 4 visible give 18 > 17, so a request goes out
     * with the stored cursor, unless one is pending, the end was reached or no cursor exists yet.
     */
    public void checkLoadMoreScroll() {
        if (listView.getAdapter() == null) {
            return;
        }
        int visibleItemCount;
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        if (firstVisibleItem != RecyclerView.NO_POSITION) {
            // abs keeps the count positive whichever way the indexes run; an empty list counts as
            // 0 visible.
            visibleItemCount = Math.abs(layoutManager.findLastVisibleItemPosition() - firstVisibleItem) + 1;
        } else {
            visibleItemCount = 0;
        }
        int totalItemCount = this.listView.getAdapter().getItemCount();
        if (firstVisibleItem + visibleItemCount > totalItemCount - 3 && !this.isLoadingMessages && !endReached && next != null) {
            this.isLoadingMessages = true;
            // The answer comes back as didChatSessionsMessageLoaded tagged with classGuid, which
            // clears isLoadingMessages.
            ServicesDataController.getInstance(this.currentAccount).loadMessage(1, next, this.classGuid);
        }
    }

    /**
     * The first back press closes an open emoji popup and keeps the screen; only a later one
     * leaves.
     */
    public boolean onBackPressed() {
        if (this.commentView != null && this.commentView.isPopupShowing()) {
            this.commentView.hidePopup(true);
            return false;
        }
        return super.onBackPressed();
    }

    public void didReceivedNotification(int id, int account, Object... args) {
        // Page result: args are the requester's guid, a success flag, the message list or an
        // APIError, and the next cursor. Results for other guids are ignored. Loaded messages are
        // appended at the end, as older history.
        if (id == NotificationCenter.didChatSessionsMessageLoaded) {
            boolean success = (boolean) args[1];
            if (((Integer) args[0]) == this.classGuid) {
                this.isLoadingMessages = false;
                if (success) {
                    ArrayList<AiModel.MessageObject> chats = (ArrayList) args[2];
                    next = (String) args[3];
                    this.messages.addAll(chats);
                    // An empty or missing cursor marks the end, so checkLoadMoreScroll stops
                    // asking.
                    endReached = ShopUtils.isEmpty(next);
                    // The first non-empty page also supplies the session id when none is known
                    // yet.
                    if (!chats.isEmpty() && session_id == 0) {
                        session_id = chats.get(0).chat_gpt_session;
                    }
                } else {
                    APIError error = (APIError) args[2];
                }
                // On success or failure the empty view leaves its progress state, and update()
                // refreshes all rows.
                if (this.emptyView != null) {
                    this.emptyView.showTextView();
                }
                update();
            }
        } else if (id == NotificationCenter.emojiLoaded) {
            View view = this.view;
            if (view != null) {
                view.invalidate();
            }
        } else if (id == NotificationCenter.didPromoBuyCoinLoaded) {
            // Replaces the two newest entries (the pending prompt and its reply placeholder) with
            // the promo.
            AiModel.PromoChat promoChat = (AiModel.PromoChat) args[0];
            if (promoChat != null) {
                if (!this.messages.isEmpty()) {
                    int count = Math.min(2, messages.size());
                    messages.subList(0, count).clear();
                    // The removals are reported before the insert so the adapter's counts stay in
                    // step with messages.
                    this.adapter.notifyItemRangeRemoved(0, count);
                }
                this.messages.add(0, promoChat);
                // update(false) recalculates rows without a full refresh; the single insert is
                // reported explicitly.
                update(false);
                this.adapter.notifyItemInserted(0);
                this.listView.smoothScrollToPosition(0);
                // The promo ends the exchange: the stop state is cleared and the send icon
                // returns.
                generatingContent = false;
                showGenerateProgress(true, false);
            }
        } else if (id == NotificationCenter.regenerateStream) {
            // Offers the regenerate pill and switches the button back from spinner to send icon.
            showRegenerateButton(true);
            showGenerateProgress(true, false);
        } else if (id == NotificationCenter.textStreamLoadFailed) {
            // args[0] is the stringified hash of the failed prompt. The two newest items are
            // checked against it, the reply placeholder and the prompt, which carry that hash.
            String currentStreamPrompt = (String) args[0];
            // Example: with one message only index 0 is checked; with none the loop starts at -1
            // and does not run. Counting down means removing index 1 does not shift index 0 before
            // it is checked.
            for (int i = Math.min(1, messages.size() - 1); i >= 0; i--) {
                if (("" + messages.get(i).hash).equals(currentStreamPrompt)) {
                    messages.remove(i);
                    adapter.notifyItemRemoved(i);
                }
            }
            update(false);
        }
    }


    /**
     * Rebinds every row, resumes the input panel and refreshes the balance each time the screen
     * comes back.
     */
    public void onResume() {
        super.onResume();
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
        if (this.commentView != null) {
            this.commentView.onResume();
        }
        loadWallet();
    }

    public void onPause() {
        super.onPause();
        if (this.commentView != null) {
            this.commentView.onPause();
        }
    }

    /**
     * Shows a cancellable progress dialog while coin offers load. The request id and the dialog
     * live in one-element arrays so both the callback and the cancel listener can change them;
     * cancelling while the id is non-zero aborts the request. On success the offers and the
     * current total balance, or 0 without a wallet, go to GptSubscriptionFragment; on error the
     * dialog just closes.
     */
    private void openGptSubs() {
        if (getParentActivity() == null) {
            return;
        }

        int[] localReqId = new int[]{0};
        AlertDialog[] progressDialog = new AlertDialog[]{new AlertDialog(getParentActivity(), 3)};
        progressDialog[0].setCanCancel(true);
        progressDialog[0].show();
        localReqId[0] = ServicesDataController.getInstance(currentAccount).getCoinOffers((err1, response1) -> AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                localReqId[0] = 0;
                if (progressDialog[0] != null) {
                    progressDialog[0].dismiss();
                    progressDialog[0] = null;
                }
                if (err1 != null) {
                    return;
                }
                // response1[0] holds the list of offers handed to the subscription screen.
                final ArrayList products = (ArrayList) response1[0];
                if (wallet != null)
                    presentFragment(new GptSubscriptionFragment(products, wallet.transferable_coin_balance + wallet.non_transferable_coin_balance));
                else
                    presentFragment(new GptSubscriptionFragment(products, 0));

            }
        }));
        progressDialog[0].setOnCancelListener(dialog -> {
            if (localReqId[0] != 0) {
                ServicesDataController.getInstance(currentAccount).cancelRequest(localReqId[0]);
                localReqId[0] = 0;
            }
        });

    }

    /**
     * Builds the input panel and the round send button beside it. The panel is tagged 2, which the
     * root layout's measure and layout code uses, and its own send button is hidden at alpha 0;
     * prompts go out through writeButtonBackground, and the delegate's onMessageSend does nothing.
     * The emoji button becomes a picker for the AI menu, and a top bar names the chosen menu until
     * tapped.
     */
    private void createCommentView(SizeNotifierFrameLayout frameLayout) {
        if (this.commentView != null) {
            this.commentView.onDestroy();
        }
        this.commentView = new ChatActivityEnterView(getParentActivity(), frameLayout, null, null, false, null) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                // On touch down the window is switched to adjust-resize mode, so the keyboard
                // shrinks the layout that the root's measure code works with.
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    AndroidUtilities.requestAdjustResize(getParentActivity(), classGuid);
                }
                return super.dispatchTouchEvent(ev);
            }

            public void setTranslationY(float translationY) {
                super.setTranslationY(translationY);
            }
        };
        frameLayout.setClipChildren(false);
        frameLayout.setClipToPadding(false);
        // The panel draws no blur or background of its own, hides sticker and GIF options and
        // always shows its send area.
        this.commentView.allowBlur = false;
        this.commentView.forceSmoothKeyboard(true);
        this.commentView.setBackground(null);
        this.commentView.setTag(2);
        this.commentView.shouldDrawBackground = false;
        this.commentView.setAllowStickersAndGifs(false, false, false);
        this.commentView.setForceShowSendButton(true, false);
        this.commentView.setPadding(0, 0, AndroidUtilities.dp(0), 0);
        this.commentView.setVisibility(View.VISIBLE);
        this.commentView.updateColors();

        // The emoji button keeps its view but shows the current menu's emoji on a 40dp circle; the
        // icon is replaced only when an emoji drawable exists.
        this.view = this.commentView.getEmojiButton();
        if (view instanceof ChatActivityEnterViewAnimatedIconView) {
            this.animatedIconView = (ChatActivityEnterViewAnimatedIconView) view;
            animatedIconView.setAutoRepeat(true);
            animatedIconView.setColorFilter(null);
            Emoji.EmojiDrawable drawable = Emoji.getEmojiDrawable(currentChatMenu.emoji);
            CombinedDrawable combinedDrawable = new CombinedDrawable(Theme.createCircleDrawable(AndroidUtilities.dp(40), getThemedColor(Theme.key_windowBackgroundGray)), drawable);
            if (drawable != null) {
                combinedDrawable.setIconSize(AndroidUtilities.dp(20), AndroidUtilities.dp(20));
                animatedIconView.setImageDrawable(combinedDrawable);
            }
            // Returning false leaves touch handling to the view, so the click listener below still
            // fires.
            animatedIconView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            animatedIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PromptBottomSheet promptBottomSheet = new PromptBottomSheet(getContext(), false);
                    promptBottomSheet.setAiMenuDelgate(new PromptBottomSheet.AiMenuDelgate() {
                        @Override
                        public void onItemSelected(AIManager.AIMChatMenu aimMenu) {
                            if (aimMenu != null) {
                                currentChatMenu = aimMenu;
                                Emoji.EmojiDrawable drawable = Emoji.getEmojiDrawable(currentChatMenu.emoji);
                                CombinedDrawable combinedDrawable = new CombinedDrawable(Theme.createCircleDrawable(AndroidUtilities.dp(40), getThemedColor(Theme.key_featuredStickers_addButton)), drawable);

                                if (drawable != null) {
                                    combinedDrawable.setIconSize(AndroidUtilities.dp(20), AndroidUtilities.dp(20));
                                    animatedIconView.setImageDrawable(combinedDrawable);
                                }
                                promotTextView.setText(currentChatMenu.emoji + currentChatMenu.longDescription);
                                commentView.showTopView(true, false);
                            }
                        }
                    });
                    showDialog(promptBottomSheet);
                }
            });
        }
        this.commentView.getSendButton().setAlpha(0);
        this.commentView.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(32), Theme.getColor(Theme.key_windowBackgroundWhite)));
        // All delegate hooks are no-ops except getAiCharacters, which serves the account's
        // character list.
        this.commentView.setDelegate(new ChatActivityEnterView.ChatActivityEnterViewDelegate() {
            public void needSendTyping() {
            }

            public void onTextSpansChanged(CharSequence text) {
            }

            public void onTextSelectionChanged(int start, int end) {
            }

            public void onTextChanged(final CharSequence text, boolean bigChange) {
            }

            public void onAttachButtonHidden() {
            }

            public void onMessageEditEnd(boolean loading) {
            }

            public void onWindowSizeChanged(int size) {
            }

            public void onStickersTab(boolean opened) {
            }

            public void didPressAttachButton() {
            }

            public void needChangeVideoPreviewState(int state, float seekProgress) {
            }

            public void needStartRecordVideo(int state, boolean notify, int scheduleDate) {
            }

            public void needStartRecordAudio(int state) {
            }

            public void onMessageSend(CharSequence message, boolean notify, int scheduleDate) {

            }

            public void needShowMediaBanHint() {
            }

            public void onStickersExpandedChange() {
            }

            public void onUpdateSlowModeButton(View button, boolean show, CharSequence time) {
            }

            public void onSwitchRecordMode(boolean video) {
            }

            public void onPreAudioVideoRecord() {
            }

            public void onAttachButtonShow() {
            }

            public void bottomPanelTranslationYChanged(float translation) {
            }

            @Override
            public void onSendLongClick() {

            }

            @Override
            public void onAudioVideoInterfaceUpdated() {
            }

            @Override
            public ArrayList<AICharacterManager.AICharacter> getAiCharacters() {
                return AICharacterManager.getInstance(currentAccount).getAICharacters();
            }
        });

        // Backdrop in the panel colour. Bottom gravity with a 1600dp height and a -1600dp bottom
        // margin gives top = (b - t) - 1600dp + 1600dp = b - t in onLayout, so it begins at the
        // bottom edge and extends below it.
        this.commentViewBg = new View(getParentActivity());
        this.commentViewBg.setBackgroundColor(getThemedColor(Theme.key_chat_messagePanelBackground));
        frameLayout.addView(this.commentViewBg, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 1600, Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0, 0, -1600));

        // The panel floats 16dp from the sides and bottom, with a 32dp rounded background set
        // above.
        frameLayout.addView(this.commentView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT, 16.0f, 16f, 16.0f, 16f));


        this.writeButtonContainer = new FrameLayout(getContext());
        this.writeButtonContainer.setFocusable(true);
        this.writeButtonContainer.setFocusableInTouchMode(true);
        this.writeButtonContainer.setVisibility(View.VISIBLE);
        // 60dp square at the bottom right, 6dp from the edge, holding the send button and the
        // spinner in the same spot.
        frameLayout.addView(this.writeButtonContainer, LayoutHelper.createFrame(60, 60.0f, Gravity.RIGHT | Gravity.BOTTOM, 0.0f, 0.0f, 6.0f, 10.0f));

        Drawable drawable = Theme.createSimpleSelectorCircleDrawable(AndroidUtilities.dp(56), Theme.getColor(Theme.key_chats_actionBackground), Theme.getColor(Theme.key_chats_actionPressedBackground));
        this.writeButtonBackground = new FrameLayout(getContext());
        Drawable drawable1 = Theme.createSimpleSelectorCircleDrawable(AndroidUtilities.dp(56), getThemedColor(Theme.key_dialogFloatingButton), getThemedColor(Build.VERSION.SDK_INT >= 21 ? Theme.key_dialogFloatingButtonPressed : Theme.key_dialogFloatingButton));
        if (Build.VERSION.SDK_INT < 21) {
            Drawable shadowDrawable = getContext().getResources().getDrawable(R.drawable.floating_shadow_profile).mutate();
            shadowDrawable.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY));
            CombinedDrawable combinedDrawable = new CombinedDrawable(shadowDrawable, drawable, 0, 0);
            combinedDrawable.setIconSize(AndroidUtilities.dp(56), AndroidUtilities.dp(56));
            drawable1 = combinedDrawable;
        }
        this.writeButtonBackground.setBackgroundDrawable(drawable1);

        this.writeButtonBackground.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        if (Build.VERSION.SDK_INT >= 21) {
            // 56dp oval outline so the button's shadow follows its circle on API 21 and above.
            this.writeButtonBackground.setOutlineProvider(new ViewOutlineProvider() {
                @SuppressLint("NewApi")
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setOval(0, 0, AndroidUtilities.dp(56), AndroidUtilities.dp(56));
                }
            });
        }
        // Send button handler. While a reply is being generated it acts as stop: it clears the
        // flag, asks the controller to stop and sends nothing. Empty input is ignored; otherwise
        // the input is cleared before anything is sent.
        this.writeButtonBackground.setOnClickListener(v -> {
            if (generatingContent) {
                generatingContent = false;
                ServicesDataController.getInstance(currentAccount).stopGenerating(1);
                return;
            }
            CharSequence message = commentView.getFieldText();
            if (message == null || TextUtils.isEmpty(message)) {
                return;
            }
            if (commentView.getEditField() != null) {
                commentView.getEditField().setText("");
            }
            // Image menu: the prompt shows at once as pending and generatePhoto is called with the
            // session id. The callback switches back to the send icon and inserts a photo reply at
            // the bottom; any other response leaves only the prompt.
            if (currentChatMenu != null && TextUtils.equals(currentChatMenu.slug, AIManager.TelegramIntegrationFeature.GENERATE_IMAGE.getSlug())) {
                AiModel.UserChat message2 = new AiModel.UserChat();
                // Prompts are keyed by String.hashCode of their text, so the same text sent twice
                // gets the same hash.
                int hash = message.toString().hashCode();
                message2.prompt = new AiModel.NestedJson();
                message2.hash = hash;
                message2.prompt.content = message.toString();
                message2.sentState = AiModel.MessageObject.SentState.PENDING;
                messages.add(0, message2);
                update(false);
                adapter.notifyItemRangeInserted(0, 1);
                ServicesDataController.getInstance(currentAccount).generatePhoto(message.toString(), session_id, new ServicesDataController.ResponseCallback() {
                    @Override
                    public void onResponse(Object aiModel, APIError apiError) {
                        AndroidUtilities.runOnUIThread(() -> {
                            showGenerateProgress(true, false);
                            if (aiModel instanceof AiModel.PhotoMessageObject) {
                                AiModel.PhotoMessageObject photoMessageObject = (AiModel.PhotoMessageObject) aiModel;
                                messages.add(0, photoMessageObject);
                                update(false);
                                adapter.notifyItemRangeInserted(0, 1);
                                // Posting the scroll waits for the list to lay out the inserted
                                // row first.
                                ChatFragment.this.listView.post(() -> ChatFragment.this.listView.smoothScrollToPosition(0));

                            }

                        });
                    }
                });
                showGenerateProgress(true, true);
                return;
            }
            // Text path: the prompt appears at once; 300 ms later an empty reply placeholder with
            // the same hash is inserted below it at index 0, a scroll to the bottom is queued for
            // another 300 ms later, the prompt is sent and the button turns into a spinner.
            int hash = message.toString().hashCode();
            AiModel.UserChat message2 = new AiModel.UserChat();
            message2.prompt = new AiModel.NestedJson();
            message2.hash = hash;
            message2.prompt.content = message.toString();
            message2.sentState = AiModel.MessageObject.SentState.PENDING;
            messages.add(0, message2);
            update(false);
            adapter.notifyItemRangeInserted(0, 1);
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    AiModel.AssistantChat reply = new AiModel.AssistantChat();
                    reply.message = new AiModel.NestedJson();
                    reply.message.content = "";
                    // replayHash ties the placeholder to its prompt, and the shared hash lets
                    // textStreamLoadFailed remove both.
                    reply.replayHash = hash;
                    reply.hash = hash;
                    messages.add(0, reply);
                    update(false);
                    adapter.notifyItemRangeInserted(0, 1);
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            ChatFragment.this.listView.post(() -> ChatFragment.this.listView.smoothScrollToPosition(0));
                        }
                    }, 300);
                    sendMessage(message2.prompt.content, hash);
                    showGenerateProgress(true, true);
                    // From here on the send button acts as stop until a MessageCell reports that
                    // generating stopped or a promo arrives.
                    generatingContent = true;
                }
            }, 300);

        });
        this.writeButton = new ImageView[2];
        for (int a = 0; a < 2; a++) {
            this.writeButton[a] = new ImageView(getContext());
            // Index 0 gets the send icon and index 1 the forward arrow, both tinted with the
            // floating icon colour.
            this.writeButton[a].setImageResource(a == 1 ? R.drawable.msg_arrow_forward : R.drawable.attach_send);
            this.writeButton[a].setColorFilter(new PorterDuffColorFilter(getThemedColor(Theme.key_dialogFloatingIcon), PorterDuff.Mode.MULTIPLY));
            this.writeButton[a].setScaleType(ImageView.ScaleType.CENTER);
            this.writeButtonBackground.addView(this.writeButton[a], LayoutHelper.createFrame(Build.VERSION.SDK_INT >= 21 ? 56 : 60, Build.VERSION.SDK_INT >= 21 ? 56 : 60, Gravity.CENTER));
        }


        // Only the send icon starts visible; the forward arrow is hidden without animation.
        AndroidUtilities.updateViewVisibilityAnimated(writeButton[0], true, 0.5f, false);
        AndroidUtilities.updateViewVisibilityAnimated(writeButton[1], false, 0.5f, false);


        // On API 21 and above the 56dp button sits 2dp in from the left inside the 60dp container.
        writeButtonContainer.addView(this.writeButtonBackground, LayoutHelper.createFrame(Build.VERSION.SDK_INT >= 21 ? 56 : 60, Build.VERSION.SDK_INT >= 21 ? 56 : 60, Gravity.LEFT | Gravity.TOP, Build.VERSION.SDK_INT >= 21 ? 2 : 0, 0, 0, 0));

        // Spinner over the send icon; it starts invisible and showGenerateProgress crossfades it
        // in.
        this.progressViewButton = new ContextProgressView(getContext(), 0);
        this.progressViewButton.setVisibility(View.INVISIBLE);
        this.writeButtonContainer.addView(this.progressViewButton, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        // Top bar above the input naming the chosen menu, with a cancel icon on its left.
        promotTextView = new TextView(getContext());
        promotTextView.setTextColor(getThemedColor(Theme.key_windowBackgroundWhiteBlackText));
        promotTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        promotTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        promotTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // Tapping the bar returns to the default menu, resets the icon and hides the bar.
        promotTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentChatMenu = AIManager.getDefaltMenu();
                Emoji.EmojiDrawable drawable = Emoji.getEmojiDrawable(currentChatMenu.emoji);
                CombinedDrawable combinedDrawable = new CombinedDrawable(Theme.createCircleDrawable(AndroidUtilities.dp(40), getThemedColor(Theme.key_featuredStickers_addButton)), drawable);

                if (drawable != null) {
                    combinedDrawable.setIconSize(AndroidUtilities.dp(20), AndroidUtilities.dp(20));
                    animatedIconView.setImageDrawable(combinedDrawable);
                }
                commentView.hideTopView(true);
            }
        });
        promotTextView.setText("ChatGPT");
        promotTextView.setCompoundDrawablePadding(AndroidUtilities.dp(8.0f));
        Drawable cancelIcon = ContextCompat.getDrawable(getContext(), R.drawable.msg_cancel);
        promotTextView.setCompoundDrawablesWithIntrinsicBounds(cancelIcon, null, null, null);
        cancelIcon.setColorFilter(new PorterDuffColorFilter(getThemedColor(Theme.key_windowBackgroundWhiteBlackText), PorterDuff.Mode.MULTIPLY));
        promotTextView.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(4), AndroidUtilities.dp(4), AndroidUtilities.dp(4));
        View view = new View(getContext());
        view.setBackgroundColor(getThemedColor(Theme.key_chat_replyPanelLine));
        // The bar is attached to the panel with a divider line and stays hidden until a menu is
        // picked.
        this.commentView.addTopView(promotTextView, view, 40);

    }


    /**
     * Crossfades the send icon and the spinner over 150 ms, shrinking the outgoing one to 0.1
     * scale; showing also disables the container. Any running crossfade is cancelled first:
     * cancelling fires onAnimationCancel while doneItemAnimation still refers to the old set,
     * which clears it, so the old set's onAnimationEnd then hides nothing. Only the latest
     * animation makes its faded-out view invisible.
     */
    private void showGenerateProgress(boolean animateDoneItem, boolean show) {
        if (doneItemAnimation != null) {
            doneItemAnimation.cancel();
        }
        doneItemAnimation = new AnimatorSet();
        if (show) {
            // The spinner is made visible before fading in; the send icon becomes invisible only
            // when this animation ends.
            progressViewButton.setVisibility(View.VISIBLE);
            writeButtonContainer.setEnabled(false);
            doneItemAnimation.playTogether(
                    ObjectAnimator.ofFloat(writeButton[0], "scaleX", 0.1f),
                    ObjectAnimator.ofFloat(writeButton[0], "scaleY", 0.1f),
                    ObjectAnimator.ofFloat(writeButton[0], "alpha", 0.0f),
                    ObjectAnimator.ofFloat(progressViewButton, "scaleX", 1.0f),
                    ObjectAnimator.ofFloat(progressViewButton, "scaleY", 1.0f),
                    ObjectAnimator.ofFloat(progressViewButton, "alpha", 1.0f)
            );
        } else {
            // The send icon is made visible before fading in; the spinner becomes invisible only
            // when this animation ends.
            writeButton[0].setVisibility(View.VISIBLE);
            writeButtonContainer.setEnabled(true);
            doneItemAnimation.playTogether(
                    ObjectAnimator.ofFloat(progressViewButton, "scaleX", 0.1f),
                    ObjectAnimator.ofFloat(progressViewButton, "scaleY", 0.1f),
                    ObjectAnimator.ofFloat(progressViewButton, "alpha", 0.0f),
                    ObjectAnimator.ofFloat(writeButton[0], "scaleX", 1.0f),
                    ObjectAnimator.ofFloat(writeButton[0], "scaleY", 1.0f),
                    ObjectAnimator.ofFloat(writeButton[0], "alpha", 1.0f)
            );
        }
        doneItemAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (doneItemAnimation != null && doneItemAnimation.equals(animation)) {
                    if (!show) {
                        progressViewButton.setVisibility(View.INVISIBLE);
                    } else {
                        writeButton[0].setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (doneItemAnimation != null && doneItemAnimation.equals(animation)) {
                    doneItemAnimation = null;
                }
            }
        });
        doneItemAnimation.setDuration(150);
        doneItemAnimation.start();
    }


    /**
     * Light status bar icons are requested when the action-mode colour's luminance is above about
     * 0.7.
     */
    public boolean isLightStatusBar() {
        return ColorUtils.calculateLuminance(Theme.getColor(Theme.key_actionBarActionModeDefault)) > 0.699999988079071d;
    }

    /**
     * Adapter over the rows set by update(): type 1 rows are MessageCells bound to messages, type
     * 3 is the loading spinner and any other row is an empty view. Only message rows are enabled
     * for taps.
     */
    private class MessageAdapter extends RecyclerListView.SelectionAdapter {
        private Context mContext;

        public MessageAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            switch (holder.getItemViewType()) {
                case 1:
                    return true;
            }
            return false;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                case 1:
                    // Each cell reports back: a discovered session id, stream start and stop,
                    // which set generatingContent and the button state, and a tap on its add
                    // button, which opens the offers.
                    view = new MessageCell(mContext, dataItem, ChatFragment.this) {
                        @Override
                        protected void onSessionIdFound(int session_id) {
                            ChatFragment.this.session_id = session_id;
                        }

                        @Override
                        protected void generatingStarted() {
                            generatingContent = true;
                            showGenerateProgress(true, true);
                        }

                        @Override
                        protected void generatingStopped(int reasone) {
                            generatingContent = false;
                            showGenerateProgress(true, false);
                        }

                        @Override
                        protected void onAddButtonClicked() {
                            openGptSubs();
                        }
                    };
                    view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                    break;
                case 3:
                    view = new LoadingCell(getContext());
                    break;
                default:
                    view = new View(this.mContext);
                    break;
            }
            return new RecyclerListView.Holder(view);
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (holder.getItemViewType()) {
                case 1:
                    MessageCell messageCell = (MessageCell) holder.itemView;
                    // Positions past the end of messages bind nothing.
                    if (position - messageStartRow < messages.size()) {
                        messageCell.setMessageObject(messages.get(position - messageStartRow), animateSentState);
                        return;
                    }
                    return;
                case 2:
                default:
                    return;
            }
        }

        /**
         * Row types come from the ranges set by update(), so update() must run whenever messages
         * changes size.
         */
        public int getItemViewType(int i) {
            if (i >= ChatFragment.this.messageStartRow && i < ChatFragment.this.messageEndRow) {
                return 1;
            }
            if (i == ChatFragment.this.messageLoadingRow) {
                return 3;
            }
            return super.getItemViewType(i);
        }

        public int getItemCount() {
            return rowCount;
        }
    }

    private boolean animateSentState;
    private AIManager.AIMChatMenu currentChatMenu;
    private TextView promotTextView;
    /**
     * Placeholder shown while the list is empty: a progress view during the first page load, then
     * a logo, two lines of text and a two-column grid of up to four suggested prompts. Tapping a
     * prompt copies its description into the input without sending it.
     */
    private class EmptyTextProgressView extends FrameLayout implements NotificationCenter.NotificationCenterDelegate {
        private View progressView;


        private BackupImageView imageView;
        private TextView emptyTextView1;
        private TextView emptyTextView2;
        private GridLayoutManager gridLayoutManager;
        /**
         * Suggested prompts come from the character manager's generator when the view is built and
         * are not refreshed afterwards.
         */
        private ArrayList<AICharacterManager.AICharacter.Prompt> prompts = AICharacterManager.TestPromptsGenerator.generateTestPrompts();
        private RecyclerListView recyclerListView;

        public EmptyTextProgressView(Context context, View progressView) {
            super(context);
            int account = UserConfig.selectedAccount;
            addView(progressView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
            this.progressView = progressView;

            imageView = new BackupImageView(context);
            imageView.getImageReceiver().setAutoRepeat(2);
            imageView.setImageResource(R.drawable.ic_huluai);
            addView(imageView, LayoutHelper.createFrame(80, 80, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 52, 16, 52, 60));

            emptyTextView1 = new TextView(context);
            emptyTextView1.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
            emptyTextView1.setText("Hulu Ai");
            emptyTextView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            emptyTextView1.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
            emptyTextView1.setGravity(Gravity.CENTER);
            addView(emptyTextView1, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 17, 116, 17, 0));

            emptyTextView2 = new TextView(context);
            String help = "Hey,let's start chatting";
            if (AndroidUtilities.isTablet() && !AndroidUtilities.isSmallTablet()) {
                help = help.replace('\n', ' ');
            }

            emptyTextView2.setText(help);
            emptyTextView2.setTextColor(Theme.getColor(Theme.key_emptyListPlaceholder));
            emptyTextView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            emptyTextView2.setGravity(Gravity.CENTER);
            emptyTextView2.setLineSpacing(AndroidUtilities.dp(2), 1);
            addView(emptyTextView2, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 17, 154, 17, 0));

            // Every part starts fully transparent; showProgress or showTextView fades the right
            // ones in.
            progressView.setAlpha(0f);
            imageView.setAlpha(0f);
            emptyTextView1.setAlpha(0f);
            emptyTextView2.setAlpha(0f);

            recyclerListView = new RecyclerListView(context);
            recyclerListView.setAdapter(new PromptAdapter(context));
            recyclerListView.setVerticalScrollBarEnabled(false);
            recyclerListView.setHorizontalScrollBarEnabled(false);
            recyclerListView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    outRect.left = dp(16);
                    outRect.right = dp(16);
                    outRect.bottom = dp(16);
                    outRect.right = dp(16);
                }
            });
            recyclerListView.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The grid shows at most the first four prompts, so a tapped position always
                    // indexes into prompts.
                    AICharacterManager.AICharacter.Prompt prompt = prompts.get(position);
                    if (prompt != null) {
                        commentView.getEditField().setText(prompt.description);
                    }

                }
            });

            // Two columns, running vertically, placed 195dp from the top below the text.
            recyclerListView.setLayoutManager(gridLayoutManager = new GridLayoutManager(context, 2));
            gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            addView(recyclerListView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP, 17, 195, 17, 0));
            // Touches that no child handles are consumed here, so they do not reach the list
            // behind.
            setOnTouchListener((v, event) -> true);
        }

        /**
         * 150 ms fade to the spinner alone; the prompt grid is hidden at once.
         */
        public void showProgress() {
            imageView.animate().alpha(0).setDuration(150).start();
            emptyTextView1.animate().alpha(0).setDuration(150).start();
            emptyTextView2.animate().alpha(0).setDuration(150).start();
            progressView.animate().alpha(1).setDuration(150).start();
            hideListView();
        }

        public void showListView() {
            recyclerListView.setVisibility(VISIBLE);
        }

        public void hideListView() {
            recyclerListView.setVisibility(GONE);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            if (getVisibility() == View.VISIBLE) {
                setSticker();
            }
            // Listens on the selected account's center while attached; detaching removes it from
            // the same center.
            NotificationCenter.getInstance(UserConfig.selectedAccount).addObserver(this, NotificationCenter.diceStickersDidLoad);
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            NotificationCenter.getInstance(UserConfig.selectedAccount).removeObserver(this, NotificationCenter.diceStickersDidLoad);
        }

        @Override
        public void didReceivedNotification(int id, int account, Object... args) {
            if (id == NotificationCenter.diceStickersDidLoad && "AnimatedEmojies".equals(args[0])) {
                if (getVisibility() == View.VISIBLE) {
                    setSticker();
                }
            }
        }

        /**
         * Reverse of showProgress: fades in the logo and text, starts the logo's animation and
         * shows the prompt grid.
         */
        public void showTextView() {
            imageView.animate().alpha(1).setDuration(150).start();
            emptyTextView1.animate().alpha(1).setDuration(150).start();
            emptyTextView2.animate().alpha(1).setDuration(150).start();
            progressView.animate().alpha(0).setDuration(150).start();
            imageView.getImageReceiver().startAnimation();
            showListView();
        }

        private void setSticker() {
        }

        @Override
        public boolean hasOverlappingRendering() {
            return false;
        }

        /**
         * Card for one suggested prompt: emoji icon, title and description stacked by fixed pixel
         * top margins of 25, 100 and 150. It observes emojiLoaded while attached so the icon
         * redraws once emoji images arrive.
         */
        public class PromotItemLayout extends FrameLayout implements NotificationCenter.NotificationCenterDelegate {
            public TextView icon;
            private TextView title;
            private TextView description;

            public PromotItemLayout(Context context) {
                super(context);
                setBackgroundDrawable(Theme.createRoundRectDrawable(AndroidUtilities.dp(16), Theme.getColor(Theme.key_windowBackgroundWhite)));
                this.icon = new TextView(context);
                FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                flParams.gravity = 3;
                flParams.topMargin = 25;
                this.icon.setPadding(dp(16), dp(16), dp(16), dp(16));
                this.icon.setLayoutParams(flParams);
                addView(this.icon);
                this.title = new TextView(context);
                this.title.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
                this.title.setTextSize(12.0f);
                this.title.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
                FrameLayout.LayoutParams flParams2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                flParams2.gravity = 3;
                flParams2.topMargin = 100;
                this.title.setPadding(dp(16), dp(16), dp(16), dp(16));

                this.title.setLayoutParams(flParams2);
                addView(this.title);
                this.description = new TextView(context);
                this.description.setTextColor(Theme.getColor(Theme.key_dialogTextGray));
                this.description.setTextSize(12.0f);
                FrameLayout.LayoutParams flParams3 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                flParams3.gravity = 3;
                flParams3.topMargin = 150;
                this.description.setLayoutParams(flParams3);
                this.description.setPadding(dp(16), dp(16), dp(16), dp(16));

                addView(this.description);
            }

            public void setPrmot(AICharacterManager.AICharacter.Prompt prmot) {
                // The icon text is converted so emoji draw at 20dp using the icon's font metrics.
                CharSequence spannableString = Emoji.replaceEmoji(prmot.icon, icon.getPaint().getFontMetricsInt(), AndroidUtilities.dp(20), false);
                icon.setText(spannableString);
                description.setText(prmot.description);
                title.setText(prmot.title);
            }

            @Override
            public void didReceivedNotification(int id, int account, Object... args) {
                if (id == NotificationCenter.emojiLoaded) {
                    icon.invalidate();
                }
            }

            @Override
            protected void onDetachedFromWindow() {
                super.onDetachedFromWindow();
                NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.emojiLoaded);
            }

            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.emojiLoaded);
            }
        }

        private class PromptAdapter extends RecyclerListView.SelectionAdapter {
            private Context mContext;

            public PromptAdapter(Context context) {
                mContext = context;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                PromotItemLayout view = new PromotItemLayout(mContext);
                view.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(16), Theme.getColor(Theme.key_windowBackgroundWhite)));
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new RecyclerListView.Holder(view);

            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ((PromotItemLayout) holder.itemView).setPrmot(prompts.get(position));
            }

            @Override
            public int getItemCount() {
                // Shows at most four prompts; with fewer, shows all of them.
                return Math.min(prompts.size(), 4);
            }

            @Override
            public boolean isEnabled(@NonNull RecyclerView.ViewHolder holder) {
                return true;
            }
        }
    }

    private AnimatedTextView statusTextView;

    /**
     * Renders Markdown to styled text. The Markwon instance is built on the first call and reused,
     * so the textSize of that first call fixes the LaTeX size for all later calls. The plugins add
     * tables, task lists, the inline parser, block and inline LaTeX and a code background. Any
     * parse or render error is logged and null returned, so callers have to handle null.
     */
    public Spanned getSpanned(Context context, float textSize, String text) {
        try {
            if (markwon == null)
                this.markwon = Markwon.builder(context).usePlugin(TablePlugin.create(context)).usePlugin(TaskListPlugin.create(context)).usePlugin(MarkwonInlineParserPlugin.create()).usePlugin(JLatexMathPlugin.create(textSize)).usePlugin(JLatexMathPlugin.create(textSize, builder -> {
                    builder.inlinesEnabled(true);
                })).usePlugin(new CodeBackgroundPlugin()).build();
            Node node = this.markwon.parse(text);
            Spanned spanned = markwon.render(node);
            return spanned;
        } catch (Exception error) {
            LogManager.e(error);
            return null;
        }
    }

    /**
     * Bottom sheet for the response size. The current PlusConfig value starts checked; taps only
     * move the check mark and the choice kept in select_size, and nothing is saved until Apply
     * writes the value and closes the sheet. Closing the sheet any other way leaves the setting
     * unchanged.
     */
    private void showSizeSetting() {

        if (getParentActivity() == null) {
            return;
        }

        ArrayList<String> sizes = new ArrayList<>();
        sizes.add("small");
        sizes.add("medium");
        sizes.add("large");
        FrameLayout frameLayout = new FrameLayout(getParentActivity());

        BottomSheet.Builder alertDialog = new BottomSheet.Builder(getParentActivity());
        ScrollView scrollView = new ScrollView(getParentActivity());
        LinearLayout linearLayout = new LinearLayout(getParentActivity());
        TextDetailCell detailCell = new TextDetailCell(getContext());
        detailCell.setTextAndValue("Response Size", "Response size refers to the length of the response.", false);
        linearLayout.addView(detailCell);

        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // An array so the click listeners can write the choice; it starts at the current size.
        String[] select_size = new String[1];
        select_size[0] = PlusConfig.responseSize;
        for (String size : sizes) {
            TextSettingsCell textCell = new TextSettingsCell(getParentActivity());
            textCell.setTag(size);

            if (PlusConfig.responseSize.equals(size)) {
                textCell.setTextAndIcon(size, R.drawable.list_check, true);
                prevSelectedCell = textCell;
            } else {
                textCell.setText(size, true);
            }


            // The tapped cell gets the check and the previously checked cell loses its icon;
            // prevSelectedCell is a field so it carries across taps.
            textCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select_size[0] = (String) v.getTag();
                    TextSettingsCell cell = (TextSettingsCell) v;
                    cell.setTextAndIcon(select_size[0], R.drawable.list_check, true);
                    if (prevSelectedCell != null) {
                        prevSelectedCell.getValueImageView().setVisibility(View.GONE);
                    }
                    prevSelectedCell = cell;

                }
            });
            linearLayout.addView(textCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        }
        ButtonCell buttonCell = new ButtonCell(getParentActivity());
        buttonCell.getTextView().setTypeface(null);
        buttonCell.setText("Apply".toUpperCase());
        buttonCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlusConfig.setResponseSize(select_size[0]);
                alertDialog.getDismissRunnable().run();

            }
        });


        scrollView.addView(linearLayout);
        // The 80dp bottom margin leaves room for the Apply button pinned at the bottom.
        frameLayout.addView(scrollView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP, 0, 0, 0, 80));
        frameLayout.addView(buttonCell, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM, 0, 0, 0, 0));

        alertDialog.setCustomView(frameLayout);


        showDialog(alertDialog.create());
    }

    /**
     * TextView for the regenerate pill that turns horizontal translation calls into vertical
     * movement. setTranslationX stores the value and applies currentTranslationY plus it as
     * translationY, and getTranslationX returns the stored value, so an ObjectAnimator on
     * TRANSLATION_X moves the pill up and down. Example: storing 160dp with currentTranslationY at
     * 0 gives a translationY of 160dp.
     */
    private static class SearchButton extends TextView {

        public SearchButton(Context context) {
            super(context);
        }

        private float additionanTranslationY;
        private float currentTranslationY;

        public float getTranslationX() {
            return additionanTranslationY;
        }

        public void setTranslationX(float translationY) {
            additionanTranslationY = translationY;
            updateTranslationY();
        }

        private void updateTranslationY() {
            setTranslationY(currentTranslationY + additionanTranslationY);
        }
    }
}
