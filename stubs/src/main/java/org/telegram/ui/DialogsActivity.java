// Stand-in for the host's chat list screen: it is opened with its arguments (e.g. to pick
// chats) and keeps the delegate that gets the picked chats.
package org.telegram.ui;

import org.telegram.ui.ActionBar.BaseFragment;

public class DialogsActivity extends BaseFragment {

    public interface DialogsActivityDelegate {
        boolean didSelectDialogs(DialogsActivity fragment, java.util.ArrayList<org.telegram.messenger.MessagesStorage.TopicKey> dids, CharSequence message, boolean param, TopicsFragment topicsFragment);
    }

    public DialogsActivityDelegate delegate;

    public DialogsActivity() {
    }

    public DialogsActivity(android.os.Bundle args) {
        super(args);
    }

    public void setDelegate(DialogsActivityDelegate delegate) {
        this.delegate = delegate;
    }
}
