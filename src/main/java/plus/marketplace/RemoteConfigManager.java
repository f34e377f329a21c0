/*
 * Reads feature switches and popup JSON from Firebase Remote Config through a single lazily
 * created instance. The constructor registers in-app defaults, so every getter returns a usable
 * value before any fetch. fetchAndActivate pulls new values and makes them live, and later getter
 * calls see them. The two JSON getters turn the empty default, or text that does not parse as an
 * object, into null.
 */
package plus.marketplace;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import org.telegram.messenger.FileLog;

/**
 * The app's switches and popup data from Remote Config, with local defaults until a fetch
 * succeeds.
 */
public class RemoteConfigManager {

    /**
     * Told the outcome of one fetchAndActivate call.
     */
    public interface RemoteConfigCallback {
        void onFetchSuccess();

        void onFetchFailure();
    }

    private static final String PREMIUM_ENABLED = "premium_enabled";
    private static final String PREMIUM_TELEGRAM_ID_PAYMENT_ENABLED = "premium_chat_telegram_id_payment_enabled";
    private static final String GIFT_ICON_ENABLED = "gift_icon_enabled";
    private static final String COMPETITION_POPUP = "competition_popup";
    private static final String CLAIM_DATA = "claim_data";

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile RemoteConfigManager instance;

    private final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

    private RemoteConfigManager() {
        Map<String, Object> defaults = new HashMap<>();
        defaults.put(PREMIUM_ENABLED, true);
        defaults.put(PREMIUM_TELEGRAM_ID_PAYMENT_ENABLED, false);
        defaults.put(GIFT_ICON_ENABLED, false);
        defaults.put(COMPETITION_POPUP, "");
        defaults.put(CLAIM_DATA, "");
        // Until a fetch succeeds these defaults apply: premium on, Telegram-ID payment off, gift
        // icon off, and empty strings for both JSON keys.
        remoteConfig.setDefaultsAsync(defaults);
    }

    public static RemoteConfigManager getInstance() {
        if (instance == null) {
            synchronized (RemoteConfigManager.class) {
                // Checked again under the lock, so two threads racing past the first check still
                // build only one instance.
                if (instance == null) {
                    instance = new RemoteConfigManager();
                }
            }
        }
        return instance;
    }

    /** Fetches and activates the values; exactly one of the callback's methods runs. */
    public void fetchAndActivate(RemoteConfigCallback callback) {
        remoteConfig.fetchAndActivate().addOnCompleteListener(task -> {
            // Any failure, including a failed fetch or activate, goes to onFetchFailure; activated
            // values are read later through the getters.
            if (task.isSuccessful()) {
                callback.onFetchSuccess();
            } else {
                callback.onFetchFailure();
            }
        });
    }

    public boolean isHulugramPremiumEnabled() {
        return remoteConfig.getBoolean(PREMIUM_ENABLED);
    }

    public boolean isHulugramPremiumChatTelegramIdPaymentEnabled() {
        return remoteConfig.getBoolean(PREMIUM_TELEGRAM_ID_PAYMENT_ENABLED);
    }

    public boolean isGiftIconEnabled() {
        return remoteConfig.getBoolean(GIFT_ICON_ENABLED);
    }

    /** The competition popup's JSON, or null when none is set. */
    public JsonObject getCompetitionPopupDataModel() {
        return json(COMPETITION_POPUP);
    }

    /** The referral claim's JSON, or null when none is set. */
    public JsonObject getClaimDataModel() {
        return json(CLAIM_DATA);
    }

    private JsonObject json(String key) {
        String value = remoteConfig.getString(key);
        // The empty default means "not set", so no parse is attempted.
        if (value.isEmpty()) {
            return null;
        }
        try {
            // getAsJsonObject throws when the text parses to something other than an object, e.g.
            // an array. Both that and malformed JSON are logged and yield null.
            return JsonParser.parseString(value).getAsJsonObject();
        } catch (Exception e) {
            FileLog.e(e);
            return null;
        }
    }
}
