// Stand-in for the payment providers (mobile wallets, cards) that the back end charges a top-up
// through, and for the push that then tells the app how it went. A charge is never paid unless a
// test's own call says so (setPaid); the push reaches the app as the host's push handler hands it
// on, as NotificationCenter.airtimeNotification(action, {header, description}).
package backend;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserConfig;

public class PaymentService {

    private static volatile boolean paid;

    /** For a test only: whether the providers' charges succeed from now on. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    /** Charges the amount (ETB) for the phone through the provider; true when it is paid. */
    static boolean charge(JsonObject provider, String phone, double amount) {
        // Phone and amount are never read here: the result rests only on the flag from setPaid and
        // on a provider being given, whereas a real provider's charge would turn on the account
        // and the sum.
        return paid && provider != null;
    }

    /** The AIRTIME_SUCCESS or AIRTIME_FAILURE push to the account signed in as the user. */
    static void pushTopUpResult(long userId, boolean paid, String amount, String phone) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("header", paid ? "Airtime Sent" : "Payment Failed");
            payload.put("description", paid ? amount + " Birr of airtime was sent to " + phone + "." : "The payment of " + amount + " Birr for airtime to " + phone + " was not completed.");
        } catch (Exception ignore) {
        }
        int account = UserConfig.selectedAccount;
        for (int a = 0; a < UserConfig.MAX_ACCOUNT_COUNT; a++) {
            if (UserConfig.getInstance(a).getClientUserId() == userId) {
                account = a;
            }
        }
        NotificationCenter.getInstance(account).postNotificationName(NotificationCenter.airtimeNotification, paid ? "AIRTIME_SUCCESS" : "AIRTIME_FAILURE", payload);
    }
}
