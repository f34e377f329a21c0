// Stand-in for the host's RLottieImageView: an image view holding an RLottieDrawable; playing
// only marks it as playing (Lottie is not rendered here).
package org.telegram.ui.Components;

import android.content.Context;
import android.widget.ImageView;

public class RLottieImageView extends ImageView {

    private boolean playing;
    private boolean autoRepeat;

    public RLottieImageView(Context context) {
        super(context);
    }

    public void setAutoRepeat(boolean repeat) {
        autoRepeat = repeat;
    }

    public void setAnimation(int resId, int w, int h) {
        setAnimation(new RLottieDrawable(resId, String.valueOf(resId), w, h, false, null));
    }

    public void setAnimation(RLottieDrawable drawable) {
        playing = false;
        setImageDrawable(drawable);
    }

    public void playAnimation() {
        playing = getDrawable() instanceof RLottieDrawable;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setProgress(float progress) {
    }
}
