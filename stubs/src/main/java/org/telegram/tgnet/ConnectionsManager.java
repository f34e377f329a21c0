// Stand-in for the host's ConnectionsManager: a request to the host's servers answers, on a
// network thread, with the response a run or test set for its type, else with an error.
package org.telegram.tgnet;

import java.util.HashMap;
import java.util.Map;

import org.telegram.messenger.DispatchQueue;
import org.telegram.messenger.UserConfig;

public class ConnectionsManager {

    public static final int RequestFlagFailOnServerErrors = 2;
    public static final int RequestFlagWithoutLogin = 8;

    private static final ConnectionsManager[] instances = new ConnectionsManager[UserConfig.MAX_ACCOUNT_COUNT];
    private static DispatchQueue networkQueue;

    private final Map<Class<?>, TLObject> responses = new HashMap<>();
    private int lastRequestToken;

    public static synchronized ConnectionsManager getInstance(int account) {
        if (instances[account] == null) {
            instances[account] = new ConnectionsManager();
        }
        return instances[account];
    }

    /** The answer to every later request of this type; null takes it back. */
    public synchronized void setResponse(Class<? extends TLObject> requestType, TLObject response) {
        responses.put(requestType, response);
    }

    public int sendRequest(TLObject request, RequestDelegate delegate, int flags) {
        TLObject response;
        synchronized (this) {
            response = responses.get(request.getClass());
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
}
