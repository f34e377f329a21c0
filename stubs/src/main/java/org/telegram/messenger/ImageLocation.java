// Stand-in for the host's ImageLocation: where an image is to be loaded from (here: whose photo).
package org.telegram.messenger;

import org.telegram.tgnet.TLRPC;

public class ImageLocation {

    public static final int TYPE_BIG = 0;
    public static final int TYPE_SMALL = 1;

    public long photoId;
    public int imageType;

    /** The user's profile photo, or null when the user has none. */
    public static ImageLocation getForUser(TLRPC.User user, int type) {
        if (user == null || user.photo == null) {
            return null;
        }
        ImageLocation location = new ImageLocation();
        location.photoId = user.photo.photo_id;
        location.imageType = type;
        return location;
    }
}
