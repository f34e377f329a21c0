// Stand-in for the host's ImageReceiver: holds what an image view is given (a drawable, or the
// location asked for, decoded from its file; a URL is downloaded once into the cache directory,
// through the app's one server setting, and then decoded the same way) and its corner radii.
package org.telegram.messenger;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.File;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import java.nio.file.Files;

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
        cancelLoadImage();
        bitmap = null;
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
        setImage(location, (Drawable) null);
    }

    public ImageLocation getImageLocation() {
        return imageLocation;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public Bitmap getBitmap() {
        if (bitmap != null) {
            return bitmap;
        }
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

    public void setImage(ImageLocation imageLocation, String imageFilter, ImageLocation thumbLocation, String thumbFilter, Object parentObject, int cacheType) {
        // Filters and cache type go nowhere here; the host's receiver uses a filter, such as a
        // size or blur tag, to decide how the image is decoded.
        setImage(null, null, imageLocation, imageFilter, thumbLocation, thumbFilter, null, 0, null, parentObject, cacheType);
    }

    public static class BitmapHolder {
        public Bitmap bitmap;

        BitmapHolder(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final RectF drawRect = new RectF();
    private final Path clipPath = new Path();
    private Drawable thumbDrawable;
    private Bitmap bitmap;
    private Runnable pendingLoad;
    private boolean aspectFit;
    private boolean allowStartAnimation = true;
    private boolean animationRunning;
    private float alpha = 1f;
    private float imageX, imageY, imageW, imageH;

    public void setImage(ImageLocation mediaLocation, String mediaFilter, ImageLocation imageLocation, String imageFilter,
                         ImageLocation thumbLocation, String thumbFilter, Drawable thumb, long size, String ext, Object parentObject, int cacheType) {
        cancelLoadImage();
        bitmap = null;
        thumbDrawable = thumb;
        drawable = thumb;
        ImageLocation[] locations = {mediaLocation, imageLocation, thumbLocation};
        ImageLocation shown = this.imageLocation = mediaLocation != null ? mediaLocation : imageLocation != null ? imageLocation : thumbLocation;
        Runnable downloaded = () -> {
            if (this.imageLocation == shown) {
                setImage(mediaLocation, mediaFilter, imageLocation, imageFilter, thumbLocation, thumbFilter, thumb, size, ext, parentObject, cacheType);
            }
        };
        pendingLoad = () -> {
            pendingLoad = null;
            // Tries media, then image, then thumb, and shows only the first whose file decodes;
            // the host's receiver shows the thumb while the larger image loads and plays media as
            // an animation.
            for (int i = 0; i < locations.length; i++) {
                Bitmap decoded = load(locations[i], downloaded);
                if (decoded != null) {
                    bitmap = decoded;
                    drawable = new BitmapDrawable(parentView.getResources(), decoded);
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

    public void clearImage() {
        setImageBitmap(null);
    }

    public void cancelLoadImage() {
        if (pendingLoad != null) {
            handler.removeCallbacks(pendingLoad);
            pendingLoad = null;
        }
    }

    public BitmapHolder getBitmapSafe() {
        // This holder pins nothing; the host's keeps a cache reference until its release method is
        // called.
        return bitmap == null ? null : new BitmapHolder(bitmap);
    }

    public void setAspectFit(boolean value) {
        aspectFit = value;
    }

    public void setAlpha(float value) {
        alpha = value;
    }

    public float getAlpha() {
        return alpha;
    }

    /**
     * Nothing fades here; the host's receiver crossfades a new image in over this many
     * milliseconds.
     */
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
        // Only a flag is set; the host's receiver starts the animated image itself.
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
        Bitmap bitmap = getBitmap();
        canvas.save();
        drawRect.set(imageX, imageY, imageX + imageW, imageY + imageH);
        // Only the top-left radius is used, for all four corners; the host's receiver rounds each
        // corner by its own radius.
        if (roundRadius[0] > 0) {
            clipPath.reset();
            clipPath.addRoundRect(drawRect, roundRadius[0], roundRadius[0], Path.Direction.CW);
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

    /** The image at the location if its file is here, else the placeholder until it is downloaded. */
    public void setImage(ImageLocation location, Drawable thumb) {
        Bitmap decoded = load(location, () -> {
            if (imageLocation == location) {
                setImage(location, thumb);
            }
        });
        setImageBitmap(decoded != null ? new BitmapDrawable(parentView.getResources(), decoded) : thumb);
        imageLocation = location;
    }

    /** The files being downloaded, with what runs once each is here (UI thread only). */
    private static final java.util.HashMap<String, java.util.ArrayList<Runnable>> downloads = new java.util.HashMap<>();
    /** Pictures load apart from the app's calls, as the host's do, on the app's server setting. */
    private static okhttp3.OkHttpClient client;

    /** Whether a picture is being downloaded (UI thread; the start command waits for none). */
    public static boolean isDownloading() {
        return !downloads.isEmpty();
    }

    /**
     * The location's picture if its file is here; else null, and a URL is downloaded (once, off
     * the UI thread) into its file, after which downloaded runs on the UI thread.
     */
    private static Bitmap load(ImageLocation location, Runnable downloaded) {
        File file = location == null ? null : location.getFile(UserConfig.selectedAccount);
        if (file == null || file.isFile() || !location.isUrl()) {
            return file != null && file.isFile() ? decode(file) : null;
        }
        java.util.ArrayList<Runnable> waiting = downloads.get(file.getPath());
        if (waiting != null) {
            waiting.add(downloaded);
            return null;
        }
        downloads.put(file.getPath(), waiting = new java.util.ArrayList<>());
        waiting.add(downloaded);
        okhttp3.Request request = new okhttp3.Request.Builder().url(location.path).build();
        if (client == null) {
            client = plus.net.ApiClient.getHttpClient().newBuilder().dispatcher(new okhttp3.Dispatcher()).build();
        }
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, java.io.IOException e) {
                handler.post(() -> downloads.remove(file.getPath()));
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws java.io.IOException {
                try (okhttp3.ResponseBody body = response.body()) {
                    if (response.isSuccessful()) {
                        File part = new File(file.getPath() + ".part");
                        Files.write(part.toPath(), body.bytes());
                        part.renameTo(file);
                    }
                } finally {
                    handler.post(() -> {
                        for (Runnable runnable : downloads.remove(file.getPath())) {
                            if (file.isFile()) {
                                runnable.run();
                            }
                        }
                    });
                }
            }
        });
        return null;
    }

    /**
     * No crossfade from the previous image here, unlike the host's receiver.
     */
    public void setCrossfadeWithOldImage(boolean value) {
    }

    public void setCrossfadeAlpha(byte value) {
    }

    /** The image at a path or URL; while there is none, the thumb. */
    public void setImage(String path, String filter, Drawable thumb, String ext, long size) {
        setImage(ImageLocation.getForPath(path), filter, thumb, ext, null, 0);
    }

    public void setImage(ImageLocation location, String filter, Drawable thumb, String ext, Object parentObject, int cacheType) {
        // The filter, ext, parentObject and cacheType are ignored here.
        setImage(location, thumb);
    }
}
