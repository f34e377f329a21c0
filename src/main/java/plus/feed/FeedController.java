/*
 * Loads channel posts and merges them into one newest-first list per account. reload and loadMore
 * send one history request per included channel. Each reply is handled on the UI thread: it goes
 * into held and moves that channel's oldest-loaded marker. Only when the last outstanding request
 * of a round returns does releaseHeld move eligible posts into messages through FeedTimeline.merge
 * and notify listeners. A generation counter drops replies from a round that a later reload
 * replaced, while live additions and deletions edit messages directly.
 */
package plus.feed;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.BaseController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * The channel feed of one account: the posts of the channels that FeedConfig leaves in, merged
 * newest first. Each channel's history is fetched a page at a time; a post shows only once no
 * channel that still has older posts could hold a newer one, so later pages never land above it.
 * Listeners are called on the UI thread.
 */
public class FeedController extends BaseController {

    public interface Listener {
        /**
         * endReached is true only when no request is running, nothing is held and every included
         * channel is finished.
         */
        void onFeedChanged(boolean endReached);
    }

    /**
     * This is also the test for a channel's end: a page shorter than this marks the channel
     * finished.
     */
    static final int PAGE_SIZE = 20;

    private static final FeedController[] instances = new FeedController[UserConfig.MAX_ACCOUNT_COUNT];

    /**
     * Lets FeedTimeline read the date, dialog and message id of the untyped items it merges, so
     * every item passed to it must be a MessageObject.
     */
    private static final FeedTimeline.Metadata METADATA = new FeedTimeline.Metadata() {
        @Override
        public int getDate(Object item) {
            return ((MessageObject) item).messageOwner.date;
        }

        @Override
        public long getDialogId(Object item) {
            return ((MessageObject) item).getDialogId();
        }

        @Override
        public int getMessageId(Object item) {
            return ((MessageObject) item).getRealId();
        }
    };

    private final ArrayList<Listener> listeners = new ArrayList<>();
    private final ArrayList<MessageObject> messages = new ArrayList<>();
    /** Loaded posts held back until every unfinished channel has been read past their date. */
    private final ArrayList<MessageObject> held = new ArrayList<>();
    /**
     * Holds, per channel, the loaded post with the lowest id. Its id is the offset of the next
     * older page, and its date feeds the release frontier.
     */
    private final HashMap<Long, MessageObject> oldestLoaded = new HashMap<>();
    /**
     * Channels with nothing older left to fetch, either because a page came back short or because
     * the request failed.
     */
    private final HashSet<Long> finishedChannels = new HashSet<>();
    /**
     * Counts the requests of the current round. reload resets it to zero, and the generation check
     * keeps stale replies from counting it down.
     */
    private int requestsRunning;
    /**
     * Bumped by reload. Each request captures the value, so replies from an earlier round are
     * discarded.
     */
    private int loadGeneration;

    private FeedController(int account) {
        super(account);
    }

    public static synchronized FeedController getInstance(int account) {
        if (instances[account] == null) {
            instances[account] = new FeedController(account);
        }
        return instances[account];
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns the live list itself, so callers see later merges and removals in it.
     */
    public ArrayList<MessageObject> getMessages() {
        return messages;
    }

    public boolean isLoading() {
        return requestsRunning > 0;
    }

    /** The channel dialogs of the account, in dialog-list order. */
    public ArrayList<TLRPC.Dialog> getChannelDialogs() {
        ArrayList<TLRPC.Dialog> result = new ArrayList<>();
        // A channel is a dialog with a negative id whose cached chat is a broadcast one, so groups
        // and users are skipped.
        for (TLRPC.Dialog dialog : getMessagesController().allDialogs) {
            TLRPC.Chat chat = dialog.id < 0 ? getMessagesController().getChat(-dialog.id) : null;
            if (chat != null && chat.broadcast) {
                result.add(dialog);
            }
        }
        return result;
    }

    public int getChannelCount() {
        return getChannelDialogs().size();
    }

    public int getIncludedChannelCount() {
        return getIncludedChannels().size();
    }

    /**
     * Rebuilt from the dialog list and FeedConfig on every call, so a toggled switch takes effect
     * at the next reload or loadMore with no cache to clear.
     */
    private ArrayList<Long> getIncludedChannels() {
        ArrayList<Long> result = new ArrayList<>();
        for (TLRPC.Dialog dialog : getChannelDialogs()) {
            if (!FeedConfig.getInstance(currentAccount).isExcluded(dialog.id)) {
                result.add(dialog.id);
            }
        }
        return result;
    }

    /** Drops what is loaded and fetches the newest page of every included channel. */
    public void reload() {
        loadGeneration++;
        // Replies from the old round will be ignored by the generation check, so their count is
        // dropped rather than waited for.
        requestsRunning = 0;
        messages.clear();
        held.clear();
        oldestLoaded.clear();
        finishedChannels.clear();
        ArrayList<Long> channels = getIncludedChannels();
        for (long dialogId : channels) {
            requestPage(dialogId);
        }
        // Listeners see the emptied list at once. With no included channels nothing is requested,
        // and endReached is already true.
        notifyChanged();
    }

    /** Fetches the next older page of every included channel that still has older posts. */
    public void loadMore() {
        // Only one round runs at a time, since a second call while pages are out would request the
        // same offsets again.
        if (isLoading() || isEndReached()) {
            return;
        }
        for (long dialogId : getIncludedChannels()) {
            if (!finishedChannels.contains(dialogId)) {
                requestPage(dialogId);
            }
        }
    }

    private boolean isEndReached() {
        // Held posts still waiting for the frontier count as more to show, even when every channel
        // is finished.
        if (!held.isEmpty()) {
            return false;
        }
        for (long dialogId : getIncludedChannels()) {
            if (!finishedChannels.contains(dialogId)) {
                return false;
            }
        }
        return true;
    }

    private void requestPage(long dialogId) {
        TLRPC.TL_messages_getHistory req = new TLRPC.TL_messages_getHistory();
        req.peer = getMessagesController().getInputPeer(dialogId);
        MessageObject oldest = oldestLoaded.get(dialogId);
        // Offset 0 asks for the newest page. Otherwise the page starts just below the oldest
        // loaded post.
        req.offset_id = oldest != null ? oldest.getRealId() : 0;
        req.limit = PAGE_SIZE;
        int generation = loadGeneration;
        requestsRunning++;
        // The reply is moved to the UI thread, where all of these lists are read and changed.
        getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> onPageLoaded(generation, dialogId, response, error)));
    }

    private void onPageLoaded(int generation, long dialogId, TLObject response, TLRPC.TL_error error) {
        // A reply from before the last reload neither counts down requestsRunning nor adds posts.
        if (generation != loadGeneration) {
            return;
        }
        requestsRunning--;
        if (error != null || !(response instanceof TLRPC.messages_Messages)) {
            // A failed or unexpected reply ends the channel for this round, so loadMore won't ask
            // it again until the next reload.
            finishedChannels.add(dialogId);
        } else {
            TLRPC.messages_Messages res = (TLRPC.messages_Messages) response;
            getMessagesController().putUsers(res.users, false);
            getMessagesController().putChats(res.chats, false);
            for (TLRPC.Message message : res.messages) {
                MessageObject messageObject = new MessageObject(currentAccount, message, false, true);
                held.add(messageObject);
                // The oldest post is chosen by message id, not by date, because the id is the
                // offset the next request uses.
                MessageObject oldest = oldestLoaded.get(dialogId);
                if (oldest == null || messageObject.getRealId() < oldest.getRealId()) {
                    oldestLoaded.put(dialogId, messageObject);
                }
            }
            // A short page means no older posts remain: 7 of 20 marks the channel finished, while
            // exactly 20 needs one more request to find the end.
            if (res.messages.size() < PAGE_SIZE) {
                finishedChannels.add(dialogId);
            }
        }
        // Release waits for the whole round so the frontier is computed with every channel's new
        // oldest post.
        if (requestsRunning == 0) {
            releaseHeld();
            notifyChanged();
        }
    }

    /** Moves into the feed every held post at least as new as the oldest post of an unfinished channel. */
    private void releaseHeld() {
        // If every channel is finished or has no loaded post, the frontier stays at the minimum
        // and all held posts are released.
        int frontier = Integer.MIN_VALUE;
        for (long dialogId : getIncludedChannels()) {
            MessageObject oldest = oldestLoaded.get(dialogId);
            if (!finishedChannels.contains(dialogId) && oldest != null) {
                // The frontier is the newest of the unfinished channels' oldest dates, because any
                // of their next pages could hold posts up to that date. For example, if channel A
                // is read back to date 1000 and channel B to 900, the frontier is 1000 and a held
                // B post dated 950 waits.
                frontier = Math.max(frontier, oldest.messageOwner.date);
            }
        }
        ArrayList<MessageObject> released = new ArrayList<>();
        // Walking backwards lets remove(i) run without skipping the element after it.
        for (int i = held.size() - 1; i >= 0; i--) {
            if (held.get(i).messageOwner.date >= frontier) {
                released.add(held.remove(i));
            }
        }
        // released is in reverse held order and is left to FeedTimeline.merge to place.
        FeedTimeline.merge(messages, released, METADATA);
    }

    /** Adds posts that arrived live; only included channels take part. Returns how many were new. */
    public int addCachedMessages(Long dialogId, ArrayList<MessageObject> list) {
        // Posts from excluded or non-channel dialogs are ignored, and contains compares the Long
        // id by value.
        if (dialogId == null || list == null || !getIncludedChannels().contains(dialogId)) {
            return 0;
        }
        // Listeners are told only when merge reports at least one added post.
        int added = FeedTimeline.merge(messages, list, METADATA);
        if (added > 0) {
            notifyChanged();
        }
        return added;
    }

    /** Removes the deleted posts of one dialog. */
    public void removeCachedMessages(ArrayList<Integer> ids, Long dialogId) {
        if (ids == null || dialogId == null) {
            return;
        }
        boolean removed = false;
        // Held posts are searched too, so a deleted post can't reappear at the next release.
        for (List<MessageObject> list : new List[]{messages, held}) {
            for (int i = list.size() - 1; i >= 0; i--) {
                MessageObject messageObject = list.get(i);
                // dialogId is unboxed for the comparison, and contains boxes the real id so it
                // matches by value.
                if (messageObject.getDialogId() == dialogId && ids.contains(messageObject.getRealId())) {
                    list.remove(i);
                    removed = true;
                }
            }
        }
        if (removed) {
            notifyChanged();
        }
    }

    /** Marks each channel read up to the newest of the given posts. */
    public void markMessagesRead(ArrayList<MessageObject> visible) {
        // Keeps only the highest message id per dialog among the given posts.
        HashMap<Long, MessageObject> newest = new HashMap<>();
        for (MessageObject messageObject : visible) {
            MessageObject current = newest.get(messageObject.getDialogId());
            if (current == null || messageObject.getRealId() > current.getRealId()) {
                newest.put(messageObject.getDialogId(), messageObject);
            }
        }
        for (TLRPC.Dialog dialog : getChannelDialogs()) {
            MessageObject messageObject = newest.get(dialog.id);
            // Only moves the read mark forward. A post at or below read_inbox_max_id sends
            // nothing.
            if (messageObject != null && messageObject.getRealId() > dialog.read_inbox_max_id) {
                getMessagesController().markDialogAsRead(dialog.id, messageObject.getRealId(), messageObject.getRealId(), messageObject.messageOwner.date, false, 0, 0, true, 0);
            }
        }
    }

    /** Marks every included channel read up to its last post. */
    public void markAllRead() {
        ArrayList<Long> included = getIncludedChannels();
        for (TLRPC.Dialog dialog : getChannelDialogs()) {
            // Channels already read up to their top message are skipped, so only channels with
            // something unread are marked.
            if (included.contains(dialog.id) && (dialog.unread_count > 0 || dialog.top_message > dialog.read_inbox_max_id)) {
                getMessagesController().markDialogAsRead(dialog.id, dialog.top_message, dialog.top_message, 0, false, 0, 0, true, 0);
            }
        }
    }

    private void notifyChanged() {
        // Computed before posting, so listeners get the state at the time of the change rather
        // than when the runnable runs.
        boolean endReached = !isLoading() && isEndReached();
        AndroidUtilities.runOnUIThread(() -> {
            // Iterates over a copy so a listener may remove itself during the call.
            for (Listener listener : new ArrayList<>(listeners)) {
                listener.onFeedChanged(endReached);
            }
        });
    }
}
