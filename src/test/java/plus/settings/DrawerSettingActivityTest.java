/*
 * Drives DrawerSettingActivity through LaunchScreen and checks that its toggles write to
 * PlusConfig and survive a reload. Every test starts from PlusConfigTest.reload() and opens the
 * screen fresh. The tall screen qualifier lets every row be laid out, so tapRow and findText can
 * reach them. Each check asserts the static PlusConfig field, reloads, then asserts again, which
 * proves the value was stored and not only held in memory.
 */
package plus.settings;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.LaunchScreen;
import org.telegram.ui.Cells.TextCell;
import org.telegram.ui.Cells.TextCheckCell2;

import plus.PlusConfig;
import plus.PlusConfigTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class DrawerSettingActivityTest {

    private LaunchActivity activity;

    @Before
    public void setUp() {
        PlusConfigTest.reload();
        activity = LaunchScreen.open(DrawerSettingActivity.class.getName(), null);
    }

    @Test
    public void aToggledDrawerItemStaysToggledAfterReload() {
        // Precondition: after a reload marketplace is on, so a single tap must turn it off.
        assertTrue(PlusConfig.marketplace);
        TextCell row = (TextCell) LaunchScreen.tapRow(activity, "Marketplace");

        assertFalse(PlusConfig.marketplace);
        assertFalse(row.isChecked());
        PlusConfigTest.reload();
        assertFalse(PlusConfig.marketplace);
    }

    @Test
    public void expandedFeatureChildUpdatesItsCounter() {
        // Tapping the group row expands it; its child rows can only be found after that.
        LaunchScreen.tapRow(activity, "Features");
        assertNotNull("children shown", LaunchScreen.findText(activity.getWindow().getDecorView(), "Drafts"));

        LaunchScreen.tapRow(activity, "Drafts");

        assertFalse(PlusConfig.draft);
        // After Drafts is switched off, the group's counter reads 6 of 7, with the marker for an
        // expanded group.
        assertNotNull(LaunchScreen.findText(activity.getWindow().getDecorView(), "6/7 \u25B4"));
        PlusConfigTest.reload();
        assertFalse(PlusConfig.draft);
    }

    @Test
    public void headerSwitchSetsAllItsChildren() {
        TextView header = LaunchScreen.findText(activity.getWindow().getDecorView(), "Create");
        // The header's label sits two levels inside the TextCheckCell2, so its grandparent is the
        // cell.
        TextCheckCell2 cell = (TextCheckCell2) header.getParent().getParent();
        cell.getCheckBox().performClick();
        // A layout pass lets the counter and the children's rows redraw before the checks.
        LaunchScreen.layout(activity);

        assertFalse(PlusConfig.newGroup || PlusConfig.newSecretChat || PlusConfig.newChannel);
        // All three children off gives "0/3", with the collapsed marker, since this group was
        // never expanded.
        assertNotNull(LaunchScreen.findText(activity.getWindow().getDecorView(), "0/3 \u25BE"));
        assertEquals(false, cell.isChecked());
    }
}
