/*
 * Shows a confirmation dialog that adds a fixed set of preset chat folders to the account when the
 * user taps Enable. Folders whose id is already present are skipped. The four static arrays are
 * parallel and are read at the same index i: id, flag mask, title string resource and icon name.
 * Each new folder is added to the controller and saved to storage one at a time. Only if at least
 * one folder was added is the folder order saved once and a filters-updated notification posted.
 */
package org.telegram.ui.Components;

import android.app.Dialog;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;

public abstract class SuggestedFiltersBottomSheet {

    /**
     * All four arrays must stay the same length and in the same order, because the loop is bounded
     * by this array's length and indexes the others with the same i; a shorter companion array
     * would throw ArrayIndexOutOfBoundsException.
     */
    private static final int[] SUGGESTED_FILTER_IDS = new int[]{115, 100, 107, 111, 104, 114, 113};
    private static final int[] SUGGESTED_FILTER_FLAGS = new int[]{
            MessagesController.DIALOG_FILTER_FLAG_ALL_CHATS |
                    MessagesController.DIALOG_FILTER_FLAG_EXCLUDE_READ |
                    MessagesController.DIALOG_FILTER_FLAG_EXCLUDE_ARCHIVED,
            MessagesController.DIALOG_FILTER_FLAG_CONTACTS |
                    MessagesController.DIALOG_FILTER_FLAG_NON_CONTACTS |
                    MessagesController.DIALOG_FILTER_FLAG_EXCLUDE_ARCHIVED,
            MessagesController.DIALOG_FILTER_FLAG_GROUPS | MessagesController.DIALOG_FILTER_FLAG_EXCLUDE_ARCHIVED,
            MessagesController.DIALOG_FILTER_FLAG_CHANNELS | MessagesController.DIALOG_FILTER_FLAG_EXCLUDE_ARCHIVED,
            MessagesController.DIALOG_FILTER_FLAG_BOTS | MessagesController.DIALOG_FILTER_FLAG_EXCLUDE_ARCHIVED,
            MessagesController.DIALOG_FILTER_FLAG_EXCLUDE_ARCHIVED,
            MessagesController.DIALOG_FILTER_FLAG_EXCLUDE_ARCHIVED};
    private static final int[] SUGGESTED_FILTER_TITLES = new int[]{
            R.string.SuggestedFilterUnreadChats,
            R.string.PrivateChats,
            R.string.Groups,
            R.string.Channels,
            R.string.Bots,
            R.string.ChannelAdmin,
            R.string.ChannelCreator};
    private static final String[] SUGGESTED_FILTER_ICONS = new String[]{"unread_chat", "user", "group", "channel", "bot", "chat_admin", "crown"};

    public static Dialog create(BaseFragment fragment) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(fragment.getParentActivity(), fragment.getResourceProvider());

        alertDialogBuilder.setTopAnimation(R.raw.fork_dialogs_sorting, 300, false,
                Theme.getColor(Theme.key_dialogTopBackground, fragment.getResourceProvider()));

        alertDialogBuilder.setMessage(LocaleController.getString(R.string.SortingEnableAlertMessage));
        // The lambda captures the fragment, so the folders are created through that fragment's
        // controller and storage when the button is tapped, not when the dialog is built.
        alertDialogBuilder.setPositiveButton(LocaleController.getString(R.string.Enable), (dialogInterface, which) -> enableSuggestedFilters(fragment));
        alertDialogBuilder.setNegativeButton(LocaleController.getString(R.string.Cancel), null);
        alertDialogBuilder.setBlurredBackground(false);
        AlertDialog alertDialog = alertDialogBuilder.create();
        // Together with setCancelable(false), this leaves the two buttons as the only way to close
        // the dialog.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        return alertDialog;
    }

    private static void enableSuggestedFilters(BaseFragment fragment) {
        boolean anyChanged = false;
        MessagesController messagesController = fragment.getMessagesController();
        for (int i = 0; i < SUGGESTED_FILTER_IDS.length; i++) {
            // An id that is already in dialogFiltersById, say 107, is left as it is, so tapping
            // Enable again only adds the presets that are missing and never overwrites an existing
            // folder.
            MessagesController.DialogFilter existingFilter = messagesController.dialogFiltersById.get(SUGGESTED_FILTER_IDS[i]);
            if (existingFilter == null) {
                MessagesController.DialogFilter newFilter = new MessagesController.DialogFilter();
                newFilter.id = SUGGESTED_FILTER_IDS[i];
                newFilter.flags = SUGGESTED_FILTER_FLAGS[i];
                newFilter.name = LocaleController.getString(SUGGESTED_FILTER_TITLES[i]);
                newFilter.emoticon = SUGGESTED_FILTER_ICONS[i];
                newFilter.color = -1;
                newFilter.unreadCount = -1;
                newFilter.pendingUnreadCount = -1;
                // The folder is put into the in-memory controller before it is written to storage,
                // so the controller and the database receive the same object.
                messagesController.addFilter(newFilter, false);
                fragment.getMessagesStorage().saveDialogFilter(newFilter, false, true);
                anyChanged = true;
            }
        }
        // When every preset already existed, anyChanged stays false, so no order write happens and
        // no notification goes out.
        if (anyChanged) {
            fragment.getMessagesStorage().saveDialogFiltersOrder();
            fragment.getNotificationCenter().postNotificationName(NotificationCenter.dialogFiltersUpdated);
        }
    }
}
