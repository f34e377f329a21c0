// Stand-in for Firebase Remote Config, which is not served here: it answers from the defaults the
// app sets and from the values a run gives it. A fetch reads the system property "remoteconfig"
// ("key=value,key2=value2", e.g. -Dremoteconfig=gift_icon_enabled=true) and activates it.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> activated = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> values) {
        for (Map.Entry<String, Object> e : values.entrySet()) {
            defaults.put(e.getKey(), String.valueOf(e.getValue()));
        }
        return new Task<>(true, null);
    }

    /** Succeeds with true when the activated values changed. */
    public synchronized Task<Boolean> fetchAndActivate() {
        Map<String, String> fetched = new HashMap<>();
        for (String pair : System.getProperty("remoteconfig", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fetched.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        boolean changed = !fetched.equals(activated);
        activated.clear();
        activated.putAll(fetched);
        // The task is already finished; the library fetches over the network and completes later.
        return new Task<>(true, changed);
    }

    public synchronized String getString(String key) {
        String value = activated.containsKey(key) ? activated.get(key) : defaults.get(key);
        return value != null ? value : "";
    }

    public boolean getBoolean(String key) {
        // Only true, 1, yes and on in any case count; the library also takes t and y.
        String value = getString(key).toLowerCase();
        return value.equals("true") || value.equals("1") || value.equals("yes") || value.equals("on");
    }
}
