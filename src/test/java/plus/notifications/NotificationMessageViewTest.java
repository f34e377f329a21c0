/*
 * Checks how NotificationMessageView renders in-app notifications under Robolectric. setUp puts a
 * fresh view in an activity and records every MessageObject its listener reports, and message
 * builds a MessageObject whose InAppNotificationModel carries the type, full flag, title, body,
 * photo, button and media. Tests set messages one after another on the same view and read back its
 * shown texts, layout edges and media image view. Later messages must therefore undo what earlier
 * ones showed.
 */
package plus.notifications;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.messenger.MessageObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.LaunchScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NotificationMessageViewTest {

    private NotificationMessageView view;
    /**
     * Filled by the view's listener in tap order.
     */
    private final List<MessageObject> clicked = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new NotificationMessageView(activity);
        view.setListener(clicked::add);
        activity.setContentView(view);
    }

    /**
     * text goes into the underlying message; the other arguments fill the in-app model.
     */
    private static MessageObject message(String text, boolean full, String type, String title, String body, String photo, String button, String media) {
        TLRPC.Message owner = new TLRPC.Message();
        owner.message = text;
        MessageObject messageObject = new MessageObject(owner);
        messageObject.inAppNotificationModel = new MessageObject.InAppNotificationModel();
        messageObject.inAppNotificationModel.full = full;
        messageObject.inAppNotificationModel.type = type;
        messageObject.inAppNotificationModel.title = title;
        messageObject.inAppNotificationModel.message = body;
        messageObject.inAppNotificationModel.photo = photo;
        messageObject.inAppNotificationModel.button = button;
        messageObject.inAppNotificationModel.media = media;
        return messageObject;
    }

    /**
     * Idles the main looper first so posted updates are applied, then lists the view's texts.
     */
    private List<String> shown() {
        ShadowLooper.idleMainLooper();
        return LaunchScreen.texts(view);
    }

    /** The full-card media view: the image view that fills the card. */
    private BackupImageView media() {
        // Walks the first child's children from the last one backwards, so when several image
        // views exist the last one added is returned.
        ViewGroup content = (ViewGroup) view.getChildAt(0);
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            if (content.getChildAt(i) instanceof BackupImageView) {
                return (BackupImageView) content.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void showsMessageLinkAndFullNotificationsAndReportsTaps() {
        MessageObject message = message("See you at 5", false, "message", null, null, null, null, null);
        view.setMessageObject(message);
        // A message type shows a fixed header above the text; clicking the first child must report
        // this same object.
        assertEquals(List.of("Pinned Message", "See you at 5"), shown());
        view.getChildAt(0).performClick();
        assertSame(message, clicked.get(0));

        view.setMessageObject(message(null, false, "link", "Weekend sale", "Half price on shoes", "/sdcard/sale.png", "Open", null));
        assertEquals(List.of("Weekend sale", "Open", "Half price on shoes"), shown());
        // The rows end before the button.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 720, view.getMeasuredHeight());
        int buttonLeft = LaunchScreen.findText(view, "Open").getLeft();
        assertTrue(LaunchScreen.findText(view, "Weekend sale").getRight() < buttonLeft);
        assertTrue(LaunchScreen.findText(view, "Half price on shoes").getRight() < buttonLeft);

        view.setMessageObject(message(null, false, "open", "New feature", "Try the new wallet", null, null, null));
        assertEquals(List.of("New feature", "Try the new wallet"), shown());

        // A full card shows no text rows, only the media image, which is visible and loaded from
        // the media path.
        view.setMessageObject(message(null, true, "link", "Promo", null, null, null, "/sdcard/promo.gif"));
        assertEquals(List.of(), shown());
        assertEquals(View.VISIBLE, media().getVisibility());
        assertEquals("/sdcard/promo.gif", media().getImageReceiver().getImageLocation().path);
    }

    @Test
    public void theNextNotificationUndoesTheFullCardAndTheButton() {
        view.setMessageObject(message(null, false, "link", "Weekend sale", "Half price", null, "Open", null));
        view.setMessageObject(message(null, true, "link", null, null, null, null, "/sdcard/promo.gif"));

        // After a button and then a full card were set, a plain message must show its text again
        // and hide both.
        view.setMessageObject(message("Hello", false, "message", null, null, null, null, null));

        assertEquals(List.of("Pinned Message", "Hello"), shown());
        assertEquals(View.GONE, media().getVisibility());
        assertEquals(View.GONE, LaunchScreen.findText(view, "Open").getVisibility());
    }
}
