/*
 * Checks FeedCardPolicy's pure decision functions with literal inputs. They cover which preview
 * source a media card uses, when a video may autoplay, and how a card's layout, height and media
 * grid follow from its media counts. The assertions share no state and can run in any order.
 */
package plus.feed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FeedCardPolicyTest {

    @Test
    public void previewsComeFromDiskThenDownloadsThenWhatIsAtHand() {
        // A true first flag wins over every other flag. Each later case keeps it false and clears
        // one more flag, so the result falls to the next source in turn.
        assertEquals(FeedCardPolicy.MediaPreviewSource.LOCAL_FILE, FeedCardPolicy.mediaPreviewSource(true, true, true, true, false));
        assertEquals(FeedCardPolicy.MediaPreviewSource.TELEGRAM_THUMBNAIL, FeedCardPolicy.mediaPreviewSource(false, true, true, true, true));
        assertEquals("no auto-download: the small one", FeedCardPolicy.MediaPreviewSource.SMALL_THUMBNAIL, FeedCardPolicy.mediaPreviewSource(false, true, true, true, false));
        assertEquals(FeedCardPolicy.MediaPreviewSource.EMBEDDED_THUMBNAIL, FeedCardPolicy.mediaPreviewSource(false, true, true, false, false));
        assertEquals(FeedCardPolicy.MediaPreviewSource.PLACEHOLDER, FeedCardPolicy.mediaPreviewSource(false, false, true, false, false));
    }

    @Test
    public void aVideoPlaysOnlyWhenAllowedLoadableUncoveredAndMostlyInView() {
        assertTrue(FeedCardPolicy.shouldAutoplayVideo(true, true, false, true, false, false, true, 0.6f));
        // 0.6 passes and 0.59 fails, so the visible fraction must reach at least 0.6 for a video
        // to play.
        assertFalse(FeedCardPolicy.shouldAutoplayVideo(true, true, false, true, false, false, true, 0.59f));
        assertFalse("neither cached nor loadable", FeedCardPolicy.shouldAutoplayVideo(true, true, false, false, false, false, true, 1f));
        assertFalse("spoiler not revealed", FeedCardPolicy.shouldAutoplayVideo(true, true, true, true, false, true, true, 1f));
        assertFalse("setting off", FeedCardPolicy.shouldAutoplayVideo(false, true, true, true, false, false, true, 1f));
    }

    @Test
    public void aCardWithoutPreviewableMediaKeepsTheFixedSizeAndAtMostFourTilesShow() {
        assertEquals(FeedCardPolicy.ContentLayout.TEXT_ONLY, FeedCardPolicy.contentLayout(0, 0));
        assertEquals(FeedCardPolicy.ContentLayout.MEDIA_UNAVAILABLE, FeedCardPolicy.contentLayout(2, 0));
        // Two media items with nothing previewable still get the fixed card size: 328 dp, which is
        // 24 more than the 304 passed in.
        assertEquals(328, FeedCardPolicy.cardHeightDp(FeedCardPolicy.ContentLayout.MEDIA_UNAVAILABLE, 304, 2));
        // Five items show as a two-by-two grid of four, and the one left over is counted as
        // hidden.
        assertEquals(FeedCardPolicy.GridLayout.TWO_BY_TWO, FeedCardPolicy.mediaGridLayout(FeedCardPolicy.visibleMediaCount(5)));
        assertEquals(1, FeedCardPolicy.hiddenMediaCount(5));
    }
}
