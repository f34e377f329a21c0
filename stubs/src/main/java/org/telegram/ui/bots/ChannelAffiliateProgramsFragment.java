// Stand-in for the host's ChannelAffiliateProgramsFragment (a channel's affiliate programs). Its
// click handlers are not here: each call is kept, in order of its arguments, in handledCalls.
package org.telegram.ui.bots;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_payments;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Stories.recorder.ButtonWithCounterView;

public class ChannelAffiliateProgramsFragment extends BaseFragment {

    public static final ArrayList<Object[]> handledCalls = new ArrayList<>();

    public static void $r8$lambda$XpRUTWcD8Q_f60LYRYKywfdbQTg(ButtonWithCounterView button, long[] values, int currentAccount, TL_payments.starRefProgram program, BottomSheet sheet, long dialogId, boolean flag, Context context, Theme.ResourcesProvider resourcesProvider, TLRPC.User user, View view) {
        handledCalls.add(new Object[]{button, values, currentAccount, program, sheet, dialogId, flag, context, resourcesProvider, user, view});
    }

    public static void $r8$lambda$tpdveAv7H9ApMIxMHVHQz7ezBY4(TL_payments.connectedBotStarRef ref, int currentAccount, BottomSheet sheet, Context context, long dialogId, Theme.ResourcesProvider resourcesProvider, Runnable done, View view) {
        handledCalls.add(new Object[]{ref, currentAccount, sheet, context, dialogId, resourcesProvider, done, view});
    }
}
