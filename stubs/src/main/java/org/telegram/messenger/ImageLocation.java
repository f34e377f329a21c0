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

    /** A user's profile photo: none is kept here, so null. */
    public static ImageLocation getForUser(TLRPC.User user, int type) {
        return null;
    }

    public static ImageLocation getForDocument(TLRPC.Document document) {
        if (document == null) {
            return null;
        }
        ImageLocation location = new ImageLocation();
        location.parentObject = document;
        return location;
    }
}
