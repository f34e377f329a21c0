/*
 * Static helpers for feed items handled as plain Objects. Callers describe each item through
 * Metadata or GroupMetadata. An item's identity is its dialog id plus message id, and an album's
 * identity is its dialog id plus group id. stableId turns an item identity into one 64-bit value.
 * clusterGroupedItems pulls album members together, and merge adds unseen items to a list and then
 * re-sorts it newest first.
 */
package plus.feed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

public final class FeedTimeline {
    private FeedTimeline() {}

    /**
     * Mixes the pair with xor-shift and multiply rounds so nearby ids spread over all 64 bits.
     * Because multiplication binds tighter than xor, only the unsigned message id is multiplied
     * before it is xored with the dialog id.
     */
    static long stableId(long dialogId, int messageId) {
        long h = dialogId ^ Integer.toUnsignedLong(messageId) * 0x9E3779B97F4A7C15L;
        h = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
        h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
        return h ^ (h >>> 31);
    }

    /**
     * Re-forms grouped-message albums: each album's items are gathered at the
     * position of its first item, even when other posts sit between them.
     */
    public static ArrayList clusterGroupedItems(List source, GroupMetadata metadata) {
        // A group id of 0 means the item is ungrouped and passes through in place. The first pass
        // collects albums, and the second emits each album once, where its first member appears.
        // For example, [A1, B, A2] with A1 and A2 in one album becomes [A1, A2, B]. Equal group
        // ids in different dialogs are kept apart.
        HashMap grouped = new HashMap();
        for (Object item : source) {
            long groupId = metadata.getGroupId(item);
            if (groupId == 0) continue;
            GroupKey key = new GroupKey(metadata.getDialogId(item), groupId);
            ArrayList album = (ArrayList) grouped.get(key);
            if (album == null) {
                album = new ArrayList();
                grouped.put(key, album);
            }
            album.add(item);
        }

        ArrayList result = new ArrayList(source.size());
        HashSet emittedGroups = new HashSet(grouped.size());
        for (Object item : source) {
            long groupId = metadata.getGroupId(item);
            if (groupId == 0) {
                result.add(item);
                continue;
            }
            GroupKey key = new GroupKey(metadata.getDialogId(item), groupId);
            if (emittedGroups.add(key)) {
                result.addAll((ArrayList) grouped.get(key));
            }
        }
        return result;
    }

    /** Adds absent items and keeps newest-first order deterministic. */
    public static int merge(List target, Collection incoming, Metadata metadata) {
        // Every existing target item is marked as seen first, so incoming items are added only
        // when their dialog and message ids are new. Null incoming items are skipped, and repeats
        // inside incoming are added once. The list is sorted only when something was added, so a
        // no-op merge leaves the order untouched.
        HashSet seen = new HashSet(target.size() + incoming.size());
        for (Object item : target) {
            seen.add(keyOf(item, metadata));
        }
        int added = 0;
        for (Object item : incoming) {
            if (item != null && seen.add(keyOf(item, metadata))) {
                target.add(item);
                added++;
            }
        }
        if (added > 0) {
            target.sort((first, second) -> compareDescending(first, second, metadata));
        }
        return added;
    }

    /**
     * Orders by date, then dialog id, then message id, each descending. Two distinct items never
     * compare equal, so the sort result does not depend on input order.
     */
    private static int compareDescending(Object first, Object second, Metadata metadata) {
        int result = Integer.compare(metadata.getDate(second), metadata.getDate(first));
        if (result == 0) result = Long.compare(metadata.getDialogId(second), metadata.getDialogId(first));
        if (result == 0) result = Integer.compare(metadata.getMessageId(second), metadata.getMessageId(first));
        return result;
    }

    /**
     * Identity used for de-duplication; the item's date plays no part.
     */
    private static Key keyOf(Object item, Metadata metadata) {
        return new Key(metadata.getDialogId(item), metadata.getMessageId(item));
    }

    public interface Metadata {
        int getDate(Object item);
        long getDialogId(Object item);
        int getMessageId(Object item);
    }

    /**
     * Only clusterGroupedItems uses this; it calls it with raw Objects.
     */
    public interface GroupMetadata<T> {
        long getDialogId(T item);
        long getGroupId(T item);
    }

    /**
     * Value key for merge's seen-set; equality needs both fields to match.
     */
    private static final class Key {
        final long dialogId;
        final int messageId;

        Key(long dialogId, int messageId) {
            this.dialogId = dialogId;
            this.messageId = messageId;
        }

        @Override public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof Key)) return false;
            Key key = (Key) other;
            return dialogId == key.dialogId && messageId == key.messageId;
        }

        @Override public int hashCode() {
            return Objects.hash(dialogId, messageId);
        }
    }

    /**
     * Album key, so equal group ids in different dialogs form separate albums.
     */
    private static final class GroupKey {
        final long dialogId;
        final long groupId;

        GroupKey(long dialogId, long groupId) {
            this.dialogId = dialogId;
            this.groupId = groupId;
        }

        @Override public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof GroupKey)) return false;
            GroupKey key = (GroupKey) other;
            return dialogId == key.dialogId && groupId == key.groupId;
        }

        @Override public int hashCode() {
            return Objects.hash(dialogId, groupId);
        }
    }
}
