/*
 * Routes the chunks of each streamed reply to the one listener bound to that reply's key, and
 * buffers chunks and a completion mark while nobody is bound. addLoadingTextStreamObserver binds a
 * listener by its observer tag and evicts any earlier listener for the key. It then replays the
 * buffered chunks, and the stored end, through onProgress and onSuccess. Those two methods, and
 * onFailed, either call a copy of the bound list or write into unheard and unheardEnds. keysByTag
 * maps each tag back to its key, so a rebound listener is first detached from its old reply.
 */
package plus.gpt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.telegram.messenger.UserConfig;

import plus.gpt.data.AiModel;

/**
 * Hands the chunks of a streamed reply to the cells that show it. A reply is keyed by its prompt's
 * hash ("" + hash). Chunks that come before any cell listens are kept and given to the first one.
 * Everything runs on the UI thread.
 */
public class TextStreamController {

    public interface TextLoadProgressListener {
        void onFailedStream(String uri, boolean isCancel);

        void onSuccessStream(String uri, AiModel.TextStream stream);

        void onProgressStream(String uri, AiModel.TextStream stream);

        int getObserverTag();
    }

    /**
     * One controller per account index, created on first use by getInstance; an index outside 0 to
     * MAX_ACCOUNT_COUNT - 1 throws ArrayIndexOutOfBoundsException.
     */
    private static final TextStreamController[] instances = new TextStreamController[UserConfig.MAX_ACCOUNT_COUNT];

    private int lastTag;
    private final HashMap<String, ArrayList<TextLoadProgressListener>> observers = new HashMap<>();
    /**
     * Reverse of observers: each tag is bound to at most one key at a time.
     */
    private final HashMap<Integer, String> keysByTag = new HashMap<>();
    /**
     * The reply object to mark loaded when its key completes; the last bind for a key sets it.
     */
    private final HashMap<String, AiModel.AssistantChat> chats = new HashMap<>();
    /** Chunks of replies that nobody listens to yet, and which of those replies are complete. */
    private final HashMap<String, ArrayList<AiModel.TextStream>> unheard = new HashMap<>();
    /**
     * A key is put here only after keep has made its list in unheard, so a later bind always finds
     * the list and sees this mark.
     */
    private final HashSet<String> unheardEnds = new HashSet<>();

    public static synchronized TextStreamController getInstance(int account) {
        if (instances[account] == null) {
            instances[account] = new TextStreamController();
        }
        return instances[account];
    }

    /**
     * Tags start at 1 and rise by one per call; the counter has no lock and relies on every call
     * coming from one thread.
     */
    public int generateObserverTag() {
        return ++lastTag;
    }

    public void addLoadingTextStreamObserver(String key, AiModel.AssistantChat chat, TextLoadProgressListener listener) {
        String oldKey = keysByTag.get(listener.getObserverTag());
        // Binding again to the same key does nothing, so buffered chunks are not replayed a second
        // time.
        if (key.equals(oldKey)) {
            return;
        }
        // Unbinds the listener from whatever key it had before, so one cell never hears two
        // replies.
        removeLoadingTextStreamObserver(listener);
        ArrayList<TextLoadProgressListener> list = observers.get(key);
        if (list == null) {
            observers.put(key, list = new ArrayList<>());
        }
        // The cell bound last takes the reply over, so no two cells add its chunks twice.
        for (TextLoadProgressListener other : list) {
            keysByTag.remove(other.getObserverTag());
        }
        list.clear();
        list.add(listener);
        keysByTag.put(listener.getObserverTag(), key);
        chats.put(key, chat);
        // Taking the buffer out before replaying means onProgress now finds this listener and
        // forwards the chunks instead of buffering them again.
        ArrayList<AiModel.TextStream> missed = unheard.remove(key);
        if (missed != null) {
            for (AiModel.TextStream stream : missed) {
                onProgress(key, stream);
            }
            if (unheardEnds.remove(key)) {
                // The chunk given to the earlier onSuccess is not stored, so the listener gets the
                // last buffered progress chunk instead, or null when none came. For example,
                // onSuccess with no listener and no chunks leaves an empty list plus the mark, and
                // binding then calls onSuccess(key, null).
                onSuccess(key, missed.isEmpty() ? null : missed.get(missed.size() - 1));
            }
        }
    }

    public void removeLoadingTextStreamObserver(TextLoadProgressListener listener) {
        // Removal goes by tag, so a listener that was never bound, or was already evicted, changes
        // nothing.
        String key = keysByTag.remove(listener.getObserverTag());
        ArrayList<TextLoadProgressListener> list = key != null ? observers.get(key) : null;
        if (list != null) {
            list.remove(listener);
            if (list.isEmpty()) {
                observers.remove(key);
            }
        }
    }

    /** The next chunk of the reply to the prompt with this key. */
    public void onProgress(String key, AiModel.TextStream stream) {
        ArrayList<TextLoadProgressListener> list = observers.get(key);
        if (list == null) {
            keep(key).add(stream);
            return;
        }
        // Iterating over a copy lets a callback add or remove observers without a
        // ConcurrentModificationException.
        for (TextLoadProgressListener listener : new ArrayList<>(list)) {
            listener.onProgressStream(key, stream);
        }
    }

    /** The reply is complete; its chat counts as loaded from now on. */
    public void onSuccess(String key, AiModel.TextStream last) {
        ArrayList<TextLoadProgressListener> list = observers.get(key);
        if (list == null) {
            // Creates an empty buffer even when no chunk came, because
            // addLoadingTextStreamObserver checks the end mark only when a buffer exists.
            keep(key);
            unheardEnds.add(key);
            return;
        }
        // Removing the chat means it is marked loaded once; a second onSuccess for the key still
        // reaches the listeners but finds no chat.
        AiModel.AssistantChat chat = chats.remove(key);
        if (chat != null) {
            chat.loaded = true;
        }
        for (TextLoadProgressListener listener : new ArrayList<>(list)) {
            listener.onSuccessStream(key, last);
        }
    }

    public void onFailed(String key, boolean isCancel) {
        // A failure drops the buffer and the end mark, and it is itself not stored, so a listener
        // bound afterwards hears nothing for this key.
        unheard.remove(key);
        unheardEnds.remove(key);
        ArrayList<TextLoadProgressListener> list = observers.get(key);
        if (list != null) {
            for (TextLoadProgressListener listener : new ArrayList<>(list)) {
                listener.onFailedStream(key, isCancel);
            }
        }
    }

    private ArrayList<AiModel.TextStream> keep(String key) {
        ArrayList<AiModel.TextStream> list = unheard.get(key);
        if (list == null) {
            unheard.put(key, list = new ArrayList<>());
        }
        return list;
    }
}
