// Stand-in for the host's ConnectionsManager: requests to the host's servers are answered on the
// UI thread, a moment later. A username resolves to a user that a run or test put in knownUsers;
// the app's sign-in bot (PlusBuildVars.getBot(), among knownUsers) answers its inline query with
// a token from the stand-in back end, if one runs. Anything else gets an error.
package org.telegram.tgnet;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import org.telegram.messenger.UserConfig;

import backend.BackendServer;
import plus.PlusBuildVars;

public class ConnectionsManager {

    private static final ConnectionsManager[] instances = new ConnectionsManager[UserConfig.MAX_ACCOUNT_COUNT];
    private static int lastClassGuid;

    /** The users the host's servers know (bots included), found by username. */
    public final ArrayList<TLRPC.User> knownUsers = new ArrayList<>();

    private final int currentAccount;
    private final Handler handler = new Handler(Looper.getMainLooper());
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

    public int getCurrentTime() {
        return (int) (System.currentTimeMillis() / 1000);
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
        handler.post(() -> onComplete.run(response, finalError));
        return token;
    }

    private TLRPC.User knownUser(String username, long id) {
        for (TLRPC.User user : knownUsers) {
            if (username != null ? username.equalsIgnoreCase(user.username) : user.id == id) {
                return user;
            }
        }
        return null;
    }

    private TLObject answer(TLObject request) {
        if (request instanceof TLRPC.TL_contacts_resolveUsername) {
            TLRPC.User user = knownUser(((TLRPC.TL_contacts_resolveUsername) request).username, 0);
            if (user == null) {
                return null;
            }
            TLRPC.TL_contacts_resolvedPeer res = new TLRPC.TL_contacts_resolvedPeer();
            res.users.add(user);
            return res;
        }
        if (request instanceof TLRPC.TL_messages_getInlineBotResults) {
            TLRPC.TL_messages_getInlineBotResults req = (TLRPC.TL_messages_getInlineBotResults) request;
            TLRPC.User bot = req.bot instanceof TLRPC.TL_inputUser ? knownUser(null, ((TLRPC.TL_inputUser) req.bot).user_id) : null;
            if (bot == null || !PlusBuildVars.getBot().equalsIgnoreCase(bot.username) || BackendServer.get() == null) {
                return null;
            }
            TLRPC.TL_messages_botResults res = new TLRPC.TL_messages_botResults();
            TLRPC.BotInlineResult result = new TLRPC.BotInlineResult();
            result.send_message = new TLRPC.BotInlineMessage();
            result.send_message.message = BackendServer.get().issueToken(UserConfig.getInstance(currentAccount).getClientUserId());
            res.results.add(result);
            return res;
        }
        return null;
    }
}
