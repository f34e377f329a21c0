/*
 * Renders one channel post, or an album of posts, as a fixed-layout card. The card has an avatar,
 * title and metadata header, a media grid, a summary and a footer with views, reactions and time.
 * setMessage fills every view and lets the grid choose a content layout. applyContentLayout places
 * children for the text-only and media-unavailable layouts, while the media layout is sized in
 * onMeasure from the measured width through FeedCardPolicy. Taps reach the ActionListener: avatar
 * and title open the channel, the open button and reactions open the message, and grid taps open
 * media. Autoplay calls are forwarded to the grid, and setMessage stops playback before rebinding.
 */
package plus.feed;

import static org.telegram.messenger.AndroidUtilities.dp;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;

final class FeedNewsCardCell extends FrameLayout {
    /**
     * Channel and message callbacks receive the card's primary message; the media callback
     * receives whatever message the grid reports for the tapped item.
     */
    interface ActionListener {
        void onOpenChannel(MessageObject message);

        void onOpenMessage(MessageObject message);

        void onOpenMedia(MessageObject message);
    }

    /**
     * Used to look up the channel chat in MessagesController and passed on to the media grid.
     */
    private final int currentAccount;

    /**
     * Reused across binds; setInfo refreshes it for each message's chat before it is used as image
     * or placeholder.
     */
    private final AvatarDrawable avatarDrawable = new AvatarDrawable();
    private final Theme.ResourcesProvider resourcesProvider;
    /**
     * Rounded card body inset 12dp on each side and 4dp from the top; every other child is added
     * to it, so their margins are relative to the surface, not the cell.
     */
    private final FrameLayout surface;
    private final BackupImageView avatarView;
    private final TextView titleView;
    private final TextView metadataView;
    private final TextView openView;
    private final FeedNewsMediaGrid mediaGrid;
    private final TextView summaryView;
    private final TextView viewsView;
    private final TextView reactionsView;
    private final TextView timeView;
    private ActionListener actionListener;
    /**
     * Null until a message is bound, and again after setMessage(null); the click dispatchers do
     * nothing while it is null.
     */
    private MessageObject primaryMessage;
    /**
     * Starts as TEXT_ONLY so an onMeasure before the first bind uses the text-only height.
     */
    private FeedCardPolicy.ContentLayout contentLayout = FeedCardPolicy.ContentLayout.TEXT_ONLY;
    /**
     * Preview media count reported by the grid, read by onMeasure to compute media and card
     * heights.
     */
    private int mediaItemCount;

    FeedNewsCardCell(Context context, int currentAccount, Theme.ResourcesProvider resourcesProvider) {
        super(context);
        this.currentAccount = currentAccount;
        this.resourcesProvider = resourcesProvider;
        // Focusable so the whole card can be reached as one item; its description is built in
        // setMessage.
        setFocusable(true);

        surface = new FrameLayout(context);
        // Lets the surface's selector background show the cell's pressed and focused state.
        surface.setDuplicateParentStateEnabled(true);
        addView(surface, frame(ViewGroup.LayoutParams.MATCH_PARENT, 316,
                Gravity.TOP | Gravity.START, 12, 4, 12, 0));

        avatarView = new BackupImageView(context);
        avatarView.setRoundRadius(dp(20));
        surface.addView(avatarView, frame(40, 40, Gravity.TOP | Gravity.START, 16, 12, 0, 0));

        titleView = textView(context, 15, true, 1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // The 104dp end margin keeps the title clear of the 92dp open button and its 10dp end
        // margin.
        surface.addView(titleView, frame(ViewGroup.LayoutParams.MATCH_PARENT, 22,
                Gravity.TOP | Gravity.START, 68, 10, 104, 0));

        metadataView = textView(context, 12, false, 1);
        metadataView.setEllipsize(TextUtils.TruncateAt.END);
        surface.addView(metadataView, frame(ViewGroup.LayoutParams.MATCH_PARENT, 20,
                Gravity.TOP | Gravity.START, 68, 34, 104, 0));

        openView = textView(context, 12, true, 1);
        openView.setGravity(Gravity.CENTER);
        openView.setText(LocaleController.getString(R.string.ViewMessage));
        openView.setContentDescription(LocaleController.getString(R.string.ViewMessage));
        openView.setOnClickListener(v -> dispatchOpenMessage());
        surface.addView(openView, frame(92, 44, Gravity.TOP | Gravity.END, 0, 8, 10, 0));

        mediaGrid = new FeedNewsMediaGrid(context, currentAccount, resourcesProvider);
        // Media taps are dropped while no listener is set.
        mediaGrid.setMediaClickListener(message -> {
            if (actionListener != null) {
                actionListener.onOpenMedia(message);
            }
        });
        // The 156dp height and 64dp top are defaults only; applyContentLayout or onMeasure
        // replaces them on every bind.
        surface.addView(mediaGrid, frame(ViewGroup.LayoutParams.MATCH_PARENT, 156,
                Gravity.TOP | Gravity.START, 16, 64, 16, 0));

        summaryView = textView(context, 14, false, 3);
        summaryView.setEllipsize(TextUtils.TruncateAt.END);
        summaryView.setGravity(Gravity.START | Gravity.TOP);
        summaryView.setLineSpacing(0, 1.04f);
        // Top 226 is the grid's 64 + 156 plus a 6dp gap, the same gap the media layout keeps with
        // 70 + grid height.
        surface.addView(summaryView, frame(ViewGroup.LayoutParams.MATCH_PARENT, 56,
                Gravity.TOP | Gravity.START, 16, 226, 16, 0));

        viewsView = textView(context, 12, false, 1);
        viewsView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // The footer row starts at 286, which is the summary's 226 + 56 plus 4dp; reactions start
        // at 108, right after the 16 + 92dp views slot.
        surface.addView(viewsView, frame(92, 26, Gravity.TOP | Gravity.START, 16, 286, 0, 0));

        reactionsView = textView(context, 12, false, 1);
        reactionsView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        reactionsView.setOnClickListener(v -> dispatchOpenMessage());
        surface.addView(reactionsView, frame(84, 26, Gravity.TOP | Gravity.START, 108, 286, 0, 0));

        timeView = textView(context, 12, false, 1);
        timeView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        surface.addView(timeView, frame(120, 26, Gravity.TOP | Gravity.END, 0, 286, 16, 0));

        // One listener serves both avatar and title, so both open the channel of the current
        // primary message.
        OnClickListener openChannel = v -> {
            if (primaryMessage != null && actionListener != null) {
                actionListener.onOpenChannel(primaryMessage);
            }
        };
        avatarView.setOnClickListener(openChannel);
        titleView.setOnClickListener(openChannel);
    }

    void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    private void dispatchOpenMessage() {
        if (primaryMessage != null && actionListener != null) {
            actionListener.onOpenMessage(primaryMessage);
        }
    }

    void setMessage(MessageObject message, List<MessageObject> messages) {
        // Stops any video before the content changes, so playback from the previous post does not
        // continue under the new one.
        stopVideoAutoplay();
        primaryMessage = message;
        // A null message keeps the old texts on screen but clears primaryMessage, which disables
        // the click callbacks.
        if (message == null) {
            return;
        }
        updateColors();
        // The dialog id is negated to get the chat lookup key; a missing chat falls back to a
        // generic title and a placeholder avatar.
        TLRPC.Chat chat = MessagesController.getInstance(currentAccount).getChat(-message.getDialogId());
        String title = chat != null && !TextUtils.isEmpty(chat.title) ? chat.title : LocaleController.getString(R.string.ChannelFeed);
        titleView.setText(title);
        avatarDrawable.setInfo(currentAccount, chat);
        if (chat != null) {
            avatarView.setForUserOrChat(chat, avatarDrawable);
        } else {
            avatarView.setImageDrawable(avatarDrawable);
        }
        // The same date string is shown in the metadata line and the footer.
        String date = LocaleController.stringForMessageListDate(message.messageOwner.date);
        metadataView.setText(LocaleController.getString(R.string.ChannelFeed) + "  •  " + date);

        String text = messageTextForAlbum(message, messages);
        // The grid decides the layout. mediaItemCount must be stored before requestLayout below,
        // because onMeasure reads it together with contentLayout.
        contentLayout = mediaGrid.setMessages(messages);
        int mediaCount = mediaGrid.getPreviewMediaCount();
        mediaItemCount = mediaCount;
        applyContentLayout(contentLayout);
        // Text-only cards show the trimmed text, or the ViewMessage label when that comes back
        // empty.
        if (contentLayout == FeedCardPolicy.ContentLayout.TEXT_ONLY) {
            String summary = FeedCardPolicy.textOnlySummary(text);
            summaryView.setText(TextUtils.isEmpty(summary) ? LocaleController.getString(R.string.ViewMessage) : summary);
        } else {
            // Media cards pass the post text, a media label and the ViewMessage fallback to
            // FeedCardPolicy.summary.
            summaryView.setText(FeedCardPolicy.summary(text, mediaLabel(message, messages), LocaleController.getString(R.string.ViewMessage)));
        }

        // Negative view counts are clamped to zero before formatting.
        int views = Math.max(0, message.messageOwner.views);
        viewsView.setText(LocaleController.formatShortNumber(views, null));
        // Reactions are summed across the whole album. With none, the view is hidden, its text is
        // emptied and its accessibility description is cleared.
        int reactions = reactionCount(messages);
        reactionsView.setVisibility(reactions > 0 ? VISIBLE : INVISIBLE);
        reactionsView.setText(reactions > 0 ? "♥  " + LocaleController.formatShortNumber(reactions, null) : "");
        timeView.setText(date);

        String openChannel = LocaleController.getString(R.string.OpenChannel2);
        avatarView.setContentDescription(openChannel + ". " + title);
        titleView.setContentDescription(openChannel + ". " + title);
        reactionsView.setContentDescription(reactions > 0 ? LocaleController.getString(R.string.Reactions) + ": " + reactions : null);
        // The card-level description joins title, summary, pluralised views and the action label
        // into one spoken string.
        setContentDescription(title + ". " + summaryView.getText() + ". " +
                LocaleController.formatPluralString("Views", views) + ". " +
                LocaleController.getString(R.string.ViewMessage));
        // Layout params changed above only take effect on the next measure pass.
        requestLayout();
    }

    MessageObject getPrimaryMessage() {
        return primaryMessage;
    }

    /**
     * These autoplay methods delegate unchanged to the grid, which interprets the bounds and the
     * visible ratio.
     */
    float getVideoVisibleRatio(Rect bounds) {
        return mediaGrid.getAutoplayVisibleRatio(bounds);
    }

    boolean canAutoplayVideo(float visibleRatio) {
        return mediaGrid.canAutoplay(visibleRatio);
    }

    boolean startVideoAutoplay(float visibleRatio) {
        return mediaGrid.startAutoplay(visibleRatio);
    }

    boolean isVideoAutoplaying() {
        return mediaGrid.isAutoplaying();
    }

    void stopVideoAutoplay() {
        mediaGrid.stopAutoplay();
    }

    /**
     * Runs on every bind, so a theme change shows up the next time a message is set.
     */
    private void updateColors() {
        int surfaceColor = Theme.getColor(Theme.key_windowBackgroundWhite, resourcesProvider);
        int accent = Theme.getColor(Theme.key_windowBackgroundWhiteBlueText, resourcesProvider);
        // Stroke colour is the accent at 12% alpha blended over the surface colour, giving a faint
        // accent tint.
        int stroke = Theme.blendOver(surfaceColor, Theme.multAlpha(accent, 0.12f));
        surface.setBackground(Theme.createSimpleSelectorRoundRectDrawable(dp(18), surfaceColor, stroke));
        surface.setElevation(dp(1));
        titleView.setTextColor(accent);
        summaryView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText, resourcesProvider));
        int secondary = Theme.getColor(Theme.key_windowBackgroundWhiteGrayText2, resourcesProvider);
        metadataView.setTextColor(secondary);
        viewsView.setTextColor(secondary);
        timeView.setTextColor(secondary);
        openView.setTextColor(accent);
        reactionsView.setBackground(Theme.createSelectorDrawable(Theme.getColor(Theme.key_listSelector, resourcesProvider), 1));
        reactionsView.setTextColor(accent);

        // mutate() keeps the tint from changing other users of the shared drawable, and explicit
        // bounds are needed because setCompoundDrawables does not size the icon itself.
        Drawable viewsIcon = getContext().getDrawable(R.drawable.filled_views).mutate();
        viewsIcon.setColorFilter(secondary, PorterDuff.Mode.SRC_IN);
        viewsIcon.setBounds(0, 0, dp(16), dp(16));
        viewsView.setCompoundDrawables(viewsIcon, null, null, null);
        viewsView.setCompoundDrawablePadding(dp(5));
    }

    /**
     * Sums reaction counts over every message. A null list, null entries or messages without
     * reaction results add nothing, and negative counts add zero; for example [3, 2] and [5] give
     * 10.
     */
    private static int reactionCount(List<MessageObject> messages) {
        int count = 0;
        if (messages != null) {
            for (MessageObject message : messages) {
                TLRPC.Message raw = message != null ? message.messageOwner : null;
                if (raw == null || raw.reactions == null || raw.reactions.results == null) {
                    continue;
                }
                for (TLRPC.ReactionCount reaction : raw.reactions.results) {
                    count += Math.max(0, reaction.count);
                }
            }
        }
        return count;
    }

    /**
     * Uses the primary message's text. If that is empty, it takes the first album item with
     * non-empty text, or "" when no album item has any. With a null album the primary text is
     * returned unchanged.
     */
    private static String messageTextForAlbum(MessageObject primary, List<MessageObject> album) {
        String text = primary.messageOwner.message;
        if (TextUtils.isEmpty(text) && album != null) {
            for (MessageObject item : album) {
                if (item != null && !TextUtils.isEmpty(item.messageOwner.message)) {
                    return item.messageOwner.message;
                }
            }
            text = "";
        }
        return text;
    }

    /**
     * The first two branches set the surface height back to 316, since a previous media bind may
     * have left a width-based height in the same params.
     */
    private void applyContentLayout(FeedCardPolicy.ContentLayout layout) {
        // Text-only: the summary takes the whole body from 64dp to 282dp (64 + 218), up to 11
        // lines at 15dp, just above the footer at 286.
        if (layout == FeedCardPolicy.ContentLayout.TEXT_ONLY) {
            mediaGrid.setVisibility(GONE);
            updateHeight(surface, 316);
            updateVerticalBounds(summaryView, 64, 218);
            updateFooterBounds(286);
            summaryView.setMaxLines(11);
            summaryView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        } else if (layout == FeedCardPolicy.ContentLayout.MEDIA_UNAVAILABLE) {
            mediaGrid.setVisibility(VISIBLE);
            updateHeight(surface, 316);
            updateVerticalBounds(mediaGrid, 64, 64);
            updateVerticalBounds(summaryView, 136, 146);
            updateFooterBounds(286);
            summaryView.setMaxLines(7);
            summaryView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        } else {
            // Media height depends on the final card width, so onMeasure fixes
            // the internal children before the parent caches its measured size.
            mediaGrid.setVisibility(VISIBLE);
            summaryView.setMaxLines(3);
            summaryView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        }
    }

    /**
     * Called from onMeasure before the children are measured, so the changed params are used in
     * the same pass. The surface is 12dp shorter than the card height the policy returns. If the
     * grid height were 200dp, the summary would sit at 270 and the footer at 330.
     */
    private void applyMeasuredMediaLayout(int measuredWidthDp) {
        int visualHeightDp = FeedCardPolicy.mediaHeightDp(measuredWidthDp, mediaItemCount);
        int surfaceHeightDp = FeedCardPolicy.cardHeightDp(contentLayout, measuredWidthDp, mediaItemCount) - 12;
        updateHeight(surface, surfaceHeightDp);
        updateVerticalBounds(mediaGrid, 64, visualHeightDp);
        updateVerticalBounds(summaryView, 70 + visualHeightDp, 56);
        updateFooterBounds(130 + visualHeightDp);
    }

    /**
     * All three footer views share one row so they stay aligned.
     */
    private void updateFooterBounds(int top) {
        updateVerticalBounds(viewsView, top, 26);
        updateVerticalBounds(reactionsView, top, 26);
        updateVerticalBounds(timeView, top, 26);
    }

    /**
     * These helpers change params in place without requesting layout; callers rely on the
     * requestLayout in setMessage or on the measure pass already running. The cast assumes a
     * FrameLayout parent, which holds for every child of surface.
     */
    private static void updateHeight(View view, int height) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.height = dp(height);
    }

    private static void updateVerticalBounds(View view, int top, int height) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.topMargin = dp(top);
        params.height = dp(height);
    }

    private static String mediaLabel(MessageObject primary, List<MessageObject> album) {
        if (album != null && album.size() > 1) {
            return LocaleController.formatPluralString("Media", album.size());
        }
        if (primary.isGif()) {
            return LocaleController.getString(R.string.AttachGif);
        }
        if (primary.isVideo()) {
            return LocaleController.getString(R.string.AttachVideo);
        }
        if (primary.getPhoto() != null) {
            return LocaleController.getString(R.string.AttachPhoto);
        }
        return LocaleController.getString(R.string.ChannelFeed);
    }

    /**
     * Sizes are applied in dp, so text does not follow the system font scale, matching the fixed
     * dp slots. Font padding is off so line heights fit those slots exactly.
     */
    private static TextView textView(Context context, int sizeSp, boolean medium, int lines) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeSp);
        view.setMaxLines(lines);
        view.setIncludeFontPadding(false);
        if (medium) {
            view.setTypeface(AndroidUtilities.bold());
        }
        return view;
    }

    /**
     * Negative width or height values such as MATCH_PARENT pass through unchanged; other sizes and
     * all margins are converted from dp to pixels.
     */
    private static FrameLayout.LayoutParams frame(
            int width, int height, int gravity, int start, int top, int end, int bottom
    ) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                width >= 0 ? dp(width) : width,
                height >= 0 ? dp(height) : height,
                gravity
        );
        params.setMarginStart(dp(start));
        params.setMarginEnd(dp(end));
        params.topMargin = dp(top);
        params.bottomMargin = dp(bottom);
        return params;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The 56dp removed is the surface's 12 + 12 side margins plus the grid's 16 + 16. On a
        // 412dp-wide cell this gives 356dp of content width.
        int content = Math.max(0, width - dp(56));
        int widthDp = Math.round(content / AndroidUtilities.density);
        // Only the media layout depends on width, so its child bounds are updated here, before
        // super.onMeasure measures the children.
        if (contentLayout == FeedCardPolicy.ContentLayout.MEDIA) {
            applyMeasuredMediaLayout(widthDp);
        }
        // The height is forced to an exact value from the policy, whatever height spec the parent
        // offered.
        int height = dp(FeedCardPolicy.cardHeightDp(contentLayout, widthDp, mediaItemCount));
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }
}
