package plus.marketplace.premium;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;

import plus.marketplace.RemoteConfigManager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the premium tests. */
final class PremiumTesting {

    /** Activates these Remote Config values ("key=value,..."; "" for the app's defaults). */
    static void remoteConfig(String values) {
        System.setProperty("remoteconfig", values);
        RemoteConfigManager.getInstance().fetchAndActivate(new RemoteConfigManager.RemoteConfigCallback() {
            @Override
            public void onFetchSuccess() {
            }

            @Override
            public void onFetchFailure() {
            }
        });
    }

    /** Runs the UI thread until the condition holds (replies come from the back end's thread). */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Signs this user in on account 0. */
    static TLRPC.User signIn(long id, String first, String username, String phone) {
        TLRPC.User user = new TLRPC.User();
        user.id = id;
        user.first_name = first;
        user.username = username;
        user.phone = phone;
        UserConfig.getInstance(0).setCurrentUser(user);
        return user;
    }
}
