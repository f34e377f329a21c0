/*
 * Turns a list of messages into feed cards for a RecyclerView, one card per standalone message or
 * per run of messages sharing a dialog and a nonzero group id. setMessages builds new rows through
 * buildRows and compares them with the current rows. If they differ, it computes a DiffUtil diff,
 * swaps in the new list and dispatches the changes. Each row carries a content hash, so edits,
 * view counts, reactions, text or media availability trigger a rebind. Card taps go to the Host,
 * and media taps also carry every message in the tapped card.
 */
package plus.feed;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.telegram.messenger.MessageObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.RecyclerListView;

final class FeedMessageAdapter extends RecyclerListView.SelectionAdapter {

    /**
     * Callbacks fired from card taps; openMedia also gets the message list of the card the tapped
     * message belongs to.
     */
    interface Host {
        void openSourceMessage(MessageObject messageObject);
        void openMedia(MessageObject messageObject, List<MessageObject> messages);
        void openChannel(MessageObject messageObject);
    }

    /**
     * Tells the clustering step how to key messages; a message without a valid group id gets 0,
     * which buildRows treats as ungrouped.
     */
    private static final FeedTimeline.GroupMetadata<MessageObject> GROUP_METADATA = new FeedTimeline.GroupMetadata<MessageObject>() {
        @Override
        public long getDialogId(MessageObject item) {
            return item.getDialogId();
        }

        @Override
        public long getGroupId(MessageObject item) {
            return item.hasValidGroupId() ? item.getGroupIdForUse() : 0;
        }
    };

    private final Context context;
    private final int currentAccount;
    private final Theme.ResourcesProvider resourcesProvider;
    private final Host host;
    /**
     * Current adapter contents, replaced as a whole only inside setMessages.
     */
    private final ArrayList<FeedCardRow> rows = new ArrayList<>();

    FeedMessageAdapter(Context context, int currentAccount, Theme.ResourcesProvider resourcesProvider, Host host) {
        this.context = context;
        this.currentAccount = currentAccount;
        this.resourcesProvider = resourcesProvider;
        this.host = host;
        // Stable ids let RecyclerView keep views across updates, so getItemId has to stay distinct
        // for each row.
        setHasStableIds(true);
    }

    /**
     * Returns false and notifies nothing when every row matches the current one by primary
     * message, content version and member ids in order; otherwise returns true after dispatching
     * the diff.
     */
    boolean setMessages(ArrayList<MessageObject> items) {
        ArrayList<FeedCardRow> newRows = buildRows(items);
        if (hasSameRows(rows, newRows)) {
            return false;
        }
        ArrayList<FeedCardRow> oldRows = new ArrayList<>(rows);
        // The false argument turns off move detection, so a row that changes position shows up as
        // a removal plus an insertion.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldRows.size();
            }

            @Override
            public int getNewListSize() {
                return newRows.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                // Row identity follows the primary message's dialog id and real id, so an album
                // keeps its identity only while the same message leads it.
                return sameMessage(oldRows.get(oldItemPosition).primary, newRows.get(newItemPosition).primary);
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                FeedCardRow oldRow = oldRows.get(oldItemPosition);
                FeedCardRow newRow = newRows.get(newItemPosition);
                return oldRow.contentVersion == newRow.contentVersion
                    && sameMemberIds(oldRow.messages, newRow.messages);
            }
        }, false);
        // Rows are replaced before dispatching, so binds triggered by the notifications read the
        // new list.
        rows.clear();
        rows.addAll(newRows);
        result.dispatchUpdatesTo(this);
        return true;
    }

    private static ArrayList<FeedCardRow> buildRows(ArrayList<MessageObject> items) {
        // Merging below only compares an item with the last card created, so it depends on
        // clustering placing same-group items next to each other. For example, A and B with group
        // 5 and C with group 0, all in dialog 1, give the cards [A, B] and [C]; two messages with
        // group 0 never merge.
        ArrayList<MessageObject> sorted = FeedTimeline.clusterGroupedItems(items, GROUP_METADATA);
        ArrayList<FeedCardRow> result = new ArrayList<>();
        FeedCardRow lastGrouped = null;
        for (MessageObject item : sorted) {
            long groupId = item.hasValidGroupId() ? item.getGroupIdForUse() : 0;
            if (groupId != 0 && lastGrouped != null
                && lastGrouped.dialogId == item.getDialogId()
                && lastGrouped.groupId == groupId) {
                lastGrouped.messages.add(item);
                continue;
            }
            lastGrouped = new FeedCardRow(item, groupId);
            lastGrouped.messages.add(item);
            result.add(lastGrouped);
        }
        // Versions are computed only after every member has been added, because the hash covers
        // all members of a card.
        for (FeedCardRow row : result) {
            row.updateContentVersion();
        }
        return result;
    }

    /**
     * Runs the same checks as the diff callbacks over aligned positions, so an unchanged list
     * causes no diff and no notifications.
     */
    private static boolean hasSameRows(List<FeedCardRow> oldRows, List<FeedCardRow> newRows) {
        if (oldRows.size() != newRows.size()) {
            return false;
        }
        for (int i = 0; i < oldRows.size(); i++) {
            if (!sameMessage(oldRows.get(i).primary, newRows.get(i).primary)
                || oldRows.get(i).contentVersion != newRows.get(i).contentVersion
                || !sameMemberIds(oldRows.get(i).messages, newRows.get(i).messages)) {
                return false;
            }
        }
        return true;
    }

    private static boolean sameMemberIds(List<MessageObject> old, List<MessageObject> current) {
        if (old.size() != current.size()) {
            return false;
        }
        for (int i = 0; i < old.size(); i++) {
            if (!sameMessage(old.get(i), current.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns false when either side is null, so a null message never equals anything, not even
     * another null.
     */
    private static boolean sameMessage(MessageObject left, MessageObject right) {
        return left != null
            && right != null
            && left.getDialogId() == right.getDialogId()
            && left.getRealId() == right.getRealId();
    }

    int getMessageCount() {
        return rows.size();
    }

    MessageObject getMessage(int position) {
        FeedCardRow row = getRow(position);
        return row == null ? null : row.primary;
    }

    List<MessageObject> getMessages(int position) {
        FeedCardRow row = getRow(position);
        return row == null ? Collections.emptyList() : row.messages;
    }

    /**
     * Linear scan that compares each row's stable id; returns -1 when no row matches.
     */
    int findPositionById(long id) {
        for (int i = 0; i < rows.size(); ++i) {
            if (getItemId(i) == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Matches by reference or by dialog id and real id. Falls back to a one-element list, so
     * openMedia always receives at least the tapped message.
     */
    private List<MessageObject> findMessages(MessageObject target) {
        for (FeedCardRow row : rows) {
            for (MessageObject message : row.messages) {
                if (message == target || sameMessage(message, target)) {
                    return row.messages;
                }
            }
        }
        return Collections.singletonList(target);
    }

    /**
     * Out-of-range positions yield null. Callers turn that into a null message, an empty list or
     * the Long.MIN_VALUE id.
     */
    private FeedCardRow getRow(int position) {
        return position >= 0 && position < rows.size() ? rows.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public long getItemId(int position) {
        MessageObject message = getMessage(position);
        return message == null ? Long.MIN_VALUE : FeedTimeline.stableId(message.getDialogId(), message.getRealId());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same cell class, so viewType is ignored.
        FeedNewsCardCell cell = new FeedNewsCardCell(context, currentAccount, resourcesProvider);
        cell.setActionListener(new FeedNewsCardCell.ActionListener() {
            @Override
            public void onOpenMessage(MessageObject messageObject) {
                host.openSourceMessage(messageObject);
            }

            @Override
            public void onOpenMedia(MessageObject messageObject) {
                host.openMedia(messageObject, findMessages(messageObject));
            }

            @Override
            public void onOpenChannel(MessageObject messageObject) {
                host.openChannel(messageObject);
            }
        });
        cell.setLayoutParams(new RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT,
            RecyclerView.LayoutParams.WRAP_CONTENT
        ));
        return new RecyclerListView.Holder(cell);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FeedCardRow row = getRow(position);
        // The cell gets both the lead message and the whole card's message list.
        if (row != null) {
            ((FeedNewsCardCell) holder.itemView).setMessage(row.primary, row.messages);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        ((FeedNewsCardCell) holder.itemView).stopVideoAutoplay();
        // Stops video autoplay when the card leaves the window, before the base class handles the
        // detach.
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public boolean isEnabled(RecyclerView.ViewHolder holder) {
        return true;
    }

    /**
     * One feed card: primary is the first message of its run, and dialogId with groupId form the
     * key used to merge later items into it.
     */
    private static final class FeedCardRow {
        final MessageObject primary;
        final long dialogId;
        final long groupId;
        final ArrayList<MessageObject> messages = new ArrayList<>();
        /**
         * Holds a meaningful value only after updateContentVersion has run over the finished
         * message list.
         */
        long contentVersion;

        FeedCardRow(MessageObject primary, long groupId) {
            this.primary = primary;
            this.dialogId = primary.getDialogId();
            this.groupId = groupId;
        }

        void updateContentVersion() {
            // Order-sensitive polynomial hash with multiplier 31 over each member's real id, edit
            // date, views, total reactions, text hash and media flag; null messages or messages
            // without an owner are skipped. Equal versions combined with equal member ids are
            // treated as unchanged content.
            long hash = 1125899906842597L;
            for (MessageObject item : messages) {
                if (item == null || item.messageOwner == null) {
                    continue;
                }
                hash = hash * 31L + item.getRealId();
                hash = hash * 31L + item.messageOwner.edit_date;
                hash = hash * 31L + item.messageOwner.views;
                hash = hash * 31L + reactionCount(item);
                hash = hash * 31L + (item.messageOwner.message == null ? 0 : item.messageOwner.message.hashCode());
                hash = hash * 31L + (item.mediaExists ? 1 : 0);
            }
            this.contentVersion = hash;
        }

        /**
         * Adds up every reaction count, clamping negative counts to 0; missing reactions or
         * results give 0.
         */
        private static int reactionCount(MessageObject item) {
            if (item.messageOwner.reactions == null || item.messageOwner.reactions.results == null) {
                return 0;
            }
            int count = 0;
            for (TLRPC.ReactionCount reaction : item.messageOwner.reactions.results) {
                count += Math.max(0, reaction.count);
            }
            return count;
        }
    }
}
