/*
 * Drives VoiceChangerFragment and checks what each control writes into PlusConfig. setUp reloads
 * the config and opens the fragment. dialogView climbs from a text in the latest dialog to its
 * nearest ancestor that has a click listener, since the label itself is often not clickable.
 * settle runs 400 ms of main-looper time and then a layout pass, so dialog dismissals and row
 * refreshes finish before the asserts. A row tap saves the effect index directly, while the speed
 * and studio sheets also save extra values.
 */
package plus.settings.voice;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.LaunchScreen;


import plus.PlusConfig;
import plus.PlusConfigTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class VoiceChangerFragmentTest {

    private LaunchActivity activity;

    @Before
    public void setUp() {
        PlusConfigTest.reload();
        activity = LaunchScreen.open(VoiceChangerFragment.class.getName(), null);
    }

    private View dialogView(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = LaunchScreen.findText(dialog.getWindow().getDecorView(), text);
        // Throws NullPointerException if the text is not in the dialog or no ancestor has a
        // listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    private void settle() {
        ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
        LaunchScreen.layout(activity);
    }

    @Test
    public void choosingAnEffectSavesIt() {
        LaunchScreen.tapRow(activity, "Robotic");

        // Robotic is stored as effect 2, and the reload shows it was saved.
        assertEquals(2, PlusConfig.voiceChangerType);
        PlusConfigTest.reload();
        assertEquals(2, PlusConfig.voiceChangerType);
    }

    @Test
    public void theCallsTabSavesTheCallSettingsOnly() {
        // On the Calls tab the rows write voiceCallChangerType; voiceChangerType keeps its
        // reloaded 0.
        LaunchScreen.findText(activity.getWindow().getDecorView(), "Calls").performClick();
        LaunchScreen.layout(activity);
        LaunchScreen.tapRow(activity, "Alien");

        assertEquals(3, PlusConfig.voiceCallChangerType);
        assertEquals(0, PlusConfig.voiceChangerType);
    }

    @Test
    public void speedSheetSavesTheChosenSpeed() {
        LaunchScreen.tapRow(activity, "Faster or slower");
        dialogView("Low, thick").performClick();
        settle();

        // Choosing "Low, thick" selects effect 1 and saves speed 2; the row then shows the chosen
        // option as its subtitle.
        assertEquals(1, PlusConfig.voiceChangerType);
        assertEquals(2f, PlusConfig.recordSpeedThickOrThin, 0f);
        assertNotNull(LaunchScreen.findText(activity.getWindow().getDecorView(), "Low, thick"));
    }

    @Test
    public void voicesmithPitchIsSavedAsAValueNotAnIndex() {
        LaunchScreen.tapRow(activity, "Voicesmith studio");
        View save = dialogView("Save");
        // The picker is the second child of the Save button's parent.
        NumberPicker picker = (NumberPicker) ((android.view.ViewGroup) save.getParent()).getChildAt(1);
        // The picker holds an offset value: 15 saves pitch 3, so the starting 12 stands for pitch
        // 0.
        assertEquals(12, picker.getValue());
        picker.setValue(15);
        save.performClick();
        settle();

        // Saving the studio sheet selects effect 10, and the subtitle lists the delay, pitch and
        // timbre.
        assertEquals(10, PlusConfig.voiceChangerType);
        assertEquals(3f, PlusConfig.voiceChangerPitch, 0f);
        assertNotNull(LaunchScreen.findText(activity.getWindow().getDecorView(), "0 ms, pitch 3, timbre 0"));
    }

    @Test
    public void resetAfterConfirmationSetsTheEffectBackToZero() {
        // Every field is set to a non-zero value first, so the reset can be seen on each one.
        PlusConfig.setVoiceChangerType(10);
        PlusConfig.setVoiceChangerDelay(250);
        PlusConfig.setVoiceChangerPitch(5f);
        PlusConfig.setVoiceChangerTimbre(-2f);

        // The action-bar item tagged 1 only opens a confirmation; nothing is reset until its
        // positive button is pressed.
        activity.actionBarLayout.getLastFragment().getActionBar().findViewWithTag(1).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        assertEquals(0, PlusConfig.voiceChangerType);
        assertEquals(0, PlusConfig.voiceChangerDelay);
        assertEquals(0f, PlusConfig.voiceChangerPitch, 0f);
        assertEquals(0f, PlusConfig.voiceChangerTimbre, 0f);
    }
}
