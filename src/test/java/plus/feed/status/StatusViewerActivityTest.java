/*
 * Drives StatusViewerActivity's bottom sheet over the sample data. It opens on the second of two
 * users and advances the main looper in fake time so photos move on by themselves. Taps and
 * presses go to the overlay of the page currently on screen. Each advance lays the sheet's window
 * out at a fixed size, so page positions and touch coordinates are current for the helpers that
 * find the visible page, its plain ImageView buttons and its texts.
 */
package plus.feed.status;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBarLayout;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.LaunchScreen;
import org.telegram.ui.ProfileActivity;

import plus.feed.FeedChannelsActivity;
import plus.feed.FeedTestData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatusViewerActivityTest {

    /**
     * Header texts of the first and second photo on the opened page: a name, then an age.
     */
    private static final String SARA = "Sara 10 minutes ago";
    private static final String ABEBE = "Abebe Kebede 3 hours ago";

    private LaunchActivity activity;
    private ArrayList<Object> users;
    private ActionBarLayout[] layout;
    private Dialog sheet;

    @Before
    public void setUp() throws Exception {
        FeedTestData.load(FeedTestData.sample());
        activity = LaunchScreen.open(FeedChannelsActivity.class.getName(), null);
        users = new ArrayList<>();
        users.add(MessagesController.getInstance(0).getUser(7L));
        users.add(MessagesController.getInstance(0).getUser(8L));
        // Opened on the second of two pages, the last one.
        layout = StatusViewerActivity.showFromBottom(activity.actionBarLayout.getLastFragment(), users, 1, true);
        // The sheet is the newest dialog after showFromBottom. The 800 ms wait then covers the
        // feed's 700 ms load delay.
        sheet = ShadowDialog.getLatestDialog();
        advance(800);
    }

    /** Runs the UI thread that long (the feed loads 700 ms after opening), with the sheet laid out. */
    private void advance(long millis) throws Exception {
        FeedTestData.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        FeedTestData.settle();
        View decor = sheet.getWindow().getDecorView();
        // Measured and laid out at exactly 360 by 720, so page lookups and touch positions match
        // the current layout.
        decor.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 360, 720);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> texts() {
        return LaunchScreen.texts(page());
    }

    /** The page on screen. */
    private StatusLayout page() {
        for (StatusLayout page : FeedTestData.findAll(sheet.getWindow().getDecorView(), StatusLayout.class)) {
            // Pages sit side by side in a scrolling parent, and the one whose left edge equals the
            // parent's scroll offset is on screen. Returns null when no page lines up.
            if (page.getLeft() == ((View) page.getParent()).getScrollX()) {
                return page;
            }
        }
        return null;
    }

    /** The page's own buttons, in the order it adds them: more, close, react. */
    private ImageView button(int index) {
        List<ImageView> buttons = new ArrayList<>();
        for (int i = 0; i < page().getChildCount(); i++) {
            // The exact class match skips ImageView subclasses, so only the page's own plain
            // buttons count.
            if (page().getChildAt(i).getClass() == ImageView.class) {
                buttons.add((ImageView) page().getChildAt(i));
            }
        }
        return buttons.get(index);
    }

    private void touch(int action, float x, long downTime) {
        StatusOverlayView overlay = FeedTestData.find(page(), StatusOverlayView.class);
        // Every touch uses y 300 and only x varies. The shared downTime makes a down and its
        // matching up one gesture.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, 300, 0);
        overlay.dispatchTouchEvent(event);
        event.recycle();
    }

    private void tap(float x) throws Exception {
        long downTime = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x, downTime);
        touch(MotionEvent.ACTION_UP, x, downTime);
        // advance(0) runs whatever the tap posted and lays the sheet out again without moving the
        // clock.
        advance(0);
    }

    @Test
    public void pagesThroughUsersWithNewPhotosNewestFirstThenCloses() throws Exception {
        assertTrue(texts().contains(SARA));
        // Just over five seconds moves on to the next photo. The second wait passes the last photo
        // of the last page, so the sheet closes.
        advance(5100);
        assertTrue(texts().contains(ABEBE));
        assertFalse("Dawit's photo is not new", texts().toString().contains("Dawit"));
        advance(5100);

        assertFalse(sheet.isShowing());
        assertEquals("the caller's list stays", 2, users.size());
    }

    @Test
    public void tapsStepBackAndForwardAndALongPressPauses() throws Exception {
        // The page is 360 wide: a tap at 300 steps forward and a tap at 50 steps back.
        tap(300);
        assertTrue(texts().contains(ABEBE));
        tap(50);
        assertTrue(texts().contains(SARA));

        long downTime = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, 200, downTime);
        // Held for 7000 ms, longer than the 5100 ms that moved on elsewhere, the first photo still
        // shows. After release, 5100 ms moves on.
        advance(7000);
        assertTrue("paused while held", texts().contains(SARA));
        touch(MotionEvent.ACTION_UP, 200, downTime);
        advance(5100);
        assertTrue(texts().contains(ABEBE));
    }

    @Test
    public void theNameOpensTheProfileAndCloseCloses() throws Exception {
        ((View) LaunchScreen.findText(sheet.getWindow().getDecorView(), SARA).getParent()).performClick();
        // Clicking the header text's parent opened the profile on the sheet's own layout, for user
        // 8, whose page the sheet opened on.
        assertTrue(layout[0].getLastFragment() instanceof ProfileActivity);
        assertEquals(8, layout[0].getLastFragment().getArguments().getLong("user_id"));
        // Going back removes the profile, so the page is on top again before its close button is
        // used.
        layout[0].onBackPressed();
        advance(0);

        button(1).performClick();
        assertFalse(sheet.isShowing());
    }

    @Test
    public void theMenuSavesThePhotoOrSharesItToChosenChats() throws Exception {
        button(0).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        LaunchScreen.findText(menu.getWindow().getDecorView(), "Save to gallery").performClick();
        advance(0);
        // The saved photo lands in a Messenger folder under the app's external Pictures directory,
        // and exactly one file is expected there.
        File pictures = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Messenger");
        assertEquals(1, pictures.listFiles().length);
        assertNotNull(LaunchScreen.findText(layout[0], "Photo saved to gallery."));

        button(0).performClick();
        menu = ShadowDialog.getLatestDialog();
        LaunchScreen.findText(menu.getWindow().getDecorView(), "Shared media").performClick();
        // Shared media opens a chat picker. The chat picked there has dialog id 9, and the sent
        // message's attachPath must point at an existing file.
        View share = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        LaunchScreen.findText(share, "Dawit").performClick();
        LaunchScreen.findText(share, "Send").performClick();

        TLRPC.Message sent = MessagesStorage.getInstance(0).messages.get(MessagesStorage.getInstance(0).messages.size() - 1);
        assertEquals(9, sent.dialog_id);
        assertTrue(new File(sent.attachPath).isFile());
    }
}
