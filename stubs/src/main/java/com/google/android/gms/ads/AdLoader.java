// Stand-in for Google Mobile Ads' AdLoader: no ad network. A load hands out, on the UI thread, the
// ads a run or test put in the inventory (up to the number asked), or fails with the error it
// set, or with "no fill" when the inventory is empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayDeque;

public class AdLoader {

    private static final ArrayDeque<NativeAd> inventory = new ArrayDeque<>();
    private static LoadAdError nextError;

    /** The ads that the next loads hand out, in order. */
    public static synchronized void addToInventory(NativeAd... ads) {
        java.util.Collections.addAll(inventory, ads);
    }

    /** The next load fails with this error; null lets loads serve the inventory again. */
    public static synchronized void setNextError(LoadAdError error) {
        nextError = error;
    }

    public static synchronized void clearInventory() {
        inventory.clear();
        nextError = null;
    }

    private final NativeAd.OnNativeAdLoadedListener nativeAdListener;
    private final AdListener adListener;
    private boolean loading;

    private AdLoader(Builder builder) {
        nativeAdListener = builder.nativeAdListener;
        adListener = builder.adListener;
    }

    public boolean isLoading() {
        return loading;
    }

    public void loadAd(AdRequest request) {
        loadAds(request, 1);
    }

    /**
     * The request is ignored and maxNumberOfAds is not capped, unlike the SDK, which allows at
     * most five native ads per call.
     */
    public void loadAds(AdRequest request, int maxNumberOfAds) {
        loading = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            int served = 0;
            LoadAdError error;
            synchronized (AdLoader.class) {
                error = nextError;
                nextError = null;
            }
            while (error == null && served < maxNumberOfAds) {
                NativeAd ad;
                synchronized (AdLoader.class) {
                    ad = inventory.poll();
                }
                if (ad == null) {
                    break;
                }
                served++;
                loading = served < maxNumberOfAds;
                if (nativeAdListener != null) {
                    nativeAdListener.onNativeAdLoaded(ad);
                }
            }
            loading = false;
            if (adListener == null) {
                return;
            }
            if (served > 0) {
                adListener.onAdLoaded();
            } else {
                adListener.onAdFailedToLoad(error != null ? error : new LoadAdError(3, "No fill."));
            }
        });
    }

    public static class Builder {

        private NativeAd.OnNativeAdLoadedListener nativeAdListener;
        private AdListener adListener;

        /**
         * The context and ad unit ID are ignored here, unlike the SDK, which uses the unit ID to
         * choose what to request.
         */
        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
