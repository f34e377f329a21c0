package plus.ads;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.NotificationCenter;

public class AdmobController {

    public final static String TAG = "AdmobController";

    private static AdmobController Instance = null;

    private static String nativeKey = "YOUR_NATIVE_AD_UNIT_ID";
    public boolean admobAddInit;
    AdLoader adLoader;

    private NativeItem admobNativeAdd, admobNativeAdd2;

    /**
     * Synchronized because the SDK callbacks add ads while UI code reads them.
     */
    private final List nativeAds = Collections.synchronizedList(new ArrayList<>());
    private long lastAdFetchTime = 0;
    private int currentAdIndex = 0;

    public static AdmobController getInstance() {
        // Reading the field once into a local keeps the check and the return consistent.
        AdmobController localInstance = Instance;
        if (localInstance == null) {
            synchronized (AdmobController.class) {
                localInstance = Instance;
                if (localInstance == null) {
                    Instance = localInstance = new AdmobController();
                }
            }
        }
        return localInstance;
    }

    private AdmobController() {
    }

    public void init(Activity activity) {

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(activity, initializationStatus -> {
            // Set from the SDK callback once initialization completes. Loading methods here do not
            // read it.
            admobAddInit = true;
            Log.i(TAG, "AdmobController > initAdmob > initialize successfully :)");
        });
    }

    // Method to get the next ad
    private NativeAd getSingleAd() {
        int size = nativeAds.size();
        if (size == 0) {
            return null;
        } else if (size == 1) {
            return (NativeAd) nativeAds.get(0);
        } else {
            // Select randomly between index 0 and 1
            int randomIndex = new Random().nextInt(2); // generates 0 or 1
            if (randomIndex < size) {
                return (NativeAd) nativeAds.get(randomIndex);
            } else {
                // If randomness exceeds available size, return the first ad
                return (NativeAd) nativeAds.get(0);
            }
        }
    }

    // Method to get the next ad for stories
    private NativeAd getSingleAdStory() {
        int size = nativeAds.size();
        if (size == 0) {
            return null;
        } else if (size == 1) {
            return (NativeAd) nativeAds.get(0);
        } else {
            // Select randomly between index 0 and 1
            int randomIndex = new Random().nextInt(2); // generates 0 or 1
            if (randomIndex < size) {
                return (NativeAd) nativeAds.get(randomIndex);
            } else {
                // If randomness exceeds available size, return the first ad
                return (NativeAd) nativeAds.get(0);
            }
        }
    }

    private ArrayList getNativeAds() {
        // Returns a copy, so callers can iterate without holding the list lock.
        if (nativeAds.isEmpty()) return null;
        else return new ArrayList<>(nativeAds);
    }

    // Method to get the first ad from the nativeAds list without removing it
    private NativeAd getOneAd() {
        if (nativeAds.isEmpty()) {
            return null; // Return null if the list is empty
        }
        return (NativeAd) nativeAds.get(0);
    }

    /**
     * The shared counter is used by both chat getters, so switching modes continues the same
     * cycle. The first three calls return null, the fourth returns an ad and resets the counter,
     * and so on.
     */
    static int consecutiveNulls;

    /**
     * In a sequence of calls this gives null, null, null, then an ad from the list, which may
     * itself be null if nothing has loaded.
     */
    private NativeAd get5AdNativeAdForChat() {
        NativeAd nativeAd = null;
        if (consecutiveNulls < 3) { // If fewer than 3 consecutive nulls
            consecutiveNulls++; // Increment the counter
        } else {
            consecutiveNulls = 0;
            nativeAd = getSingleAd();
        }
        return nativeAd;
    }

    private NativeAd getAdmobNativeAddForChat() {
        NativeAd nativeAd = null;
        if (consecutiveNulls < 3) { // If fewer than 3 consecutive nulls
            consecutiveNulls++; // Increment the counter
        } else {
            consecutiveNulls = 0;
            nativeAd = getAdmobNativeAdd();
        }
        return nativeAd;
    }

    private boolean is5AdsExpired() {
        if (admobNativeAdd2 == null || admobNativeAdd2.getTime() <= 0) {
            return true;
        }
        int v = (int) (System.currentTimeMillis() - admobNativeAdd2.getTime());
        Log.d(TAG, "isAdExpired > (System.currentTimeMillis() - admobNativeAdd.getTime()) " + v);
        // getTime holds the expiry moment, not the load moment, so this is true only once fifteen
        // minutes have passed since the load began; the logged difference stays negative until
        // then.
        return System.currentTimeMillis() > admobNativeAdd2.getTime();
    }

    // Method to check if a new ad needs to be fetched
    private boolean isAdExpired() {
        if (admobNativeAdd == null || admobNativeAdd.getTime() <= 0) {
            return true;
        }
        int v = (int) (System.currentTimeMillis() - admobNativeAdd.getTime());
        Log.d(TAG, "isAdExpired > (System.currentTimeMillis() - admobNativeAdd.getTime()) " + v);
        // getTime holds the expiry moment set before loading, so this turns true fifteen minutes
        // after the load began, whether or not an ad ever arrived.
        return System.currentTimeMillis() > admobNativeAdd.getTime();
    }

    public void loadIsSingleNativeAd() {
        if (ApplicationLoader.isSingleNativeAd) {
            loadAdmobNativeAdd();
        } else {
            load5AdmobNativeAd();
        }
    }

    public NativeAd getIsSingleGetSingleAd() {
        if (ApplicationLoader.isSingleNativeAd) {
            return getAdmobNativeAdd();
        } else {
            return getSingleAd();
        }
    }

    public NativeAd getIsSingleGetSingleAdStory() {
        if (ApplicationLoader.isSingleNativeAd) {
            return getAdmobNativeAdd();
        } else {
            return getSingleAdStory();
        }
    }

    public NativeAd getIsSingleGetTrueSingleAd() {
        if (ApplicationLoader.isSingleNativeAd) {
            return getAdmobNativeAdd();
        } else {
            return getOneAd();
        }
    }

    public NativeAd getIsSingleChatAdmobNativeAdd() {
        if (ApplicationLoader.isSingleNativeAd) {
            return getAdmobNativeAddForChat();
        } else {
            return get5AdNativeAdForChat();
        }
    }

    public void setIsSingleNativeAd(boolean flag) {
        // Both stores are released before the flag flips, so neither mode keeps serving ads loaded
        // under the other.
        destroy();
        destroy5Ad();
        ApplicationLoader.isSingleNativeAd = flag;
    }

    /**
     * Single mode needs its ad delivered, and list mode needs at least one ad in the list.
     */
    public boolean isSingleNativeAdLoaded() {
        boolean flag = true;
        if (ApplicationLoader.isSingleNativeAd) {
            if (getAdmobNativeAdd() == null) flag = false;
        } else {
            if (getNativeAds() == null) flag = false;
        }
        return flag;
    }

    private NativeAd getAdmobNativeAdd() {
        NativeAd nativeAd = null;
        if (this.admobNativeAdd != null) {
            nativeAd = this.admobNativeAdd.getNativeAd();
        }
        return nativeAd;
    }

    private void loadAdmobNativeAdd() {
        // Log method invocation
        Log.d(TAG, "Attempting to load a native ad.");

        // Check if the ad is not expired
        if (!isAdExpired()) {
            Log.d(TAG, "Current ad is still valid; skipping load.");
            return;
        }

        // Check if the ad loader is currently loading
        if (adLoader != null && adLoader.isLoading()) {
            Log.d(TAG, "AdLoader is already loading; skipping load.");
            return;
        }

        // Destroy the current ad if it exists
        destroy();

        // Set the expiration time for the new ad (15 minutes from now)
        Calendar expiredTime = Calendar.getInstance();
        expiredTime.add(Calendar.MINUTE, 15);

        admobNativeAdd = new NativeItem();
        // The expiry is stamped before the request is sent. If the load fails, isAdExpired stays
        // false and no new request is made until this time passes.
        admobNativeAdd.setTime(expiredTime.getTimeInMillis());

        adLoader = new AdLoader.Builder(ApplicationLoader.applicationContext, nativeKey)
                .forNativeAd(nativeAd -> {
                    // Store the newly loaded ad in the admobNativeAdd instance
                    admobNativeAdd.setNativeAd(nativeAd);
                    Log.d(TAG, "Native ad loaded successfully. admobNativeAdd = " + admobNativeAdd.toString());
                    // Notification is posted on the UI thread so listeners can refresh views
                    // directly.
                    AndroidUtilities.runOnUIThread(() -> NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.didAddLoaded));
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // Log the error when ad loading fails
                        Log.e(TAG, "Failed to load ad: " + adError.toString());
                    }

                    @Override
                    public void onAdLoaded() {
                        // Log success when the ad is successfully loaded
                        Log.d(TAG, "Ad loaded successfully.");
                    }
                })
                .build();

        // Start loading the ad
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    private void load5AdmobNativeAd() {
        // Log method invocation
        Log.d(TAG, "load5AdmobNativeAd Attempting to load a native ad.");

        // Check if the ad is not expired
        if (!is5AdsExpired()) {
            Log.d(TAG, "Current ad is still valid; skipping load.");
            return;
        }

        // Check if the ad loader is currently loading
        if (adLoader != null && adLoader.isLoading()) {
            Log.d(TAG, "load5AdmobNativeAd AdLoader is already loading; skipping load.");
            return;
        }

        // Destroy the current ads if they exist
        destroy5Ad();

        // Set the expiration time for the new ads (15 minutes from now)
        Calendar expiredTime = Calendar.getInstance();
        expiredTime.add(Calendar.MINUTE, 15);

        admobNativeAdd2 = new NativeItem();
        // The expiry is stamped before the request is sent, so a failed batch still blocks
        // reloading for fifteen minutes.
        admobNativeAdd2.setTime(expiredTime.getTimeInMillis());

        adLoader = new AdLoader.Builder(ApplicationLoader.applicationContext, nativeKey)
                .forNativeAd(nativeAd -> {
                    if (admobNativeAdd2 == null) {
                        nativeAd.destroy();
                        return;
                    }
                    // Store the newly loaded ad in the nativeAds list
                    nativeAds.add(nativeAd);
                    Log.d(TAG, "load5AdmobNativeAd Native ad loaded successfully. admobNativeAdd2 = " + admobNativeAdd2.toString());
                    AndroidUtilities.runOnUIThread(() -> NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.didAddLoaded));
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // Log the error when ad loading fails
                        Log.e(TAG, "load5AdmobNativeAd Failed to load ad: " + adError.toString());
                    }

                    @Override
                    public void onAdLoaded() {
                        // Log success when the ad is successfully loaded
                        Log.d(TAG, "load5AdmobNativeAd Ad loaded successfully.");
                    }
                })
                .build();

        // Start loading the ads
        int numberOfAds = 2;
        // Two ads are requested, matching the two indexes that getSingleAd can pick from.
        adLoader.loadAds(new AdRequest.Builder().build(), numberOfAds);
    }

    public void destroy5Ad() {
        // Does nothing when the list is empty, so admobNativeAdd2 and its expiry survive until an
        // ad arrives or the time runs out.
        if (admobNativeAdd2 != null && nativeAds != null && !nativeAds.isEmpty()) {
            for (Object obj : nativeAds) {
                if (obj instanceof NativeAd) {
                    NativeAd ad = (NativeAd) obj;
                    ad.destroy();
                }
            }
            nativeAds.clear();
            admobNativeAdd2 = null;
            Log.d(TAG, "Native ad destroyed.");
        }
    }

    public void destroy() {
        // Does nothing while the ad has not arrived yet, so admobNativeAdd and its expiry are
        // kept.
        if (admobNativeAdd != null && admobNativeAdd.getNativeAd() != null) {
            admobNativeAdd.getNativeAd().destroy();
            admobNativeAdd = null;
            Log.d(TAG, "Native ad destroyed.");
        }
    }

}
