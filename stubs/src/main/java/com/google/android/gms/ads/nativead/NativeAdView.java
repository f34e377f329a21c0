// Stand-in for Google Mobile Ads' NativeAdView: a plain container; the ad and asset views it is
// given are kept, nothing is tracked.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {

    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
    }

    /**
     * Asset views are ignored here; the library registers them for clicks and impressions.
     */
    public void setCallToActionView(View view) {
    }

    public void setAdChoicesView(AdChoicesView view) {
    }

    public void setIconView(View view) {
    }

    public void setHeadlineView(View view) {
    }

    public void setBodyView(View view) {
    }

    public void setAdvertiserView(View view) {
    }
}
