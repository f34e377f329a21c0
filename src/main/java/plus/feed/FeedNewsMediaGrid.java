/*
 * Builds a rounded grid of up to four media previews from a list of messages, with a placeholder
 * when no preview can be shown and a "+N" overlay on the last tile for media left without a tile.
 * setMessages is the entry point. It keeps the visual messages, finds a cached file or remote
 * thumbnail location for each, asks FeedCardPolicy for a preview source, and binds the resulting
 * previews to the tiles in order. onMeasure and onLayout then place the tiles in the grid shape
 * FeedCardPolicy picks for the visible count. Autoplay applies only to a single standalone video:
 * callers get a ratio from getAutoplayVisibleRatio, pass it to canAutoplay or startAutoplay, and
 * call stopAutoplay to restore still previews.
 */
package plus.feed;

import static org.telegram.messenger.AndroidUtilities.dp;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.DownloadController;
import org.telegram.messenger.FileLoader;
import org.telegram.messenger.ImageLocation;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.R;
import org.telegram.messenger.SharedConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.FlickerLoadingView;

final class FeedNewsMediaGrid extends FrameLayout {

    /**
     * Receives the message behind a tapped tile; tiles report through it only while a listener is
     * set.
     */
    interface MediaClickListener {
        void onMediaClick(MessageObject messageObject);
    }

    /**
     * Immutable set of resolved inputs for one tile, built in setMessages. source selects which of
     * the files and locations renderStillPreview uses. autoplayFile is non-null only for a video
     * with a usable local file, and aspectFit comes from FeedCardPolicy.shouldAspectFit.
     */
    private static final class MediaPreview {
        final MessageObject message;
        /**
         * May be the same File as autoplayFile when a cached video is the only local source for
         * the still preview.
         */
        final File localFile;
        final File autoplayFile;
        final ImageLocation previewLocation;
        final ImageLocation smallLocation;
        final FeedCardPolicy.MediaPreviewSource source;
        final boolean aspectFit;

        MediaPreview(
                MessageObject message,
                File localFile,
                File autoplayFile,
                ImageLocation previewLocation,
                ImageLocation smallLocation,
                FeedCardPolicy.MediaPreviewSource source,
                boolean aspectFit) {
            this.message = message;
            this.localFile = localFile;
            this.autoplayFile = autoplayFile;
            this.previewLocation = previewLocation;
            this.smallLocation = smallLocation;
            this.source = source;
            this.aspectFit = aspectFit;
        }
    }

    private final int currentAccount;
    /**
     * Four tile views created once and reused; tiles[i] always shows visibleMedia.get(i), and
     * tiles past the visible count are GONE.
     */
    private final CachedMediaTile[] tiles = new CachedMediaTile[4];
    private final TextView placeholderView;
    private final TextView overflowView;
    private final int placeholderAccent;
    /**
     * Shared by click handlers, measurement, layout and autoplay, so setMessages must rebuild it
     * before the next layout pass.
     */
    private final ArrayList<MediaPreview> visibleMedia = new ArrayList<>(4);
    /**
     * Scratch objects reused by getAutoplayVisibleRatio so that each visibility check allocates
     * nothing.
     */
    private final int[] autoplayLocation = new int[2];
    private final Rect autoplayFullBounds = new Rect();
    private final Rect autoplayVisibleBounds = new Rect();
    private int hiddenMediaCount;
    private int visualMediaCount;
    /**
     * True only when exactly one visual message exists and it produced a preview; every autoplay
     * path checks it.
     */
    private boolean standaloneVisualMedia;
    private MediaClickListener mediaClickListener;

    FeedNewsMediaGrid(Context context, int currentAccount, Theme.ResourcesProvider resourcesProvider) {
        super(context);
        this.currentAccount = currentAccount;
        // Clipping to the outline trims child tiles to the 14dp rounded corners supplied by the
        // provider below.
        setClipChildren(true);
        setClipToOutline(true);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), dp(14));
            }
        });
        for (int index = 0; index < tiles.length; index++) {
            tiles[index] = new CachedMediaTile(
                    context,
                    accentColor(resourcesProvider),
                    Theme.getColor(Theme.key_windowBackgroundWhite, resourcesProvider),
                    resourcesProvider);
            // Each listener captures its own index. The size check stops a tap from reading past
            // visibleMedia after a rebind has shrunk it.
            int tileIndex = index;
            tiles[index].setOnClickListener(view -> {
                if (mediaClickListener != null && tileIndex < visibleMedia.size()) {
                    mediaClickListener.onMediaClick(visibleMedia.get(tileIndex).message);
                }
            });
            addView(tiles[index]);
        }
        placeholderView = new TextView(context);
        placeholderView.setGravity(Gravity.CENTER);
        placeholderView.setTextSize(16);
        placeholderView.setTypeface(AndroidUtilities.bold());
        placeholderAccent = accentColor(resourcesProvider);
        placeholderView.setTextColor(placeholderAccent);
        int surface = Theme.getColor(Theme.key_windowBackgroundWhite, resourcesProvider);
        // Diagonal gradient from 20% to 6% of the accent blended over the surface color, so the
        // placeholder stays readable on either theme.
        GradientDrawable placeholderBackground = new GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                new int[] {
                        Theme.blendOver(surface, Theme.multAlpha(placeholderAccent, 0.20f)),
                        Theme.blendOver(surface, Theme.multAlpha(placeholderAccent, 0.06f))
                });
        placeholderBackground.setCornerRadius(dp(14));
        placeholderView.setBackground(placeholderBackground);
        placeholderView.setCompoundDrawablePadding(dp(8));
        addView(placeholderView);
        // Translucent black layer laid exactly over the last visible tile. It is hidden from
        // accessibility because the "+N" count is visual only.
        overflowView = new TextView(context);
        overflowView.setGravity(Gravity.CENTER);
        overflowView.setTextColor(0xffffffff);
        overflowView.setTextSize(22);
        overflowView.setTypeface(AndroidUtilities.bold());
        overflowView.setBackgroundColor(0x66000000);
        overflowView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        addView(overflowView);
    }

    void setMediaClickListener(MediaClickListener mediaClickListener) {
        this.mediaClickListener = mediaClickListener;
    }

    /**
     * Returns the layout kind FeedCardPolicy chooses so the caller can size the card. Autoplay is
     * stopped first because every tile is rebound. visualMediaCount counts all visual messages,
     * including those later dropped as PLACEHOLDER. For example, three visual messages with only
     * two previewable give visualMediaCount 3 and visibleMedia size 2, so standaloneVisualMedia is
     * false.
     */
    FeedCardPolicy.ContentLayout setMessages(List<MessageObject> messages) {
        stopAutoplay();
        visibleMedia.clear();
        visualMediaCount = countVisualMedia(messages);
        if (messages != null) {
            for (MessageObject message : messages) {
                if (!isVisualMedia(message)) {
                    continue;
                }
                // Thumb locations are built only when neither one is set yet, so the message is
                // not rebuilt on every bind.
                if (message.mediaThumb == null && message.mediaSmallThumb == null) {
                    message.createMediaThumbs();
                }
                File localFile = findCachedPreviewFile(message);
                File autoplayFile = findCachedVideoFile(message);
                // A cached video can serve as the still preview when no thumbnail is cached.
                if (localFile == null && autoplayFile != null) {
                    localFile = autoplayFile;
                }
                ImageLocation previewLocation = message.mediaThumb;
                ImageLocation smallLocation = message.mediaSmallThumb;
                // When the message exposes no thumb locations, its document's thumbnails supply
                // the pair instead. Either entry may still be null.
                if (previewLocation == null && smallLocation == null) {
                    ImageLocation[] fallbackLocations = documentPreviewLocations(message);
                    previewLocation = fallbackLocations[0];
                    smallLocation = fallbackLocations[1];
                }
                // A PLACEHOLDER result removes the message from visibleMedia, so it gets no tile
                // and is not counted in the overflow.
                FeedCardPolicy.MediaPreviewSource source = FeedCardPolicy.mediaPreviewSource(
                        localFile != null,
                        message.strippedThumb != null,
                        previewLocation != null,
                        smallLocation != null,
                        DownloadController.getInstance(currentAccount).canDownloadMedia(message));
                if (source != FeedCardPolicy.MediaPreviewSource.PLACEHOLDER) {
                    int[] mediaSize = mediaSize(message);
                    visibleMedia.add(new MediaPreview(
                            message,
                            localFile,
                            autoplayFile,
                            previewLocation,
                            smallLocation,
                            source,
                            FeedCardPolicy.shouldAspectFit(mediaSize[0], mediaSize[1], visualMediaCount)));
                }
            }
        }

        // Standalone requires both counts to be one. A single visual message that yields no
        // preview leaves this false and autoplay off.
        standaloneVisualMedia = visualMediaCount == 1 && visibleMedia.size() == 1;
        int visibleCount = FeedCardPolicy.visibleMediaCount(visibleMedia.size());
        hiddenMediaCount = FeedCardPolicy.hiddenMediaCount(visibleMedia.size());
        // Hidden tiles are bound to null, which clears their image, badge and content description
        // instead of leaving stale content.
        for (int index = 0; index < tiles.length; index++) {
            boolean visible = index < visibleCount;
            tiles[index].setVisibility(visible ? VISIBLE : GONE);
            tiles[index].setPreview(visible ? visibleMedia.get(index) : null);
        }

        FeedCardPolicy.ContentLayout contentLayout = FeedCardPolicy.contentLayout(visualMediaCount, visibleCount);
        // The placeholder spans the whole grid and is filled in only for the MEDIA_UNAVAILABLE
        // layout.
        placeholderView.setVisibility(contentLayout == FeedCardPolicy.ContentLayout.MEDIA_UNAVAILABLE ? VISIBLE : GONE);
        if (contentLayout == FeedCardPolicy.ContentLayout.MEDIA_UNAVAILABLE) {
            updatePlaceholder(messages, visualMediaCount);
        }

        overflowView.setVisibility(hiddenMediaCount > 0 ? VISIBLE : GONE);
        overflowView.setText(hiddenMediaCount > 0 ? "+" + hiddenMediaCount : "");
        // The grid shape may change with the new count, so a fresh measure and layout pass is
        // needed.
        requestLayout();
        return contentLayout;
    }

    /**
     * Counts every previewable message, so it can exceed the number of tiles shown.
     */
    int getPreviewMediaCount() {
        return visibleMedia.size();
    }

    /**
     * Returns the fraction from 0 to 1 of this grid's on-screen rectangle that lies inside the
     * given bounds. Those bounds must be in screen coordinates, because the grid's rectangle comes
     * from getLocationOnScreen. For example, a 400x300 grid whose top 100 px fall outside leaves
     * 400x200 visible, giving 80000/120000 ≈ 0.67.
     */
    float getAutoplayVisibleRatio(Rect publicationVisibleBounds) {
        if (!standaloneVisualMedia || visibleMedia.isEmpty() || getVisibility() != VISIBLE || getWidth() <= 0
                || getHeight() <= 0 || publicationVisibleBounds == null || publicationVisibleBounds.isEmpty()) {
            return 0f;
        }
        getLocationOnScreen(autoplayLocation);
        autoplayFullBounds.set(autoplayLocation[0], autoplayLocation[1], autoplayLocation[0] + getWidth(),
                autoplayLocation[1] + getHeight());
        autoplayVisibleBounds.set(autoplayFullBounds);
        // intersect shrinks autoplayVisibleBounds to the overlap in place and returns false when
        // the rectangles do not overlap.
        if (!autoplayVisibleBounds.intersect(publicationVisibleBounds)) {
            return 0f;
        }
        // The areas are computed as long so that large width × height products cannot overflow
        // int.
        long fullArea = (long) autoplayFullBounds.width() * autoplayFullBounds.height();
        long visibleArea = (long) autoplayVisibleBounds.width() * autoplayVisibleBounds.height();
        return fullArea <= 0 ? 0f : visibleArea / (float) fullArea;
    }

    /**
     * Collects per-message facts and lets FeedCardPolicy.shouldAutoplayVideo decide, with
     * visibleRatio passed through for it to weigh. Only a standalone video qualifies, and only if
     * it is not a repost preview, has no separate cover unless it is a live photo, and needs no
     * blurred preview.
     */
    boolean canAutoplay(float visibleRatio) {
        MediaPreview preview = autoplayPreview();
        if (preview == null) {
            return false;
        }
        MessageObject message = preview.message;
        // Streaming counts only when the download controller allows media for this message, so a
        // video with no local file can still autoplay.
        boolean canLoadOnDemand = message.canStreamVideo()
                && DownloadController.getInstance(currentAccount).canDownloadMedia(message);
        // Spoilered media waits until the spoiler is revealed or is being revealed.
        boolean waitingForSpoiler = message.hasMediaSpoilers()
                && !message.isMediaSpoilersRevealed
                && !message.revealingMediaSpoilers;
        return FeedCardPolicy.shouldAutoplayVideo(
                SharedConfig.isAutoplayVideo(),
                standaloneVisualMedia && message.isVideo() && !message.isRepostPreview
                        && (!message.hasVideoCover() || message.isLivePhoto()) && !message.needDrawBluredPreview(),
                preview.autoplayFile != null,
                canLoadOnDemand,
                message.isHiddenSensitive(),
                waitingForSpoiler,
                true,
                visibleRatio);
    }

    /**
     * Short-circuits so tiles[0] is asked only after the policy agrees. A standalone preview
     * always sits in the first tile.
     */
    boolean startAutoplay(float visibleRatio) {
        MediaPreview preview = autoplayPreview();
        return preview != null && canAutoplay(visibleRatio) && tiles[0].startAutoplay(preview);
    }

    boolean isAutoplaying() {
        return standaloneVisualMedia && tiles[0].isAutoplaying();
    }

    /**
     * Tiles that are not autoplaying return at once, so calling this on every rebind costs little.
     */
    void stopAutoplay() {
        for (CachedMediaTile tile : tiles) {
            tile.stopAutoplay();
        }
    }

    /**
     * Returns the single standalone preview, or null whenever autoplay cannot apply.
     */
    private MediaPreview autoplayPreview() {
        return standaloneVisualMedia && visibleMedia.size() == 1 ? visibleMedia.get(0) : null;
    }

    /**
     * Picks the label and icon from the visual count and the first message in the list, which need
     * not be the visual one. Two or more visual messages give the plural "Media" label; otherwise
     * GIF, video and photo are checked in that order, with the channel label as the last fallback.
     */
    private void updatePlaceholder(List<MessageObject> messages, int visualCount) {
        MessageObject media = messages == null || messages.isEmpty() ? null : messages.get(0);
        String label;
        int iconRes;
        if (visualCount > 1) {
            label = LocaleController.formatPluralString("Media", visualCount);
            iconRes = R.drawable.msg_gallery;
        } else if (media != null && media.isGif()) {
            label = LocaleController.getString(R.string.AttachGif);
            iconRes = R.drawable.play_mini_video;
        } else if (media != null && media.isVideo()) {
            label = LocaleController.getString(R.string.AttachVideo);
            iconRes = R.drawable.play_mini_video;
        } else if (media != null && media.getPhoto() != null) {
            label = LocaleController.getString(R.string.AttachPhoto);
            iconRes = R.drawable.msg_gallery;
        } else {
            label = LocaleController.getString(R.string.ChannelFeed);
            iconRes = R.drawable.msg_channel;
        }
        // The kind label and the "view message" text are joined with a bullet separator.
        placeholderView.setText(label + "  •  " + LocaleController.getString(R.string.ViewMessage));
        // mutate gives this drawable its own state, so the color filter does not tint other users
        // of the same resource.
        Drawable icon = getContext().getDrawable(iconRes).mutate();
        icon.setColorFilter(placeholderAccent, PorterDuff.Mode.SRC_IN);
        icon.setBounds(0, 0, dp(24), dp(24));
        placeholderView.setCompoundDrawables(icon, null, null, null);
    }

    /**
     * Search order is photo thumbnails, then document thumbnails, then the full downloaded file.
     * The full file is used only for non-video messages; videos get their local file from
     * findCachedVideoFile instead.
     */
    private File findCachedPreviewFile(MessageObject message) {
        FileLoader loader = FileLoader.getInstance(currentAccount);
        File photoCache = findCachedThumbnail(loader, message.photoThumbs);
        if (photoCache != null) {
            return photoCache;
        }
        TLRPC.Document document = message.getDocument();
        File documentCache = findCachedThumbnail(loader, document == null ? null : document.thumbs);
        if (documentCache != null) {
            return documentCache;
        }
        if (message.mediaExists && !message.isVideo()) {
            File messageFile = loader.getPathToMessage(message.messageOwner);
            if (messageFile.exists()) {
                return messageFile;
            }
        }
        return null;
    }

    /**
     * Tries the cached quality's URI path, then the message's attach path, then the loader's path
     * for the message. Each must exist as a non-empty regular file, so partly created empty files
     * are skipped.
     */
    private File findCachedVideoFile(MessageObject message) {
        if (message == null || !message.isVideo()) {
            return null;
        }
        if (message.cachedQuality != null && message.cachedQuality.uri != null) {
            File cachedQuality = existingFile(message.cachedQuality.uri.getPath());
            if (cachedQuality != null) {
                return cachedQuality;
            }
        }
        if (message.messageOwner == null) {
            return null;
        }
        File attachedFile = existingFile(message.messageOwner.attachPath);
        if (attachedFile != null) {
            return attachedFile;
        }
        File messageFile = FileLoader.getInstance(currentAccount).getPathToMessage(message.messageOwner);
        return messageFile.exists() && messageFile.isFile() && messageFile.length() > 0 ? messageFile : null;
    }

    /**
     * Null or empty paths return null before any File is created.
     */
    private static File existingFile(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        File file = new File(path);
        return file.exists() && file.isFile() && file.length() > 0 ? file : null;
    }

    /**
     * Always returns a two-element array of preview and small locations, and either entry may be
     * null. The thumbnails nearest 320 and 50 are chosen; when both picks are the same size
     * object, the small one is dropped so the same image is not requested twice.
     */
    private static ImageLocation[] documentPreviewLocations(MessageObject message) {
        TLRPC.Document document = message.getDocument();
        if (document == null || document.thumbs == null || document.thumbs.isEmpty()) {
            return new ImageLocation[] {null, null};
        }
        TLRPC.PhotoSize smallSize = FileLoader.getClosestPhotoSizeWithSize(document.thumbs, 50);
        TLRPC.PhotoSize previewSize = FileLoader.getClosestPhotoSizeWithSize(document.thumbs, 320);
        if (previewSize == smallSize) {
            smallSize = null;
        }
        return new ImageLocation[] {
                ImageLocation.getForDocument(previewSize, document),
                ImageLocation.getForDocument(smallSize, document)
        };
    }

    private static int accentColor(Theme.ResourcesProvider resourcesProvider) {
        return Theme.getColor(Theme.key_windowBackgroundWhiteBlueText, resourcesProvider);
    }

    /**
     * Prefers the thumbnail nearest 640 and falls back to the one nearest 50, returning the first
     * that exists on disk.
     */
    private static File findCachedThumbnail(FileLoader loader, ArrayList<TLRPC.PhotoSize> thumbs) {
        if (thumbs == null || thumbs.isEmpty()) {
            return null;
        }
        TLRPC.PhotoSize preview = FileLoader.getClosestPhotoSizeWithSize(thumbs, 640);
        TLRPC.PhotoSize small = FileLoader.getClosestPhotoSizeWithSize(thumbs, 50);
        File cached = existingPath(loader, preview);
        return cached != null ? cached : existingPath(loader, small);
    }

    /**
     * Checks both path variants the loader offers for the second argument, true first, and returns
     * whichever exists.
     */
    private static File existingPath(FileLoader loader, TLRPC.PhotoSize size) {
        if (size == null) {
            return null;
        }
        File path = loader.getPathToAttach(size, true);
        if (path.exists()) {
            return path;
        }
        path = loader.getPathToAttach(size, false);
        return path.exists() ? path : null;
    }

    /**
     * A message counts as visual if it has a photo, a document with at least one thumbnail, or its
     * own non-empty photoThumbs. Null messages are not visual.
     */
    private static boolean isVisualMedia(MessageObject message) {
        if (message == null) {
            return false;
        }
        if (message.getPhoto() != null
                || (message.getDocument() != null && message.getDocument().thumbs != null
                && !message.getDocument().thumbs.isEmpty())) {
            return true;
        }
        return message.photoThumbs != null && !message.photoThumbs.isEmpty();
    }

    /**
     * Null lists give zero, and null entries are skipped by isVisualMedia.
     */
    private static int countVisualMedia(List<MessageObject> messages) {
        if (messages == null) {
            return 0;
        }
        int count = 0;
        for (MessageObject message : messages) {
            if (isVisualMedia(message)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Uses the dimensions of the thumbnail nearest 640, taken from photoThumbs or else the
     * document's thumbnails. It returns {0, 0} when none exists, and that pair goes straight into
     * shouldAspectFit.
     */
    private static int[] mediaSize(MessageObject message) {
        ArrayList<TLRPC.PhotoSize> thumbs = message.photoThumbs;
        if (thumbs == null || thumbs.isEmpty()) {
            TLRPC.Document document = message.getDocument();
            thumbs = document == null ? null : document.thumbs;
        }
        TLRPC.PhotoSize photoSize = thumbs == null ? null : FileLoader.getClosestPhotoSizeWithSize(thumbs, 640);
        return photoSize == null ? new int[]{0, 0} : new int[]{photoSize.w, photoSize.h};
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Spec sizes are used whatever their mode, so the parent must give this view definite
        // dimensions.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int count = FeedCardPolicy.visibleMediaCount(visibleMedia.size());
        int gap = dp(2);
        for (int index = 0; index < count; index++) {
            Rect bounds = getTileBounds(index, count, width, height, gap);
            tiles[index].measure(
                    MeasureSpec.makeMeasureSpec(bounds.width(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(bounds.height(), MeasureSpec.EXACTLY));
        }
        placeholderView.measure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        // The overflow layer is measured to the last visible tile's size, matching where onLayout
        // places it.
        if (hiddenMediaCount > 0 && count > 0) {
            Rect tileBounds = getTileBounds(count - 1, count, width, height, gap);
            overflowView.measure(
                    MeasureSpec.makeMeasureSpec(tileBounds.width(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(tileBounds.height(), MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Tiles are placed with the same getTileBounds math used for measuring, so measured and
     * laid-out sizes agree.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        int count = FeedCardPolicy.visibleMediaCount(visibleMedia.size());
        int gap = dp(2);
        for (int index = 0; index < count; index++) {
            Rect bounds = getTileBounds(index, count, width, height, gap);
            // Mirror the tile horizontally for right-to-left layouts.
            if (LocaleController.isRTL) {
                // For example, width 300 and bounds 0..149 become 151..300.
                int rightEdge = bounds.right;
                bounds.right = width - bounds.left;
                bounds.left = width - rightEdge;
            }
            tiles[index].layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
        }
        placeholderView.layout(0, 0, width, height);
        if (hiddenMediaCount > 0 && count > 0) {
            // The overlay copies the anchor tile's final bounds, so it follows the RTL mirroring
            // applied above.
            View anchor = tiles[count - 1];
            overflowView.layout(anchor.getLeft(), anchor.getTop(), anchor.getRight(), anchor.getBottom());
        }
    }

    /**
     * Splits the grid by the shape FeedCardPolicy names for count. The last tile in each row or
     * column runs to the full width or height and absorbs odd pixels. With two columns, width 301
     * and gap 2, the tiles span 0..149 and 151..301. An unknown shape gives an empty rectangle.
     */
    private static Rect getTileBounds(int index, int count, int width, int height, int gap) {
        switch (FeedCardPolicy.mediaGridLayout(count)) {
            case SINGLE:
                return new Rect(0, 0, width, height);
            case TWO_COLUMNS: {
                int leftWidth = (width - gap) / 2;
                int left = index == 0 ? 0 : leftWidth + gap;
                int right = index == 0 ? leftWidth : width;
                return new Rect(left, 0, right, height);
            }
            case FEATURED_WITH_STACK: {
                // The featured tile takes 62% of the width after the gap. With width 302 and gap
                // 2, leftWidth is round(300 × 0.62) = 186 and the stacked column spans 188..302;
                // with height 202, the stack tiles span 0..100 and 102..202.
                int leftWidth = Math.round((width - gap) * 0.62f);
                int rightHeight = (height - gap) / 2;
                if (index == 0) {
                    return new Rect(0, 0, leftWidth, height);
                }
                int top = index == 1 ? 0 : rightHeight + gap;
                int bottom = index == 1 ? rightHeight : height;
                return new Rect(leftWidth + gap, top, width, bottom);
            }
            case TWO_BY_TWO: {
                int tileWidth = (width - gap) / 2;
                int tileHeight = (height - gap) / 2;
                int column = index % 2;
                int row = index / 2;
                int left = column == 0 ? 0 : tileWidth + gap;
                int right = column == 0 ? tileWidth : width;
                int top = row == 0 ? 0 : tileHeight + gap;
                int bottom = row == 0 ? tileHeight : height;
                return new Rect(left, top, right, bottom);
            }
            default:
                return new Rect();
        }
    }

    /**
     * One tile: a shimmer that shows until an image is set, the image, and a bottom-start badge.
     * boundPreview is kept so stopAutoplay can redraw the still image and startAutoplay can reject
     * a preview that is no longer bound.
     */
    private static final class CachedMediaTile extends FrameLayout {
        private final FlickerLoadingView loadingView;
        private final BackupImageView imageView;
        private final TextView mediaBadge;
        private MediaPreview boundPreview;
        private boolean autoplaying;

        CachedMediaTile(Context context, int accent, int surface, Theme.ResourcesProvider resourcesProvider) {
            super(context);
            setFocusable(true);
            setClickable(true);
            setBackground(new GradientDrawable(
                    GradientDrawable.Orientation.TL_BR,
                    new int[] {
                            Theme.blendOver(surface, Theme.multAlpha(accent, 0.18f)),
                            Theme.blendOver(surface, Theme.multAlpha(accent, 0.04f))
                    }));

            loadingView = new FlickerLoadingView(context, resourcesProvider);
            loadingView.setViewType(FlickerLoadingView.PHOTOS_TYPE);
            loadingView.setIsSingleCell(true);
            loadingView.setColors(Theme.key_windowBackgroundWhite, Theme.key_listSelector, -1);
            addView(loadingView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.FILL));

            imageView = new BackupImageView(context);
            imageView.getImageReceiver().setAspectFit(false);
            imageView.getImageReceiver().setCrossfadeDuration(180);
            imageView.getImageReceiver().setAllowLoadingOnAttachedOnly(false);
            // Once an image is set, the shimmer is hidden. Images not taken from the memory cache
            // fade in over 180 ms, while cached ones appear at full opacity with no flash.
            imageView.getImageReceiver().setDelegate((receiver, set, thumb, memCache) -> {
                if (!set) {
                    return;
                }
                loadingView.animate().cancel();
                loadingView.setVisibility(GONE);
                if (!memCache) {
                    imageView.animate().cancel();
                    imageView.setAlpha(0f);
                    imageView.animate().alpha(1f).setDuration(180).start();
                } else {
                    imageView.setAlpha(1f);
                }
            });
            addView(imageView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.FILL));

            mediaBadge = new TextView(context);
            mediaBadge.setTextColor(0xffffffff);
            mediaBadge.setTextSize(12);
            mediaBadge.setGravity(Gravity.CENTER);
            mediaBadge.setTypeface(AndroidUtilities.bold());
            mediaBadge.setPadding(dp(7), 0, dp(7), 0);
            GradientDrawable badgeBackground = new GradientDrawable();
            badgeBackground.setColor(0x80000000);
            badgeBackground.setCornerRadius(dp(13));
            mediaBadge.setBackground(badgeBackground);
            FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, dp(26), Gravity.START | Gravity.BOTTOM);
            badgeParams.setMarginStart(dp(8));
            badgeParams.bottomMargin = dp(8);
            addView(mediaBadge, badgeParams);
        }

        /**
         * Any running animation is stopped before rebinding, so an old video cannot keep playing
         * under the new preview.
         */
        void setPreview(MediaPreview media) {
            stopAnimationOnly();
            boundPreview = media;
            renderStillPreview(media);
        }

        /**
         * Clears the image, resets alpha and shows the shimmer, which the image delegate hides
         * later. A null preview also clears the badge and content description.
         */
        private void renderStillPreview(MediaPreview media) {
            imageView.clearImage();
            imageView.animate().cancel();
            imageView.setAlpha(1f);
            loadingView.setVisibility(VISIBLE);

            if (media == null) {
                mediaBadge.setVisibility(GONE);
                setContentDescription(null);
                return;
            }

            imageView.getImageReceiver().setAspectFit(media.aspectFit);
            // Single-frame decoding lets a video or GIF show a still frame as its preview.
            imageView.getImageReceiver().setAllowDecodeSingleFrame(media.message.isVideo() || media.message.isGif());
            if (media.source == FeedCardPolicy.MediaPreviewSource.LOCAL_FILE) {
                imageView.setImage(media.localFile.getAbsolutePath(), "480_320", media.message.strippedThumb);
            } else if (media.source == FeedCardPolicy.MediaPreviewSource.EMBEDDED_THUMBNAIL) {
                // The stripped thumb is drawn straight from the message, so the shimmer is hidden
                // at once.
                imageView.setImageDrawable(media.message.strippedThumb);
                loadingView.setVisibility(GONE);
            } else {
                // Only TELEGRAM_THUMBNAIL loads the full preview location; other remote sources
                // pass just the small location and stripped thumb, with the message as the parent
                // object.
                imageView.setImage(
                        null,
                        null,
                        media.source == FeedCardPolicy.MediaPreviewSource.TELEGRAM_THUMBNAIL
                                ? media.previewLocation : null,
                        "480_320",
                        media.smallLocation,
                        "90_90_b",
                        media.message.strippedThumb,
                        media.message);
            }
            updateBadgeAndAccessibility(media.message);
        }

        /**
         * Plays the local video file when one exists and otherwise streams from the document,
         * keeping the preview and small thumbs as placeholders meanwhile. It returns false if the
         * preview is not the bound one or no location can be built. On success it marks the tile
         * as autoplaying and turns the badge into a muted icon with the duration.
         */
        boolean startAutoplay(MediaPreview media) {
            if (media == null || media != boundPreview) {
                return false;
            }
            TLRPC.Document document = media.message.getDocument();
            ImageLocation location = media.autoplayFile != null
                    ? ImageLocation.getForVideoPath(media.autoplayFile.getAbsolutePath())
                    : ImageLocation.getForDocument(document);
            if (location == null) {
                return false;
            }
            imageView.clearImage();
            imageView.animate().cancel();
            imageView.setAlpha(1f);
            loadingView.setVisibility(VISIBLE);
            imageView.getImageReceiver().setAspectFit(media.aspectFit);
            imageView.getImageReceiver().setAllowDecodeSingleFrame(true);
            imageView.getImageReceiver().setAllowStartAnimation(true);
            // The size comes from the document when present, else from the local file's length,
            // else 0.
            long size = document != null ? document.size : media.autoplayFile != null ? media.autoplayFile.length() : 0;
            imageView.getImageReceiver().setImage(
                    location,
                    "g",
                    media.previewLocation,
                    "480_320",
                    media.smallLocation,
                    "90_90_b",
                    media.message.strippedThumb,
                    size,
                    null,
                    media.message,
                    0);
            imageView.getImageReceiver().startAnimation();
            autoplaying = true;
            Drawable mutedIcon = getContext().getDrawable(R.drawable.video_muted).mutate();
            mutedIcon.setColorFilter(0xffffffff, PorterDuff.Mode.SRC_IN);
            mutedIcon.setBounds(0, 0, dp(14), dp(14));
            mediaBadge.setCompoundDrawablePadding(dp(4));
            mediaBadge.setCompoundDrawables(mutedIcon, null, null, null);
            mediaBadge.setText(AndroidUtilities.formatShortDuration((int) media.message.getDuration()));
            mediaBadge.setVisibility(VISIBLE);
            return true;
        }

        /**
         * Does nothing unless this tile is autoplaying; otherwise it stops the animation and
         * redraws the bound still preview.
         */
        void stopAutoplay() {
            if (!autoplaying) {
                return;
            }
            stopAnimationOnly();
            renderStillPreview(boundPreview);
        }

        boolean isAutoplaying() {
            return autoplaying;
        }

        private void stopAnimationOnly() {
            // Disallowing animation start before stopping keeps the image receiver from restarting
            // playback by itself.
            imageView.getImageReceiver().setAllowStartAnimation(false);
            imageView.getImageReceiver().stopAnimation();
            autoplaying = false;
        }

        /**
         * Playback stops when the tile leaves the window, so no video keeps running off screen.
         */
        @Override
        protected void onDetachedFromWindow() {
            stopAnimationOnly();
            super.onDetachedFromWindow();
        }

        /**
         * Picks the badge and spoken label: GIFs show a text badge, videos a play mark with
         * duration, and photos no badge. The content description pairs the label with the "view
         * message" text.
         */
        private void updateBadgeAndAccessibility(MessageObject message) {
            // Clears the muted icon that autoplay may have left on the badge.
            mediaBadge.setCompoundDrawables(null, null, null, null);
            String label;
            if (message.isGif()) {
                label = LocaleController.getString(R.string.AttachGif);
                mediaBadge.setText(label);
                mediaBadge.setVisibility(VISIBLE);
            } else if (message.isVideo()) {
                label = LocaleController.getString(R.string.AttachVideo);
                mediaBadge.setText("▶  " + AndroidUtilities.formatShortDuration((int) message.getDuration()));
                mediaBadge.setVisibility(VISIBLE);
            } else {
                label = LocaleController.getString(R.string.AttachPhoto);
                mediaBadge.setVisibility(GONE);
            }
            setContentDescription(label + ". " + LocaleController.getString(R.string.ViewMessage));
        }
    }
}
