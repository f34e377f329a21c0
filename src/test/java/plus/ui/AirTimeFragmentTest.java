/*
 * Drives the airtime purchase screen end to end. setUp loads the airtime fixture into a local
 * BackendServer, signs in and hands the server's data to HostDataLoader. Each test opens
 * plus.ui.AirTimeFragment through LaunchScreen, then types, taps and waits before checking the
 * requests in server.received, the server's tables, toasts, dialogs and the fragment on top of the
 * stack. PaymentService.setPaid decides whether a charge succeeds; tearDown resets it and clears
 * the height property so neither carries into the next test.
 */
package plus.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.telegram.messenger.HostDataLoader;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ContactsActivity;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.LaunchScreen;

import backend.BackendServer;
import backend.PaymentService;
import plus.PlusConfigTest;
import plus.cells.HeaderCellProgress;
import plus.cells.PhoneInputField;
import plus.net.ServicesDataControllerTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AirTimeFragmentTest {

    private BackendServer server;
    private LaunchActivity activity;

    @Before
    public void setUp() throws Exception {
        PlusConfigTest.reload();
        // A tall screen, so the whole list (up to the transactions) is laid out.
        System.setProperty("height", "1600");
        try (InputStream in = getClass().getResourceAsStream("/backend/airtime.json")) {
            server = BackendServer.start(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        ServicesDataControllerTest.signIn(server);
        // HostDataLoader gets the same fixture data once the server is up and signed in.
        HostDataLoader.load(server.data.toString());
    }

    @After
    public void tearDown() {
        // Cleared so the tall height does not reach other tests.
        System.clearProperty("height");
        // Reset so a paid charge set by one test does not carry into the next.
        PaymentService.setPaid(false);
        BackendServer.stop();
    }

    /**
     * Null args open the screen for one's own account; with a user_id the summary is not awaited.
     */
    private void open(Bundle args) throws InterruptedException {
        activity = LaunchScreen.open("plus.ui.AirTimeFragment", args);
        // Loaded: the providers, the configuration's chips and (own account) the summary.
        LaunchScreen.waitFor(activity, () -> shows("Card") && shows("10 Birr") && (args != null || shows("Weekly Summary")));
    }

    private boolean shows(String text) {
        return LaunchScreen.texts(activity.getWindow().getDecorView()).contains(text);
    }

    private View decor() {
        return activity.getWindow().getDecorView();
    }

    private BaseFragment top() {
        return activity.actionBarLayout.getLastFragment();
    }

    private void typeAmount(String amount) {
        // The amount is the EditText inside the first PollEditTextCell; laying out afterwards lets
        // the texts that depend on the amount update.
        EditText field = LaunchScreen.find(LaunchScreen.find(decor(), org.telegram.ui.Cells.PollEditTextCell.class), EditText.class);
        field.setText(amount);
        LaunchScreen.layout(activity);
    }

    private EditText phoneField() {
        return LaunchScreen.find(decor(), PhoneInputField.class).getPhoneField();
    }

    /**
     * The click goes to the Buy Airtime label's parent, which holds the listener, and layout then
     * shows the result.
     */
    private void buy() {
        ((View) LaunchScreen.findText(decor(), "Buy Airtime").getParent()).performClick();
        LaunchScreen.layout(activity);
    }

    private List<BackendServer.Request> topUps() {
        // Reads received under the server's lock and keeps only top-up requests, in arrival order.
        synchronized (server) {
            return server.received.stream().filter(r -> r.path.equals("/services/airtime/topup/")).toList();
        }
    }

    @Test
    public void buyingForOneselfSendsTheTopUpAndAnUnpaidChargeOpensTheFailureScreen() throws Exception {
        open(null);
        // On one's own account the phone field starts with the signed-in number without its 251
        // prefix; the request carries it as +251911223344.
        assertEquals("911223344", phoneField().getText().toString());
        assertTrue(shows("Buying Airtime for Yourself"));
        typeAmount("100");
        LaunchScreen.tapRow(activity, "Card");
        buy();

        LaunchScreen.waitFor(activity, () -> top() instanceof StatusInfoFragment);
        JsonObject body = topUps().get(0).json();
        assertEquals("+251911223344", body.get("phone_number").getAsString());
        assertEquals(100, body.get("amount").getAsInt());
        assertEquals(2, body.get("payment_processor").getAsInt());
        assertEquals(3, body.get("configuration").getAsInt());
        assertEquals(1001, body.get("telegram_id").getAsLong());
        Bundle result = top().getArguments();
        // An unpaid charge gives the status screen success false and the error animation.
        assertFalse(result.getBoolean("success"));
        assertEquals(R.raw.error_services, result.getInt("lotti_res"));
        assertTrue(shows("Payment Failed"));
        assertTrue(shows("DONE"));
        assertEquals("the status screen took the purchase screen's place", 1, activity.actionBarLayout.fragmentsStack.size());
    }

    @Test
    public void aPaidChargeOpensTheSuccessScreen() throws Exception {
        PaymentService.setPaid(true);
        open(null);
        ((View) LaunchScreen.findText(decor(), "25 Birr")).performClick();
        // Tapping the 25 Birr chip fills the amount field with 25.
        LaunchScreen.layout(activity);
        assertEquals("25", LaunchScreen.find(LaunchScreen.find(decor(), org.telegram.ui.Cells.PollEditTextCell.class), EditText.class).getText().toString());
        buy();

        LaunchScreen.waitFor(activity, () -> top() instanceof StatusInfoFragment);
        assertTrue(top().getArguments().getBoolean("success"));
        assertEquals(R.raw.success_services, top().getArguments().getInt("lotti_res"));
        assertTrue(shows("Airtime Sent"));
        JsonArray transactions = server.table("airtime_transactions");
        // After a paid charge the newest airtime transaction is marked completed.
        assertEquals("completed", transactions.get(transactions.size() - 1).getAsJsonObject().get("status").getAsString());
    }

    @Test
    public void theBuyButtonsChecksAnswerWhatIsMissingAndAServerErrorShowsTheStatusAlert() throws Exception {
        open(null);
        // Under the minimum: the button is dimmed but still answers with the hint.
        typeAmount("3");
        // 3 is below the minimum, so tapping only shows the hint.
        buy();
        assertTrue(shows("Amount less than 1"));

        // Not 251 and nine digits.
        typeAmount("100");
        phoneField().setText("91122");
        buy();
        // The error is set on the phone field itself; String.valueOf turns a null error into
        // "null", so the assert fails plainly.
        assertEquals("Incorrect phone format", String.valueOf(phoneField().getError()));

        // Nine digits the back end refuses: its message comes back in the status alert.
        phoneField().setText("811223344");
        // 811223344 passes the local check, so this is the first tap that sends a request; the
        // back end's refusal comes back in the alert, and over the three taps exactly one top-up
        // is received.
        buy();
        LaunchScreen.waitFor(activity, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog alert = ShadowDialog.getLatestDialog();
        List<String> texts = LaunchScreen.texts(alert.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Error"));
        assertTrue(texts.toString(), texts.contains("Enter a valid Ethiopian phone number."));
        assertTrue(texts.toString(), texts.contains("AirTime"));
        assertEquals(1, topUps().size());
    }

    @Test
    public void withoutAProviderTheBuyButtonShakesThePayWithHeader() throws Exception {
        // An empty processor list replaces the fixture's, so no provider can be picked.
        server.data.add("airtime_payment_processors", new JsonArray());
        activity = LaunchScreen.open("plus.ui.AirTimeFragment", null);
        LaunchScreen.waitFor(activity, () -> shows("10 Birr") && shows("Pay With"));
        typeAmount("100");
        View header = LaunchScreen.find(decor(), HeaderCellProgress.class);
        ((View) LaunchScreen.findText(decor(), "Buy Airtime").getParent()).performClick();
        // The header moves while the shake's frames run, one task after another.
        float moved = 0;
        // Runs queued tasks one at a time, at most 200, keeping the largest horizontal offset the
        // header reaches; any nonzero offset shows the shake ran.
        for (int i = 0; i < 200 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            moved = Math.max(moved, Math.abs(header.getTranslationX()));
        }
        assertTrue(moved > 0);
        // With no provider picked, no top-up request is sent.
        assertTrue(topUps().isEmpty());
    }

    @Test
    public void fewerProvidersThanTheCachedOnesReplaceThem() throws Exception {
        open(null);
        // The first provider is removed on the server after the first open, so the second open
        // must show the shorter list rather than the cached one.
        JsonArray providers = server.table("airtime_payment_processors");
        providers.remove(0);

        open(null);
        // Waits until Mobile wallet, the removed provider, is gone; Card must remain.
        LaunchScreen.waitFor(activity, () -> !shows("Mobile wallet"));
        assertTrue(shows("Card"));
    }

    @Test
    public void forAChatPartnerTheNumberComesFromThePartnerOrAContact() throws Exception {
        Bundle args = new Bundle();
        // Partner 2002 has a visible number, shown in the heading, and a screen for a chat partner
        // lists no transactions.
        args.putLong("user_id", 2002);
        open(args);
        assertTrue(shows("Buying Airtime for Sara Tadesse(251922334455)"));
        assertFalse("no transactions in a chat", shows("Your Transactions"));

        // A partner whose number is hidden.
        args.putLong("user_id", 3003);
        open(args);
        assertEquals("", phoneField().getText().toString());
        assertTrue(shows("Enter your phone number here or select  phone number from your contact"));

        // A contact without a phone says so; one with a phone fills the field and gets the top-up.
        View contacts = LaunchScreen.find(decor(), PhoneInputField.class).getChildAt(2);
        // The third child of PhoneInputField opens the contacts list.
        contacts.performClick();
        LaunchScreen.layout(activity);
        assertTrue(top() instanceof ContactsActivity);
        ((View) LaunchScreen.findText(decor(), "Dawit Alemu").getParent()).performClick();
        LaunchScreen.layout(activity);
        // The first contact has no phone, so only a toast appears; the contacts list is opened
        // again for the second pick.
        assertEquals("User has no phone number", ShadowToast.getTextOfLatestToast());
        contacts.performClick();
        LaunchScreen.layout(activity);
        ((View) LaunchScreen.findText(decor(), "Hana Girma").getParent()).performClick();
        LaunchScreen.layout(activity);
        assertTrue(top() instanceof AirTimeFragment);
        // The chosen contact's number fills the field without 251, and the top-up carries
        // +251944556677 and that contact's id, 4004, as telegram_id.
        assertEquals("944556677", phoneField().getText().toString());
        typeAmount("50");
        buy();
        LaunchScreen.waitFor(activity, () -> !topUps().isEmpty());
        assertEquals("+251944556677", topUps().get(0).json().get("phone_number").getAsString());
        assertEquals(4004, topUps().get(0).json().get("telegram_id").getAsLong());
    }

    @Test
    public void anOpenBonusWindowShowsTheTimerAndTheBonusForTheAmount() throws Exception {
        // The window's start has no fraction of a second and its end has microseconds.
        open(null);
        // With the bonus window open, the banner shows the largest percentage.
        assertTrue(shows("Get up to 10% Bonus"));
        typeAmount("100");
        // 100 at 10% gives a bonus of 10.00 and a total of 110.00; 20 falls in the 5% range,
        // giving 1.00 and 21.00.
        assertTrue(shows("You get a 10% bonus. Bonus Amount: Br 10.00. Total Amount: Br 110.00"));
        typeAmount("20");
        assertTrue(shows("You get a 5% bonus. Bonus Amount: Br 1.00. Total Amount: Br 21.00"));

        // An end time in the past, with a microsecond fraction, closes the window: the banner goes
        // away and no per-amount bonus hint is shown.
        server.data.getAsJsonObject("airtime_configuration").addProperty("bonus_ends_on", "2021-01-01T00:00:00.500000Z");
        open(null);
        LaunchScreen.waitFor(activity, () -> !shows("Get up to 10% Bonus"));
        assertFalse(shows("No bonus available for the entered amount."));
    }

    @Test
    public void ownTransactionsAndTheSummaryLoadWhenTheScreenOpens() throws Exception {
        // Dating the first transaction three days back keeps it inside the Last 7 days window.
        server.table("airtime_transactions").get(0).getAsJsonObject().addProperty("created_at", java.time.Instant.now().minusSeconds(3 * 86400).toString());
        open(null);
        LaunchScreen.waitFor(activity, () -> shows("Sara Tadesse"));
        assertTrue(shows("Your Transactions"));
        assertTrue(shows("Br 110.0 +10.0"));
        assertTrue(shows("70 Birr"));
        assertTrue(shows("Last 7 days"));
        assertTrue(shows("ETB 70"));

        // Tapping the period row opens the Select Time sheet; choosing 1 Month closes it and
        // relabels the row Last 30 days.
        LaunchScreen.tapRow(activity, "Last 7 days");
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(LaunchScreen.texts(sheet.getWindow().getDecorView()).contains("Select Time"));
        LaunchScreen.findText(sheet.getWindow().getDecorView(), "1 Month").performClick();
        LaunchScreen.waitFor(activity, () -> shows("Last 30 days"));
        assertFalse(sheet.isShowing());

        // An empty transactions table must show the empty state after reopening.
        server.data.add("airtime_transactions", new JsonArray());
        open(null);
        LaunchScreen.waitFor(activity, () -> shows("No Transactions"));
    }
}
