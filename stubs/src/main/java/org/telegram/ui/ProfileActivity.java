// Stand-in for the host's profile screen: the user's name, phone and (from people nearby) how far
// away they are.
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;

public class ProfileActivity extends BaseFragment {

    public ProfileActivity(Bundle args) {
        super(args);
    }

    @Override
    public View createView(Context context) {
        TLRPC.User user = getMessagesController().getUser(arguments.getLong("user_id"));
        actionBar.setBackButtonImage(org.telegram.messenger.R.drawable.ic_ab_back);
        actionBar.setTitle(UserObject.getUserName(user));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        int padding = AndroidUtilities.dp(21);
        if (user != null && user.phone != null) {
            addLine(layout, "+" + user.phone, padding);
        }
        if (arguments.containsKey("nearby_distance")) {
            addLine(layout, LocaleController.formatDistance(arguments.getInt("nearby_distance"), 0), padding);
        }
        fragmentView = layout;
        return fragmentView;
    }

    private static void addLine(LinearLayout layout, String text, int padding) {
        TextView textView = new TextView(layout.getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        textView.setPadding(padding, padding / 2, padding, padding / 2);
        textView.setText(text);
        layout.addView(textView);
    }
}
