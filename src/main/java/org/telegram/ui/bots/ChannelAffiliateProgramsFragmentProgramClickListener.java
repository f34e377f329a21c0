/*
 * Click listener that captures ten values when built and, on each click, passes them in
 * constructor order, with the clicked view last, to a static handler in
 * ChannelAffiliateProgramsFragment; it adds no logic of its own.
 */
package org.telegram.ui.bots;

import android.content.Context;
import android.view.View;

import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_payments;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Stories.recorder.ButtonWithCounterView;

public final class ChannelAffiliateProgramsFragmentProgramClickListener implements View.OnClickListener {
    public final ButtonWithCounterView button;
    /**
     * Only the array reference is stored, so whatever is written into it elsewhere before a click
     * is what the handler receives.
     */
    public final long[] values;
    public final int currentAccount;
    public final TL_payments.starRefProgram program;
    public final BottomSheet sheet;
    public final long dialogId;
    public final boolean flag;
    public final Context context;
    public final Theme.ResourcesProvider resourcesProvider;
    public final TLRPC.User user;

    /**
     * Every field is final, so pointing the button at another program, sheet or user needs a new
     * listener.
     */
    public ChannelAffiliateProgramsFragmentProgramClickListener(ButtonWithCounterView button, long[] values, int currentAccount, TL_payments.starRefProgram program, BottomSheet sheet, long dialogId, boolean flag, Context context, Theme.ResourcesProvider resourcesProvider, TLRPC.User user) {
        this.button = button;
        this.values = values;
        this.currentAccount = currentAccount;
        this.program = program;
        this.sheet = sheet;
        this.dialogId = dialogId;
        this.flag = flag;
        this.context = context;
        this.resourcesProvider = resourcesProvider;
        this.user = user;
    }

    @Override
    public final void onClick(View view) {
        // The same captured values go out on every click, so repeated clicks reach the handler
        // with identical arguments apart from the view.
        ChannelAffiliateProgramsFragment.$r8$lambda$XpRUTWcD8Q_f60LYRYKywfdbQTg(this.button, this.values, this.currentAccount, this.program, this.sheet, this.dialogId, this.flag, this.context, this.resourcesProvider, this.user, view);
    }
}
