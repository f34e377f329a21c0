// Stand-in for the host's BackupImageView: draws the image its ImageReceiver holds, over the
// bounds, with the corner radius and colour filter it is given.
package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import org.telegram.messenger.ImageLocation;
import org.telegram.messenger.ImageReceiver;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

public class BackupImageView extends View {

    protected ImageReceiver imageReceiver;
    protected boolean hasBlur;
    protected boolean blurAllowed;
    private ColorFilter colorFilter;
    private final Path clipPath = new Path();

    public BackupImageView(Context context) {
        super(context);
        imageReceiver = new ImageReceiver(this);
    }

    public ImageReceiver getImageReceiver() {
        return imageReceiver;
    }

    public void setRoundRadius(int radius) {
        imageReceiver.setRoundRadius(radius);
        invalidate();
    }

    public void setRoundRadius(int tl, int tr, int br, int bl) {
        imageReceiver.setRoundRadius(tl, tr, br, bl);
        invalidate();
    }

    public void setImage(ImageLocation location, String filter, Drawable thumb, Object parentObject) {
        imageReceiver.setImage(location, thumb);
    }

    public void setImage(ImageLocation location, String filter, ImageLocation thumbLocation, String thumbFilter, Drawable thumb, Object parentObject) {
        // Only the main location reaches the receiver; the thumb location and thumb drawable are
        // dropped, where the host shows the thumb while the image loads.
        imageReceiver.setImage(location);
    }

    public void setImage(ImageLocation location, String filter, ImageLocation thumbLocation, String thumbFilter, String ext, long size, int cacheType, Object parentObject) {
        imageReceiver.setImage(location);
    }

    public void setImage(String path, String filter, Drawable thumb) {
        imageReceiver.setImage(ImageLocation.getForPath(path), filter, thumb, null, null, 0);
    }

    public void setImageBitmap(Bitmap bitmap) {
        imageReceiver.setImageBitmap(bitmap != null ? new BitmapDrawable(getResources(), bitmap) : null);
    }

    public void setImageDrawable(Drawable drawable) {
        imageReceiver.setImageBitmap(drawable);
    }

    public void setImageResource(int resId) {
        imageReceiver.setImageBitmap(getResources().getDrawable(resId, null));
    }

    public void setColorFilter(ColorFilter filter) {
        colorFilter = filter;
        invalidate();
    }

    public void clearImage() {
        imageReceiver.setImageBitmap((Drawable) null);
    }

    public void setBlurAllowed(boolean allowed) {
        blurAllowed = allowed;
    }

    public void setHasBlur(boolean value) {
        hasBlur = value && blurAllowed;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = imageReceiver.getDrawable();
        if (drawable == null) {
            return;
        }
        int[] r = imageReceiver.getRoundRadius();
        clipPath.rewind();
        clipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), new float[]{r[0], r[0], r[1], r[1], r[2], r[2], r[3], r[3]}, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        drawable.setBounds(0, 0, getWidth(), getHeight());
        drawable.setColorFilter(colorFilter);
        drawable.draw(canvas);
        canvas.restore();
    }

    /** The user's avatar, with the drawable while it loads or when there is none. */
    public void setForUserOrChat(TLObject object, AvatarDrawable avatarDrawable) {
        ImageLocation location = object instanceof TLRPC.User ? ImageLocation.getForUser((TLRPC.User) object, ImageLocation.TYPE_SMALL) : null;
        // Only users get a location here, so a chat always shows the avatar drawable; the host
        // loads chat photos too.
        if (location == null) {
            setImageDrawable(avatarDrawable);
        } else {
            imageReceiver.setImage(null, null, location, "50_50", null, null, avatarDrawable, 0, null, object, 0);
        }
    }

    public void setImage(ImageLocation mediaLocation, String mediaFilter, ImageLocation imageLocation, String imageFilter,
                         ImageLocation thumbLocation, String thumbFilter, Drawable thumb, Object parentObject) {
        imageReceiver.setImage(mediaLocation, mediaFilter, imageLocation, imageFilter, thumbLocation, thumbFilter, thumb, 0, null, parentObject, 0);
    }

    public void setImage(ImageLocation location, String filter, String ext, Drawable thumb, Object parentObject) {
        imageReceiver.setImage(location, thumb);
    }

    /**
     * Empty here; the host's view fits the whole image inside its bounds keeping the aspect ratio,
     * while this stub always sets the drawable's bounds to the full view.
     */
    public void setAspectFit(boolean value) {
    }

    /** The image's own size; here the image fills the view. */
    public void setSize(int width, int height) {
    }

    /** The image, or while there is none the thumb location's or the thumb drawable. */
    public void setImage(ImageLocation imageLocation, String imageFilter, ImageLocation thumbLocation, String thumbFilter, Drawable thumb, Bitmap thumbBitmap, String ext, int cacheType, Object parentObject) {
        imageReceiver.setImage(null, null, imageLocation, imageFilter, thumbLocation, thumbFilter, thumb, 0, ext, parentObject, cacheType);
        invalidate();
    }
}
