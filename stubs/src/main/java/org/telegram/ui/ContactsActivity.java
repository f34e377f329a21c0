// Stand-in for the host's contacts screen: lists the users the account knows (all of them in
// MessagesController, the own user only with "allowSelf"); a tap hands the user to the delegate
// and, with "destroyAfterSelect", closes the screen.
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

import org.telegram.messenger.ContactsController;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.ManageChatUserCell;

public class ContactsActivity extends BaseFragment {

    public interface ContactsActivityDelegate {
        void didSelectContact(TLRPC.User user, String param, ContactsActivity activity);
    }

    private ContactsActivityDelegate delegate;

    public ContactsActivity(Bundle args) {
        super(args);
    }

    public void setDelegate(ContactsActivityDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public View createView(Context context) {
        actionBar.setTitle("Contacts");
        actionBar.setBackButtonImage(org.telegram.messenger.R.drawable.ic_ab_back);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        boolean allowSelf = arguments != null && arguments.getBoolean("allowSelf");
        ArrayList<TLRPC.User> users = new ArrayList<>(getMessagesController().getUsers().values());
        users.sort((a, b) -> ContactsController.formatName(a).compareToIgnoreCase(ContactsController.formatName(b)));
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (TLRPC.User user : users) {
            if (UserObject.isUserSelf(user) && !allowSelf) {
                continue;
            }
            ManageChatUserCell cell = new ManageChatUserCell(context, 6, 2, false);
            cell.setData(user, UserObject.getUserName(user), user.phone != null ? "+" + user.phone : "", true);
            cell.setOnClickListener(v -> {
                if (delegate != null) {
                    delegate.didSelectContact(user, null, this);
                }
                if (arguments != null && arguments.getBoolean("destroyAfterSelect")) {
                    finishFragment();
                }
            });
            list.addView(cell);
        }
        ScrollView scrollView = new ScrollView(context);
        scrollView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        scrollView.addView(list);
        fragmentView = scrollView;
        return fragmentView;
    }
}
