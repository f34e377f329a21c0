/*
 * Tests StoryDataController's persisted state: profile reactions capped at three, per-photo
 * reactions, and the support user found through a Remote Config key. Each test starts from an
 * empty host load with five available reactions. restarted drops the account-0 instance so that a
 * new one reads back what the previous instance saved.
 */
package plus.feed;

import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.MediaDataController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.NotificationCenter;
import org.telegram.tgnet.TLRPC;

import plus.PlusConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoryDataControllerTest {

    @Before
    public void setUp() throws Exception {
        FeedTestData.load("{}");
        // These five become the reactions the controller can offer and choose from.
        for (String key : new String[]{"like", "fire", "clap", "cry", "wow"}) {
            TLRPC.TL_availableReaction reaction = new TLRPC.TL_availableReaction();
            reaction.reaction = key;
            MediaDataController.getInstance(0).reactionsList.add(reaction);
        }
    }

    /** The controller as a new start of the app makes it, from its stored preferences. */
    private static StoryDataController restarted() throws Exception {
        // Clearing the slot forces getInstance to build a new controller instead of returning the
        // cached one.
        StoryDataController.instance[0] = null;
        return StoryDataController.getInstance(0);
    }

    @Test
    public void keepsAtMostThreeProfileReactionsAcrossRestarts() throws Exception {
        int[] updates = {0};
        // Counts every updateData notification, so the test can tell which choices were saved.
        NotificationCenter.getInstance(0).addObserver((id, account, args) -> updates[0]++, NotificationCenter.updateData);
        StoryDataController controller = StoryDataController.getInstance(0);
        controller.loadProfileReactions(false);
        assertEquals("three available ones stand in for none chosen", 3, controller.getSelectedRxnData().size());

        // Trace: wow, fire and cry fill the three slots, clap is refused as a fourth, and adding
        // fire again removes it, leaving wow and cry.
        for (String key : new String[]{"wow", "fire", "cry", "clap"}) {
            controller.addRxnString(key);
        }
        controller.addRxnString("fire");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("wow", "cry"), restarted().getSelectedRxnString());
        // The four notifications match wow, fire, cry and the removal of fire; the refused clap
        // sent none.
        assertEquals("a fourth one is refused unsaved", 4, updates[0]);
    }

    @Test
    public void remembersReactedPhotos() throws Exception {
        StoryDataController.getInstance(0).addUserPhotoReact(5, 9, "fire");

        StoryDataController controller = restarted();
        controller.loadReactedPhotosWithUsers();
        assertTrue(controller.isUserPhotoReacted(5, 9));
        assertFalse(controller.isUserPhotoReacted(5, 10));
        // Stored reactions are keyed by user id and photo id joined with an underscore, here 5 and
        // 9.
        assertEquals("fire", controller.getReactionFromMap("5_9").reaction);
    }

    @Test
    public void loadsTheSupportChannelStoriesFromTheRemoteConfigKey() throws Exception {
        TLRPC.User support = new TLRPC.User();
        support.id = 4242;
        support.username = "helpdesk";
        support.stories_max_id = new TLRPC.TL_recentStory();
        support.stories_max_id.max_id = 3;
        TLRPC.UserFull full = new TLRPC.UserFull();
        full.id = support.id;
        full.stories = new TLRPC.PeerStories();
        MessagesStorage.getInstance(0).users.add(support);
        MessagesStorage.getInstance(0).userFulls.add(full);
        // The story_channel key maps to the username given to the user built above.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("story_channel", "helpdesk"));

        // The support-user field is static. Its old value is saved here and restored before any
        // assertion can fail, so a failure never leaves it changed for later tests.
        long before = PlusConfig.HULUGRAM_SUPPORT_USER;
        StoryDataController.getInstance(0).getStoryUser();
        shadowOf(Looper.getMainLooper()).idle();

        long supportUser = PlusConfig.HULUGRAM_SUPPORT_USER;
        PlusConfig.HULUGRAM_SUPPORT_USER = before;
        assertEquals(4242, supportUser);
        assertNotNull("resolved through the server", MessagesController.getInstance(0).getUser(4242L));
        // assertSame checks that the very stories object of the UserFull reached the stories
        // controller, not an equal copy.
        assertSame(full.stories, MessagesController.getInstance(0).getStoriesController().getStories(4242));
    }
}
