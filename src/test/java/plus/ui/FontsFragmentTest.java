/*
 * Drives the font picker screens under Robolectric: rows are tapped, preview dialogs are read and
 * confirmed, and each step is checked through the saved PlusConfig choice, the latest toast, the
 * row that shows its check mark and whether the process was killed for a restart. setUp clears the
 * saved font and the kill records, so every test starts on the default row. The second test plants
 * real font files under /system/fonts through systemFont, which tearDown removes again, and it is
 * skipped where that folder can't be written.
 */
package plus.ui;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.LaunchScreen;

import plus.PlusConfig;
import plus.PlusConfigTest;
import plus.cells.ButtonCell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FontsFragmentTest {

    private static final File SYSTEM_FONTS = new File("/system/fonts");
    /**
     * What systemFont created, in creation order; tearDown deletes only these, so nothing already
     * on the machine is removed.
     */
    private final List<File> made = new ArrayList<>();
    /**
     * Set when a test opens a screen; decor and checked read it, so they can't run before that.
     */
    private LaunchActivity activity;

    @Before
    public void setUp() {
        PlusConfigTest.reload();
        PlusConfig.setSelectedFont("");
        // Starts with no kill on record, so wasKilled can only see the kill the font change
        // causes.
        ShadowProcess.clearKilledProcesses();
        System.setProperty("height", "1200");
    }

    @After
    public void tearDown() {
        System.clearProperty("height");
        // Goes backwards, so files go before /system/fonts and that folder before /system, because
        // File.delete fails on a folder that still holds entries.
        for (int i = made.size() - 1; i >= 0; i--) {
            made.get(i).delete();
        }
    }

    private View decor() {
        return activity.getWindow().getDecorView();
    }

    /** Whether the row showing this text carries its check mark. */
    private boolean checked(String row) {
        // The row's label and its check mark share one parent cell, so the ImageView is looked up
        // in that cell.
        ViewGroup cell = (ViewGroup) LaunchScreen.findText(decor(), row).getParent();
        ImageView check = LaunchScreen.find(cell, ImageView.class);
        return check.getVisibility() == View.VISIBLE;
    }

    private static TextView textStartingWith(View root, String prefix) {
        // Depth-first, testing a view before its children in child order; null when no TextView's
        // text begins with prefix.
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(prefix)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = textStartingWith(((ViewGroup) root).getChildAt(i), prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void clickApply(Dialog dialog) {
        // The tests use the ButtonCell that LaunchScreen.find gives for the dialog's window as
        // that dialog's apply button.
        LaunchScreen.find(dialog.getWindow().getDecorView(), ButtonCell.class).performClick();
    }

    @Test
    public void aBundledFontIsPreviewedAppliedAndCheckedAndTheAppRestarts() throws Exception {
        activity = LaunchScreen.open("plus.ui.FontsFragment", null);
        assertTrue(checked("Hulugram Default font"));

        LaunchScreen.tapRow(activity, "Lobster");
        // Tapping a bundled font only opens a preview; nothing is saved until it is applied.
        Dialog preview = ShadowDialog.getLatestDialog();
        TextView sample = textStartingWith(preview.getWindow().getDecorView(), "Hulugram is a Telegram client app");
        assertTrue("the sample is in the font", sample.getTypeface() != Typeface.DEFAULT);
        List<String> texts = LaunchScreen.texts(preview.getWindow().getDecorView());
        assertTrue(texts.contains("This will restart your app in order for the font to work properly"));
        assertTrue(texts.contains("APPLY"));
        clickApply(preview);
        LaunchScreen.layout(activity);

        assertEquals("fonts/Lobster-Regular.ttf", PlusConfig.selectedFont);
        assertEquals("App Will Restart!", ShadowToast.getTextOfLatestToast());
        assertTrue(checked("Lobster"));
        assertTrue(!checked("Hulugram Default font"));
        // The restart is delayed: the kill is recorded only after the main looper has run for a
        // second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        ShadowProcess.clearKilledProcesses();
        activity = LaunchScreen.open("plus.ui.FontsFragment", null);
        // This row applies at once, with no preview to confirm, and it saves a fixed string rather
        // than a path.
        LaunchScreen.tapRow(activity, "System Default font");
        assertEquals("SYSTEM_FONT_4987", PlusConfig.selectedFont);
        assertEquals("Hulugram Will Restart!", ShadowToast.getTextOfLatestToast());
        assertTrue(checked("System Default font"));
    }

    /** Puts a font file under /system/fonts for the test, if this machine lets it. */
    private File systemFont(String name) throws Exception {
        if (!SYSTEM_FONTS.isDirectory()) {
            for (File dir : new File[]{SYSTEM_FONTS.getParentFile(), SYSTEM_FONTS}) {
                // mkdir makes one level only, so /system is tried before /system/fonts, and a
                // folder is recorded only when this call created it.
                if (!dir.exists() && dir.mkdir()) {
                    made.add(dir);
                }
            }
        }
        File file = new File(SYSTEM_FONTS, name);
        // Skips rather than fails where the folder is read-only, and never overwrites an existing
        // file that tearDown would then delete.
        Assume.assumeTrue("/system/fonts can't be written here", SYSTEM_FONTS.canWrite() && !file.exists());
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("fonts/NotoSans-Regular.ttf");
             FileOutputStream out = new FileOutputStream(file)) {
            in.transferTo(out);
        }
        made.add(file);
        return file;
    }

    @Test
    public void systemFontsAreGroupedAndTheChosenOneIsSavedByItsBareName() throws Exception {
        // Two files of the Testsans family make one group row, while Qwerty has one file and gets
        // a plain row.
        systemFont("Testsans-Regular.ttf");
        systemFont("Testsans-Bold.ttf");
        File single = systemFont("Qwerty-Light.ttf");
        activity = LaunchScreen.open("plus.ui.FontListActivity", null);
        // The system fonts are listed later, so this waits for the last family's row before
        // reading any rows.
        LaunchScreen.waitFor(activity, () -> LaunchScreen.findText(decor(), "Qwerty") != null);
        assertNotNull(LaunchScreen.findText(decor(), "System Fonts"));
        assertTrue(checked("Hulugram font"));

        // A group opens its list; a font picked there is previewed and applied by its bare name.
        LaunchScreen.tapRow(activity, "Testsans");
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((View) LaunchScreen.findText(sheet.getWindow().getDecorView(), "Testsans-Bold").getParent()).performClick();
        // Two confirmations are needed: the sheet's button, then the preview dialog that it opens.
        clickApply(sheet);
        clickApply(ShadowDialog.getLatestDialog());
        // The font is saved without its folder or its .ttf extension.
        assertEquals("Testsans-Bold", PlusConfig.selectedFont);
        LaunchScreen.layout(activity);

        // A single font is previewed at once, and its row is checked once applied.
        LaunchScreen.tapRow(activity, "Qwerty");
        clickApply(ShadowDialog.getLatestDialog());
        LaunchScreen.layout(activity);
        assertEquals("Qwerty-Light", PlusConfig.selectedFont);
        assertTrue(checked("Qwerty"));

        // With its file gone, the row gives a toast instead of a preview.
        single.delete();
        LaunchScreen.tapRow(activity, "Qwerty");
        assertEquals("Fonts does not exist!", ShadowToast.getTextOfLatestToast());
    }
}
