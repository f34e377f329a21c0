/*
 * Abstract view that dims parts of a full-screen viewer. Semi-transparent black bands and
 * gradients at the top and bottom fade together under one value, and gradients at the left and
 * right edges fade in while that side is pressed. setAlphaValue drives the top and bottom alpha,
 * either from the internal 250 ms animator or from a caller. onDraw steps the side alphas by
 * elapsed frame time and keeps re-invalidating until they settle. onSizeChanged lays out every
 * rectangle and gradient bound, so drawing depends on a size pass first.
 */
package plus.feed.status;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.View;

import java.util.Arrays;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.Components.CubicBezierInterpolator;

public abstract class StatusOverlayView extends View {
    private boolean occupyStatusBar = true;
    private final int statusBarHeight = AndroidUtilities.statusBarHeight;

    private final Rect topOverlayRect = new Rect();
    private final Rect bottomOverlayRect = new Rect();
    private final RectF rect = new RectF();

    /**
     * Interpolation endpoints for the animator update, so the eased fraction from 0 to 1 maps
     * straight onto alpha.
     */
    private final float[] animatorValues = new float[] { 0.0f, 1.0f };

    private final GradientDrawable[] pressedOverlayGradient = new GradientDrawable[2];
    private final boolean[] pressedOverlayVisible = new boolean[2];
    private final float[] pressedOverlayAlpha = new float[2];
    private float[] alphas = null;

    private float currentAnimationValue;
    private boolean isOverlaysVisible;
    private long lastTime;

    private final GradientDrawable topOverlayGradient;
    private final GradientDrawable bottomOverlayGradient;
    private final Paint backgroundPaint;
    private final ValueAnimator animator;

    public StatusOverlayView(Context context) {
        super(context);

        topOverlayGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0x42000000, 0});
         topOverlayGradient.setShape(GradientDrawable.RECTANGLE);

         bottomOverlayGradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {0x42000000, 0});
        bottomOverlayGradient.setShape(GradientDrawable.RECTANGLE);

         for (int a = 0; a < 2; a++) {
             GradientDrawable.Orientation orientation = a == 0 ? GradientDrawable.Orientation.LEFT_RIGHT : GradientDrawable.Orientation.RIGHT_LEFT;
            pressedOverlayGradient[a] = new GradientDrawable(orientation, new int[] {0x32000000, 0});
            pressedOverlayGradient[a].setShape(GradientDrawable.RECTANGLE);
        }

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(0xFF000000);
        backgroundPaint.setAlpha(0x42);

        animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(250L);
        animator.setInterpolator(CubicBezierInterpolator.EASE_BOTH);
        // The lambda stores the fraction in currentAnimationValue itself, then passes self=true so
        // setAlphaValue does not assign it again.
        animator.addUpdateListener(animation -> {
            setAlphaValue(AndroidUtilities.lerp(animatorValues, currentAnimationValue =
                    animation.getAnimatedFraction()), true);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The view is shown when the animation starts and hidden at the end only when the
                // overlays are not meant to stay visible.
                if (!isOverlaysVisible) {
                    setVisibility(GONE);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                setVisibility(VISIBLE);
            }
        });
    }

    /**
     * Expects a value from 0 to 1. Gradients scale to 255 while the solid bands scale only to
     * their base alpha, so 0.5 gives gradients 127 and bands 33.
     */
    public void setAlphaValue(float value, boolean self) {
        int alpha = (int) (value * 255);
        topOverlayGradient.setAlpha(alpha);
        bottomOverlayGradient.setAlpha(alpha);
        backgroundPaint.setAlpha((int) (value * 0x42));

        if (!self) {
            currentAnimationValue = value;
        }

        invalidate();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // The top band covers half of the status bar plus action bar height, and its gradient
        // continues from the band's bottom to 16dp below the action bar.
        int actionBarBottom = statusBarHeight + ActionBar.getCurrentActionBarHeight();
        int top = (int) (actionBarBottom * 0.5f);
        topOverlayRect.set(0, 0, width, top);
        // The bottom band is the last 36dp (half of 72dp). Its gradient runs from 96dp above the
        // bottom up to the band's top.
        bottomOverlayRect.set(0, (int) (height - AndroidUtilities.dp(72) * 0.5f), width, height);
        topOverlayGradient.setBounds(0, topOverlayRect.bottom, width, actionBarBottom + AndroidUtilities.dp(16));
        bottomOverlayGradient.setBounds(0, height - AndroidUtilities.dp(72) - AndroidUtilities.dp(24), width, bottomOverlayRect.top);

        // Each side gradient spans a fifth of the width, so a 1080px wide view gets 216px strips.
        int offset = width / 5;

         pressedOverlayGradient[0].setBounds(0, 0, offset, height);
        pressedOverlayGradient[1].setBounds(width - offset, 0, width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Side gradients are drawn first, so the top and bottom overlays paint over them.
        for (int a = 0; a < 2; a++) {
            if (pressedOverlayAlpha[a] > 0) {
                 pressedOverlayGradient[a].setAlpha((int) (pressedOverlayAlpha[a] * 255));
                 pressedOverlayGradient[a].draw(canvas);
            }
        }
        topOverlayGradient.draw(canvas);
        bottomOverlayGradient.draw(canvas);
        canvas.drawRect(topOverlayRect, backgroundPaint);
        canvas.drawRect(bottomOverlayRect, backgroundPaint);

        long newTime = SystemClock.elapsedRealtime();
        long dt = newTime - lastTime;
        // Frame gaps outside 0 to 20 ms count as 17 ms, so a pause does not jump the fade. At 17
        // ms per frame, alpha moves about 0.094, and a full fade takes about 180 ms.
        if (dt < 0 || dt > 20) {
            dt = 17;
        }
        lastTime = newTime;
        boolean invalidate = false;
        for (int a = 0; a < 2; a++) {
            if (pressedOverlayVisible[a]) {
                if (pressedOverlayAlpha[a] < 1.0f) {
                     pressedOverlayAlpha[a] += dt / 180.0f;
                    if ( pressedOverlayAlpha[a] > 1.0f) {
                         pressedOverlayAlpha[a] = 1.0f;
                    }
                    invalidate = true;
                }
            } else {
                if ( pressedOverlayAlpha[a] > 0.0f) {
                     pressedOverlayAlpha[a] -= dt / 180.0f;
                    if ( pressedOverlayAlpha[a] < 0.0f) {
                         pressedOverlayAlpha[a] = 0.0f;
                    }
                    invalidate = true;
                }
            }
        }
        // Another frame is requested only while a side alpha is still changing.
        if (invalidate) {
            postInvalidateOnAnimation();
        }
    }

    public void onDown(boolean left) {
         // Left maps to index 0 and right to index 1. Both sides can be shown at once until
         // onRelease clears them together.
         pressedOverlayVisible[!left ? 1 : 0] = true;
        postInvalidateOnAnimation();
    }

    public void onRelease() {
         Arrays.fill(pressedOverlayVisible, false);
        postInvalidateOnAnimation();
    }
}
