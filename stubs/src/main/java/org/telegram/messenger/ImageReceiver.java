// Stand-in for the host's ImageReceiver: holds the image shown by a view (a bitmap once one is
// loaded, else the placeholder) and tells its delegate when the image is set.
package org.telegram.messenger;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class ImageReceiver {

    public interface ImageReceiverDelegate {
        void didSetImage(ImageReceiver imageReceiver, boolean set, boolean thumb, boolean memCache);
    }

    private ImageReceiverDelegate delegate;
    private ImageLocation imageLocation;
    private Drawable thumb;
    private Bitmap bitmap;

    public void setDelegate(ImageReceiverDelegate delegate) {
        this.delegate = delegate;
    }

    /** No file is loaded here: the placeholder stays as the image. */
    public void setImage(ImageLocation location, Drawable placeholder) {
        imageLocation = location;
        thumb = placeholder;
        bitmap = null;
        if (delegate != null) {
            delegate.didSetImage(this, true, true, false);
        }
    }

    public ImageLocation getImageLocation() {
        return imageLocation;
    }

    public Drawable getThumb() {
        return thumb;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Bitmap getBitmapSafe() {
        return bitmap;
    }
}
