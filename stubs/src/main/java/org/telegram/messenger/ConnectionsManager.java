// Stand-in for the host's ConnectionsManager: the server clock, and requests to the messenger's
// servers answered from what a run or test put in (setResponse, by request type) or else with an
// error; the answer comes back later on the UI thread.
package org.telegram.messenger;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;

import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

public class ConnectionsManager {

    public interface RequestDelegate {
        void run(TLObject response, TLRPC.TL_error error);
    }

    private static final ConnectionsManager[] instances = new ConnectionsManager[UserConfig.MAX_ACCOUNT_COUNT];
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private final HashMap<Class<?>, TLObject> responses = new HashMap<>();
    /** Every request sent, in order. */
    public final ArrayList<TLObject> sentRequests = new ArrayList<>();
    private int lastRequestToken;

    public static synchronized ConnectionsManager getInstance(int account) {
        if (instances[account] == null) {
            instances[account] = new ConnectionsManager();
        }
        return instances[account];
    }

    public int getCurrentTime() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    public void setResponse(Class<? extends TLObject> requestType, TLObject response) {
        responses.put(requestType, response);
    }

    public int sendRequest(TLObject request, RequestDelegate delegate) {
        sentRequests.add(request);
        TLObject response = responses.get(request.getClass());
        handler.post(() -> {
            if (response != null) {
                delegate.run(response, null);
            } else {
                TLRPC.TL_error error = new TLRPC.TL_error();
                error.code = 400;
                error.text = "NOT_AVAILABLE";
                delegate.run(null, error);
            }
        });
        return ++lastRequestToken;
    }
}
