/*
 * Runs the suggested-folders dialog under Robolectric against the dialogs screen's own
 * controllers. Each test starts with no folders in memory or in storage and counts
 * dialogFiltersUpdated posts. It then confirms the dialog and checks which folders were added,
 * saved and announced.
 */
package org.telegram.ui.Components;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.NotificationCenter;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.DialogsActivity;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.LaunchScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class SuggestedFiltersBottomSheetTest {

    private BaseFragment fragment;
    private MessagesController messagesController;
    private MessagesStorage messagesStorage;
    private int updates;
    /**
     * Counts every dialogFiltersUpdated post. JUnit makes a new test instance per test, so each
     * count starts at 0.
     */
    private final NotificationCenter.NotificationCenterDelegate observer = (id, account, args) -> updates++;

    @Before
    public void setUp() {
        // Opens the launch activity on DialogsActivity, so the fragment has working controllers,
        // storage and a notification center.
        LaunchActivity activity = LaunchScreen.open(DialogsActivity.class.getName(), null);
        fragment = activity.actionBarLayout.getLastFragment();
        messagesController = fragment.getMessagesController();
        // Both the list and the by-id map are emptied so that they agree on having no folders.
        messagesController.dialogFilters.clear();
        messagesController.dialogFiltersById.clear();
        messagesStorage = fragment.getMessagesStorage();
        messagesStorage.savedFilters.clear();
        messagesStorage.savedFiltersOrder.clear();
        // Registered only after clearing, so only the posts the test itself causes are counted.
        fragment.getNotificationCenter().addObserver(observer, NotificationCenter.dialogFiltersUpdated);
    }

    @After
    public void tearDown() {
        // Removed so that this instance stops receiving posts once its test ends.
        fragment.getNotificationCenter().removeObserver(observer, NotificationCenter.dialogFiltersUpdated);
    }

    private void enable() {
        Dialog dialog = SuggestedFiltersBottomSheet.create(fragment);
        // Pressing the positive button takes the same path as a user confirming the dialog.
        dialog.show();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main thread, so saves and notifications land before the
        // checks.
        ShadowLooper.idleMainLooper();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (MessagesController.DialogFilter filter : messagesController.dialogFilters) {
            names.add(filter.name);
        }
        return names;
    }

    @Test
    public void enableAddsTheSuggestedFoldersAndSavesThem() {
        enable();

        // Seven folders are added, in this order.
        assertEquals(Arrays.asList("Unread", "Private Chats", "Groups", "Channels", "Bots", "Admin", "Owner"), names());
        assertEquals(7, messagesStorage.savedFilters.size());
        // The saved id order follows the folder order above.
        assertEquals(Arrays.asList(115, 100, 107, 111, 104, 114, 113), messagesStorage.savedFiltersOrder);
        // The whole batch produces a single update post, not one per folder.
        assertEquals(1, updates);
        // Id 107 is third in both lists, so it is Groups. It must carry the groups flag together
        // with the archived exclusion.
        assertEquals(MessagesController.DIALOG_FILTER_FLAG_GROUPS | MessagesController.DIALOG_FILTER_FLAG_EXCLUDE_ARCHIVED, messagesController.dialogFiltersById.get(107).flags);
    }

    @Test
    public void foldersThatExistAreKeptAndNothingIsPostedWhenAllExist() {
        MessagesController.DialogFilter mine = new MessagesController.DialogFilter();
        mine.id = 107;
        mine.name = "My groups";
        messagesController.addFilter(mine, false);

        enable();
        // The existing folder with that id is kept as the same object, not replaced.
        assertSame(mine, messagesController.dialogFiltersById.get(107));
        // Only the 6 missing suggestions are saved.
        assertEquals(6, messagesStorage.savedFilters.size());
        assertEquals(1, updates);

        enable();
        assertEquals(6, messagesStorage.savedFilters.size());
        // The second run finds all seven ids already present, so it saves nothing and posts
        // nothing, and the count stays at 1.
        assertEquals(1, updates);
    }
}
