// Stand-in for the host's ImageLocation: where an image comes from (a path or URL, or a photo size).
package org.telegram.messenger;

import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

public class ImageLocation {

    public String path;
    public TLRPC.PhotoSize photoSize;
    public TLObject parentObject;

    public static ImageLocation getForPath(String path) {
        if (path == null) {
            return null;
        }
        ImageLocation location = new ImageLocation();
        location.path = path;
        return location;
    }

    public static ImageLocation getForObject(TLRPC.PhotoSize photoSize, TLObject object) {
        if (photoSize == null) {
            return null;
        }
        ImageLocation location = new ImageLocation();
        location.photoSize = photoSize;
        location.parentObject = object;
        return location;
    }

    public static final int TYPE_BIG = 0;
    public static final int TYPE_SMALL = 1;

    public long photoId;

    /** The user's profile photo (nothing to download here), or null when the user has none. */
    public static ImageLocation getForUser(TLRPC.User user, int type) {
        if (user == null || user.photo == null) {
            return null;
        }
        ImageLocation location = new ImageLocation();
        location.photoId = user.photo.photo_id;
        return location;
    }
}
