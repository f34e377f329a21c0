// Stand-in for the host's ImageReceiver: holds what an image view is given (a drawable, or the
// location asked for: local files are decoded, nothing is downloaded, the thumb stands meanwhile).
package org.telegram.messenger;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.File;

public class ImageReceiver {

    private final View parentView;
    private Drawable drawable;
    private ImageLocation imageLocation;
    private int roundRadius;

    public ImageReceiver(View parentView) {
        this.parentView = parentView;
    }

    public void setImageBitmap(Drawable drawable) {
        this.drawable = drawable;
        imageLocation = null;
        if (parentView != null) {
            parentView.invalidate();
        }
    }

    public void setImage(ImageLocation location, String filter, Drawable thumb) {
        Drawable loaded = thumb;
        String path = location == null || location.path == null ? null : location.path.startsWith("file://") ? location.path.substring(7) : location.path;
        if (path != null && new File(path).isFile()) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                loaded = new BitmapDrawable(parentView.getResources(), bitmap);
            }
        }
        setImageBitmap(loaded);
        imageLocation = location;
    }

    public ImageLocation getImageLocation() {
        return imageLocation;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public Bitmap getBitmap() {
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    public void setRoundRadius(int radius) {
        roundRadius = radius;
    }

    public int getRoundRadius() {
        return roundRadius;
    }
}
