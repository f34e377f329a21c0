/*
 * Keeps a process-wide list of translating activities. loadTranslatorAppsAsync starts a single
 * lookup thread, and getTranslatorApps returns whatever list is current at that moment. The list
 * is empty until the lookup finishes, and stays empty if the lookup fails.
 */
package tw.nekomimi.syvador.translator;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;

/**
 * The installed apps that can translate text (they answer Intent.ACTION_TRANSLATE), found once in
 * the background.
 */
public class TranslatorApps {

    /**
     * volatile, so readers on other threads see the new list once the lookup thread replaces it.
     * It starts as an empty list, so callers never get null.
     */
    private static volatile List<ResolveInfo> translatorApps = Collections.emptyList();
    private static boolean loading;

    /** Starts the lookup on a background thread and returns at once; never throws. */
    public static synchronized void loadTranslatorAppsAsync() {
        // Guarded by the class lock. loading is only ever set, never cleared, so later calls
        // return at once even after a failed lookup.
        if (loading) {
            return;
        }
        loading = true;
        try {
            new Thread(() -> {
                try {
                    PackageManager pm = ApplicationLoader.applicationContext.getPackageManager();
                    Intent intent = new Intent(Intent.ACTION_TRANSLATE).setType("text/plain");
                    // The result is copied into a new list before being assigned, so readers
                    // switch from the old list to the whole new one in a single write.
                    translatorApps = new ArrayList<>(pm.queryIntentActivities(intent, 0));
                } catch (Throwable e) {
                    FileLog.e(e);
                }
            }, "TranslatorApps").start();
        } catch (Throwable e) {
            FileLog.e(e);
        }
    }

    public static List<ResolveInfo> getTranslatorApps() {
        return translatorApps;
    }
}
