// Stand-in for the host's BackupImageView: a view that draws its ImageReceiver's image with round
// corners.
package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import org.telegram.messenger.ImageLocation;
import org.telegram.messenger.ImageReceiver;

public class BackupImageView extends View {

    protected ImageReceiver imageReceiver;
    private final Path clip = new Path();

    public BackupImageView(Context context) {
        super(context);
        imageReceiver = new ImageReceiver(this);
    }

    public void setRoundRadius(int radius) {
        imageReceiver.setRoundRadius(radius);
        invalidate();
    }

    public void setImage(ImageLocation location, String filter, Drawable thumb, Object parentObject) {
        imageReceiver.setImage(location, filter, thumb);
    }

    public void setImageBitmap(Bitmap bitmap) {
        imageReceiver.setImageBitmap(bitmap == null ? null : new BitmapDrawable(getResources(), bitmap));
    }

    public void clearImage() {
        imageReceiver.setImageBitmap((Drawable) null);
    }

    public ImageReceiver getImageReceiver() {
        return imageReceiver;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = imageReceiver.getDrawable();
        if (drawable == null) {
            return;
        }
        float radius = imageReceiver.getRoundRadius();
        clip.reset();
        clip.addRoundRect(0, 0, getWidth(), getHeight(), radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        drawable.setBounds(0, 0, getWidth(), getHeight());
        drawable.draw(canvas);
        canvas.restore();
    }
}
