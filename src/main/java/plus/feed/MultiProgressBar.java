/*
 * Draws equal rounded segments across the view and fills the current one with a UI-thread runnable
 * that reposts itself about every frame. start begins ticking, and pause and clear stop it. stepTo
 * moves to another step and calls the step listener, or the finish listener once it moves past the
 * last step. Each tick adds elapsed time divided by the display time, so the fill keeps pace with
 * the clock even when frames arrive late.
 */
package plus.feed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;

import org.telegram.messenger.AndroidUtilities;

/**
 * A row of segments, one per step, filled one after another: each step takes the single display
 * time, then the bar moves to the next step and, after the last, reports that it finished.
 */
public class MultiProgressBar extends View {

    public interface ProgressStepChangeListener {
        void onProgressStepChange(int step);
    }

    public interface ProgressFinishListener {
        void onProgressFinished();
    }

    private static final long FRAME_MS = 16;

    /**
     * Public and writable from outside. The next tick sees a false value and stops.
     */
    public boolean isProgressIsRunning;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * Kept in a field so pause can cancel exactly the runnable that start and tick post.
     */
    private final Runnable tick = this::tick;
    private ProgressStepChangeListener listener;
    private ProgressFinishListener finishListener;
    private int stepsCount;
    private int currentStep;
    private float progress;
    private long displayTimeMs = 5000;
    private long lastTickTime;
    private int progressWidth = AndroidUtilities.dp(2);

    public MultiProgressBar(Context context) {
        super(context);
        backgroundPaint.setColor(0x66ffffff);
        progressPaint.setColor(0xffffffff);
    }

    public void setProgressStepsCount(int count) {
        // A negative count becomes 0, which makes start return at once and onDraw draw nothing.
        stepsCount = Math.max(0, count);
        invalidate();
    }

    /** Seconds that one step lasts. */
    public void setSingleDisplayTime(float seconds) {
        // For example, 2.5 seconds gives 2500 ms. A value of 0 or less makes each tick fill the
        // step at once.
        displayTimeMs = (long) (seconds * 1000);
    }

    public void setProgressWidth(int width) {
        progressWidth = width;
        invalidate();
    }

    public void setListener(ProgressStepChangeListener listener) {
        this.listener = listener;
    }

    public void setFinishListener(ProgressFinishListener listener) {
        finishListener = listener;
    }

    public void clear() {
        pause();
        currentStep = 0;
        progress = 0;
        invalidate();
    }

    /** Jumps to a step with an empty segment; a step past the last one finishes the bar. */
    public void stepTo(int step) {
        // stepTo always pauses, so a new step sits still until start is called again.
        pause();
        // currentStep is left unchanged, so with progress at 1 every segment up to the last is
        // drawn full.
        if (step >= stepsCount) {
            progress = 1f;
            invalidate();
            if (finishListener != null) {
                finishListener.onProgressFinished();
            }
            return;
        }
        // Negative steps clamp to the first step.
        currentStep = Math.max(0, step);
        progress = 0;
        invalidate();
        if (listener != null) {
            listener.onProgressStepChange(currentStep);
        }
    }

    public void setProgressPercents(int percents) {
        // Clamped to 0..100, so 150 gives 1.0 and 40 gives 0.4.
        progress = Math.max(0, Math.min(100, percents)) / 100f;
        invalidate();
    }

    public void start() {
        // A second start while running would post a second chain of ticks, so it is ignored. With
        // no steps there is nothing to fill.
        if (isProgressIsRunning || stepsCount == 0) {
            return;
        }
        isProgressIsRunning = true;
        // The clock restarts here, so the first tick counts only time since start and not time
        // spent paused.
        lastTickTime = SystemClock.uptimeMillis();
        AndroidUtilities.runOnUIThread(tick, FRAME_MS);
    }

    public void pause() {
        isProgressIsRunning = false;
        AndroidUtilities.cancelRunOnUIThread(tick);
    }

    private void tick() {
        if (!isProgressIsRunning) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        // With 5000 ms and a tick 16 ms after the last one, progress grows by 0.0032, so a step
        // takes about 312 ticks.
        progress += displayTimeMs <= 0 ? 1f : (now - lastTickTime) / (float) displayTimeMs;
        lastTickTime = now;
        invalidate();
        if (progress < 1f) {
            AndroidUtilities.runOnUIThread(tick, FRAME_MS);
        } else {
            // stepTo pauses the bar, so filling the next step needs another call to start.
            stepTo(currentStep + 1);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (stepsCount == 0) {
            return;
        }
        float gap = AndroidUtilities.dp(4);
        // Gaps sit only between segments. If the gap is 12 px, three steps on 300 px give segments
        // of (300 - 24) / 3 = 92 px.
        float width = (getWidth() - gap * (stepsCount - 1)) / stepsCount;
        float radius = progressWidth / 2f;
        for (int i = 0; i < stepsCount; i++) {
            float left = i * (width + gap);
            rect.set(left, 0, left + width, progressWidth);
            canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
            // Earlier segments are full and later ones empty. The current one shows progress
            // capped at 1, since a tick can overshoot.
            float filled = i < currentStep ? 1f : i == currentStep ? Math.min(progress, 1f) : 0f;
            if (filled > 0) {
                rect.right = left + width * filled;
                canvas.drawRoundRect(rect, radius, radius, progressPaint);
            }
        }
    }
}
