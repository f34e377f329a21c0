/*
 * Builds a settings list for which entries and shortcuts the drawer shows, and persists each
 * choice as a boolean both in a PlusConfig field and through PlusConfig.editor. updateRowsId hands
 * out adapter positions to the row fields, giving -1 to any row that is hidden. ListAdapter maps
 * those positions to view types and binds each cell from the current PlusConfig values.
 * onItemClick either expands or collapses one of three groups (shortcuts, create, features) or
 * flips one flag, then tells the adapter which positions changed. Row indices and expansion flags
 * are shared by all these methods, so positions must be recomputed before any insert or remove
 * notification. While the fragment lives it also listens for emoji loading so it can redraw its
 * rows.
 */
package plus.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Locale;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.CheckBoxCell;
import org.telegram.ui.Cells.HeaderCell;
import org.telegram.ui.Cells.TextCell;
import org.telegram.ui.Cells.TextCheckCell;
import org.telegram.ui.Cells.TextCheckCell2;
import org.telegram.ui.Cells.TextInfoPrivacyCell;
import org.telegram.ui.Cells.TextSettingsCell;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;

import plus.PlusConfig;
import plus.utils.AppUtils;
import plus.utils.ChatUtils;
import plus.utils.SystemUtils;

/**
 * Implements NotificationCenterDelegate only to receive emojiLoaded, which is registered in
 * onFragmentCreate and removed in onFragmentDestroy.
 */
public class DrawerSettingActivity extends BasePreferencesActivity implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Read once per instance. It decides whether peopleNearbyRow gets a position, whether the
     * feature group has 7 or 8 children, and which denominator the feature counter shows; those
     * three places must agree.
     */
    private final boolean hasGps = SystemUtils.hasGps();

    /**
     * Each row field holds the adapter position assigned by the last updateRowsId, or -1 when the
     * row is hidden. Because -1 never equals a real position, a hidden row simply matches no click
     * or view-type check.
     */
    private int plusSettingRow;
    private int quickDrawerShortCutRow;
    /**
     * The expansion flags default to false, so every group starts collapsed; only onItemClick
     * flips them.
     */
    private boolean quickDrawerShortCutExpanded;
    private int showThemeChangerRow;
    private int showSaveMessageRow;
    private int showArchiveImageRow;
    private int showAvatarRow;
    private int showPhoneNumberRow;
    private int showNameRow;

    private int drawerDividerRow;

    private int drawerHeaderRow;
    private int statusRow;
    private int archivedChatsRow;
    private int contactsRow;
    private int callsRow;
    private int savedMessagesRow;
    private int scanQrRow;
    private int storyRow;
    private int officialChannelRow;
    private int marketplaceRow;
    private int feedRow;
    private int musicRow;
    private int bookmarkRow;

    private int createRow;
    private boolean createExpanded;
    private int newGroupRow;
    private int newSecretChatRow;
    private int newChannelRow;

    private int featureRow;
    private boolean featureExpanded;
    private int draftRow;
    private int categoryRow;
    private int hiddenChatRow;
    private int onlineRow;
    private int peopleNearbyRow;
    private int downloadRow;
    private int themeRow;
    private int gameRow;

    @Override
    protected String getTitle() {
        return LocaleController.getString("DrawerSetting", R.string.DrawerSetting);
    }

    @Override
    protected void onItemClick(View view, int position, float x, float y) {
        // Flips the flag and recomputes positions before notifying, so that the inserted positions
        // already map to the new child rows when the adapter queries them. The 6 here must equal
        // the number of rows updateRowsId adds when expanded. For example, if
        // quickDrawerShortCutRow is 0, expanding inserts positions 1 to 6 and pushes the divider
        // from 1 to 7.
        if (position == quickDrawerShortCutRow) {
            quickDrawerShortCutExpanded ^= true;
            updateRowsId();
            // The header is rebound with the base class's payload so its collapse arrow reflects
            // the new state.
            listAdapter.notifyItemChanged(quickDrawerShortCutRow, payload);
            if (quickDrawerShortCutExpanded) {
                listAdapter.notifyItemRangeInserted(quickDrawerShortCutRow + 1, 6);
            } else {
                listAdapter.notifyItemRangeRemoved(quickDrawerShortCutRow + 1, 6);
            }

        } else if (position == createRow) {
            createExpanded ^= true;
            updateRowsId();
            listAdapter.notifyItemChanged(createRow, payload);
            if (createExpanded) {
                // Three children (new group, secret chat, channel) sit directly under createRow,
                // matching what updateRowsId allots.
                listAdapter.notifyItemRangeInserted(createRow + 1, 3);
            } else {
                listAdapter.notifyItemRangeRemoved(createRow + 1, 3);
            }

        } else if (position == featureRow) {
            featureExpanded ^= true;
            updateRowsId();
            listAdapter.notifyItemChanged(featureRow, payload);
            if (featureExpanded) {
                // Uses 7 without GPS and 8 with it, because updateRowsId allots peopleNearbyRow
                // only when hasGps is true.
                listAdapter.notifyItemRangeInserted(featureRow + 1, !hasGps ? 7 : 8);
            } else {
                listAdapter.notifyItemRangeRemoved(featureRow + 1, !hasGps ? 7 : 8);
            }

        } else if (position >= showThemeChangerRow && position <= showArchiveImageRow || position >= draftRow && position <= gameRow) {
            if (position == showThemeChangerRow) {
                // The assignment inside putBoolean flips the in-memory field and stores the same
                // new value, so the two copies stay equal.
                PlusConfig.editor.putBoolean("drawerShowThemeSwitcherIcon", PlusConfig.drawerShowThemeSwitcherIcon = !PlusConfig.drawerShowThemeSwitcherIcon).apply();
                listAdapter.notifyItemChanged(showThemeChangerRow, payload);

            } else if (position == showSaveMessageRow) {
                PlusConfig.editor.putBoolean("drawerShowSavedMessageIcon", PlusConfig.drawerShowSavedMessageIcon = !PlusConfig.drawerShowSavedMessageIcon).apply();
                listAdapter.notifyItemChanged(showSaveMessageRow, payload);

            } else if (position == showArchiveImageRow) {
                PlusConfig.editor.putBoolean("drawerShowArchiveIcon", PlusConfig.drawerShowArchiveIcon = !PlusConfig.drawerShowArchiveIcon).apply();
                listAdapter.notifyItemChanged(showArchiveImageRow, payload);

            } else if (position == showAvatarRow) {
                PlusConfig.editor.putBoolean("drawerShowAvatar", PlusConfig.drawerShowAvatar = !PlusConfig.drawerShowAvatar).apply();
                listAdapter.notifyItemChanged(showAvatarRow, payload);

            } else if (position == showPhoneNumberRow) {
                PlusConfig.editor.putBoolean("drawerShowPhoneNumber", PlusConfig.drawerShowPhoneNumber = !PlusConfig.drawerShowPhoneNumber).apply();
                listAdapter.notifyItemChanged(showPhoneNumberRow, payload);

            } else if (position == showNameRow) {
                PlusConfig.editor.putBoolean("drawerShowName", PlusConfig.drawerShowName = !PlusConfig.drawerShowName).apply();
                listAdapter.notifyItemChanged(showNameRow, payload);

            } else if (position == draftRow) {
                PlusConfig.editor.putBoolean("draft", PlusConfig.draft = !PlusConfig.draft).apply();
                listAdapter.notifyItemChanged(draftRow, payload);

            } else if (position == categoryRow) {
                PlusConfig.editor.putBoolean("category", PlusConfig.category = !PlusConfig.category).apply();
                listAdapter.notifyItemChanged(categoryRow, payload);

            } else if (position == hiddenChatRow) {
                PlusConfig.editor.putBoolean("hiddenChat", PlusConfig.hiddenChat = !PlusConfig.hiddenChat).apply();
                listAdapter.notifyItemChanged(hiddenChatRow, payload);

            } else if (position == onlineRow) {
                PlusConfig.editor.putBoolean("online", PlusConfig.online = !PlusConfig.online).apply();
                listAdapter.notifyItemChanged(onlineRow, payload);

            } else if (position == peopleNearbyRow) {
                PlusConfig.editor.putBoolean("peopleNearby", PlusConfig.peopleNearby = !PlusConfig.peopleNearby).apply();
                listAdapter.notifyItemChanged(peopleNearbyRow, payload);

            } else if (position == downloadRow) {
                PlusConfig.editor.putBoolean("downloads", PlusConfig.downloads = !PlusConfig.downloads).apply();
                listAdapter.notifyItemChanged(downloadRow, payload);

            } else if (position == themeRow) {
                PlusConfig.editor.putBoolean("theme", PlusConfig.theme = !PlusConfig.theme).apply();
                listAdapter.notifyItemChanged(themeRow, payload);

            } else if (position == gameRow) {
                PlusConfig.editor.putBoolean("game", PlusConfig.game = !PlusConfig.game).apply();
                listAdapter.notifyItemChanged(gameRow, payload);

            }
            // Refreshes the parent header without a payload so its count label and switch pick up
            // the change. Any of the six shortcut positions maps to quickDrawerShortCutRow, and
            // every other position in the range maps to featureRow.
            listAdapter.notifyItemChanged(position == showThemeChangerRow || position == showSaveMessageRow || position == showArchiveImageRow || position == showAvatarRow || position == showPhoneNumberRow || position == showNameRow ? quickDrawerShortCutRow : featureRow);

        } else if (position == statusRow) {
            // The flip goes through PlusConfig.toggleDrawerElements with this row's code. The
            // clicked cell's check is then set directly from the resulting field, not through an
            // adapter rebind.
            PlusConfig.toggleDrawerElements(10);
            ((TextCell) view).setChecked(PlusConfig.changeStatus);

        } else if (position == newGroupRow) {
            // Create children also go through toggleDrawerElements. Afterwards both the child and
            // the createRow header are refreshed, so the header's "n/3" count follows.
            PlusConfig.toggleDrawerElements(1);
            listAdapter.notifyItemChanged(newGroupRow, payload);
            listAdapter.notifyItemChanged(createRow);

        } else if (position == newSecretChatRow) {
            PlusConfig.toggleDrawerElements(2);
            listAdapter.notifyItemChanged(newSecretChatRow, payload);
            listAdapter.notifyItemChanged(createRow);

        } else if (position == newChannelRow) {
            PlusConfig.toggleDrawerElements(3);
            listAdapter.notifyItemChanged(newChannelRow, payload);
            listAdapter.notifyItemChanged(createRow);

        } else if (position == contactsRow) {
            PlusConfig.toggleDrawerElements(4);
            ((TextCell) view).setChecked(PlusConfig.contacts);

        } else if (position == callsRow) {
            PlusConfig.toggleDrawerElements(5);
            ((TextCell) view).setChecked(PlusConfig.calls);

        } else if (position == peopleNearbyRow) {
            PlusConfig.toggleDrawerElements(6);
            ((TextCell) view).setChecked(PlusConfig.peopleNearby);

        } else if (position == archivedChatsRow) {
            PlusConfig.toggleDrawerElements(7);
            ((TextCell) view).setChecked(PlusConfig.archivedChats);

        } else if (position == savedMessagesRow) {
            PlusConfig.toggleDrawerElements(8);
            ((TextCell) view).setChecked(PlusConfig.savedMessages);

        } else if (position == scanQrRow) {
            PlusConfig.toggleDrawerElements(9);
            ((TextCell) view).setChecked(PlusConfig.scanQr);

        } else if (position == storyRow) {
            PlusConfig.toggleDrawerElements(11);
            ((TextCell) view).setChecked(PlusConfig.story);

        } else if (position == plusSettingRow) {
            PlusConfig.toggleDrawerElements(12);
            ((TextCell) view).setChecked(PlusConfig.plusSetting);

        } else if (position == officialChannelRow) {
            PlusConfig.toggleDrawerElements(13);
            ((TextCell) view).setChecked(PlusConfig.officialChannel);

        } else if (position == marketplaceRow) {
            PlusConfig.toggleDrawerElements(14);
            ((TextCell) view).setChecked(PlusConfig.marketplace);

        } else if (position == feedRow) {
            PlusConfig.toggleDrawerElements(15);
            ((TextCell) view).setChecked(PlusConfig.feed);

        } else if (position == musicRow) {
            PlusConfig.toggleDrawerElements(16);
            ((TextCell) view).setChecked(PlusConfig.music);

        } else if (position == bookmarkRow) {
            PlusConfig.toggleDrawerElements(17);
            ((TextCell) view).setChecked(PlusConfig.bookmark);
        }

    }

    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();
        // Registered on the global center. It must be removed in onFragmentDestroy, or the center
        // keeps calling this fragment after it is gone.
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.emojiLoaded);
        return true;
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.emojiLoaded) {
            if (getListView() != null) {
                // Redraws the row views already on screen once emoji have loaded. The null check
                // covers notifications that arrive while no list view exists.
                getListView().invalidateViews();
            }
        }
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.emojiLoaded);
    }

    @Override
    protected void updateRowsId() {
        super.updateRowsId();

        // Positions are handed out in the order of these assignments, so that order is the
        // on-screen order. Each group's header is immediately followed by its children, which the
        // insert and remove ranges in onItemClick assume.
        quickDrawerShortCutRow = newRow();
        if (quickDrawerShortCutExpanded) {
            showThemeChangerRow = newRow();
            showSaveMessageRow = newRow();
            showAvatarRow = newRow();
            showPhoneNumberRow = newRow();
            showNameRow = newRow();
            // Archive is assigned last among the shortcuts even though it is bound third
            // elsewhere. The range checks in onItemClick and getItemViewType use
            // showThemeChangerRow through showArchiveImageRow as ends, so a new shortcut row must
            // be placed between them.
            showArchiveImageRow = newRow();

        } else {
            // Collapsed children all become -1, so they drop out of the adapter's count and out of
            // every comparison.
            showThemeChangerRow = showSaveMessageRow = showArchiveImageRow = showAvatarRow = showNameRow = showPhoneNumberRow = -1;
        }

        drawerDividerRow = newRow();

        drawerHeaderRow = newRow();

        marketplaceRow = newRow();
        feedRow = newRow();
        musicRow = newRow();
        bookmarkRow = newRow();

        // Takes the next position straight from rowCount instead of calling newRow.
        createRow = rowCount++;
        if (createExpanded) {
            newGroupRow = newRow();
            newSecretChatRow = newRow();
            newChannelRow = newRow();

        } else {
            newGroupRow = newSecretChatRow = newChannelRow = -1;
        }

        featureRow = rowCount++;
        if (featureExpanded) {
            draftRow = newRow();
            categoryRow = newRow();
            hiddenChatRow = newRow();
            onlineRow = newRow();
            // Without GPS this row gets -1 and the group shrinks to 7. The other feature rows keep
            // draftRow first and gameRow last, so the range checks still hold.
            peopleNearbyRow = hasGps ? newRow() : -1;
            downloadRow = newRow();
            themeRow = newRow();
            gameRow = newRow();

        } else {
            draftRow = categoryRow = hiddenChatRow = onlineRow = peopleNearbyRow = downloadRow = themeRow = gameRow = -1;
        }

        // The archived-chats row exists only when ChatUtils reports archived chats, and the status
        // row only for a premium user. Both are checked again each time positions are recomputed.
        archivedChatsRow = ChatUtils.hasArchivedChats() ? newRow() : -1;
        storyRow = newRow();
        statusRow = getUserConfig().isPremium() ? newRow() : -1;

        contactsRow = newRow();
        callsRow = newRow();
        savedMessagesRow = newRow();
        scanQrRow = newRow();
        plusSettingRow = newRow();
        officialChannelRow = newRow();

    }

    @Override
    protected BaseListAdapter createAdapter(Context context) {
        // Supplies the inner ListAdapter, which reads this activity's row fields, to the base
        // class.
        return new ListAdapter(context);
    }

    /**
     * Sets all six shortcut flags to one value, for both memory and storage. It is called from the
     * shortcuts header's collapse-arrow callback, then asks AndroidUtilities to refresh the list's
     * visible rows so children and counter follow.
     */
    private void setShortcutsEnabled(boolean checked) {
        PlusConfig.editor.putBoolean("drawerShowThemeSwitcherIcon", PlusConfig.drawerShowThemeSwitcherIcon = checked).apply();
        PlusConfig.editor.putBoolean("drawerShowSavedMessageIcon", PlusConfig.drawerShowSavedMessageIcon = checked).apply();
        PlusConfig.editor.putBoolean("drawerShowArchiveIcon", PlusConfig.drawerShowArchiveIcon = checked).apply();
        PlusConfig.editor.putBoolean("drawerShowName", PlusConfig.drawerShowName = checked).apply();
        PlusConfig.editor.putBoolean("drawerShowAvatar", PlusConfig.drawerShowAvatar = checked).apply();
        PlusConfig.editor.putBoolean("drawerShowPhoneNumber", PlusConfig.drawerShowPhoneNumber = checked).apply();
        AndroidUtilities.updateVisibleRows(listView);
    }

    private void setCreateEnabled(boolean checked) {
        PlusConfig.editor.putBoolean("newChannel", PlusConfig.newChannel = checked).apply();
        PlusConfig.editor.putBoolean("newGroup", PlusConfig.newGroup = checked).apply();
        PlusConfig.editor.putBoolean("newSecretChat", PlusConfig.newSecretChat = checked).apply();
        AndroidUtilities.updateVisibleRows(listView);
    }

    /**
     * Returns 0 to 6. The header shows it as "n/6", and its switch is on whenever it is above 0.
     */
    private int getShortcutsSelectedCount() {
        int count = 0;
        if (PlusConfig.drawerShowThemeSwitcherIcon) count++;
        if (PlusConfig.drawerShowSavedMessageIcon) count++;
        if (PlusConfig.drawerShowArchiveIcon) count++;
        if (PlusConfig.drawerShowPhoneNumber) count++;
        if (PlusConfig.drawerShowName) count++;
        if (PlusConfig.drawerShowAvatar) count++;
        return count;
    }

    private int getCreateSelectedCount() {
        int count = 0;
        if (PlusConfig.newGroup) count++;
        if (PlusConfig.newSecretChat) count++;
        if (PlusConfig.newChannel) count++;
        return count;
    }

    /**
     * Example: with GPS absent and only draft and game on, this returns 2 and the header reads
     * "2/7". A stored peopleNearby true is ignored in that case, so the count never exceeds the
     * shown denominator.
     */
    private int getFeatureSelectedCount() {
        int count = 0;
        if (PlusConfig.draft) count++;
        if (PlusConfig.category) count++;
        if (PlusConfig.hiddenChat) count++;
        if (PlusConfig.online) count++;
        // People nearby is only listed when the device has GPS
        if (hasGps && PlusConfig.peopleNearby) count++;
        if (PlusConfig.downloads) count++;
        if (PlusConfig.theme) count++;
        if (PlusConfig.game) count++;
        return count;
    }

    /**
     * Writes all eight feature keys, peopleNearby included, whether or not the device has GPS.
     * Without GPS the counter simply ignores that key.
     */
    private void setFeatureEnabled(boolean checked) {
        PlusConfig.editor.putBoolean("draft", PlusConfig.draft = checked).apply();
        PlusConfig.editor.putBoolean("category", PlusConfig.category = checked).apply();
        PlusConfig.editor.putBoolean("hiddenChat", PlusConfig.hiddenChat = checked).apply();
        PlusConfig.editor.putBoolean("online", PlusConfig.online = checked).apply();
        PlusConfig.editor.putBoolean("peopleNearby", PlusConfig.peopleNearby = checked).apply();
        PlusConfig.editor.putBoolean("downloads", PlusConfig.downloads = checked).apply();
        PlusConfig.editor.putBoolean("theme", PlusConfig.theme = checked).apply();
        PlusConfig.editor.putBoolean("game", PlusConfig.game = checked).apply();
        AndroidUtilities.updateVisibleRows(listView);
    }

    /**
     * View types: 1 is the divider, 2 an icon row with a check, 3 the section header, 18 a group
     * header with a switch and collapse arrow, 19 a group child checkbox, and 5 the fallback.
     */
    private class ListAdapter extends BaseListAdapter {

        public ListAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemCount() {
            // Equals the count left by the last updateRowsId call, so positions and item count
            // always come from the same layout.
            return rowCount;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Only type 2 is built here. Every other view type is created by the base adapter.
            switch (viewType) {
                case 2: {
                    TextCell cell = new TextCell(mContext, 23, false, true, null);
                    cell.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
                    cell.setLayoutParams(new RecyclerView.LayoutParams(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
                    return new RecyclerListView.Holder(cell);
                }
            }
            return super.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, boolean payload) {
            switch (holder.getItemViewType()) {
                case 1: {
                    holder.itemView.setBackground(Theme.getThemedDrawable(mContext, R.drawable.greydivider, Theme.key_windowBackgroundGrayShadow));
                    break;
                }
                case 2: {
                    TextCell cell = (TextCell) holder.itemView;
                    // Cells are reused across positions, so enabled state is reset on every bind.
                    cell.setEnabled(true);

                    // Contacts, calls and saved messages take their icons from the pack at indices
                    // 3, 4 and 5. Every other row uses a fixed drawable.
                    int[] icons = AppUtils.getDrawerIconPack();

                    if (position == statusRow) {
                        cell.setTextAndCheckAndIcon(LocaleController.getString("ChangeEmojiStatus", R.string.ChangeEmojiStatus), PlusConfig.changeStatus, R.drawable.msg_status_set, true);

                    } else if (position == contactsRow) {
                        cell.setTextAndCheckAndIcon(LocaleController.getString("Contacts", R.string.Contacts), PlusConfig.contacts, icons[3], true);

                    } else if (position == callsRow) {
                        cell.setTextAndCheckAndIcon(LocaleController.getString("Calls", R.string.Calls), PlusConfig.calls, icons[4], true);

                    } else if (position == archivedChatsRow) {
                        cell.setTextAndCheckAndIcon(LocaleController.getString("ArchivedChats", R.string.ArchivedChats), PlusConfig.archivedChats, R.drawable.msg_archive, true);

                    } else if (position == savedMessagesRow) {
                        cell.setTextAndCheckAndIcon(LocaleController.getString("SavedMessages", R.string.SavedMessages), PlusConfig.savedMessages, icons[5], true);

                    } else if (position == scanQrRow) {
                        cell.setTextAndCheckAndIcon(LocaleController.getString("AuthAnotherClient", R.string.AuthAnotherClient), PlusConfig.scanQr, R.drawable.msg_qrcode, false);

                    } else if (position == storyRow) {
                        cell.setTextAndCheckAndIcon(LocaleController.getString("Story", R.string.Story), PlusConfig.story, R.drawable.msg_menu_stories, false);

                    } else if (position == plusSettingRow) {
                        cell.setTextAndCheckAndIcon(LocaleController.getString("Preferences", R.string.Preferences), PlusConfig.plusSetting, R.drawable.msg_settings, false);

                    } else if (position == officialChannelRow) {
                        cell.setTextAndCheckAndIcon(LocaleController.getString("OfficialChannel", R.string.OfficialChannel), PlusConfig.officialChannel, R.drawable.msg_channel, false);

                    } else if (position == marketplaceRow) {
                        cell.setTextAndCheckAndIcon(LocaleController.getString("Marketplace", R.string.Marketplace), PlusConfig.marketplace, R.drawable.ic_shop, true);

                    } else if (position == feedRow) {
                        cell.setTextAndCheckAndIcon(LocaleController.getString("Feed", R.string.Feed), PlusConfig.feed, R.drawable.ic_feed, true);

                    } else if (position == musicRow) {
                        cell.setTextAndCheckAndIcon(LocaleController.getString("Music", R.string.Music), PlusConfig.music, R.drawable.msg_voice_headphones_solar, true);

                    } else if (position == bookmarkRow) {
                        cell.setTextAndCheckAndIcon(LocaleController.getString("Bookmark", R.string.Bookmark), PlusConfig.bookmark, R.drawable.ic_bookmark, true);

                    }
                    break;
                }
                case 3: {
                    HeaderCell cell = (HeaderCell) holder.itemView;

                    // Only one header row exists, so only drawerHeaderRow gets text.
                    if (position == drawerHeaderRow) {
                        cell.setText(LocaleController.getString("DrawerElements", R.string.DrawerElements));
                    }
                    break;
                }
                case 5: {
                    TextCheckCell cell = (TextCheckCell) holder.itemView;
                    cell.setEnabled(true, null);
                    break;
                }
                case 7: {
                    TextSettingsCell cell = (TextSettingsCell) holder.itemView;
                    break;
                }
                case 8: {
                    TextInfoPrivacyCell cell = (TextInfoPrivacyCell) holder.itemView;
                    break;
                }
                case 18: {
                    TextCheckCell2 cell = (TextCheckCell2) holder.itemView;

                    // The switch is on when at least one child is selected. The arrow's collapsed
                    // state is the inverse of the expansion flag.
                    if (position == quickDrawerShortCutRow) {
                        int count = getShortcutsSelectedCount();
                        cell.setTextAndCheck(LocaleController.getString("DrawerShortcuts", R.string.DrawerShortcuts), count > 0, true, true);
                        // Locale.US keeps the counter in ASCII digits. The callback turns every
                        // child on or off at once. For example, a header showing "2/6" is checked,
                        // so a tap unchecks it and clears all six shortcuts.
                        cell.setCollapseArrow(String.format(Locale.US, "%d/6", count), !quickDrawerShortCutExpanded, () -> {
                            boolean chk = !cell.isChecked();
                            cell.setChecked(chk);
                            setShortcutsEnabled(chk);
                        });

                    } else if (position == createRow) {
                        int count = getCreateSelectedCount();
                        cell.setTextAndCheck(LocaleController.getString("Create", R.string.Create), count > 0, true, true);
                        cell.setCollapseArrow(String.format(Locale.US, "%d/3", count), !createExpanded, () -> {
                            boolean chk = !cell.isChecked();
                            cell.setChecked(chk);
                            setCreateEnabled(chk);
                        });

                    } else if (position == featureRow) {
                        int count = getFeatureSelectedCount();
                        cell.setTextAndCheck(LocaleController.getString("Features", R.string.Features), count > 0, true, true);
                        // The denominator follows hasGps, matching both getFeatureSelectedCount
                        // and the number of children allotted.
                        cell.setCollapseArrow(String.format(Locale.US, "%d/" + (hasGps ? 8 : 7), count), !featureExpanded, () -> {
                            boolean chk = !cell.isChecked();
                            cell.setChecked(chk);
                            setFeatureEnabled(chk);
                        });
                    }

                    // The colors and icon type are applied on every bind, so a reused cell always
                    // looks like a switch.
                    cell.getCheckBox().setColors(Theme.key_switchTrack, Theme.key_switchTrackChecked, Theme.key_windowBackgroundWhite, Theme.key_windowBackgroundWhite);
                    cell.getCheckBox().setDrawIconType(0);
                    break;
                }
                case 19: {
                    CheckBoxCell cell = (CheckBoxCell) holder.itemView;

                    // Each child checkbox shows its PlusConfig flag. Shortcut, create and feature
                    // children all share this view type.
                    if (position == showThemeChangerRow) {
                        cell.setText(LocaleController.getString("Theme", R.string.Theme), "", PlusConfig.drawerShowThemeSwitcherIcon, true, true);

                    } else if (position == showArchiveImageRow) {
                        cell.setText(LocaleController.getString("Archive", R.string.Archive), "", PlusConfig.drawerShowArchiveIcon, true, true);

                    } else if (position == showSaveMessageRow) {
                        cell.setText(LocaleController.getString("SavedMessages", R.string.SavedMessages), "", PlusConfig.drawerShowSavedMessageIcon, true, true);

                    } else if (position == showAvatarRow) {
                        cell.setText(LocaleController.getString("Avatar", R.string.Avatar), "", PlusConfig.drawerShowAvatar, true, true);

                    } else if (position == showPhoneNumberRow) {
                        cell.setText(LocaleController.getString("PhoneNumber", R.string.PhoneNumber), "", PlusConfig.drawerShowPhoneNumber, true, true);

                    } else if (position == showNameRow) {
                        cell.setText(LocaleController.getString("Username", R.string.Username), "", PlusConfig.drawerShowName, true, true);

                    } else if (position == newGroupRow) {
                        cell.setText(LocaleController.getString("NewGroup", R.string.NewGroup), "", PlusConfig.newGroup, true, true);

                    } else if (position == newSecretChatRow) {
                        cell.setText(LocaleController.getString("NewSecretChat", R.string.NewSecretChat), "", PlusConfig.newSecretChat, true, true);

                    } else if (position == newChannelRow) {
                        cell.setText(LocaleController.getString("NewChannel", R.string.NewChannel), "", PlusConfig.newChannel, true, true);

                    } else if (position == draftRow) {
                        cell.setText(LocaleController.getString("Draft", R.string.Draft), "", PlusConfig.draft, true, true);

                    } else if (position == categoryRow) {
                        cell.setText(LocaleController.getString("Categories", R.string.Categories), "", PlusConfig.category, true, true);

                    } else if (position == hiddenChatRow) {
                        cell.setText(LocaleController.getString("HiddenChat", R.string.HiddenChat), "", PlusConfig.hiddenChat, true, true);

                    } else if (position == onlineRow) {
                        cell.setText(LocaleController.getString("Online", R.string.Online), "", PlusConfig.online, true, true);

                    } else if (position == peopleNearbyRow) {
                        cell.setText(LocaleController.getString("PeopleNearby", R.string.PeopleNearby), "", PlusConfig.peopleNearby, true, true);

                    } else if (position == downloadRow) {
                        cell.setText(LocaleController.getString("DownloadsTabs", R.string.DownloadsTabs), "", PlusConfig.downloads, true, true);

                    } else if (position == themeRow) {
                        cell.setText(LocaleController.getString("Theme", R.string.Theme), "", PlusConfig.theme, true, true);

                    } else if (position == gameRow) {
                        // gameRow passes false where every other child passes true; it is the last
                        // row of the feature group.
                        cell.setText(LocaleController.getString("AttachGame", R.string.AttachGame), "", PlusConfig.game, false, true);
                    }
                    // Applied to every checkbox child after its text is set.
                    cell.setPad(1);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {

            // Hidden rows hold -1, so they never match here. The order of checks only matters for
            // positions that could fall in several branches.
            if (position == drawerDividerRow) {
                return 1;

            } else if (position == statusRow || position == archivedChatsRow || position == contactsRow || position == callsRow || position == savedMessagesRow || position == scanQrRow
                || position == storyRow || position == plusSettingRow || position == officialChannelRow || position == marketplaceRow || position == feedRow || position == musicRow || position == bookmarkRow) {
                return 2;

            } else if (position == quickDrawerShortCutRow || position == createRow || position == featureRow) {
                return 18;

            } else if (position >= showThemeChangerRow && position <= showArchiveImageRow || position == newGroupRow || position == newSecretChatRow || position == newChannelRow || position >= draftRow && position <= gameRow) {
                return 19;

            } else if (position == drawerHeaderRow) {
                return 3;
            }
            // Any position not matched above falls back to type 5, which the base adapter creates
            // and is bound as a TextCheckCell.
            return 5;
        }
    }
}
