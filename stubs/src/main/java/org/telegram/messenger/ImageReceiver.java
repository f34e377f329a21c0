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

    private final android.graphics.RectF imageRect = new android.graphics.RectF();
    private final android.graphics.Path clipPath = new android.graphics.Path();

    public void setAspectFit(boolean value) {
    }

    public void setCrossfadeWithOldImage(boolean value) {
    }

    public void setCrossfadeAlpha(byte value) {
    }

    public void onAttachedToWindow() {
    }

    public void onDetachedFromWindow() {
    }

    public void startAnimation() {
    }

    public void setImageCoords(int x, int y, int width, int height) {
        imageRect.set(x, y, x + width, y + height);
    }

    /** The image at a path or URL; while there is none (nothing is downloaded), the thumb. */
    public void setImage(String path, String filter, Drawable thumb, String ext, long size) {
        setImage(ImageLocation.getForPath(path), filter, thumb, ext, null, 0);
    }

    public void setImage(ImageLocation location, String filter, Drawable thumb, String ext, Object parentObject, int cacheType) {
        setImage(location);
        if (drawable == null && thumb != null) {
            drawable = thumb;
        }
    }

    /** Draws the image over the coordinates, clipped to the corner radii. */
    public void draw(android.graphics.Canvas canvas) {
        if (drawable == null) {
            return;
        }
        int[] r = roundRadius;
        clipPath.rewind();
        clipPath.addRoundRect(imageRect, new float[]{r[0], r[0], r[1], r[1], r[2], r[2], r[3], r[3]}, android.graphics.Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        drawable.setBounds((int) imageRect.left, (int) imageRect.top, (int) imageRect.right, (int) imageRect.bottom);
        drawable.draw(canvas);
        canvas.restore();
    }

    /** The image, or while there is none the thumb's; local files only, nothing is downloaded. */
    public void setImage(ImageLocation imageLocation, String imageFilter, ImageLocation thumbLocation, String thumbFilter, Object parentObject, int cacheType) {
        setImage(imageLocation != null ? imageLocation : thumbLocation);
    }
}
