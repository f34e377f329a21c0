/*
 * Tests the nearby-people card screen under Robolectric against seeded data. Cards come from the
 * users near the device, and the like and skip buttons record choices in the app's database. A
 * drag moves the top card and fades in an overlay, and action bar controls toggle location sharing
 * and open the liked list. setUp rebuilds the state that every test shares: a new DataStorage, the
 * seeded users plus Marta, who is already marked as swiped, an empty list of sent requests and
 * sharing turned off. Helpers read the database on its storage queue, press buttons found by tag
 * and wait until a card's name shows.
 */
package plus.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.telegram.messenger.HostDataLoader;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.LaunchScreen;
import org.telegram.ui.ProfileActivity;

import plus.PlusConfigTest;
import plus.database.DataStorage;
import plus.external.cardstack.CardStackView;
import plus.marketplace.data.ShopDataStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TinderFragmentTest {

    private LaunchActivity activity;

    @Before
    public void setUp() throws Exception {
        PlusConfigTest.reload();
        // A fresh database for this test's files.
        Field instances = DataStorage.class.getDeclaredField("Instance");
        instances.setAccessible(true);
        Arrays.fill((DataStorage[]) instances.get(null), null);
        try (InputStream in = getClass().getResourceAsStream("/backend/airtime.json")) {
            JsonObject data = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            // Marta is near too, but was swiped on an earlier visit.
            data.getAsJsonArray("users").add(JsonParser.parseString("{\"id\": 5005, \"first_name\": \"Marta\", \"photo\": \"5E35B1\"}"));
            // Marta gets a photo and a distance like the users who do get cards, so only her
            // earlier swipe can keep her off the stack.
            data.getAsJsonArray("nearby").add(JsonParser.parseString("{\"user_id\": 5005, \"distance\": 300}"));
            // Emptied before loading, so nearby entries left by an earlier test can't remain
            // beside this seed.
            MessagesStorage.getInstance(0).peersNearby.clear();
            HostDataLoader.load(data.toString());
        }
        // Emptied so that lastLocatedRequest can only see requests this test causes.
        ConnectionsManager.getInstance(0).sentRequests.clear();
        UserConfig.getInstance(0).sharingMyLocationUntil = 0;
        // Marks Marta as swiped before the screen opens; the first test later expects her id among
        // the marked users.
        ShopDataStorage.getInstance(0).markNearByUser(new ArrayList<>(List.of(5005L)));
    }

    private static List<Long> ids(String sql) throws Exception {
        // Runs the query on DataStorage's own storage queue and reads the first column of every
        // row as a long.
        FutureTask<List<Long>> task = new FutureTask<>(() -> {
            List<Long> ids = new ArrayList<>();
            try (Cursor c = DataStorage.getInstance(0).getDatabase().getOpenHelper().getReadableDatabase().query(sql)) {
                while (c.moveToNext()) {
                    ids.add(c.getLong(0));
                }
            }
            return ids;
        });
        DataStorage.getInstance(0).getStorageQueue().postRunnable(task);
        // Throws TimeoutException if the queue hasn't run the task within 30 seconds, and rethrows
        // a query failure wrapped in ExecutionException.
        return task.get(30, TimeUnit.SECONDS);
    }

    private void open() throws InterruptedException {
        activity = LaunchScreen.open("plus.ui.TinderFragment", null);
        // Sara's card comes first, so her name showing means the cards have loaded.
        LaunchScreen.waitFor(activity, () -> shows("Sara"));
    }

    private boolean shows(String text) {
        return LaunchScreen.texts(activity.getWindow().getDecorView()).contains(text);
    }

    private BaseFragment top() {
        return activity.actionBarLayout.getLastFragment();
    }

    /** The bottom button with this id (1 rewind, 2 like, 3 skip, 4 chat). */
    private void press(int id) {
        // findViewWithTag compares with equals, so the boxed Integer id matches a button tagged
        // with the same number.
        top().getFragmentView().findViewWithTag(id).performClick();
        LaunchScreen.layout(activity);
    }

    private TLRPC.TL_contacts_getLocated lastLocatedRequest() {
        List<TLObject> sent = ConnectionsManager.getInstance(0).sentRequests;
        // Throws if nothing was sent, or if the newest request is of another type.
        return (TLRPC.TL_contacts_getLocated) sent.get(sent.size() - 1);
    }

    @Test
    public void nearbyUsersComeAsCardsAndSwipedOnesAreKeptAway() throws Exception {
        open();
        // The screen asked for the people near the device's location.
        assertEquals(9.0108, lastLocatedRequest().geo_point.lat, 1e-9);
        assertTrue(shows("120 m away"));
        assertFalse("no photo, no card", shows("Hana"));
        assertFalse("swiped before", shows("Marta"));

        press(2);
        LaunchScreen.waitFor(activity, () -> !shows("Sara") && shows("Dawit"));
        // Sara's id is 2002, the same id that the chat test finds for the top card.
        assertEquals(List.of(2002L), ids("SELECT user_id FROM near_by_liked_user_table"));
        press(3);
        LaunchScreen.waitFor(activity, () -> !shows("Dawit"));

        top().finishFragment();
        // The liked and the skipped user are both marked with a future expiry, next to Marta from
        // setUp; ORDER BY makes the list comparable.
        List<Long> marked = ids("SELECT user_id FROM near_by_marked_users WHERE expire_time > " + System.currentTimeMillis() + " ORDER BY user_id");
        assertEquals(List.of(2002L, 3003L, 5005L), marked);

        // Back on the screen, the same people nearby bring no cards.
        activity = LaunchScreen.open("plus.ui.TinderFragment", null);
        ConnectionsManager.getInstance(0).sentRequests.clear();
        LaunchScreen.waitFor(activity, () -> top().getFragmentView() != null);
        // No card name can be awaited here, so layout is driven for two seconds of wall-clock
        // time, giving late cards a chance to appear before the test asserts that none did.
        long deadline = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < deadline) {
            LaunchScreen.layout(activity);
        }
        assertFalse(shows("Sara"));
        assertFalse(shows("Dawit"));
        // With every nearby user marked, the stack is hidden rather than left empty.
        assertEquals(View.INVISIBLE, LaunchScreen.find(top().getFragmentView(), CardStackView.class).getVisibility());
    }

    @Test
    public void aDragFadesInItsOverlayAndAShortOneGoesBack() throws Exception {
        open();
        CardStackView stack = LaunchScreen.find(top().getFragmentView(), CardStackView.class);
        ViewGroup card = (ViewGroup) stack.getChildAt(stack.getChildCount() - 1);
        assertEquals(0f, card.findViewWithTag("left_overlay").getAlpha(), 0f);
        assertEquals(0f, card.findViewWithTag("right_overlay").getAlpha(), 0f);

        long time = SystemClock.uptimeMillis();
        float x = stack.getWidth() / 2f, y = stack.getHeight() / 2f;
        stack.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            // Five moves of 15 px, 10 ms apart, end 75 px left of the starting point.
            stack.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, x - i * 15, y, 0));
        }
        assertTrue(card.getTranslationX() < 0);
        assertTrue(card.findViewWithTag("left_overlay").getAlpha() > 0);
        assertEquals(0f, card.findViewWithTag("right_overlay").getAlpha(), 0f);

        // Releasing after 75 px is too short a drag to swipe the card away, so once the looper has
        // run the return, the card is back at 0 and Sara still shows.
        stack.dispatchTouchEvent(MotionEvent.obtain(time, time + 60, MotionEvent.ACTION_UP, x - 75, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0f, card.getTranslationX(), 0f);
        assertTrue(shows("Sara"));
    }

    @Test
    public void chatOpensTheProfileOfTheTopCard() throws Exception {
        open();
        press(4);
        assertTrue(top() instanceof ProfileActivity);
        // 2002 and 120 m belong to Sara, who is the top card after open.
        assertEquals(2002, top().getArguments().getLong("user_id"));
        assertEquals(120, top().getArguments().getInt("nearby_distance"));
        assertTrue(top().getArguments().getBoolean("expandPhoto"));
    }

    @Test
    public void showingMeToPeopleNearbyAsksFirstAndTellsTheServer() throws Exception {
        open();
        View toggle = top().getActionBar().findViewWithTag(4);
        toggle.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Turning sharing on goes through a confirmation, and its positive button starts the
        // sharing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LaunchScreen.layout(activity);
        assertEquals(Integer.MAX_VALUE, UserConfig.getInstance(0).sharingMyLocationUntil);
        // Both requests set bit 0 of flags; self_expires carries the state, Integer.MAX_VALUE to
        // share and 0 to stop.
        assertEquals(1, lastLocatedRequest().flags & 1);
        assertEquals(Integer.MAX_VALUE, lastLocatedRequest().self_expires);

        // Turning sharing off asks nothing, so no dialog is confirmed here.
        toggle.performClick();
        LaunchScreen.layout(activity);
        assertEquals(0, UserConfig.getInstance(0).sharingMyLocationUntil);
        assertEquals(1, lastLocatedRequest().flags & 1);
        assertEquals(0, lastLocatedRequest().self_expires);
    }

    @Test
    public void savedUsersListsTheLikedOnes() throws Exception {
        open();
        press(2);
        LaunchScreen.waitFor(activity, () -> shows("Dawit") && !shows("Sara"));
        top().getActionBar().findViewWithTag(2).performClick();
        // Item 1 of the popup menu opens the list of liked users.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(1, 0);
        LaunchScreen.layout(activity);
        assertTrue(top() instanceof LikeNearByUsers);
        LaunchScreen.waitFor(activity, () -> shows("Sara Tadesse"));
        // Dawit was shown but never liked, so he is absent from the list.
        assertFalse(shows("Dawit Alemu"));
    }
}
