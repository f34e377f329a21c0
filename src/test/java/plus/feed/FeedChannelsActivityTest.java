/*
 * Drives the feed screen end to end. The channel list is opened from the feed's second action-bar
 * item, and a tap on a channel row toggles that channel's exclusion in FeedConfig. After going
 * back, the test checks that the header count, the list's item count and the controller's messages
 * all follow the change.
 */
package plus.feed;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.LaunchScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class FeedChannelsActivityTest {

    @Test
    public void aChannelSwitchedOffLeavesTheFeedOnReturnAndComesBack() throws Exception {
        FeedTestData.load(FeedTestData.sample());
        LaunchActivity activity = LaunchScreen.open(FeedActivity.class.getName(), null);
        View decor = activity.getWindow().getDecorView();

        // The first pass switches the channel off and the second switches it back on, so the loop
        // relies on the sample data starting with the channel included.
        for (boolean included : new boolean[]{false, true}) {
            FeedTestData.findAll(decor, ActionBarMenuItem.class).get(1).performClick();
            LaunchScreen.layout(activity);
            assertTrue(activity.actionBarLayout.getLastFragment() instanceof FeedChannelsActivity);
            LaunchScreen.tapRow(activity, "Travel Photos");
            assertEquals(!included, FeedConfig.getInstance(0).isExcluded(-102));
            activity.onBackPressed();
            LaunchScreen.layout(activity);

            assertTrue(activity.actionBarLayout.getLastFragment() instanceof FeedActivity);
            assertNotNull(LaunchScreen.findText(decor, included ? "3 channels" : "2 channels"));
            RecyclerListView list = FeedTestData.find(decor, RecyclerListView.class);
            // The list has one row more than the channel count in both states: four rows with
            // three channels, three rows with two.
            assertEquals(included ? 4 : 3, list.getAdapter().getItemCount());
            assertEquals(included, FeedController.getInstance(0).getMessages().stream().anyMatch(m -> m.getDialogId() == -102));
        }
    }
}
