/*
 * Runs as a lazy singleton, using double-checked locking on a volatile field. record builds each
 * JSON line on the caller's thread, so later changes to the arguments do not alter it. It then
 * hands the line to a single-thread executor that appends it to the file. The queue therefore
 * writes events in call order and keeps file I/O off the caller. A failed write is logged and the
 * event is dropped. params turns key/value pairs into the map for the "params" field.
 */
package plus.analyatics;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;

/**
 * The app's usage events. There is no analytics service: each event is kept on the device, one
 * JSON line {time, event, params} in the app's file "analytics.log".
 */
public class AnalyticsInstance {

    private static volatile AnalyticsInstance instance;

    /**
     * One worker thread keeps lines in the order they were recorded; the executor is never shut
     * down.
     */
    private final ExecutorService queue = Executors.newSingleThreadExecutor();
    private final Gson gson = new Gson();
    /**
     * Null until setUserProperty is called, so earlier events carry no user id.
     */
    private String userId;

    public static AnalyticsInstance getInstance() {
        if (instance == null) {
            synchronized (AnalyticsInstance.class) {
                if (instance == null) {
                    instance = new AnalyticsInstance();
                }
            }
        }
        return instance;
    }

    private void record(String event, Map<String, ?> params) {
        JsonObject line = new JsonObject();
        // Stamped when the event is recorded, not when it is written, so a backlog in the queue
        // does not shift the time.
        line.addProperty("time", System.currentTimeMillis());
        line.addProperty("event", event);
        line.addProperty("user_id", userId);
        // A null map becomes an empty object, so "params" is always a JSON object.
        line.add("params", gson.toJsonTree(params != null ? params : new HashMap<>()));
        queue.execute(() -> {
            // The second FileWriter argument opens the file for append and creates it on the first
            // write; try-with-resources closes it after each line.
            try (FileWriter out = new FileWriter(new File(ApplicationLoader.applicationContext.getFilesDir(), "analytics.log"), true)) {
                out.write(line + "\n");
            } catch (Exception e) {
                FileLog.e(e);
            }
        });
    }

    private static Map<String, Object> params(Object... keysAndValues) {
        Map<String, Object> params = new HashMap<>();
        // Reads arguments in pairs and drops a trailing unpaired key, e.g. ("a", 1, "b") gives
        // {a=1}; a key that is not a String throws ClassCastException.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            // Null values are skipped, so trackLocalEvent with a null value writes no "value" key.
            if (keysAndValues[i + 1] != null) {
                params.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        return params;
    }

    public void trackEvent(String event) {
        record(event, null);
    }

    /** E.g. ("call-button", "product_detail", "press", productId); value may be null. */
    public void trackLocalEvent(String element, String screen, String action, Object value) {
        record("local_event", params("element", element, "screen", screen, "action", action, "value", value));
    }

    public void trackOpenSearchActionBar() {
        record("open_search_action_bar", null);
    }

    /** Events from now on carry this back-end user id. */
    public void setUserProperty(int id) {
        // The id is stored as text, e.g. 42 becomes "42".
        userId = String.valueOf(id);
    }

    public void trackBookmarkProduct(int productId) {
        record("bookmark_product", params("product_id", productId));
    }

    public void trackShareProduct(int productId) {
        record("share_product", params("product_id", productId));
    }

    public void trackSuccessListing(int productId) {
        record("listing_success", params("product_id", productId));
    }

    public void trackFailedListing(String reason) {
        record("listing_failed", params("reason", reason));
    }

    public void logScreenView(String screenName, String screenClass) {
        record("screen_view", params("screen_name", screenName, "screen_class", screenClass));
    }

    public void sendMarketEvent(String event, HashMap params) {
        record(event, params);
    }

    /** The airtime screen's purchase record (AirTimeFragment.AirtimePurchaseData), as it stands. */
    public void sendAirtimeEvent(int account, Object purchaseData) {
        // The purchase object is turned into a JSON tree now, so later changes to it are not
        // logged.
        record("airtime_purchase", params("account", account, "data", gson.toJsonTree(purchaseData)));
    }
}
