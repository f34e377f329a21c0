// Stand-in for the host's ImageReceiver: loads an image from the file of its location (the first
// of media, image and thumb that decodes), tells its delegate, and draws it into its coordinates,
// cropped or fitted. A video ("g" filter) shows its preview while its animation runs.
package org.telegram.messenger;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.nio.file.Files;

public class ImageReceiver {

    public interface ImageReceiverDelegate {
        void didSetImage(ImageReceiver imageReceiver, boolean set, boolean thumb, boolean memCache);
    }

    public static class BitmapHolder {
        public Bitmap bitmap;

        BitmapHolder(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

    private static final Handler handler = new Handler(Looper.getMainLooper());

    private final View parentView;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final RectF drawRect = new RectF();
    private final Path clipPath = new Path();
    private ImageReceiverDelegate delegate;
    private ImageLocation imageLocation;
    private Drawable thumbDrawable;
    private Bitmap bitmap;
    private Runnable pendingLoad;
    private boolean aspectFit;
    private boolean allowStartAnimation = true;
    private boolean animationRunning;
    private int roundRadius;
    private float alpha = 1f;
    private float imageX, imageY, imageW, imageH;

    public ImageReceiver(View parentView) {
        this.parentView = parentView;
    }

    public void setImage(ImageLocation mediaLocation, String mediaFilter, ImageLocation imageLocation, String imageFilter,
                         ImageLocation thumbLocation, String thumbFilter, Drawable thumb, long size, String ext, Object parentObject, int cacheType) {
        cancelLoadImage();
        bitmap = null;
        thumbDrawable = thumb;
        ImageLocation[] locations = {mediaLocation, imageLocation, thumbLocation};
        this.imageLocation = mediaLocation != null ? mediaLocation : imageLocation != null ? imageLocation : thumbLocation;
        pendingLoad = () -> {
            pendingLoad = null;
            for (int i = 0; i < locations.length; i++) {
                File file = locations[i] == null ? null : locations[i].getFile(UserConfig.selectedAccount);
                Bitmap decoded = file != null && file.isFile() ? decode(file) : null;
                if (decoded != null) {
                    bitmap = decoded;
                    invalidate();
                    if (delegate != null) {
                        delegate.didSetImage(this, true, i == 2, false);
                    }
                    return;
                }
            }
        };
        handler.post(pendingLoad);
        invalidate();
    }

    public void setImageBitmap(Drawable drawable) {
        cancelLoadImage();
        bitmap = null;
        imageLocation = null;
        thumbDrawable = drawable;
        invalidate();
    }

    public void clearImage() {
        setImageBitmap(null);
    }

    public void cancelLoadImage() {
        if (pendingLoad != null) {
            handler.removeCallbacks(pendingLoad);
            pendingLoad = null;
        }
    }

    public ImageLocation getImageLocation() {
        return imageLocation;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public BitmapHolder getBitmapSafe() {
        return bitmap == null ? null : new BitmapHolder(bitmap);
    }

    public void setDelegate(ImageReceiverDelegate delegate) {
        this.delegate = delegate;
    }

    public void setAspectFit(boolean value) {
        aspectFit = value;
    }

    public void setRoundRadius(int value) {
        roundRadius = value;
    }

    public void setAlpha(float value) {
        alpha = value;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setCrossfadeDuration(int duration) {
    }

    public void setAllowLoadingOnAttachedOnly(boolean value) {
    }

    public void setAllowDecodeSingleFrame(boolean value) {
    }

    public void setAllowStartAnimation(boolean value) {
        allowStartAnimation = value;
    }

    public void startAnimation() {
        animationRunning = allowStartAnimation;
    }

    public void stopAnimation() {
        animationRunning = false;
    }

    public boolean isAnimationRunning() {
        return animationRunning;
    }

    public void onAttachedToWindow() {
    }

    public void onDetachedFromWindow() {
    }

    public void setImageCoords(float x, float y, float width, float height) {
        imageX = x;
        imageY = y;
        imageW = width;
        imageH = height;
    }

    public boolean draw(Canvas canvas) {
        if (imageW <= 0 || imageH <= 0) {
            return false;
        }
        canvas.save();
        drawRect.set(imageX, imageY, imageX + imageW, imageY + imageH);
        if (roundRadius > 0) {
            clipPath.reset();
            clipPath.addRoundRect(drawRect, roundRadius, roundRadius, Path.Direction.CW);
            canvas.clipPath(clipPath);
        }
        if (bitmap != null) {
            float scale = aspectFit ? Math.min(imageW / bitmap.getWidth(), imageH / bitmap.getHeight()) : Math.max(imageW / bitmap.getWidth(), imageH / bitmap.getHeight());
            float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
            drawRect.set(imageX + (imageW - w) / 2, imageY + (imageH - h) / 2, imageX + (imageW + w) / 2, imageY + (imageH + h) / 2);
            paint.setAlpha((int) (alpha * 255));
            canvas.drawBitmap(bitmap, null, drawRect, paint);
        } else if (thumbDrawable != null) {
            thumbDrawable.setBounds((int) imageX, (int) imageY, (int) (imageX + imageW), (int) (imageY + imageH));
            thumbDrawable.setAlpha((int) (alpha * 255));
            thumbDrawable.draw(canvas);
        }
        canvas.restore();
        return true;
    }

    private static Bitmap decode(File file) {
        try {
            byte[] bytes = Files.readAllBytes(file.toPath());
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            return null;
        }
    }

    private void invalidate() {
        if (parentView != null) {
            parentView.invalidate();
        }
    }
}
