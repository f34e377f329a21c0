/*
 * Click listener that keeps a connected bot referral plus the account, sheet, context, dialog id,
 * theme provider and a completion callback, and on each click forwards all of them with the
 * clicked view to a static handler in ChannelAffiliateProgramsFragment.
 */
package org.telegram.ui.bots;

import android.content.Context;
import android.view.View;

import org.telegram.tgnet.tl.TL_payments;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;

public final class ChannelAffiliateProgramsFragmentRefClickListener implements View.OnClickListener {
    public final TL_payments.connectedBotStarRef ref;
    public final int currentAccount;
    public final BottomSheet sheet;
    public final Context context;
    public final long dialogId;
    public final Theme.ResourcesProvider resourcesProvider;
    /**
     * This listener never runs done itself; it only passes it on to the handler.
     */
    public final Runnable done;

    /**
     * Values are stored as given without checks, so a null argument shows up only when the handler
     * runs on click.
     */
    public ChannelAffiliateProgramsFragmentRefClickListener(TL_payments.connectedBotStarRef ref, int currentAccount, BottomSheet sheet, Context context, long dialogId, Theme.ResourcesProvider resourcesProvider, Runnable done) {
        this.ref = ref;
        this.currentAccount = currentAccount;
        this.sheet = sheet;
        this.context = context;
        this.dialogId = dialogId;
        this.resourcesProvider = resourcesProvider;
        this.done = done;
    }

    @Override
    public final void onClick(View view) {
        // The order must follow the handler's signature. currentAccount and dialogId are int and
        // long, so exchanging them could still compile through widening.
        ChannelAffiliateProgramsFragment.$r8$lambda$tpdveAv7H9ApMIxMHVHQz7ezBY4(this.ref, this.currentAccount, this.sheet, this.context, this.dialogId, this.resourcesProvider, this.done, view);
    }
}
