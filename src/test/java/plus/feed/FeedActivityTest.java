/*
 * Exercises the channel feed screen end to end on sample data from FeedTestData. It covers card
 * contents and order, paging, the empty state, live new and deleted posts, opening posts, channels
 * and media, video autoplay, marking posts read and keeping position across recreation. Each test
 * calls open(), which starts LaunchActivity with the feed fragment named in the intent and runs
 * one layout pass. The controller is kept so a test can recreate the activity. Helpers find the
 * list in the decor view and read a card's texts only after scrolling it into view.
 */
package plus.feed;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.SharedConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.RadialProgressView;
import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.LaunchScreen;
import org.telegram.ui.PhotoViewer;
import org.telegram.ui.ProfileActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedActivityTest {

    private ActivityController<LaunchActivity> controller;
    private LaunchActivity activity;

    @Before
    public void setUp() throws Exception {
        // Every test starts from the sample unless it loads its own data before calling open().
        FeedTestData.load(FeedTestData.sample());
    }

    private void open() {
        // EXTRA_FRAGMENT names the fragment LaunchActivity shows first.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class).putExtra(LaunchActivity.EXTRA_FRAGMENT, FeedActivity.class.getName());
        controller = Robolectric.buildActivity(LaunchActivity.class, intent).setup();
        activity = controller.get();
        // One layout pass binds the first visible cards before any assertion.
        LaunchScreen.layout(activity);
    }

    private View decor() {
        return activity.getWindow().getDecorView();
    }

    private RecyclerListView list() {
        return FeedTestData.find(decor(), RecyclerListView.class);
    }

    /** The texts of the card at an adapter position, after scrolling it into view. */
    private List<String> card(int position) {
        // A position that is not laid out has no view holder, so the card is scrolled into view
        // and laid out before it is read.
        list().scrollToPosition(position);
        LaunchScreen.layout(activity);
        return LaunchScreen.texts(list().findViewHolderForAdapterPosition(position).itemView);
    }

    private static TLRPC.Message message(long channelId, int id, String text) {
        TLRPC.Message message = new TLRPC.Message();
        message.peer_id = new TLRPC.TL_peerChannel();
        message.peer_id.channel_id = channelId;
        message.id = id;
        message.date = (int) (System.currentTimeMillis() / 1000);
        message.message = text;
        return message;
    }

    private static MessageObject post(long channelId, int id, String text) {
        // Wraps the message for account 0, since new-message notifications carry MessageObjects.
        return new MessageObject(0, message(channelId, id, text), false, false);
    }

    @Test
    public void showsChannelPostsNewestFirstWithAlbumsAsOneCard() {
        open();
        // After the first layout the sample has loaded, so no spinner remains.
        assertNull(FeedTestData.find(decor(), RadialProgressView.class));
        assertNotNull(LaunchScreen.findText(decor(), "3 channels"));
        // Four cards, with one album's posts shown together as card 2.
        assertEquals(4, list().getAdapter().getItemCount());
        // Card 0 holds the channel title, post text, view count and reactions.
        assertTrue(card(0).containsAll(Arrays.asList("Tech Clips", "Unboxing the new phone", "15.3K", "♥  230")));
        assertTrue(card(1).containsAll(Arrays.asList("Daily News", "City council approves the new bus lanes.", "1.2K", "♥  14")));
        List<String> album = card(2);
        // album.toString() becomes the failure message, listing everything the card shows.
        assertTrue(album.toString(), album.containsAll(Arrays.asList("Travel Photos", "Five days in the mountains", "+1", "890", "♥  3")));
        // Five image views: the channel avatar plus four photo tiles.
        assertEquals("avatar and 4 tiles", 5, FeedTestData.findAll(list().findViewHolderForAdapterPosition(2).itemView, BackupImageView.class).size());
        assertTrue(card(3).contains("Markets open higher after a quiet week."));

        // reload shows the spinner at once. The next layout, with loading done, removes it.
        FeedController.getInstance(0).reload();
        assertEquals("spinner while loading", View.VISIBLE, FeedTestData.find(decor(), RadialProgressView.class).getVisibility());
        LaunchScreen.layout(activity);
        assertNull(FeedTestData.find(decor(), RadialProgressView.class));
    }

    @Test
    public void emptyFeedSaysWhyAndATapReloads() throws Exception {
        // One channel and no messages, so the feed is empty and shows the reload hint.
        FeedTestData.load("{\"channels\": [{\"id\": 101, \"title\": \"Daily News\"}]}");
        open();
        TextView empty = LaunchScreen.findText(decor(), "No posts yet. Tap to reload.");
        assertNotNull(empty);

        // The post is added to storage behind the feed. The tap reloads, finds it, hides the hint
        // and shows one card.
        MessagesStorage.getInstance(0).messages.add(message(101, 1, "First post"));
        empty.performClick();
        LaunchScreen.layout(activity);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(1, list().getAdapter().getItemCount());

        // Dialog id -101 is channel 101. Excluding it leaves no channel, and the hint changes to
        // say so.
        FeedConfig.getInstance(0).setExcluded(-101, true);
        empty.performClick();
        LaunchScreen.layout(activity);
        assertNotNull(LaunchScreen.findText(decor(), "All channels are left out of the feed. Tap to reload."));
    }

    @Test
    public void scrollingTowardOlderPostsLoadsTheNextPage() throws Exception {
        StringBuilder messages = new StringBuilder();
        // Post id has date id - 100, giving dates -99..-70, so post 30 is newest and Post 1
        // oldest.
        for (int id = 1; id <= 30; id++) {
            messages.append(id > 1 ? "," : "").append("{\"channel\": 101, \"id\": ").append(id).append(", \"date\": ").append(id - 100).append(", \"text\": \"Post ").append(id).append("\"}");
        }
        FeedTestData.load("{\"channels\": [{\"id\": 101, \"title\": \"Daily News\"}], \"messages\": [" + messages + "]}");
        open();
        // Only the first page is in the adapter at first.
        assertEquals(FeedController.PAGE_SIZE, list().getAdapter().getItemCount());

        // A large negative scroll reaches the older end. All 30 posts are then loaded, with the
        // oldest, Post 1, at the last position 29.
        list().scrollBy(0, -100000);
        LaunchScreen.layout(activity);

        assertEquals(30, list().getAdapter().getItemCount());
        assertTrue(card(29).contains("Post 1"));
    }

    @Test
    public void livePostsCountOnTheBadgeAndDeletedPostsGo() {
        open();
        list().scrollToPosition(3);
        LaunchScreen.layout(activity);
        NotificationCenter center = NotificationCenter.getInstance(0);

        // Arguments are dialog id -101, the new posts, a flag and 0. One new post makes 5 cards
        // and puts "1" on the badge.
        center.postNotificationName(NotificationCenter.didReceiveNewMessages, -101L, new ArrayList<>(Arrays.asList(post(101, 3, "Breaking"))), false, 0);
        LaunchScreen.layout(activity);
        assertEquals(5, list().getAdapter().getItemCount());
        TextView badge = LaunchScreen.findText(decor(), "1");
        assertNotNull(badge);
        ArrayList<MessageObject> many = new ArrayList<>();
        for (int id = 100; id < 1100; id++) {
            many.add(post(101, id, "Post " + id));
        }
        // 1000 more posts push the count past 999, so the badge text caps at "999+".
        center.postNotificationName(NotificationCenter.didReceiveNewMessages, -101L, many, false, 0);
        LaunchScreen.layout(activity);
        assertEquals("999+", badge.getText().toString());

        ((View) badge.getParent()).performClick();
        LaunchScreen.layout(activity);
        assertEquals(View.GONE, badge.getVisibility());

        // Deleting ids 3 and 2 in channel 101 drops two cards: 4 + 1 + 1000 = 1005, minus 2 is
        // 1003.
        center.postNotificationName(NotificationCenter.messagesDeleted, new ArrayList<>(Arrays.asList(3, 2)), 101L, false);
        LaunchScreen.layout(activity);
        assertEquals(1003, list().getAdapter().getItemCount());
    }

    @Test
    public void opensThePostTheChannelOrTheMedia() {
        open();
        RecyclerView.ViewHolder card = list().findViewHolderForAdapterPosition(1);
        // Card 1 is post 2 of channel 101. Tapping it pushes a ChatActivity opened at that
        // message.
        card.itemView.performClick();
        BaseFragment top = activity.actionBarLayout.getLastFragment();
        assertTrue(top instanceof ChatActivity);
        // The stack holds just the feed and the chat, so the tap opened exactly one fragment.
        assertEquals("one chat opened", 2, activity.actionBarLayout.getFragmentStack().size());
        assertEquals(101, top.getArguments().getLong("chat_id"));
        assertEquals(2, top.getArguments().getInt("message_id"));
        activity.onBackPressed();

        // Tapping the channel title instead opens the channel's profile.
        LaunchScreen.findText(list().findViewHolderForAdapterPosition(1).itemView, "Daily News").performClick();
        top = activity.actionBarLayout.getLastFragment();
        assertTrue(top instanceof ProfileActivity);
        assertEquals(101, top.getArguments().getLong("chat_id"));
        activity.onBackPressed();
        LaunchScreen.layout(activity);

        list().scrollToPosition(2);
        LaunchScreen.layout(activity);
        View album = list().findViewHolderForAdapterPosition(2).itemView;
        ((View) FeedTestData.findAll(album, BackupImageView.class).get(2).getParent()).performClick();
        assertTrue(PhotoViewer.getInstance().isVisible());
        assertEquals("tiles run newest first", 13, PhotoViewer.getInstance().getCurrentMessage().getRealId());
    }

    @Test
    public void theMostVisibleSingleVideoPlaysAndStops() {
        open();
        FeedNewsCardCell video = (FeedNewsCardCell) list().findViewHolderForAdapterPosition(0).itemView;
        // Card 0 is a single video fully in view, so it autoplays.
        assertTrue(video.isVideoAutoplaying());

        // A 250dp smooth scroll leaves less than 0.6 of the card visible. Idling two seconds lets
        // the scroll finish before checking.
        list().smoothScrollBy(0, -AndroidUtilities.dp(250));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse("less than 0.6 of it in view", video.isVideoAutoplaying());
        list().smoothScrollBy(0, AndroidUtilities.dp(250));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(video.isVideoAutoplaying());

        BaseFragment feed = activity.actionBarLayout.getLastFragment();
        // Pausing stops playback. With autoplayVideo turned off, resuming does not start it again.
        feed.onPause();
        assertFalse(video.isVideoAutoplaying());
        SharedConfig.autoplayVideo = false;
        feed.onResume();
        LaunchScreen.layout(activity);
        assertFalse(video.isVideoAutoplaying());
    }

    @Test
    public void marksVisiblePostsReadAndAllAfterConfirming() {
        open();
        MessagesController messages = MessagesController.getInstance(0);
        // Opening the feed already marks the visible Tech Clips post read: dialog -103 has read
        // max 2 and nothing unread.
        assertEquals("visible post of Tech Clips read", 2, dialog(messages, -103).read_inbox_max_id);
        assertEquals(0, dialog(messages, -103).unread_count);

        // The first action bar item asks for confirmation. The positive button marks everything
        // read, and idling runs the posted work.
        FeedTestData.findAll(decor(), org.telegram.ui.ActionBar.ActionBarMenuItem.class).get(0).performClick();
        android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        for (long id : new long[]{-101, -102, -103}) {
            assertEquals(0, dialog(messages, id).unread_count);
        }
        // After confirming, dialog -102's read max is 14 and every channel has zero unread.
        assertEquals(14, dialog(messages, -102).read_inbox_max_id);
        assertNotNull(LaunchScreen.findText(activity.actionBarLayout, "All posts are marked as read."));
    }

    /**
     * Linear search of allDialogs by dialog id, giving null when none matches.
     */
    private static TLRPC.Dialog dialog(MessagesController controller, long id) {
        for (TLRPC.Dialog dialog : controller.allDialogs) {
            if (dialog.id == id) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void keepsTheScrolledPostAcrossRecreation() {
        open();
        LinearLayoutManager manager = (LinearLayoutManager) list().getLayoutManager();
        // Puts card 2 at the top, so a restored position differs from the default 0.
        manager.scrollToPositionWithOffset(2, 0);
        LaunchScreen.layout(activity);
        int position = manager.findFirstVisibleItemPosition();

        // recreate rebuilds the activity, so the new instance must be taken from the controller
        // again.
        controller.recreate();
        activity = controller.get();
        LaunchScreen.layout(activity);

        assertTrue(activity.actionBarLayout.getLastFragment() instanceof FeedActivity);
        // The same post is first visible after recreation, and the feed is still the top fragment.
        assertEquals(position, ((LinearLayoutManager) list().getLayoutManager()).findFirstVisibleItemPosition());
    }
}
