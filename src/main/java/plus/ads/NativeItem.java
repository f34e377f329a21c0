/*
 * Plain holder that pairs a NativeAd with a timestamp through getters and setters. name and used
 * have no accessors in this class and appear only in toString.
 */
package plus.ads;

import com.google.android.gms.ads.nativead.NativeAd;

public class NativeItem {

    private NativeAd nativeAd;
    private String name;
    private long time;
    private int used;

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public long getTime() {
        return time;
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "NativeItem{" +
                "nativeAd=" + nativeAd +
                ", name='" + name + '\'' +
                ", time=" + time +
                ", used=" + used +
                '}';
    }
}
