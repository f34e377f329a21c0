/*
 * Checks that each listener or runnable, once invoked, passes its constructor values in order,
 * followed by the clicked View for onClick, to a static handledCalls list on
 * ChannelAffiliateProgramsFragment or TopicsTabsView, one Object[] per call. Each test builds real
 * views and empty TL objects in a Robolectric activity, invokes once and compares the first
 * recorded array.
 */
package org.telegram.ui.bots;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_payments;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.ItemOptions;
import org.telegram.ui.Components.TopicsTabsView;
import org.telegram.ui.Components.TopicsTabsView$$ExternalSyntheticLambda10;
import org.telegram.ui.Stories.recorder.ButtonWithCounterView;

import static org.junit.Assert.assertArrayEquals;

/** The host's synthetic listeners hand what they captured, in order, to the host's handlers. */
@RunWith(RobolectricTestRunner.class)
public class ChannelAffiliateProgramsFragmentClickListenersTest {

    private Context context;
    /**
     * No methods are overridden, so every ResourcesProvider call takes the interface's defaults.
     */
    private final Theme.ResourcesProvider resourcesProvider = new Theme.ResourcesProvider() {
    };

    @Before
    public void setUp() {
        context = Robolectric.buildActivity(Activity.class).setup().get();
        // handledCalls is static and outlives a test, so both lists are emptied first; otherwise
        // get(0) could read an earlier test's call.
        ChannelAffiliateProgramsFragment.handledCalls.clear();
        TopicsTabsView.handledCalls.clear();
    }

    @Test
    public void programClickHandsItsValuesToTheHandler() {
        ButtonWithCounterView button = new ButtonWithCounterView(context, resourcesProvider);
        long[] values = {7L};
        TL_payments.starRefProgram program = new TL_payments.starRefProgram();
        BottomSheet sheet = new BottomSheet(context, false);
        TLRPC.User user = new TLRPC.User();
        View view = new View(context);

        new ChannelAffiliateProgramsFragmentProgramClickListener(button, values, 2, program, sheet, -1001L, true, context, resourcesProvider, user).onClick(view);

        // assertArrayEquals compares element by element with equals, so the boxed 2, -1001L and
        // true match by value, and the views and TL objects match by their own equals.
        assertArrayEquals(new Object[]{button, values, 2, program, sheet, -1001L, true, context, resourcesProvider, user, view}, ChannelAffiliateProgramsFragment.handledCalls.get(0));
    }

    @Test
    public void refClickHandsItsValuesToTheHandler() {
        TL_payments.connectedBotStarRef ref = new TL_payments.connectedBotStarRef();
        BottomSheet sheet = new BottomSheet(context, false);
        Runnable done = () -> { };
        View view = new View(context);

        new ChannelAffiliateProgramsFragmentRefClickListener(ref, 1, sheet, context, 42L, resourcesProvider, done).onClick(view);

        assertArrayEquals(new Object[]{ref, 1, sheet, context, 42L, resourcesProvider, done, view}, ChannelAffiliateProgramsFragment.handledCalls.get(0));
    }

    @Test
    public void topicsTabsLambdaHandsItsValuesToTheHandler() {
        TopicsTabsView tabs = new TopicsTabsView(context);
        ItemOptions options = new ItemOptions();
        TLRPC.Chat chat = new TLRPC.Chat();

        // run() takes no argument, so the expected array ends with the chat rather than a view.
        new TopicsTabsView$$ExternalSyntheticLambda10(tabs, options, 77L, chat).run();

        assertArrayEquals(new Object[]{tabs, options, 77L, chat}, TopicsTabsView.handledCalls.get(0));
    }
}
