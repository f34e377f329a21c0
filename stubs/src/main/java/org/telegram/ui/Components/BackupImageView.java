// Stand-in for the host's BackupImageView: a view that draws its ImageReceiver over its whole size.
package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import org.telegram.messenger.ImageLocation;
import org.telegram.messenger.ImageReceiver;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

public class BackupImageView extends View {

    protected ImageReceiver imageReceiver;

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

    /** The user's avatar, with the drawable while it loads or when there is none. */
    public void setForUserOrChat(TLObject object, AvatarDrawable avatarDrawable) {
        ImageLocation location = object instanceof TLRPC.User ? ImageLocation.getForUser((TLRPC.User) object, ImageLocation.TYPE_SMALL) : null;
        if (location == null) {
            setImageDrawable(avatarDrawable);
        } else {
            imageReceiver.setImage(null, null, location, "50_50", null, null, avatarDrawable, 0, null, object, 0);
        }
    }

    public void setImage(String path, String filter, Drawable thumb) {
        imageReceiver.setImage(null, null, ImageLocation.getForPath(path), filter, null, null, thumb, 0, null, null, 0);
    }

    public void setImage(ImageLocation mediaLocation, String mediaFilter, ImageLocation imageLocation, String imageFilter,
                         ImageLocation thumbLocation, String thumbFilter, Drawable thumb, Object parentObject) {
        imageReceiver.setImage(mediaLocation, mediaFilter, imageLocation, imageFilter, thumbLocation, thumbFilter, thumb, 0, null, parentObject, 0);
    }

    public void setImageDrawable(Drawable drawable) {
        imageReceiver.setImageBitmap(drawable);
    }

    public void clearImage() {
        imageReceiver.clearImage();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        imageReceiver.setImageCoords(0, 0, getWidth(), getHeight());
        imageReceiver.draw(canvas);
    }
}
