// Stand-in for the host's BackupImageView: draws its ImageReceiver's image (the placeholder, as no
// file is loaded here), clipped to a round rect.
package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.view.View;

import org.telegram.messenger.ImageLocation;
import org.telegram.messenger.ImageReceiver;

public class BackupImageView extends View {

    private final ImageReceiver imageReceiver = new ImageReceiver();
    private final Path clip = new Path();
    private int roundRadius;

    public BackupImageView(Context context) {
        super(context);
    }

    public void setRoundRadius(int value) {
        roundRadius = value;
        invalidate();
    }

    public ImageReceiver getImageReceiver() {
        return imageReceiver;
    }

    public void setImage(ImageLocation location, String filter, Drawable thumb, Object parentObject) {
        imageReceiver.setImage(location, thumb);
        invalidate();
    }

    public void setImage(ImageLocation location, String filter, String ext, Drawable thumb, Object parentObject) {
        setImage(location, filter, thumb, parentObject);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = imageReceiver.getThumb();
        if (drawable == null) {
            return;
        }
        canvas.save();
        if (roundRadius > 0) {
            clip.reset();
            clip.addRoundRect(0, 0, getWidth(), getHeight(), roundRadius, roundRadius, Path.Direction.CW);
            canvas.clipPath(clip);
        }
        drawable.setBounds(0, 0, getWidth(), getHeight());
        drawable.draw(canvas);
        canvas.restore();
    }
}
