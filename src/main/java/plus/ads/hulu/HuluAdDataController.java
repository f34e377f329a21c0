/*
 * Fetches native ads from a Hulu ad endpoint through a Retrofit API. It keeps one controller per
 * account slot and remembers the first ad of the last successful response in nativeAdResponse.
 * fetchAds2 runs each request on a shared DispatchQueue and returns a token at once.
 * getAdmobNativeAdd and hasNativeAdd2 start that fetch when ads are enabled, then return whatever
 * ad is cached at that moment. Click reporting depends on a JSON config stored in
 * SharedPreferences.
 */
package plus.ads.hulu;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.google.android.exoplayer2.util.Log;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.DispatchQueue;
import org.telegram.messenger.UserConfig;

import plus.helpers.LogManager;
import plus.net.APIError;
import plus.net.ApiClient;
import plus.hgnet.ErrorUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HuluAdDataController {
    public static String APP_ID = "YOUR_HULU_APP_ID";
    public static String AD_SPACE_ID = "YOUR_HULU_AD_SPACE_ID";
    public static String PLATFORM = "android";
    /**
     * Sent as the request limit by getAdmobNativeAdd, so one ad is asked for.
     */
    public static int LIMIT = 1;

    public HuluAdDataSerializer.HuluAdResponse.HuluNativeAd nativeAdResponse;
    /**
     * Five slots, so getInstance accepts num 0 to 4; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public static HuluAdDataController[] instance = new HuluAdDataController[5];
    public static int currentAccount = UserConfig.selectedAccount;
    public static DispatchQueue huluAdDataControllerQueue = new DispatchQueue("HuluAdDataControllerQueue");

    private AtomicInteger lastRequestToken = new AtomicInteger(1);
    private volatile SparseArray<Call> callSparseArray = new SparseArray<>();
    private Gson gson = new Gson();
    /**
     * Built from the static currentAccount, read once when the class loads, not from the number
     * passed to the constructor.
     */
    private HuluAdApi huluAdRequest = ApiClient.getInstance(currentAccount).createHuluAdsApi();
    // Shared Preferences holding the saved config
    private SharedPreferences prefs = ApplicationLoader.applicationContext.getSharedPreferences("HuluConfigPrefs", Context.MODE_PRIVATE);
    private boolean loadingAds;

    /**
     * Double-checked creation: the fast path reads the slot without locking, and the second read
     * inside the class lock stops two threads from each creating a controller for the same slot.
     */
    public static HuluAdDataController getInstance(int num) {
        HuluAdDataController localInstance = instance[num];
        if (localInstance == null) {
            synchronized (HuluAdDataController.class) {
                localInstance = instance[num];
                if (localInstance == null) {
                    instance[num] = localInstance = new HuluAdDataController(num);
                }
            }
        }
        return localInstance;
    }

    public interface ResponseDelegate {
        void run(Object response, APIError error);
    }

    /**
     * Returns the token before the request runs; tokens start at 1 and rise by one per call. The
     * response must be a JSON object with a "data" array, and each element is turned into a
     * HuluNativeAd by Gson. On success, the delegate runs on the UI thread after nativeAdResponse
     * has been updated. On an HTTP error or any exception, the delegate runs on the queue thread
     * with an APIError instead.
     */
    public int fetchAds2(String applicationId, String adSpaceId, String platform, int limit, ResponseDelegate responseDelegate) {
        Log.d("HuluAd", "fetchAds chat");
        final int curReqToken = lastRequestToken.getAndIncrement();
        huluAdDataControllerQueue.postRunnable(() -> {
            try {
                Call<ResponseBody> call = huluAdRequest.fetchAds(applicationId, adSpaceId, platform, limit);
                // The in-flight Call is kept under its token while the blocking execute runs, and
                // removed once a response comes back.
                callSparseArray.put(curReqToken, call);
                retrofit2.Response<ResponseBody> res = call.execute();
                callSparseArray.remove(curReqToken);
                if (res.isSuccessful()) {
                    final String responseData = res.body().string();
                    Log.d("HuluAd", "fetchAds res " + responseData);
                    final JSONObject jsonObject = new JSONObject(responseData);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    final List<HuluAdDataSerializer.HuluAdResponse.HuluNativeAd> ads = new ArrayList<>();
                    Gson gson = new Gson();
                    // Loop through the array of ads
                    for (int i = 0; i < jsonArray.length(); i++) {
                        HuluAdDataSerializer.HuluAdResponse.HuluNativeAd ad = gson.fromJson(jsonArray.getJSONObject(i).toString(), HuluAdDataSerializer.HuluAdResponse.HuluNativeAd.class);
                        ads.add(ad);
                    }
                    Log.d("HuluAd", "fetchAds jsonObject ads " + ads);
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // For example, a "data" array of three ads caches the first and passes
                            // all three to the delegate; an empty array caches null.
                            nativeAdResponse = ads.isEmpty() ? null : ads.get(0);
                            if (responseDelegate != null) {
                                responseDelegate.run(ads, null);
                                Log.d("HuluAd", "fetchAds node " + ads.toString());
                            }
                        }
                    });
                } else {
                    APIError error = ErrorUtils.createError(res.errorBody(), res.code());
                    Log.e("HuluAd", "fetchAds " + error.message);
                    if (responseDelegate != null) {
                        responseDelegate.run(null, error);
                    }
                }
            } catch (Exception e) {
                Log.e("HuluAd", "fetchAds", e);
                if (responseDelegate != null) {
                    responseDelegate.run(null, ErrorUtils.createErrorFromException(e));
                }
            }
        });
        return curReqToken;
    }

    public HuluAdDataController(int instance) {

    }

    public HuluAdDataSerializer.HuluAdResponse.HuluNativeAd getAdmobNativeAdd() {
        // While a fetch is pending and an ad is cached, the cached ad is returned without starting
        // another request; with nothing cached, a further request may start.
        if (loadingAds && nativeAdResponse != null) {
            return nativeAdResponse;
        }
        if (getEnableAds()) {
            loadingAds = true;
            // fetchAds2 has already kept the first ad of the list as nativeAdResponse; an error
            // keeps the current one.
            fetchAds2(APP_ID, AD_SPACE_ID, PLATFORM, LIMIT, (result, error) -> AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    LogManager.d("thisis adding ads get noatoginv eadf");
                    loadingAds = false;
                    Log.d("HuluAd", "getAdmobNativeAdd " + nativeAdResponse);
                }
            }));
        }
        // The fetch is asynchronous, so this is the ad cached before the request; a new ad shows
        // up only on a later call.
        return nativeAdResponse;
    }

    /**
     * When nothing is cached, this starts a load but still reports false on that call, because the
     * result arrives later.
     */
    public boolean hasNativeAdd2() {
        if (nativeAdResponse == null) {
            getAdmobNativeAdd();
        }
        return nativeAdResponse != null;
    }
    public boolean getEnableAds() {
        return false;
    }

    public boolean getTrackClicks() {
        HuluAdDataSerializer.HuluConfig config = loadConfigFromPreferences();
        // False when no config has been saved.
        return config != null && config.isTrackClicks();
    }

    public void incrementAdClick(String adId) {
        if (getTrackClicks()) {
            // Enqueued asynchronously; the outcome is only logged, and nothing is retried.
            huluAdRequest.incrementAdClick(adId).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    Log.d("HuluAd", response.isSuccessful() ? "incrementAdClick: Click count incremented successfully" : "incrementAdClick: Failed to increment click count");
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    Log.d("HuluAd", "incrementAdClick onFailure: " + t.getMessage());
                }
            });
        }
    }

    // Method to load configuration from SharedPreferences
    public HuluAdDataSerializer.HuluConfig loadConfigFromPreferences() {
        // The config is stored as JSON under the "HuluConfig" key; when the key is missing, null
        // is returned and no parse is attempted.
        String serializedConfig = prefs.getString("HuluConfig", null);
        if (serializedConfig != null) {
            return gson.fromJson(serializedConfig, HuluAdDataSerializer.HuluConfig.class);
        }
        return null;
    }
}
