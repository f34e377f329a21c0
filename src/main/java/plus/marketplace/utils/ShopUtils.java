package plus.marketplace.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import java.io.File;
import java.io.FileOutputStream;

import org.telegram.messenger.ApplicationLoader;

/** The app's shop helpers; here only those the status viewer calls. */
public class ShopUtils {

    public static Drawable createRoundStrokeDrwable(int radius, int stroke, int strokeColor, int fillColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setStroke(stroke, strokeColor);
        drawable.setColor(fillColor);
        return drawable;
    }

    /** The bitmap written to a JPEG file in the cache, or null when it can't be written. */
    public static File getPathFromBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Context context = ApplicationLoader.applicationContext;
        File file = new File(context.getCacheDir(), "shared_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file;
        } catch (Exception e) {
            return null;
        }
    }
}
