// Stand-in for the host's ChatActivityFadeView: the content fades into the background colour just
// below the top panel.
package org.telegram.ui.Components.chat.layouts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

import org.telegram.ui.Components.blur3.BlurredBackgroundDrawableViewFactory;

public class ChatActivityFadeView extends View {

    private final Paint paint = new Paint();
    private BlurredBackgroundDrawableViewFactory factory;
    private int fadeHeightTop;
    private int fadeZoneTop;

    public ChatActivityFadeView(Context context) {
        super(context);
    }

    public void setup(BlurredBackgroundDrawableViewFactory factory) {
        this.factory = factory;
    }

    public void setFadeHeightTop(int height) {
        fadeHeightTop = height;
        invalidate();
    }

    public void setFadeZoneTop(int top) {
        fadeZoneTop = top;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (factory == null || fadeHeightTop <= 0) {
            return;
        }
        int color = factory.getSource().getColor();
        paint.setShader(new LinearGradient(0, fadeZoneTop, 0, fadeZoneTop + fadeHeightTop, color, color & 0x00ffffff, Shader.TileMode.CLAMP));
        canvas.drawRect(0, fadeZoneTop, getWidth(), fadeZoneTop + fadeHeightTop, paint);
    }
}
