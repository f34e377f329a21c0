/*
 * Drives the apps screen in a launched activity against 45 fake popular app bots. It checks that
 * the list grows a page at a time as it scrolls and that tapping a row records that bot as opened.
 * setUp seeds the shared MessagesController, list digs the RecyclerListView out of the view tree,
 * and the test alternates scrolls with layout passes so each scroll can pull in the next page.
 */
package plus.apps;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.LaunchScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class AppsFragmentTest {

    private MessagesController messagesController;

    @Before
    public void setUp() {
        messagesController = MessagesController.getInstance(UserConfig.selectedAccount);
        // Both lists live on the account's shared controller and outlive a test, so leftovers from
        // an earlier test would change the counts below.
        messagesController.popularAppBots.clear();
        messagesController.openedApps.clear();
        // Bot i gets id 1000 + i and sits at index i - 1. With 45 bots and pages of 20, the last
        // page holds only 5.
        for (int i = 1; i <= 45; i++) {
            TLRPC.User bot = new TLRPC.User();
            bot.id = 1000 + i;
            bot.first_name = "Bot " + i;
            messagesController.popularAppBots.add(bot);
        }
    }

    /**
     * Depth-first search that returns the first RecyclerListView, trying children in index order,
     * or null when there is none.
     */
    private static RecyclerListView list(android.view.View view) {
        if (view instanceof RecyclerListView) {
            return (RecyclerListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                RecyclerListView found = list(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void listsTheMiniAppsPagedOnScrollAndOpensTheTappedOne() {
        LaunchActivity activity = LaunchScreen.open(AppsFragment.class.getName(), null);
        assertNotNull(LaunchScreen.findText(activity.getWindow().getDecorView(), "Apps"));
        RecyclerListView listView = list(activity.getWindow().getDecorView());
        assertEquals(20, listView.getAdapter().getItemCount());

        // A scroll far past the end reaches the bottom, and the layout pass lets the adapter take
        // the next page: 20 + 20 = 40.
        listView.scrollBy(0, 10000);
        LaunchScreen.layout(activity);
        assertEquals(40, listView.getAdapter().getItemCount());
        listView.scrollBy(0, 10000);
        LaunchScreen.layout(activity);
        listView.scrollBy(0, 10000);
        LaunchScreen.layout(activity);
        // After two more scrolls the count stops at 45, every bot, with nothing beyond.
        assertEquals(45, listView.getAdapter().getItemCount());

        // "Bot 44" is index 43. The tap must put that same object, not a copy, first in
        // openedApps.
        LaunchScreen.tapRow(activity, "Bot 44");
        assertEquals(1, messagesController.openedApps.size());
        assertSame(messagesController.popularAppBots.get(43), messagesController.openedApps.get(0));
    }
}
