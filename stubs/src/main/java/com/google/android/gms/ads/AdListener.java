// Stand-in for Google Mobile Ads' AdListener.
package com.google.android.gms.ads;

/**
 * Unlike the SDK's AdListener, only the two load callbacks exist here.
 */
public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError adError) {
    }

    public void onAdLoaded() {
    }
}
