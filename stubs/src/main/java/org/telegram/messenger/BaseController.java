// Stand-in for the host's BaseController: a per-account part that reaches the account's other parts.
package org.telegram.messenger;

import org.telegram.tgnet.ConnectionsManager;

public class BaseController {

    protected final int currentAccount;

    public BaseController(int num) {
        currentAccount = num;
    }

    public MessagesController getMessagesController() {
        return MessagesController.getInstance(currentAccount);
    }

    public ConnectionsManager getConnectionsManager() {
        return ConnectionsManager.getInstance(currentAccount);
    }

    public MessagesStorage getMessagesStorage() {
        return MessagesStorage.getInstance(currentAccount);
    }
}
