// Stand-in for the host's ImageReceiver: holds what an image view is given (a drawable, or the
// location asked for; local files are decoded, nothing is downloaded) and its corner radii.
package org.telegram.messenger;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.File;

public class ImageReceiver {

    public interface ImageReceiverDelegate {
        void didSetImage(ImageReceiver imageReceiver, boolean set, boolean thumb, boolean memCache);
    }

    private final View parentView;
    private Drawable drawable;
    private ImageLocation imageLocation;
    private final int[] roundRadius = new int[4];
    private ImageReceiverDelegate delegate;
    private int autoRepeat = 1;

    public ImageReceiver(View parentView) {
        this.parentView = parentView;
    }

    public void setDelegate(ImageReceiverDelegate delegate) {
        this.delegate = delegate;
    }

    public void setImageBitmap(Drawable drawable) {
        this.drawable = drawable;
        imageLocation = null;
        if (parentView != null) {
            parentView.invalidate();
        }
        if (delegate != null) {
            delegate.didSetImage(this, drawable != null, false, false);
        }
    }

    public void setImage(ImageLocation location) {
        Drawable loaded = null;
        if (location != null && location.path != null && new File(location.path).isFile()) {
            Bitmap bitmap = BitmapFactory.decodeFile(location.path);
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
        setRoundRadius(radius, radius, radius, radius);
    }

    public void setRoundRadius(int tl, int tr, int br, int bl) {
        roundRadius[0] = tl;
        roundRadius[1] = tr;
        roundRadius[2] = br;
        roundRadius[3] = bl;
    }

    public int[] getRoundRadius() {
        return roundRadius;
    }

    public void setAutoRepeat(int value) {
        autoRepeat = value;
    }

    /** The image, or while there is none the thumb's; local files only, nothing is downloaded. */
    public void setImage(ImageLocation imageLocation, String imageFilter, ImageLocation thumbLocation, String thumbFilter, Object parentObject, int cacheType) {
        setImage(imageLocation != null ? imageLocation : thumbLocation);
    }
}
