package plus.feed;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenu;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BackDrawable;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.Components.BulletinFactory;
import org.telegram.ui.Components.ChatAvatarContainer;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RadialProgressView;
import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Components.SizeNotifierFrameLayout;
import org.telegram.ui.Components.blur3.BlurredBackgroundDrawableViewFactory;
import org.telegram.ui.Components.blur3.drawable.color.impl.BlurredBackgroundProviderImpl;
import org.telegram.ui.Components.blur3.source.BlurredBackgroundSourceColor;
import org.telegram.ui.Components.chat.layouts.ChatActivityFadeView;
import org.telegram.ui.MainTabsActivity;
import org.telegram.ui.PhotoViewer;
import org.telegram.ui.ProfileActivity;

public class FeedActivity extends BaseFragment implements FeedController.Listener, NotificationCenter.NotificationCenterDelegate, MainTabsActivity.TabFragmentDelegate {

    private final BlurredBackgroundSourceColor backgroundSource = new BlurredBackgroundSourceColor();
    private final BlurredBackgroundDrawableViewFactory glassFactory = new BlurredBackgroundDrawableViewFactory(backgroundSource);
    private RecyclerListView listView;
    private FeedMessageAdapter adapter;
    private ChatAvatarContainer avatarContainer;
    private RadialProgressView progressView;
    private TextView emptyView;
    private FrameLayout pageDownButton;
    private TextView unreadBadge;
    private LinearLayoutManager layoutManager;
    private FeedVideoAutoplayController videoAutoplayController;
    private boolean hasMainTabs;
    private boolean fullyVisible;
    private int lastConfigGeneration = -1;
    private int pendingNewMessageCount;
    private ScrollAnchor restoredScrollAnchor;

    @Override
    public boolean isLightStatusBar() {
        return !Theme.isCurrentThemeDark();
    }

    @Override
    public boolean onFragmentCreate() {
        if (!super.onFragmentCreate()) {
            return false;
        }

        Bundle args = getArguments();
        hasMainTabs = args != null && args.getBoolean("hasMainTabs", false);

        // Each listener and observer registered here is removed again in onFragmentDestroy, and
        // the pairs must stay matched.
        FeedController.getInstance(currentAccount).addListener(this);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.didReceiveNewMessages);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.dialogsNeedReload);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.messagesDeleted);
        // The config generation is recorded here so that onResume can tell whether the settings
        // changed while the user was away, and reload only in that case.
        lastConfigGeneration = FeedConfig.getInstance(currentAccount).getGeneration();
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        if (videoAutoplayController != null) {
            videoAutoplayController.destroy();
            videoAutoplayController = null;
        }
        if (avatarContainer != null) {
            avatarContainer.onDestroy();
            avatarContainer = null;
        }
        FeedController.getInstance(currentAccount).removeListener(this);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.didReceiveNewMessages);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.dialogsNeedReload);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.messagesDeleted);
        super.onFragmentDestroy();
    }

    @Override
    public View createView(Context context) {
        Theme.createChatResources(context, false);
        actionBar.setAddToContainer(false);
        actionBar.setCastShadows(false);
        actionBar.setBackground(null);
        boolean isTablet = AndroidUtilities.isTablet();
        actionBar.setOccupyStatusBar(!isTablet);
        if (!hasMainTabs) {
            actionBar.setBackButtonDrawable(new BackDrawable(false));
        }
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == 1) {
                    showMarkAllReadDialog();
                } else if (id == 2) {
                    presentFragment(new FeedChannelsActivity());
                }
            }
        });

        avatarContainer = new ChatAvatarContainer(context, this, false, getResourceProvider());
        avatarContainer.setGlassMode();
        avatarContainer.setOccupyStatusBar(!isTablet);
        avatarContainer.setFeedAvatar();
        avatarContainer.setTitle(LocaleController.getString(R.string.ChannelFeed));
        int leftMargin = hasMainTabs ? 16 : 54;
        actionBar.addView(avatarContainer, 0, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.TOP, leftMargin, 0, 104, 0));
        actionBar.setChatAvatarContainer(avatarContainer);
        actionBar.setExpandChatAvatarContainer(true);

        ActionBarMenu menu = actionBar.createMenu();
        menu.addItem(1, R.drawable.msg_markread).setContentDescription(LocaleController.getString(R.string.FeedMarkAllRead));
        menu.addItem(2, R.drawable.msg_settings).setContentDescription(LocaleController.getString(R.string.FeedSettings));

        SizeNotifierFrameLayout root = new SizeNotifierFrameLayout(context);
        int backgroundColor = Theme.getColor(Theme.key_windowBackgroundGray, getResourceProvider());
        backgroundSource.setColor(backgroundColor);
        root.setBackgroundColor(backgroundColor);
        root.setOccupyStatusBar(!isTablet);
        fragmentView = root;
        actionBar.setupGlass(glassFactory, BlurredBackgroundProviderImpl.topPanelChatActivity(getResourceProvider()));

        listView = new RecyclerListView(context);
        // The layout is reversed (stackFromEnd-style), so adapter position 0 is drawn at the
        // bottom and higher positions lie further up. Every scroll check below relies on this.
        layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, true);
        layoutManager.setInitialPrefetchItemCount(2);
        listView.setLayoutManager(layoutManager);
        listView.setItemViewCacheSize(3);
        listView.setClipToPadding(false);
        int topInset = ActionBar.getCurrentActionBarHeight() + (isTablet ? 0 : AndroidUtilities.statusBarHeight);
        // The top padding clears the overlaid action bar and status bar. The bottom padding adds
        // 72dp for the main tabs bar when it is present, plus 8dp.
        listView.setPadding(0, topInset + AndroidUtilities.dp(8), 0, AndroidUtilities.dp((hasMainTabs ? 72 : 0) + 8));
        listView.setItemAnimator(null);
        adapter = new FeedMessageAdapter(context, currentAccount, getResourceProvider(), new FeedMessageAdapter.Host() {
            @Override
            public void openSourceMessage(MessageObject messageObject) {
                FeedActivity.this.openSourceMessage(messageObject);
            }

            @Override
            public void openMedia(MessageObject messageObject, List<MessageObject> sourceMessages) {
                FeedActivity.this.openMedia(messageObject, sourceMessages);
            }

            @Override
            public void openChannel(MessageObject messageObject) {
                FeedActivity.this.openChannel(messageObject);
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((view, position) -> {
            MessageObject messageObject = adapter.getMessage(position);
            if (messageObject != null) {
                openSourceMessage(messageObject);
            }
        });
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    markVisibleMessagesRead();
                    clearPendingNewMessagesIfAtLatest();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // A negative dy scrolls toward older items, which sit at higher positions. More
                // items load once the last visible position comes within 5 of the end, for example
                // position 45 of 50.
                if (dy < 0 && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 5) {
                    FeedController.getInstance(currentAccount).loadMore();
                }
                updatePageDownButtonVisibility();
            }
        });
        // The autoplay controller gets the same insets as the list padding, so only the area
        // between the bars counts as visible.
        videoAutoplayController = new FeedVideoAutoplayController(listView, topInset, hasMainTabs ? 72 : 0);
        root.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.FILL));

        ChatActivityFadeView fadeView = new ChatActivityFadeView(context);
        fadeView.setup(glassFactory);
        fadeView.setFadeHeightTop(AndroidUtilities.dp(48));
        fadeView.setFadeZoneTop(topInset + AndroidUtilities.dp(1));
        root.addView(fadeView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.FILL));

        emptyView = new TextView(context);
        emptyView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText2, getResourceProvider()));
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setPadding(AndroidUtilities.dp(12), AndroidUtilities.dp(7), AndroidUtilities.dp(12), AndroidUtilities.dp(7));
        int emptyBackgroundColor = Theme.getColor(Theme.key_windowBackgroundWhite, getResourceProvider());
        int emptyRippleColor = Theme.blendOver(emptyBackgroundColor, Theme.multAlpha(Theme.getColor(Theme.key_windowBackgroundWhiteBlueText, getResourceProvider()), .1f));
        emptyView.setBackground(Theme.createSimpleSelectorRoundRectDrawable(AndroidUtilities.dp(14), emptyBackgroundColor, emptyRippleColor));
        emptyView.setOnClickListener(v -> FeedController.getInstance(currentAccount).reload());
        root.addView(emptyView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 24, 0, 24, 0));

        progressView = new RadialProgressView(context);
        root.addView(progressView, LayoutHelper.createFrame(40, 40, Gravity.CENTER));

        pageDownButton = new FrameLayout(context);
        pageDownButton.setContentDescription(LocaleController.getString(R.string.AccDescrPageDown));
        pageDownButton.setOnClickListener(v -> {
            pendingNewMessageCount = 0;
            updatePageDownButton();
            listView.smoothScrollToPosition(0);
        });
        ImageView arrow = new ImageView(context);
        arrow.setImageResource(R.drawable.pagedown);
        arrow.setColorFilter(Theme.getColor(Theme.key_glass_defaultIcon, getResourceProvider()), PorterDuff.Mode.SRC_IN);
        arrow.setScaleType(ImageView.ScaleType.CENTER);
        arrow.setBackground(Theme.createCircleDrawable(AndroidUtilities.dp(48), Theme.getColor(Theme.key_chat_goDownButton)));
        arrow.setElevation(AndroidUtilities.dp(2));
        pageDownButton.addView(arrow, LayoutHelper.createFrame(48, 48, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        unreadBadge = new TextView(context);
        unreadBadge.setTextColor(Theme.getColor(Theme.key_chat_goDownButtonCounter));
        unreadBadge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        unreadBadge.setGravity(Gravity.CENTER);
        GradientDrawable badgeBackground = new GradientDrawable();
        badgeBackground.setColor(Theme.getColor(Theme.key_chat_goDownButtonCounterBackground));
        badgeBackground.setCornerRadius(AndroidUtilities.dp(12));
        unreadBadge.setBackground(badgeBackground);
        unreadBadge.setMinWidth(AndroidUtilities.dp(24));
        unreadBadge.setPadding(AndroidUtilities.dp(6), 0, AndroidUtilities.dp(6), 0);
        pageDownButton.addView(unreadBadge, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 24, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        root.addView(pageDownButton, LayoutHelper.createFrame(64, 72, Gravity.BOTTOM | (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT), LocaleController.isRTL ? 8 : 0, 0, LocaleController.isRTL ? 0 : 8, 12 + (hasMainTabs ? 72 : 0)));

        // The action bar is added last so that it draws over the list and the fade.
        root.addView(actionBar);
        updateUi();
        FeedController controller = FeedController.getInstance(currentAccount);
        // A reload starts only when there is nothing cached and no load is already running, which
        // avoids a duplicate request.
        if (controller.getMessages().isEmpty() && !controller.isLoading()) {
            controller.reload();
        }
        return fragmentView;
    }

    @Override
    public void onParentScrollToTop() {
        // This does nothing on an empty list.
        if (listView != null && adapter != null && adapter.getItemCount() > 0) {
            listView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        int generation = FeedConfig.getInstance(currentAccount).getGeneration();
        // A reload here makes onFeedChanged refresh the UI, so updateUi is called directly only
        // when nothing changed.
        if (generation != lastConfigGeneration) {
            lastConfigGeneration = generation;
            FeedController.getInstance(currentAccount).reload();
        } else {
            updateUi();
        }
        // Autoplay resumes only when the fragment is both resumed and fully visible.
        // onBecomeFullyVisible checks the same pair from the other side.
        if (fullyVisible && videoAutoplayController != null) {
            videoAutoplayController.onResume();
        }
    }

    @Override
    public void onPause() {
        if (videoAutoplayController != null) {
            videoAutoplayController.onPause();
        }
        super.onPause();
    }

    @Override
    public void onBecomeFullyVisible() {
        super.onBecomeFullyVisible();
        fullyVisible = true;
        // The same rule applies here: visibility alone does not resume autoplay while the fragment
        // is paused.
        if (!isPaused() && videoAutoplayController != null) {
            videoAutoplayController.onResume();
        }
    }

    @Override
    public void onBecomeFullyHidden() {
        fullyVisible = false;
        if (videoAutoplayController != null) {
            videoAutoplayController.onPause();
        }
        super.onBecomeFullyHidden();
    }

    @Override
    public void saveSelfArgs(Bundle args) {
        super.saveSelfArgs(args);
        // The anchor is saved only when views exist. The pending count is always saved so that the
        // badge survives recreation.
        ScrollAnchor anchor = captureScrollAnchor();
        if (anchor != null) {
            args.putLong("feed_anchor_id", anchor.stableId);
            args.putInt("feed_anchor_position", anchor.fallbackPosition);
            args.putInt("feed_anchor_offset", anchor.offsetFromBottom);
        }
        args.putInt("feed_pending_count", pendingNewMessageCount);
    }

    @Override
    public void restoreSelfArgs(Bundle args) {
        super.restoreSelfArgs(args);
        if (args != null && args.containsKey("feed_anchor_id")) {
            restoredScrollAnchor = new ScrollAnchor(
                args.getLong("feed_anchor_id"),
                args.getInt("feed_anchor_position", 0),
                args.getInt("feed_anchor_offset", 0)
            );
        }
        if (args != null) {
            // The pending count is clamped so that a negative saved value cannot show a badge.
            pendingNewMessageCount = Math.max(0, args.getInt("feed_pending_count", pendingNewMessageCount));
        }
    }

    @Override
    public void onFeedChanged(boolean endReached) {
        updateUi();
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.dialogsNeedReload) {
            setChannelSubtitle(FeedController.getInstance(currentAccount).getIncludedChannelCount());
            updatePageDownButton();
            return;
        }
        if (id == NotificationCenter.didReceiveNewMessages) {
            // Scheduled messages and any nonzero mode are ignored, so only plain new messages
            // reach the feed. The extra arguments are optional, and their absence counts as not
            // scheduled and mode 0.
            boolean scheduled = args.length > 2 && (Boolean) args[2];
            int mode = args.length > 3 ? (Integer) args[3] : 0;
            if (!scheduled && mode == 0) {
                boolean scrolling = listView != null && listView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE;
                // The following decision is taken before the messages are added, so it reflects
                // where the user was before the list grew. With no adapter yet, the list always
                // follows.
                boolean followLatest = adapter == null || FeedUpdatePolicy.shouldFollowLatest(adapter.getMessageCount(), isAtLatest(), scrolling);
                int newCount = FeedController.getInstance(currentAccount).addCachedMessages((Long) args[0], (ArrayList<MessageObject>) args[1]);
                pendingNewMessageCount = FeedUpdatePolicy.pendingCountAfterUpdate(pendingNewMessageCount, newCount, followLatest);
                updatePageDownButton();
            }
            return;
        }
        // A deletion is skipped when its third argument is true, and otherwise it is passed to the
        // controller. Its second argument is the channel id, whose dialog id is the negated one.
        if (id == NotificationCenter.messagesDeleted && !(args.length > 2 && (Boolean) args[2])) {
            FeedController.getInstance(currentAccount).removeCachedMessages((ArrayList<Integer>) args[0], -(Long) args[1]);
        }
    }

    private void updateUi() {
        if (fragmentView == null || adapter == null) {
            return;
        }
        FeedController controller = FeedController.getInstance(currentAccount);
        int beforeCount = adapter.getMessageCount();
        boolean scrolling = listView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE;
        // The list follows the newest item only while no unseen-new count is pending. Otherwise
        // the current anchor is captured before setMessages, so the visible item stays in place
        // after the data changes.
        boolean followLatest = pendingNewMessageCount == 0 && FeedUpdatePolicy.shouldFollowLatest(beforeCount, isAtLatest(), scrolling);
        // The anchor has to be read before the adapter swaps its data, because afterwards the
        // child views and positions no longer match.
        ScrollAnchor anchor = followLatest ? null : captureScrollAnchor();
        boolean dataChanged = adapter.setMessages(controller.getMessages());
        // A scroll anchor restored from saved arguments takes priority over the live anchor, and
        // it is used only once because it is cleared here.
        if (dataChanged && restoredScrollAnchor != null) {
            ScrollAnchor restored = restoredScrollAnchor;
            restoredScrollAnchor = null;
            // The scroll is posted so that it runs after the layout pass triggered by the data
            // change. Scrolling right away would act on the old layout.
            listView.post(() -> restoreScrollAnchor(restored));
        } else if (dataChanged && anchor != null) {
            listView.post(() -> restoreScrollAnchor(anchor));
        } else if (dataChanged && followLatest && adapter.getMessageCount() > 0) {
            listView.post(this::scrollToLatestIfStillFollowing);
        } else if (!dataChanged && restoredScrollAnchor != null && adapter.getMessageCount() > 0) {
            ScrollAnchor restored = restoredScrollAnchor;
            restoredScrollAnchor = null;
            listView.post(() -> restoreScrollAnchor(restored));
        }
        if (dataChanged) {
            listView.post(this::markVisibleMessagesRead);
        }
        if (dataChanged && videoAutoplayController != null) {
            videoAutoplayController.onDataChanged();
        }
        int includedChannels = controller.getIncludedChannelCount();
        int channelCount = controller.getChannelCount();
        setChannelSubtitle(includedChannels);
        boolean empty = adapter.getMessageCount() == 0;
        progressView.setVisibility(empty && controller.isLoading() ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(empty && !controller.isLoading() ? View.VISIBLE : View.GONE);
        if (includedChannels == 0 && channelCount > 0) {
            emptyView.setText(LocaleController.getString(R.string.FeedAllChannelsExcluded));
        } else {
            emptyView.setText(LocaleController.getString(R.string.FeedNoPosts));
        }
        emptyView.setContentDescription(emptyView.getText());
        updatePageDownButton();
    }

    private void scrollToLatestIfStillFollowing() {
        // Every condition is checked again at run time because the user may have started
        // scrolling, or new messages may have gone pending, after this was posted.
        if (listView == null || adapter == null || layoutManager == null || listView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE || adapter.getMessageCount() == 0 || pendingNewMessageCount != 0) {
            return;
        }
        listView.scrollToPosition(0);
    }

    private ScrollAnchor captureScrollAnchor() {
        if (listView == null || adapter == null || layoutManager == null || listView.getChildCount() == 0) {
            return null;
        }
        // The anchor is the attached child whose bottom edge is lowest on screen. Children without
        // an adapter position are skipped because they cannot be looked up again later.
        int bestBottom = Integer.MIN_VALUE;
        View bestView = null;
        int bestPosition = RecyclerView.NO_POSITION;
        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            int position = listView.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || child.getBottom() <= bestBottom) {
                continue;
            }
            bestBottom = child.getBottom();
            bestView = child;
            bestPosition = position;
        }
        if (bestView == null) {
            return null;
        }
        // This is the gap between the anchor's bottom edge and the bottom padding line. For
        // example, height 2000, padding 80 and bottom 1800 give 120, and restoring passes the same
        // value as the offset.
        int offsetFromBottom = listView.getHeight() - listView.getPaddingBottom() - bestView.getBottom();
        return new ScrollAnchor(adapter.getItemId(bestPosition), bestPosition, offsetFromBottom);
    }

    private void restoreScrollAnchor(ScrollAnchor anchor) {
        if (anchor == null || listView == null || adapter == null || layoutManager == null || adapter.getItemCount() == 0) {
            return;
        }
        // The item is found by stable id first, so inserts above or below it do not move the
        // anchor. The saved position is used only when that id is gone, clamped to 0..itemCount-1.
        int targetPosition = adapter.findPositionById(anchor.stableId);
        if (targetPosition == RecyclerView.NO_POSITION) {
            targetPosition = Math.max(0, Math.min(anchor.fallbackPosition, adapter.getItemCount() - 1));
        }
        layoutManager.scrollToPositionWithOffset(targetPosition, anchor.offsetFromBottom);
    }

    private boolean isAtLatest() {
        if (adapter == null || adapter.getMessageCount() == 0 || layoutManager == null) {
            // With a reversed layout, position 0 (the newest message) sits at the bottom, so the
            // list is at the latest only when item 0 is the first visible item.
            return true;
        }
        if (layoutManager.findFirstVisibleItemPosition() != 0) {
            return false;
        }
        View first = layoutManager.findViewByPosition(0);
        // Item 0's bottom edge must lie within 5dp of the bottom padding line. For example, with a
        // height of 2000, bottom padding of 80 and a bottom edge at 1922, the value is 1922 - 2000
        // + 80 = 2, which counts as at the latest.
        return first != null && first.getBottom() - listView.getHeight() + listView.getPaddingBottom() <= AndroidUtilities.dp(5);
    }

    private void updatePageDownButton() {
        if (pageDownButton == null || adapter == null || layoutManager == null) {
            return;
        }
        updatePageDownButtonVisibility();
        unreadBadge.setVisibility(pendingNewMessageCount > 0 ? View.VISIBLE : View.GONE);
        // Counts above 999 are shown as "999+" to keep the badge narrow.
        unreadBadge.setText(pendingNewMessageCount > 999 ? "999+" : Integer.toString(pendingNewMessageCount));
    }

    private void clearPendingNewMessagesIfAtLatest() {
        // The pending count is cleared only once scrolling has stopped at the newest item, so the
        // count is not dropped while a fling passes through it.
        if (pendingNewMessageCount != 0 && listView != null && listView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && isAtLatest()) {
            pendingNewMessageCount = 0;
            updatePageDownButton();
        }
    }

    private void updatePageDownButtonVisibility() {
        if (pageDownButton == null || adapter == null || layoutManager == null) {
            return;
        }
        boolean shouldShow = !isAtLatest();
        pageDownButton.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }

    private void markVisibleMessagesRead() {
        if (listView == null || adapter == null) {
            return;
        }
        ArrayList<MessageObject> visibleMessages = new ArrayList<>();
        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            int position = listView.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION) {
                // A single adapter position may hold several messages, and all of them are marked
                // read.
                visibleMessages.addAll(adapter.getMessages(position));
            }
        }
        FeedController.getInstance(currentAccount).markMessagesRead(visibleMessages);
    }

    private void setChannelSubtitle(int channelCount) {
        String subtitle = LocaleController.formatPluralString("Channels", channelCount);
        if (avatarContainer != null) {
            avatarContainer.setSubtitle(subtitle);
        } else {
            actionBar.setSubtitle(subtitle);
        }
    }

    private void showMarkAllReadDialog() {
        if (getParentActivity() == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity(), getResourceProvider());
        builder.setTitle(LocaleController.getString(R.string.FeedMarkAllRead));
        builder.setMessage(LocaleController.getString(R.string.FeedMarkAllReadConfirm));
        builder.setPositiveButton(LocaleController.getString(R.string.MarkAsRead), (dialog, which) -> {
            FeedController.getInstance(currentAccount).markAllRead();
            pendingNewMessageCount = 0;
            updatePageDownButton();
            BulletinFactory.of(this).createSimpleBulletin(R.raw.contact_check, LocaleController.getString(R.string.FeedMarkAllReadDone)).show();
        });
        builder.setNegativeButton(LocaleController.getString(R.string.Cancel), null);
        showDialog(builder.create());
    }

    private void openSourceMessage(MessageObject messageObject) {
        if (messageObject == null) {
            return;
        }
        Bundle args = new Bundle();
        // The dialog id is negated to pass a positive chat id to the chat screen.
        args.putLong("chat_id", -messageObject.getDialogId());
        args.putInt("message_id", messageObject.getRealId());
        presentFragment(new ChatActivity(args));
    }

    private void openMedia(MessageObject messageObject, List<MessageObject> sourceMessages) {
        if (messageObject == null || sourceMessages == null || sourceMessages.isEmpty()) {
            return;
        }
        ArrayList<MessageObject> mediaMessages = new ArrayList<>();
        for (MessageObject sourceMessage : sourceMessages) {
            if (sourceMessage != null && (sourceMessage.getPhoto() != null || sourceMessage.isGif() || sourceMessage.isVideo())) {
                mediaMessages.add(sourceMessage);
            }
        }
        // Only photos, GIFs and videos from the group go to the viewer. If the tapped message is
        // not among them, or there is no activity, the source message opens in the chat instead.
        int openIndex = mediaMessages.indexOf(messageObject);
        if (openIndex < 0 || getParentActivity() == null) {
            openSourceMessage(messageObject);
            return;
        }

        PhotoViewer viewer = PhotoViewer.getInstance();
        viewer.setParentActivity(this, getResourceProvider());
        // Autoplay pauses while the viewer is open and resumes on close, but only when the
        // fragment is still visible and not paused.
        if (videoAutoplayController != null) {
            videoAutoplayController.onPause();
        }
        boolean opened = viewer.openPhoto(mediaMessages, openIndex, messageObject.getDialogId(), 0L, 0L, new PhotoViewer.EmptyPhotoViewerProvider() {
            @Override
            public void onClose() {
                if (fullyVisible && !FeedActivity.this.isPaused() && videoAutoplayController != null) {
                    videoAutoplayController.onResume();
                }
            }
        });
        // If the viewer did not open, onClose will never fire, so autoplay is resumed here
        // instead.
        if (!opened && fullyVisible && !isPaused() && videoAutoplayController != null) {
            videoAutoplayController.onResume();
        }
    }

    private void openChannel(MessageObject messageObject) {
        if (messageObject == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putLong("chat_id", -messageObject.getDialogId());
        presentFragment(new ProfileActivity(args));
    }

    @Override
    public boolean isSupportEdgeToEdge() {
        return true;
    }

    @Override
    public boolean drawEdgeNavigationBar() {
        return false;
    }

    @Override
    public boolean canParentTabsSlide(MotionEvent ev, boolean forward) {
        return true;
    }

    /**
     * This is a scroll position that survives data changes. It holds a stable item id, the
     * position to use when that id is gone, and the distance of the item's bottom edge above the
     * list's bottom padding.
     */
    private static final class ScrollAnchor {
        final long stableId;
        final int fallbackPosition;
        final int offsetFromBottom;

        ScrollAnchor(long stableId, int fallbackPosition, int offsetFromBottom) {
            this.stableId = stableId;
            this.fallbackPosition = fallbackPosition;
            this.offsetFromBottom = offsetFromBottom;
        }
    }
}
