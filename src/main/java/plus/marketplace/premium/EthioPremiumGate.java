/*
 * Decides whether the premium offer applies, by combining a remote-config feature flag with a
 * check of whether the device looks to be in Ethiopia, and keeps small persisted promo and
 * buy-intent flags. The location check tries the phone's telephony data first and only then asks
 * the server for the nearest data center's country. Each asynchronous answer is delivered through
 * Callback on the UI thread.
 */
package plus.marketplace.premium;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;

import plus.marketplace.RemoteConfigManager;

public abstract class EthioPremiumGate {
    /**
     * Any exception from the remote config lookup is logged and read as disabled, so callers fall
     * back to hiding the feature.
     */
    public static boolean isFeatureEnabled() {
        try {
            return RemoteConfigManager.getInstance().isHulugramPremiumEnabled();
        } catch (Exception e) {
            FileLog.e(e);
            return false;
        }
    }

    public static boolean isChatGiftPremiumTelegramIdPaymentEnabled() {
        try {
            return RemoteConfigManager.getInstance().isHulugramPremiumChatTelegramIdPaymentEnabled();
        } catch (Exception e) {
            FileLog.e(e);
            return false;
        }
    }

    /**
     * Success and failure both answer with whatever isFeatureEnabled returns after the attempt, so
     * a failed fetch still produces a result. If starting the fetch throws, the callback is posted
     * directly instead.
     */
    public static void refreshFeatureEnabled(Callback callback) {
        try {
            RemoteConfigManager.getInstance().fetchAndActivate(new RemoteConfigManager.RemoteConfigCallback() {
                @Override
                public void onFetchSuccess() {
                    AndroidUtilities.runOnUIThread(() -> callback.onResult(EthioPremiumGate.isFeatureEnabled()));
                }

                @Override
                public void onFetchFailure() {
                    AndroidUtilities.runOnUIThread(() -> callback.onResult(EthioPremiumGate.isFeatureEnabled()));
                }
            });
        } catch (Exception e) {
            FileLog.e(e);
            AndroidUtilities.runOnUIThread(() -> callback.onResult(isFeatureEnabled()));
        }
    }

    /**
     * The boolean is the location result when it comes from check, but the remote feature flag
     * when it comes from refreshFeatureEnabled.
     */
    public interface Callback {
        void onResult(boolean isEthiopiaCountry);
    }

    /**
     * Four telephony values are tried in order and the first match returns true. No telephony
     * service, all values empty, or an exception all give false.
     */
    public static boolean isEthiopianNetwork() {
        try {
            TelephonyManager tm = (TelephonyManager) ApplicationLoader.applicationContext
                .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return false;
            }
            String network = tm.getNetworkOperator();
            if (!TextUtils.isEmpty(network) && network.length() >= 3 && network.startsWith("636")) {
                return true;
            }
            String sim = tm.getSimOperator();
            if (!TextUtils.isEmpty(sim) && sim.length() >= 3 && sim.startsWith("636")) {
                return true;
            }
            // The country ISO checks match case-insensitively, so "ET" and "et" both pass.
            String networkIso = tm.getNetworkCountryIso();
            if (!TextUtils.isEmpty(networkIso) && "et".equalsIgnoreCase(networkIso)) {
                return true;
            }
            String simIso = tm.getSimCountryIso();
            if (!TextUtils.isEmpty(simIso) && "et".equalsIgnoreCase(simIso)) {
                return true;
            }
        } catch (Exception e) {
            FileLog.e(e);
        }
        return false;
    }

    /**
     * Only a local telephony match skips the network round trip. A positive answer is still posted
     * to the UI thread, so callers see the same threading on both paths.
     */
    public static void check(int currentAccount, Callback callback) {
        if (isEthiopianNetwork()) {
            AndroidUtilities.runOnUIThread(() -> callback.onResult(true));
            return;
        }
        checkIpLocation(currentAccount, callback);
    }

    public static void checkIpLocation(int currentAccount, Callback callback) {
        TLRPC.TL_help_getNearestDc request = new TLRPC.TL_help_getNearestDc();
        // The request can be sent before login. With fail-on-server-errors, a server error arrives
        // as an error with no nearestDc response and is treated as false.
        ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response, error) -> {
            AndroidUtilities.runOnUIThread(() -> {
                boolean result = false;
                // An error or any other response type leaves the result false.
                if (response instanceof TLRPC.TL_nearestDc) {
                    String country = ((TLRPC.TL_nearestDc) response).country;
                    result = !TextUtils.isEmpty(country) && country.equalsIgnoreCase("ET");
                }
                callback.onResult(result);
            });
        }, ConnectionsManager.RequestFlagWithoutLogin | ConnectionsManager.RequestFlagFailOnServerErrors);
    }

    // --- promo/buy-intent flags ---
    private static SharedPreferences prefs() {
        // All flags below share this private preferences file.
        return ApplicationLoader.applicationContext.getSharedPreferences("ethio_premium", Context.MODE_PRIVATE);
    }

    public static void setPromoShown() {
        // The timestamp is wall-clock milliseconds, stored next to the boolean.
        prefs().edit().putBoolean("promo_shown", true)
               .putLong("promo_shown_at", System.currentTimeMillis()).apply();
    }

    public static boolean hasBuyIntent() {
        // Reads false until setBuyIntent has been called.
        return prefs().getBoolean("buy_intent", false);
    }

    public static void setBuyIntent(boolean value) {
        prefs().edit().putBoolean("buy_intent", value).apply();
    }
}
