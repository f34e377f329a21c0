// Stand-in for the host's ImageLoader: loads a picture file scaled down to a size, and saves a
// bitmap as a JPEG in the cache directory under a new location.
package org.telegram.messenger;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

import org.telegram.tgnet.TLRPC;

public class ImageLoader {

    private static int lastLocalId;

    /** The picture at path (or uri), scaled down by powers of two to about maxWidth x maxHeight. */
    public static Bitmap loadBitmap(String path, Uri uri, float maxWidth, float maxHeight, boolean useMaxScale) {
        String file = path != null ? path : uri != null ? uri.getPath() : null;
        if (file == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, bounds);
        // useMaxScale is ignored and the larger ratio always wins; the host's loader uses the
        // smaller one when it is false and also applies EXIF rotation.
        float scale = Math.max(bounds.outWidth / maxWidth, bounds.outHeight / maxHeight);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (options.inSampleSize * 2 <= scale) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(file, options);
    }

    /** Saves the bitmap, scaled to fit maxWidth x maxHeight, as "volume_local.jpg" in the cache directory. */
    public static TLRPC.PhotoSize scaleAndSaveImage(Bitmap bitmap, float maxWidth, float maxHeight, int quality, boolean cache, int minWidth, int minHeight) {
        if (bitmap == null) {
            return null;
        }
        float scale = Math.max(1f, Math.max(bitmap.getWidth() / maxWidth, bitmap.getHeight() / maxHeight));
        int w = Math.max(1, (int) (bitmap.getWidth() / scale)), h = Math.max(1, (int) (bitmap.getHeight() / scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
        TLRPC.PhotoSize size = new TLRPC.PhotoSize();
        size.location = new TLRPC.FileLocation();
        size.location.volume_id = Integer.MIN_VALUE;
        // Counts up from 1 per run; the host takes local ids from a saved shared counter.
        size.location.local_id = ++lastLocalId;
        size.w = w;
        size.h = h;
        File dir = FileLoader.getDirectory(FileLoader.MEDIA_DIR_CACHE);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, size.location.volume_id + "_" + size.location.local_id + ".jpg"))) {
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (Exception e) {
            FileLog.e(e);
            return null;
        }
        return size;
    }
}
