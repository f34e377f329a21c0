// Stand-in for the host's ConnectionsManager: server requests are answered on the UI thread, a
// moment later, from what a run or test put in MessagesStorage (the host's server side here):
// channel histories, username lookups and the people nearby, or what a test set with setResponse;
// the app's sign-in bot (PlusBuildVars.getBot(), a user there) answers its inline query with a
// token of the stand-in back end, if one runs. Any other request gets an error.
package org.telegram.tgnet;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;

import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.UserConfig;
import java.util.Map;
import org.telegram.messenger.DispatchQueue;

public class ConnectionsManager {

    private static final ConnectionsManager[] instances = new ConnectionsManager[UserConfig.MAX_ACCOUNT_COUNT];
    private static int lastClassGuid;

    private final int currentAccount;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final HashMap<Integer, Integer> guidsByRequest = new HashMap<>();
    private int lastRequestToken;

    private ConnectionsManager(int account) {
        currentAccount = account;
    }

    public static synchronized ConnectionsManager getInstance(int account) {
        if (instances[account] == null) {
            instances[account] = new ConnectionsManager(account);
        }
        return instances[account];
    }

    public static synchronized int generateClassGuid() {
        return ++lastClassGuid;
    }

    private static final long START_TIME = System.currentTimeMillis() - android.os.SystemClock.elapsedRealtime();

    /** The time in seconds: the wall clock, as it moves on with the device's clock. */
    public int getCurrentTime() {
        // The host takes the time from the server, corrected by its offset from the device. This
        // stub uses only the device clock, so a skewed clock skews every date written with it.
        return (int) ((START_TIME + android.os.SystemClock.elapsedRealtime()) / 1000);
    }

    public int sendRequest(TLObject request, RequestDelegate onComplete) {
        int token = ++lastRequestToken;
        TLObject response = answer(request);
        TLRPC.TL_error error = null;
        if (response == null) {
            error = new TLRPC.TL_error();
            error.code = 400;
            error.text = request instanceof TLRPC.TL_contacts_resolveUsername ? "USERNAME_NOT_OCCUPIED" : "METHOD_NOT_SUPPORTED";
        }
        TLRPC.TL_error finalError = error;
        // The host calls the delegate off the UI thread. This stub always calls it on the main
        // looper, after the current message, so callers get the answer later even though no
        // network is used.
        handler.post(() -> {
            if (!cancelled.remove(token)) {
                onComplete.run(response, finalError);
            }
        });
        return token;
    }

    public void bindRequestToGuid(int requestToken, int guid) {
        // The token is only stored: nothing cancels requests by guid here, as the host does when
        // the owning screen closes.
        guidsByRequest.put(requestToken, guid);
    }

    private TLObject answer(TLObject request) {
        sentRequests.add(request);
        synchronized (this) {
            if (responses.containsKey(request.getClass())) {
                return responses.get(request.getClass());
            }
        }
        MessagesStorage storage = MessagesStorage.getInstance(currentAccount);
        if (request instanceof TLRPC.TL_messages_getHistory) {
            TLRPC.TL_messages_getHistory req = (TLRPC.TL_messages_getHistory) request;
            if (!(req.peer instanceof TLRPC.TL_inputPeerChannel)) {
                return null;
            }
            long channelId = ((TLRPC.TL_inputPeerChannel) req.peer).channel_id;
            TLRPC.TL_messages_channelMessages res = new TLRPC.TL_messages_channelMessages();
            ArrayList<TLRPC.Message> history = new ArrayList<>();
            for (TLRPC.Message message : storage.messages) {
                if (message.peer_id != null && message.peer_id.channel_id == channelId && (req.offset_id == 0 || message.id < req.offset_id)) {
                    history.add(message);
                }
            }
            history.sort((a, b) -> Integer.compare(b.id, a.id));
            res.messages.addAll(history.subList(0, Math.min(history.size(), req.limit)));
            for (TLRPC.Chat chat : storage.chats) {
                if (chat.id == channelId) {
                    res.chats.add(chat);
                }
            }
            return res;
        }
        if (request instanceof TLRPC.TL_contacts_getLocated) {
            TLRPC.Updates res = new TLRPC.Updates();
            org.telegram.tgnet.tl.TL_update.TL_updatePeerLocated update = new org.telegram.tgnet.tl.TL_update.TL_updatePeerLocated();
            update.peers.addAll(storage.peersNearby);
            res.updates.add(update);
            for (TLRPC.User user : storage.users) {
                for (TLRPC.TL_peerLocated peer : storage.peersNearby) {
                    if (peer.peer.user_id == user.id) {
                        res.users.add(user);
                    }
                }
            }
            return res;
        }
        if (request instanceof TLRPC.TL_contacts_resolveUsername) {
            String username = ((TLRPC.TL_contacts_resolveUsername) request).username;
            TLRPC.TL_contacts_resolvedPeer res = new TLRPC.TL_contacts_resolvedPeer();
            for (TLRPC.User user : storage.users) {
                if (username != null && username.equalsIgnoreCase(user.username)) {
                    res.users.add(user);
                }
            }
            for (TLRPC.Chat chat : storage.chats) {
                if (username != null && username.equalsIgnoreCase(chat.username)) {
                    res.chats.add(chat);
                }
            }
            return res.users.isEmpty() && res.chats.isEmpty() ? null : res;
        }
        if (request instanceof TLRPC.TL_messages_getInlineBotResults) {
            TLRPC.TL_messages_getInlineBotResults req = (TLRPC.TL_messages_getInlineBotResults) request;
            for (TLRPC.User bot : storage.users) {
                if (req.bot instanceof TLRPC.TL_inputUser && ((TLRPC.TL_inputUser) req.bot).user_id == bot.id
                        && plus.PlusBuildVars.getBot().equalsIgnoreCase(bot.username) && backend.BackendServer.get() != null) {
                    TLRPC.TL_messages_botResults res = new TLRPC.TL_messages_botResults();
                    TLRPC.BotInlineResult result = new TLRPC.BotInlineResult();
                    result.send_message = new TLRPC.BotInlineMessage();
                    result.send_message.message = backend.BackendServer.get().issueToken(UserConfig.getInstance(currentAccount).getClientUserId());
                    res.results.add(result);
                    return res;
                }
            }
        }
        return null;
    }

    public static final int RequestFlagFailOnServerErrors = 2;
    public static final int RequestFlagWithoutLogin = 8;
    private static DispatchQueue networkQueue;

    private final Map<Class<?>, TLObject> responses = new HashMap<>();

    /** The answer to every later request of this type; null takes it back. */
    public synchronized void setResponse(Class<? extends TLObject> requestType, TLObject response) {
        responses.put(requestType, response);
    }

    public int sendRequest(TLObject request, RequestDelegate delegate, int flags) {
        TLObject response = answer(request);
        synchronized (this) {
            if (networkQueue == null) {
                networkQueue = new DispatchQueue("networkQueue");
            }
        }
        TLRPC.TL_error error = null;
        if (response == null) {
            error = new TLRPC.TL_error();
            error.code = 400;
            error.text = "NO_RESPONSE";
        }
        TLRPC.TL_error finalError = error;
        networkQueue.postRunnable(() -> delegate.run(response, finalError));
        return ++lastRequestToken;
    }

    /** Every request sent, in order. */
    public final ArrayList<TLObject> sentRequests = new ArrayList<>();

    /** The answer of that request is not delivered any more. */
    public void cancelRequest(int token, boolean notifyServer) {
        // notifyServer is ignored. Tokens from the three-argument sendRequest are never checked
        // against cancelled, so only answers of the two-argument one are held back.
        cancelled.add(token);
    }

    private final java.util.HashSet<Integer> cancelled = new java.util.HashSet<>();
}
