// Stand-in for the host's RLottieImageView: an image view for a Lottie animation. There is no
// Lottie player here: the animation resource is only kept, and "playing" lasts until stopped.
package org.telegram.ui.Components;

import android.content.Context;
import android.widget.ImageView;

public class RLottieImageView extends ImageView {

    private int animationResId;
    private boolean autoRepeat;
    private boolean playing;

    public RLottieImageView(Context context) {
        super(context);
    }

    public void setAutoRepeat(boolean repeat) {
        autoRepeat = repeat;
    }

    public void setAnimation(int resId, int w, int h) {
        animationResId = resId;
    }

    public int getAnimationResId() {
        return animationResId;
    }

    public void playAnimation() {
        playing = animationResId != 0;
    }

    public void stopAnimation() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }
}
