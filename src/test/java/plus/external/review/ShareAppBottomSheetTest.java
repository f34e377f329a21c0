/*
 * Opens the dialogs screen, asks for the share sheet and checks its title, text and two buttons.
 * It then taps Share and expects the sheet to close and a share alert to show a message ending in
 * the app's store link. After each step the main looper is idled, so work the sheet posts has run
 * before ShadowDialog reports the latest dialog.
 */
package plus.external.review;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.messenger.BuildVars;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.DialogsActivity;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.LaunchScreen;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class ShareAppBottomSheetTest {

    @Test
    public void shareOpensTheShareAlertWithTheAppsLink() {
        LaunchActivity activity = LaunchScreen.open(DialogsActivity.class.getName(), null);
        BaseFragment fragment = activity.actionBarLayout.getLastFragment();

        // The sheet is shown from posted work, so the main looper is idled before the latest
        // dialog is fetched.
        ShareAppBottomSheet.checkBottomSheet(fragment);
        ShadowLooper.idleMainLooper();
        Dialog sheet = ShadowDialog.getLatestDialog();
        View content = sheet.getWindow().getDecorView();
        LaunchScreen.layout(activity);
        List<String> texts = LaunchScreen.texts(content);
        assertEquals("Share App", texts.get(0));
        assertEquals("Invite your friends: send them the link to the app in a chat.", texts.get(1));
        // Title and button both read "Share App", so the button is found by its position next to
        // Cancel, not by its text.
        assertEquals("Share App", texts.get(2));
        assertEquals("Cancel", texts.get(3));

        // The Share button sits just above Cancel.
        TextView share = (TextView) ((android.view.ViewGroup) LaunchScreen.findText(content, "Cancel").getParent()).getChildAt(3);
        // Idling after the click lets the sheet dismiss and the share alert open before either is
        // checked.
        share.performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(sheet.isShowing());
        Dialog shareAlert = ShadowDialog.getLatestDialog();
        // The alert text is a quoted app name, a newline, then the store URL.
        assertNotNull(LaunchScreen.findText(shareAlert.getWindow().getDecorView(), "Check out \"Hulugram\"\n" + BuildVars.PLAYSTORE_APP_URL));
    }
}
