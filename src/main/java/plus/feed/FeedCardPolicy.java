/*
 * Holds the feed card's pure decision rules as static functions of plain values, so
 * FeedNewsCardCell can call them without state. The content layout picks the card shape, the media
 * counts pick the grid and the overflow count, and both feed cardHeightDp. The preview source and
 * autoplay checks are made per item from flags the cell gathers. The two text helpers shape the
 * post text for the text-only body and the one-line summary.
 */
package plus.feed;

import android.text.TextUtils;

/**
 * The feed card's rules: which layout a post gets, where its previews come from, how tall the
 * card is and when its video may play. Heights match FeedNewsCardCell's fixed dp geometry.
 */
final class FeedCardPolicy {

    enum ContentLayout { TEXT_ONLY, MEDIA_UNAVAILABLE, MEDIA }

    enum MediaPreviewSource { LOCAL_FILE, EMBEDDED_THUMBNAIL, TELEGRAM_THUMBNAIL, SMALL_THUMBNAIL, PLACEHOLDER }

    enum GridLayout { SINGLE, TWO_COLUMNS, FEATURED_WITH_STACK, TWO_BY_TWO }

    static final int MAX_TILES = 4;
    /**
     * A video may autoplay only when at least 60% of it is on screen.
     */
    static final float AUTOPLAY_MIN_VISIBLE_RATIO = 0.6f;
    /** The whole card of a text-only or media-unavailable post: its 316dp surface and margins. */
    static final int FIXED_CARD_HEIGHT_DP = 328;

    private FeedCardPolicy() {}

    /**
     * Example: 3 media items of which none can be shown gives MEDIA_UNAVAILABLE; no media at all
     * gives TEXT_ONLY.
     */
    static ContentLayout contentLayout(int visualMediaCount, int visibleMediaCount) {
        if (visualMediaCount <= 0) {
            return ContentLayout.TEXT_ONLY;
        }
        return visibleMediaCount <= 0 ? ContentLayout.MEDIA_UNAVAILABLE : ContentLayout.MEDIA;
    }

    /** A file on disk first; a thumbnail to download only where media may download; then what is at hand. */
    static MediaPreviewSource mediaPreviewSource(boolean localFile, boolean strippedThumb, boolean previewLocation, boolean smallLocation, boolean canDownload) {
        // Without a local file, a preview location counts only when downloads are allowed; after
        // that, a small location beats the embedded thumbnail, and the placeholder comes only when
        // nothing else is there.
        if (localFile) {
            return MediaPreviewSource.LOCAL_FILE;
        }
        if (previewLocation && canDownload) {
            return MediaPreviewSource.TELEGRAM_THUMBNAIL;
        }
        if (smallLocation) {
            return MediaPreviewSource.SMALL_THUMBNAIL;
        }
        return strippedThumb ? MediaPreviewSource.EMBEDDED_THUMBNAIL : MediaPreviewSource.PLACEHOLDER;
    }

    /** A lone portrait item is fitted into the landscape tile instead of being cropped. */
    static boolean shouldAspectFit(int width, int height, int visualMediaCount) {
        // A width of 0 means the size is unknown, so such an item is cropped; 1080 by 1920 alone
        // is fitted, but not as one of two items.
        return visualMediaCount == 1 && width > 0 && height > width;
    }

    static GridLayout mediaGridLayout(int count) {
        // Any count from 4 up uses the 2x2 grid; counts of 1 or less, including 0, give SINGLE.
        if (count >= MAX_TILES) {
            return GridLayout.TWO_BY_TWO;
        }
        return count == 3 ? GridLayout.FEATURED_WITH_STACK : count == 2 ? GridLayout.TWO_COLUMNS : GridLayout.SINGLE;
    }

    static int visibleMediaCount(int count) {
        // Clamps to 0 to 4: -1 gives 0 and 7 gives 4.
        return Math.max(0, Math.min(count, MAX_TILES));
    }

    static int hiddenMediaCount(int count) {
        // The items beyond the fourth tile: 7 gives 3 and 2 gives 0.
        return Math.max(0, count - MAX_TILES);
    }

    static boolean shouldAutoplayVideo(boolean enabled, boolean eligible, boolean cachedFile, boolean canLoadOnDemand,
                                       boolean hiddenSensitive, boolean waitingForSpoiler, boolean foreground, float visibleRatio) {
        // Playback needs a cached file or the right to load on demand, plus every other flag set
        // and the visibility ratio at least 0.6.
        return enabled && eligible && (cachedFile || canLoadOnDemand) && !hiddenSensitive && !waitingForSpoiler
                && foreground && visibleRatio >= AUTOPLAY_MIN_VISIBLE_RATIO;
    }

    /** The post's text without surrounding blanks and with at most one empty line in a row. */
    static String textOnlySummary(String text) {
        // A run of blank or whitespace-only lines becomes one empty line: "a\n\n \n\nb" becomes
        // "a\n\nb"; null gives an empty string.
        return text == null ? "" : text.trim().replaceAll("\\n\\s*\\n+", "\n\n");
    }

    /** The text on one line; a post without text is named by its media, else by the fallback. */
    static String summary(String text, String mediaLabel, String fallback) {
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(text.trim())) {
            // Every run of whitespace, line breaks included, becomes one space; text made only of
            // blanks counts as no text.
            return text.trim().replaceAll("\\s+", " ");
        }
        return TextUtils.isEmpty(mediaLabel) ? fallback : mediaLabel;
    }

    /** The grid's height: two tiles side by side are square-ish, a 2x2 grid is taller. */
    static int mediaHeightDp(int widthDp, int count) {
        // The ratio of height to width is 0.5 for two tiles, 0.75 for four or more, and 0.62
        // otherwise; at 320 dp that gives 160, 240 and 198, and the result is always between 120
        // and 360.
        float ratio = count == 2 ? 0.5f : count >= MAX_TILES ? 0.75f : 0.62f;
        return Math.max(120, Math.min(360, Math.round(widthDp * ratio)));
    }

    /** Media cards: grid at 64, summary 6dp under it, the 26dp footer at 130+h, 4dp padding, 12dp margins. */
    static int cardHeightDp(ContentLayout layout, int widthDp, int count) {
        if (layout != ContentLayout.MEDIA) {
            return FIXED_CARD_HEIGHT_DP;
        }
        // Example: 320 dp wide with 4 items gives 130 + 240 + 26 + 4 + 12 = 412 dp.
        return 130 + mediaHeightDp(widthDp, count) + 26 + 4 + 12;
    }
}
