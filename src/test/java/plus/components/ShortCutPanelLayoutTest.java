/*
 * Builds the chat shortcut panel for a plain user, a bot and a channel creator, and checks which
 * shortcuts it lists. It also checks that a tap hands the shortcut type's ordinal to the delegate
 * and that the mute icon follows account 0's muted dialogs. Config is reloaded and a bare activity
 * built before each test. The helpers read each item's title from its content description inside
 * the panel's first child row. A second test checks how a mini-app chip shows an app's title and
 * icon and hands the app back.
 */
package plus.components;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.Components.blur3.BlurredBackgroundDrawableViewFactory;

import plus.PlusConfigTest;
import plus.ui.MiniAppsManageFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShortCutPanelLayoutTest {

    private Activity activity;

    @Before
    public void setUp() {
        // Reloads config so settings left by another test cannot change which shortcuts the panel
        // shows.
        PlusConfigTest.reload();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The tests pass either a chat or a user and leave the other null.
     */
    private ShortCutPanelLayout panel(TLRPC.Chat chat, TLRPC.User user) {
        return new ShortCutPanelLayout(activity, chat, user, new ChatActivity.ThemeDelegate(), new BlurredBackgroundDrawableViewFactory(new org.telegram.ui.Components.blur3.source.BlurredBackgroundSourceColor()));
    }

    private static List<View> items(ShortCutPanelLayout panel) {
        // Items are the children of the panel's first child, which must be a LinearLayout or the
        // cast fails.
        LinearLayout row = (LinearLayout) panel.getChildAt(0);
        List<View> items = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            items.add(row.getChildAt(i));
        }
        return items;
    }

    private static List<String> titles(ShortCutPanelLayout panel) {
        List<String> titles = new ArrayList<>();
        for (View item : items(panel)) {
            // String.valueOf turns a missing description into "null" rather than throwing.
            titles.add(String.valueOf(item.getContentDescription()));
        }
        return titles;
    }

    @Test
    public void aShortcutTellsTheChatWhichOneWasTapped() {
        TLRPC.User user = new TLRPC.User();
        user.id = 2002;
        ShortCutPanelLayout panel = panel(null, user);
        assertEquals(List.of("Notifications", "Shared media", "Clear cache", "Call", "Go to first message", "Search"), titles(panel));
        List<Integer> tapped = new ArrayList<>();
        // Collecting every tapped value shows both which shortcut fired and that it fired once.
        panel.setDelegate(tapped::add);
        // Index 3 is "Call" in the list just asserted, so the delegate should get CALL's ordinal.
        items(panel).get(3).performClick();
        assertEquals(List.of(ShortCutPanelLayout.ShortCutsType.CALL.ordinal()), tapped);

        // Muted state is looked up by the user's id 2002 in account 0's mutedDialogs. updateMute
        // re-reads it and swaps the icon of the first item.
        MessagesController.getInstance(0).mutedDialogs.add(2002L);
        panel.updateMute(2002);
        ImageView mute = (ImageView) ((android.view.ViewGroup) items(panel).get(0)).getChildAt(0);
        assertEquals(R.drawable.msg_mute, shadowOf(mute.getDrawable()).getCreatedFromResId());

        TLRPC.User bot = new TLRPC.User();
        bot.bot = true;
        // For a bot, the slot that holds "Call" for a user becomes "Stop bot".
        assertEquals("Stop bot", titles(panel(null, bot)).get(3));
        TLRPC.Chat channel = new TLRPC.Chat();
        channel.creator = true;
        // For a channel the creator owns, slots 3 and 4 become "Subscribers" and "Recent actions".
        assertEquals(List.of("Subscribers", "Recent actions"), titles(panel(channel, null)).subList(3, 5));
    }

    @Test
    public void aMiniAppChipShowsItsAppAndHandsItOn() {
        MiniAppsManageFragment.MiniApp app = new MiniAppsManageFragment.MiniApp();
        app.title = "Wallet";
        app.icon = R.drawable.air_time;
        ShortCutCell cell = new ShortCutCell(activity);
        cell.setData(app);
        // The second child shows the title upper-cased, so "Wallet" becomes "WALLET". The first
        // child shows the icon resource.
        assertEquals("WALLET", ((TextView) cell.getChildAt(1)).getText().toString());
        assertEquals(R.drawable.air_time, shadowOf(((ImageView) cell.getChildAt(0)).getDrawable()).getCreatedFromResId());
        // getTopic returns the very app object given to setData.
        assertSame(app, cell.getTopic());

        // Once the app carries its own drawable, setData shows that exact drawable instead of the
        // icon resource.
        app.drawable = new ColorDrawable(0xff00ff00);
        cell.setData(app);
        assertSame(app.drawable, ((ImageView) cell.getChildAt(0)).getDrawable());
    }
}
