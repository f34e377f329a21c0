/*
 * Exercises FeedController's paging and live-update merging on the account-0 singleton. Host data
 * is loaded through FeedTestData, and the main looper is idled so that posted results land before
 * the assertions run.
 */
package plus.feed;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.MessageObject;
import org.telegram.tgnet.TLRPC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedControllerTest {

    /**
     * Builds a channel post dated now for account 0; the controller reports a post from channel
     * 102 under dialog id -102.
     */
    private static MessageObject post(long channelId, int id) {
        TLRPC.Message message = new TLRPC.Message();
        message.peer_id = new TLRPC.TL_peerChannel();
        message.peer_id.channel_id = channelId;
        message.id = id;
        message.date = (int) (System.currentTimeMillis() / 1000);
        return new MessageObject(0, message, false, false);
    }

    @Test
    public void anOldPostWaitsUntilNoOtherChannelCanHoldANewerOne() throws Exception {
        // Channel 102 gets one post far older than all 25 of channel 101's, which are dated -999
        // through -975. The newest first page should therefore hold channel 101 only.
        StringBuilder json = new StringBuilder("{\"channels\": [{\"id\": 101}, {\"id\": 102}], \"messages\": [{\"channel\": 102, \"id\": 1, \"date\": -100000}");
        for (int id = 1; id <= 25; id++) {
            json.append(", {\"channel\": 101, \"id\": ").append(id).append(", \"date\": ").append(id - 1000).append("}");
        }
        FeedTestData.load(json.append("]}").toString());
        FeedController controller = FeedController.getInstance(0);
        boolean[] endReached = {false};
        controller.addListener(end -> endReached[0] = end);

        controller.reload();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FeedController.PAGE_SIZE, controller.getMessages().size());
        assertFalse(controller.getMessages().stream().anyMatch(m -> m.getDialogId() == -102));
        assertFalse(endReached[0]);

        controller.loadMore();
        shadowOf(Looper.getMainLooper()).idle();
        // All 26 posts are now loaded, newest first. Index 24 is channel 101's oldest post, id 1,
        // and the single channel-102 post comes last at index 25.
        assertEquals(26, controller.getMessages().size());
        assertEquals(-102, controller.getMessages().get(25).getDialogId());
        assertEquals(1, controller.getMessages().get(24).getRealId());
        assertTrue(endReached[0]);
    }

    @Test
    public void livePostsCountOnlyOnceAndOnlyForIncludedChannels() throws Exception {
        FeedTestData.load(FeedTestData.sample());
        FeedController controller = FeedController.getInstance(0);
        controller.reload();
        shadowOf(Looper.getMainLooper()).idle();
        // The exclusion is set after the reload, so it is tested against the additions made below.
        FeedConfig.getInstance(0).setExcluded(-102, true);

        // Of the two posts passed for channel 101, only one is counted as added.
        assertEquals(1, controller.addCachedMessages(-101L, new ArrayList<>(Arrays.asList(post(101, 3), post(101, 2)))));
        assertEquals("excluded channel", 0, controller.addCachedMessages(-102L, new ArrayList<>(Arrays.asList(post(102, 20)))));
        // Dialog id 7 is positive, a user's chat, so nothing is added to the feed.
        assertEquals("a user's chat", 0, controller.addCachedMessages(7L, new ArrayList<>(Arrays.asList(post(0, 5)))));
        assertEquals(9, controller.getMessages().size());
    }
}
