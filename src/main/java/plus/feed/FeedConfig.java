/*
 * Keeps, per account, the set of channel dialog ids left out of the feed. The ids are stored as
 * strings in a private preferences file named with the account number and loaded once when the
 * instance is made. Instances are created lazily and then kept in the static array.
 */
package plus.feed;

import android.content.Context;
import android.content.SharedPreferences;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.UserConfig;

import java.util.HashSet;

/**
 * The feed's settings for one account: the channels left out of the feed. The generation changes
 * with every change, so an open feed can tell that it must reload.
 */
public class FeedConfig {

    private static final FeedConfig[] instances = new FeedConfig[UserConfig.MAX_ACCOUNT_COUNT];

    private final SharedPreferences preferences;
    private final HashSet<String> excluded;
    /**
     * Starts at zero for each instance and is never stored, so it only counts changes made since
     * the instance was created.
     */
    private int generation;

    private FeedConfig(int account) {
        preferences = ApplicationLoader.applicationContext.getSharedPreferences("feed_config" + account, Context.MODE_PRIVATE);
        // The set is copied because a set returned by SharedPreferences must not be changed in
        // place.
        excluded = new HashSet<>(preferences.getStringSet("excluded", new HashSet<>()));
    }

    public static synchronized FeedConfig getInstance(int account) {
        if (instances[account] == null) {
            instances[account] = new FeedConfig(account);
        }
        return instances[account];
    }

    public int getGeneration() {
        return generation;
    }

    public boolean isExcluded(long dialogId) {
        return excluded.contains(Long.toString(dialogId));
    }

    public void setExcluded(long dialogId, boolean exclude) {
        // add and remove report whether the set actually changed, so repeating a call with the
        // same value neither bumps the generation nor writes.
        boolean changed = exclude ? excluded.add(Long.toString(dialogId)) : excluded.remove(Long.toString(dialogId));
        if (changed) {
            generation++;
            // A fresh copy is handed to the editor so later edits of excluded don't touch the set
            // being saved, and apply writes in the background.
            preferences.edit().putStringSet("excluded", new HashSet<>(excluded)).apply();
        }
    }
}
