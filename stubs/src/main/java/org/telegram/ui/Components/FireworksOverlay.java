// Stand-in for the host's FireworksOverlay: coloured dots that fly up and fade for a second.
package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;

import java.util.Random;

import org.telegram.messenger.AndroidUtilities;

public class FireworksOverlay extends View {

    private static final int[] COLORS = {0xff2cbcf0, 0xfff36a55, 0xff8ed64e, 0xfff8c544, 0xff9c7cf0};
    private static final int COUNT = 40;
    private static final long DURATION = 1000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] vx = new float[COUNT];
    private final float[] vy = new float[COUNT];
    private long startTime;
    private boolean started;

    public FireworksOverlay(Context context) {
        super(context);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        Random random = new Random();
        for (int i = 0; i < COUNT; i++) {
            vx[i] = (random.nextFloat() - 0.5f) * AndroidUtilities.dp(400);
            vy[i] = -random.nextFloat() * AndroidUtilities.dp(600);
        }
        startTime = SystemClock.uptimeMillis();
        started = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!started) {
            return;
        }
        float t = (SystemClock.uptimeMillis() - startTime) / 1000f;
        if (t * 1000 > DURATION) {
            started = false;
            return;
        }
        for (int i = 0; i < COUNT; i++) {
            paint.setColor(COLORS[i % COLORS.length]);
            paint.setAlpha((int) (255 * (1 - t)));
            float x = getWidth() / 2f + vx[i] * t;
            float y = getHeight() + vy[i] * t + AndroidUtilities.dp(300) * t * t;
            canvas.drawCircle(x, y, AndroidUtilities.dp(4), paint);
        }
        postInvalidateOnAnimation();
    }
}
