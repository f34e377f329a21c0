package org.telegram.ui.bots;

import android.content.Context;
import android.view.View;

import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_payments;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Stories.recorder.ButtonWithCounterView;

/**
 * Click listener that captures ten values when it is built and, on every click, passes them
 * unchanged to a static handler in ChannelAffiliateProgramsFragment, followed by the clicked view.
 */
public final class ChannelAffiliateProgramsFragmentProgramClickListener implements View.OnClickListener {
    public final ButtonWithCounterView f$0;
    /**
     * Only the array reference is final, so the handler and other holders of the same array can
     * change its elements between clicks.
     */
    public final long[] f$1;
    public final int f$2;
    public final TL_payments.starRefProgram f$3;
    public final BottomSheet f$4;
    public final long f$5;
    public final boolean f$6;
    public final Context f$7;
    public final Theme.ResourcesProvider f$8;
    public final TLRPC.User f$9;

    public ChannelAffiliateProgramsFragmentProgramClickListener(ButtonWithCounterView buttonWithCounterView, long[] longs, int i, TL_payments.starRefProgram starrefprogram, BottomSheet bottomSheet, long longValue, boolean flag, Context context, Theme.ResourcesProvider resourcesProvider, TLRPC.User user) {
        this.f$0 = buttonWithCounterView;
        this.f$1 = longs;
        this.f$2 = i;
        this.f$3 = starrefprogram;
        this.f$4 = bottomSheet;
        this.f$5 = longValue;
        this.f$6 = flag;
        this.f$7 = context;
        this.f$8 = resourcesProvider;
        this.f$9 = user;
    }

    @Override
    public final void onClick(View view) {
        // Argument order must match the handler's parameter list exactly. Several neighbouring
        // parameters share a type, so a swap would still compile.
        ChannelAffiliateProgramsFragment.$r8$lambda$XpRUTWcD8Q_f60LYRYKywfdbQTg(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9, view);
    }
}
