/*
 * Fetches Premium gift packages, looks up gift recipients and starts Premium purchases against the
 * services backend, delivering every result through callbacks posted with runOnUIThread. Each
 * public entry point first checks EthioPremiumGate and reports onError(null) when the feature is
 * off. Package loading is cache-first: a list saved as JSON under "packages_json" in the
 * "premium_purchase" preferences is delivered at once, then the primary endpoint is queried,
 * falling back to the legacy endpoint on a 404. handleRemotePackages compares the fresh list with
 * that cache and delivers again only when it differs. parsePackages, parseRecipient and
 * errorMessage turn loosely shaped JSON responses into results.
 */
package plus.marketplace.premium;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;

import plus.net.ApiClient;
import plus.net.api.ServicesApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class PremiumPurchaseController {
    /**
     * Filled only by parseRecipient: found starts true and username starts as the requested name,
     * so both keep those values when the response carries no matching keys.
     */
    public static class RecipientResult {
        public boolean found;
        public String recipient;
        public String username;
        public String displayName;
        public String photo;
        public String message;
    }

    /**
     * onPackages can fire twice for one load, first with the cached list and again with the fresh
     * list when it differs; onError receives null when there is no message to show.
     */
    public interface PackagesCallback {
        void onPackages(List<PremiumGiftPackage> packages);
        void onError(String message);
    }

    public interface RecipientCallback {
        void onRecipient(RecipientResult result);
        void onError(String message);
    }

    public interface PurchaseCallback {
        /**
         * amountEtb is 0 when the response has no amount_etb or it is null.
         */
        void onPaymentUrl(String paymentUrl, double amountEtb);
        void onError(String message);
    }

    /**
     * Errors are reported only when no cache was delivered, so a user already seeing cached
     * packages never gets an error. With a cache of three packages and an identical server list,
     * onPackages runs once; with a different server list it runs twice.
     */
    public static void loadPackages(final int currentAccount, final PackagesCallback callback) {
        if (!EthioPremiumGate.isFeatureEnabled()) {
            AndroidUtilities.runOnUIThread(() -> callback.onError(null));
            return;
        }
        List<PremiumGiftPackage> cached = loadCachedPackages();
        // Captured as a final flag so the asynchronous handlers, including the legacy fallback,
        // know whether an error still needs reporting.
        final boolean hadCache = cached != null && !cached.isEmpty();
        if (hadCache) {
            FileLog.d("PremiumPurchase: loadPackages using cached count=" + cached.size());
            AndroidUtilities.runOnUIThread(() -> callback.onPackages(cached));
        }
        ApiClient client = ApiClient.getInstance(currentAccount);
        // The token is read only for the hasToken log line; the request is sent whether or not a
        // token exists.
        ApiClient.TokenSerializer ts = client.readTokenFromFile();
        FileLog.d("PremiumPurchase: loadPackages account=" + currentAccount + " hasToken=" + (ts != null && ts.access != null && ts.access.length() > 0));
        final ServicesApi api = client.getServicesRequest();
        api.getTelegramPremiumPackages().enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                try {
                    FileLog.d("PremiumPurchase: loadPackages response code=" + response.code() + " successful=" + response.isSuccessful());
                    if (response.isSuccessful() && response.body() != null) {
                        // string() consumes the body, so the JSON is read once here and passed on.
                        String json = ((ResponseBody) response.body()).string();
                        handleRemotePackages(json, callback, hadCache, false);
                    } else {
                        // Only a 404 from the primary endpoint switches to the legacy endpoint;
                        // returning here keeps this handler from also reporting an error.
                        if (response.code() == 404) {
                            FileLog.d("PremiumPurchase: loadPackages primary 404, trying legacy public package endpoint");
                            loadLegacyPackages(api, callback, hadCache);
                            return;
                        }
                        // With packageRequest true, errorMessage never returns null, so the user
                        // always gets a message.
                        String apiMessage = errorMessage(response, true);
                        if (!hadCache) {
                            AndroidUtilities.runOnUIThread(() -> callback.onError(apiMessage));
                        }
                    }
                } catch (Exception e) {
                    FileLog.e(e);
                    if (!hadCache) {
                        AndroidUtilities.runOnUIThread(() -> callback.onError(null));
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                FileLog.d("PremiumPurchase: loadPackages failure=" + t.getClass().getSimpleName() + " " + t.getMessage());
                FileLog.e(t);
                if (!hadCache) {
                    AndroidUtilities.runOnUIThread(() -> callback.onError(null));
                }
            }
        });
    }

    /**
     * Same handling as the primary request but with no further fallback, so a 404 here yields the
     * "endpoint was not found" message when no cache was shown.
     */
    private static void loadLegacyPackages(ServicesApi api, final PackagesCallback callback, final boolean hadCache) {
        api.getTelegramPremiumPackagesLegacy().enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                try {
                    FileLog.d("PremiumPurchase: loadLegacyPackages response code=" + response.code() + " successful=" + response.isSuccessful());
                    if (response.isSuccessful() && response.body() != null) {
                        String json = ((ResponseBody) response.body()).string();
                        handleRemotePackages(json, callback, hadCache, true);
                    } else {
                        String apiMessage = errorMessage(response, true);
                        if (!hadCache) {
                            AndroidUtilities.runOnUIThread(() -> callback.onError(apiMessage));
                        }
                    }
                } catch (Exception e) {
                    FileLog.e(e);
                    if (!hadCache) {
                        AndroidUtilities.runOnUIThread(() -> callback.onError(null));
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                FileLog.d("PremiumPurchase: loadLegacyPackages failure=" + t.getClass().getSimpleName() + " " + t.getMessage());
                FileLog.e(t);
                if (!hadCache) {
                    AndroidUtilities.runOnUIThread(() -> callback.onError(null));
                }
            }
        });
    }

    /**
     * The fresh list is re-serialized with Gson before comparing, so the cache holds the
     * normalized list rather than the raw response and equal package lists compare equal whatever
     * the server's formatting. An empty fresh list serializes to "[]", which differs from a
     * non-empty cache, so it is saved and delivered; loadCachedPackages then treats "[]" as no
     * cache.
     */
    private static void handleRemotePackages(String json, PackagesCallback callback, boolean hadCache, boolean legacy) {
        List<PremiumGiftPackage> fresh = parsePackages(json);
        String freshJson = serializePackages(fresh);
        String cachedJson = getCachedPackagesJson();
        // Nothing cached counts as changed, so the first successful load is always saved.
        boolean changed = cachedJson == null || !cachedJson.equals(freshJson);
        FileLog.d("PremiumPurchase: " + (legacy ? "loadLegacyPackages" : "loadPackages") + " parsed count=" + fresh.size() + " changed=" + changed + " hadCache=" + hadCache);
        if (changed) {
            saveCachedPackagesJson(freshJson);
        }
        // cached packages were already delivered; only notify again when the list differs
        if (!hadCache || changed) {
            AndroidUtilities.runOnUIThread(() -> callback.onPackages(fresh));
        }
    }

    private static SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE.
        return ApplicationLoader.applicationContext.getSharedPreferences("premium_purchase", 0);
    }

    /**
     * Returns null instead of an empty list so loadPackages treats an empty or unparsable cache
     * the same as no cache.
     */
    private static List<PremiumGiftPackage> loadCachedPackages() {
        String json = getCachedPackagesJson();
        if (json == null || json.length() == 0) {
            return null;
        }
        List<PremiumGiftPackage> parsed = parsePackages(json);
        return parsed.isEmpty() ? null : parsed;
    }

    private static String getCachedPackagesJson() {
        return prefs().getString("packages_json", null);
    }

    private static void saveCachedPackagesJson(String json) {
        prefs().edit().putString("packages_json", json).apply();
    }

    private static String serializePackages(List<PremiumGiftPackage> packages) {
        // A null list is written as "[]" so the comparison in handleRemotePackages always has a
        // string.
        return new Gson().toJson(packages != null ? packages : new ArrayList<PremiumGiftPackage>());
    }

    /**
     * Unlike loadPackages there is no cache, so every failure reaches onError. The requested
     * username is handed to parseRecipient as the fallback when the response names none.
     */
    public static void searchRecipient(final int currentAccount, final String username, final int months, final RecipientCallback callback) {
        if (!EthioPremiumGate.isFeatureEnabled()) {
            AndroidUtilities.runOnUIThread(() -> callback.onError(null));
            return;
        }
        ApiClient client = ApiClient.getInstance(currentAccount);
        FileLog.d("PremiumPurchase: searchRecipient username=" + username + " months=" + months);
        client.getServicesRequest().searchTelegramPremiumRecipient(username, months).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                try {
                    FileLog.d("PremiumPurchase: searchRecipient response code=" + response.code() + " successful=" + response.isSuccessful());
                    if (response.isSuccessful() && response.body() != null) {
                        RecipientResult result = parseRecipient(((ResponseBody) response.body()).string(), username);
                        AndroidUtilities.runOnUIThread(() -> callback.onRecipient(result));
                    } else {
                        String apiMessage = errorMessage(response, false);
                        AndroidUtilities.runOnUIThread(() -> callback.onError(apiMessage));
                    }
                } catch (Exception e) {
                    FileLog.e(e);
                    AndroidUtilities.runOnUIThread(() -> callback.onError(null));
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                FileLog.d("PremiumPurchase: searchRecipient failure=" + t.getClass().getSimpleName() + " " + t.getMessage());
                FileLog.e(t);
                AndroidUtilities.runOnUIThread(() -> callback.onError(null));
            }
        });
    }

    /**
     * Optional name and phone fields are added only when non-empty, while username and recipient
     * are always put, even if null.
     */
    public static void purchase(int currentAccount, String username, int months, String phone, String recipient, String firstName, String lastName, PurchaseCallback callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("username", username);
        body.put("months", months);
        if (phone != null && phone.length() > 0) body.put("phone_number", phone);
        body.put("recipient", recipient);
        if (firstName != null && firstName.length() > 0) body.put("first_name", firstName);
        if (lastName != null && lastName.length() > 0) body.put("last_name", lastName);
        purchase(currentAccount, body, months, phone, recipient, callback);
    }

    /**
     * Identifies the recipient by telegram_id instead of username; recipient is passed as null, so
     * the log line shows hasRecipient=false.
     */
    public static void purchaseByTelegramId(int currentAccount, long telegramId, int months, String phone, String firstName, String lastName, PurchaseCallback callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("telegram_id", telegramId);
        body.put("months", months);
        if (phone != null && phone.length() > 0) body.put("phone_number", phone);
        if (firstName != null && firstName.length() > 0) body.put("first_name", firstName);
        if (lastName != null && lastName.length() > 0) body.put("last_name", lastName);
        purchase(currentAccount, body, months, phone, null, callback);
    }

    /**
     * The body is already built by the public overloads; phone and recipient are used here only
     * for logging.
     */
    private static void purchase(final int currentAccount, Map<String, Object> body, final int months, final String phone, final String recipient, final PurchaseCallback callback) {
        if (!EthioPremiumGate.isFeatureEnabled()) {
            AndroidUtilities.runOnUIThread(() -> callback.onError(null));
            return;
        }
        ApiClient client = ApiClient.getInstance(currentAccount);
        ApiClient.TokenSerializer ts = client.readTokenFromFile();
        FileLog.d("PremiumPurchase: purchase account=" + currentAccount + " hasToken=" + (ts != null && ts.access != null && ts.access.length() > 0) + " months=" + months + " hasPhone=" + (phone != null && phone.length() > 0) + " hasRecipient=" + (recipient != null && recipient.length() > 0) + " hasTelegramId=" + body.containsKey("telegram_id"));
        client.getServicesRequest().purchaseTelegramPremium(body).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                try {
                    FileLog.d("PremiumPurchase: purchase response code=" + response.code() + " successful=" + response.isSuccessful());
                    if (response.isSuccessful() && response.body() != null) {
                        JsonObject data = JsonParser.parseString(((ResponseBody) response.body()).string()).getAsJsonObject();
                        // Accepts either a bare object or one wrapped in a "data" object.
                        if (data.has("data") && data.get("data").isJsonObject()) {
                            data = data.getAsJsonObject("data");
                        }
                        // Takes the first non-empty value in key order; for
                        // {"url":"a","checkout_url":"b"} the result is "b" because checkout_url is
                        // listed first.
                        String paymentUrl = firstString(data, "payment_url", "checkout_url", "paymentUrl", "checkoutUrl", "url");
                        // A non-numeric amount_etb makes getAsDouble throw, which the catch below
                        // reports as onError(null).
                        double amountEtb = data.has("amount_etb") && !data.get("amount_etb").isJsonNull() ? data.get("amount_etb").getAsDouble() : 0;
                        // A success response without any usable URL is treated as an error, since
                        // there is nothing to open.
                        if (paymentUrl == null || paymentUrl.length() <= 0) {
                            AndroidUtilities.runOnUIThread(() -> callback.onError(null));
                        } else {
                            AndroidUtilities.runOnUIThread(() -> callback.onPaymentUrl(paymentUrl, amountEtb));
                        }
                    } else {
                        // With packageRequest false, this message is null unless the body carried
                        // one or the status was 401 or 403.
                        String apiMessage = errorMessage(response, false);
                        AndroidUtilities.runOnUIThread(() -> callback.onError(apiMessage));
                    }
                } catch (Exception e) {
                    FileLog.e(e);
                    AndroidUtilities.runOnUIThread(() -> callback.onError(null));
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                FileLog.d("PremiumPurchase: purchase failure=" + t.getClass().getSimpleName() + " " + t.getMessage());
                FileLog.e(t);
                AndroidUtilities.runOnUIThread(() -> callback.onError(null));
            }
        });
    }

    /**
     * Accepts a bare array or an object whose first array-valued key among results, data and
     * packages holds the list. Elements that are inactive or have months of 0 or less are dropped,
     * and the rest are sorted by months. The result is never null: a parse failure returns
     * whatever was collected so far. Example:
     * [{"months":12},{"months":3,"is_active":false},{"months":1}] gives months 1 then 12.
     */
    private static List<PremiumGiftPackage> parsePackages(String json) {
        List<PremiumGiftPackage> packages = new ArrayList<>();
        try {
            Gson gson = new Gson();
            JsonElement root = JsonParser.parseString(json);
            JsonArray array = null;
            if (root.isJsonArray()) {
                array = root.getAsJsonArray();
            } else if (root.isJsonObject()) {
                JsonObject object = root.getAsJsonObject();
                String[] keys = {"results", "data", "packages"};
                for (String key : keys) {
                    if (object.has(key) && object.get(key).isJsonArray()) {
                        array = object.getAsJsonArray(key);
                        break;
                    }
                }
            }
            if (array != null) {
                for (JsonElement element : array) {
                    PremiumGiftPackage pack = gson.fromJson(element, PremiumGiftPackage.class);
                    boolean active = true;
                    if (element.isJsonObject()) {
                        JsonObject object = element.getAsJsonObject();
                        // A missing or null is_active counts as active.
                        active = !object.has("is_active") || object.get("is_active").isJsonNull() || object.get("is_active").getAsBoolean();
                    }
                    if (pack != null && active && pack.months > 0) {
                        packages.add(pack);
                    }
                }
            }
        } catch (Exception e) {
            FileLog.e(e);
        }
        // Collections.sort is stable, so packages with equal months keep server order.
        Collections.sort(packages, (a, b) -> Integer.compare(a.months, b.months));
        return packages;
    }

    /**
     * Unwraps the first object-valued envelope among data, recipient, user and result; an array
     * uses its first element, and an empty array or one whose first element is not an object sets
     * found to false. If parsing throws midway, fields set so far are kept.
     */
    private static RecipientResult parseRecipient(String json, String requestedUsername) {
        RecipientResult result = new RecipientResult();
        result.found = true;
        result.username = requestedUsername;
        result.recipient = null;
        try {
            JsonElement root = JsonParser.parseString(json);
            JsonObject object = null;
            if (root.isJsonObject()) {
                JsonObject candidate = root.getAsJsonObject();
                object = candidate;
                // If "recipient" is an object it becomes the source; if it is a string the root
                // stays the source and that string is read below as the recipient.
                String[] keys = {"data", "recipient", "user", "result"};
                for (String key : keys) {
                    if (candidate.has(key) && candidate.get(key).isJsonObject()) {
                        object = candidate.getAsJsonObject(key);
                        break;
                    }
                }
            } else if (root.isJsonArray()) {
                JsonArray array = root.getAsJsonArray();
                if (array.size() > 0 && array.get(0).isJsonObject()) {
                    object = array.get(0).getAsJsonObject();
                } else {
                    result.found = false;
                }
            }
            if (object != null) {
                // Every key is checked without breaking, so the last one present wins:
                // {"success":true,"can_receive":false} gives found false.
                String[] foundKeys = {"success", "found", "exists", "valid", "can_receive"};
                for (String key : foundKeys) {
                    if (object.has(key) && !object.get(key).isJsonNull() && object.get(key).isJsonPrimitive()) {
                        result.found = object.get(key).getAsBoolean();
                    }
                }
                if (object.has("recipient") && !object.get("recipient").isJsonNull()) {
                    result.recipient = object.get("recipient").getAsString();
                }
                String[] usernameKeys = {"username", "telegram_username"};
                for (String key : usernameKeys) {
                    if (object.has(key) && !object.get(key).isJsonNull()) {
                        result.username = object.get(key).getAsString();
                        break;
                    }
                }
                String firstName = object.has("first_name") && !object.get("first_name").isJsonNull() ? object.get("first_name").getAsString() : null;
                String lastName = object.has("last_name") && !object.get("last_name").isJsonNull() ? object.get("last_name").getAsString() : null;
                // Falls back from display_name to name to first and last names joined; with
                // first_name "A" and no last_name, trim turns "A " into "A".
                if (object.has("display_name") && !object.get("display_name").isJsonNull()) {
                    result.displayName = object.get("display_name").getAsString();
                } else if (object.has("name") && !object.get("name").isJsonNull()) {
                    result.displayName = object.get("name").getAsString();
                } else if (firstName != null || lastName != null) {
                    result.displayName = ((firstName != null ? firstName : "") + " " + (lastName != null ? lastName : "")).trim();
                }
                // Keys are tried in order and the first non-empty image value wins.
                String[] photoKeys = {"photo", "photo_url", "avatar", "avatar_url", "image", "image_url", "profile_photo", "profile_photo_url", "picture", "picture_url"};
                for (String key : photoKeys) {
                    String photo = firstImageString(object, key);
                    if (!TextUtils.isEmpty(photo)) {
                        result.photo = photo;
                        break;
                    }
                }
                String[] messageKeys = {"message", "detail", "error"};
                for (String key : messageKeys) {
                    if (object.has(key) && !object.get(key).isJsonNull()) {
                        result.message = object.get(key).getAsString();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            FileLog.e(e);
        }
        // Strips every leading @, so "@@name" becomes "name".
        if (result.username != null) {
            while (result.username.startsWith("@")) {
                result.username = result.username.substring(1);
            }
        }
        return result;
    }

    /**
     * Reading errorBody consumes it, so this is called at most once per response. A message,
     * detail or error value in a JSON body wins; if that value is not a primitive, getAsString
     * throws, the catch logs it and the status fallbacks apply. For non-package requests only 401
     * and 403 yield text, and everything else yields null.
     */
    private static String errorMessage(Response response, boolean packageRequest) {
        try {
            if (response.errorBody() != null) {
                String body = response.errorBody().string();
                FileLog.d("PremiumPurchase: error body=" + body);
                JsonElement element = JsonParser.parseString(body);
                if (element.isJsonObject()) {
                    JsonObject object = element.getAsJsonObject();
                    String[] keys = {"message", "detail", "error"};
                    for (String key : keys) {
                        if (object.has(key) && !object.get(key).isJsonNull()) {
                            return object.get(key).getAsString();
                        }
                    }
                }
            }
        } catch (Exception e) {
            FileLog.e(e);
        }
        if (response.code() == 401 || response.code() == 403) {
            return "Premium service rejected the request. Please try again.";
        }
        if (response.code() == 404 && packageRequest) {
            return "Premium packages endpoint was not found on this backend.";
        }
        return packageRequest ? "Couldn't load Premium packages. Please try again." : null;
    }

    /**
     * Skips null and empty values, so a later key can still supply the result. A key holding an
     * object or array makes getAsString throw to the caller.
     */
    private static String firstString(JsonObject object, String... keys) {
        if (object == null) {
            return null;
        }
        for (String key : keys) {
            if (object.has(key) && !object.get(key).isJsonNull()) {
                String value = object.get(key).getAsString();
                if (value != null && value.length() > 0) {
                    return value;
                }
            }
        }
        return null;
    }

    /**
     * A plain string is used directly; an object is searched for size variants with smaller ones
     * first; arrays and other shapes give null.
     */
    private static String firstImageString(JsonObject object, String key) {
        if (object == null || !object.has(key) || object.get(key).isJsonNull()) {
            return null;
        }
        JsonElement element = object.get(key);
        if (element.isJsonPrimitive()) {
            String value = element.getAsString();
            return value != null && value.length() > 0 ? value : null;
        }
        if (element.isJsonObject()) {
            return firstString(element.getAsJsonObject(), "small", "thumbnail", "thumb", "url", "photo", "image", "path", "medium", "large");
        }
        return null;
    }
}
