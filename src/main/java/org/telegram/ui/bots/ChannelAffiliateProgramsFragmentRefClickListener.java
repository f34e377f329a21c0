package org.telegram.ui.bots;

import android.content.Context;
import android.view.View;

import org.telegram.tgnet.tl.TL_payments;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;

/**
 * Click listener that captures seven values when it is built and forwards them, plus the clicked
 * view, to a static handler in ChannelAffiliateProgramsFragment.
 */
public final class ChannelAffiliateProgramsFragmentRefClickListener implements View.OnClickListener {
    public final TL_payments.connectedBotStarRef f$0;
    public final int f$1;
    public final BottomSheet f$2;
    public final Context f$3;
    public final long f$4;
    public final Theme.ResourcesProvider f$5;
    public final Runnable f$6;

    public ChannelAffiliateProgramsFragmentRefClickListener(TL_payments.connectedBotStarRef connectedbotstarref, int i, BottomSheet bottomSheet, Context context, long longValue, Theme.ResourcesProvider resourcesProvider, Runnable runnable) {
        this.f$0 = connectedbotstarref;
        this.f$1 = i;
        this.f$2 = bottomSheet;
        this.f$3 = context;
        this.f$4 = longValue;
        this.f$5 = resourcesProvider;
        this.f$6 = runnable;
    }

    @Override
    public final void onClick(View view) {
        // The order must follow the handler's signature. f$1 and f$4 are int and long, so
        // exchanging them could still compile through widening.
        ChannelAffiliateProgramsFragment.$r8$lambda$tpdveAv7H9ApMIxMHVHQz7ezBY4(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, view);
    }
}
