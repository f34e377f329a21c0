// Stand-in for the host's ImageLocation: where an image comes from (a path or URL, or a photo size).
package org.telegram.messenger;

import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import java.io.File;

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
    public TLRPC.FileLocation location;
    public TLRPC.Document document;
    public long photoId;

    public static ImageLocation getForUser(TLRPC.User user, int type) {
        if (user == null || user.photo == null) {
            return null;
        }
        ImageLocation imageLocation = new ImageLocation();
        imageLocation.location = type == TYPE_SMALL ? user.photo.photo_small : user.photo.photo_big;
        imageLocation.photoId = user.photo.photo_id;
        return imageLocation.location == null ? null : imageLocation;
    }

    public static ImageLocation getForPhoto(TLRPC.PhotoSize photoSize, TLRPC.Photo photo) {
        // A null photo always gives null here; the host's version still returns a location for a
        // stripped or path-type size.
        if (photoSize == null || photo == null) {
            return null;
        }
        ImageLocation imageLocation = new ImageLocation();
        imageLocation.photoSize = photoSize;
        imageLocation.photoId = photo.id;
        return imageLocation;
    }

    public static ImageLocation getForDocument(TLRPC.PhotoSize photoSize, TLRPC.Document document) {
        if (photoSize == null || document == null) {
            return null;
        }
        ImageLocation imageLocation = new ImageLocation();
        imageLocation.photoSize = photoSize;
        imageLocation.photoId = document.id;
        return imageLocation;
    }

    public static ImageLocation getForDocument(TLRPC.Document document) {
        if (document == null) {
            return null;
        }
        ImageLocation imageLocation = new ImageLocation();
        imageLocation.document = document;
        imageLocation.photoId = document.id;
        return imageLocation;
    }

    public static ImageLocation getForVideoPath(String path) {
        return getForPath(path);
    }

    /** The file that holds this image once downloaded; a URL's is its download in the cache directory. */
    File getFile(int account) {
        if (isUrl()) {
            return new File(ApplicationLoader.applicationContext.getCacheDir(), "url_" + java.util.UUID.nameUUIDFromBytes(path.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        }
        if (path != null) {
            return new File(path);
        }
        TLObject attach = photoSize != null ? photoSize : location != null ? location : document;
        return FileLoader.getInstance(account).getPathToAttach(attach, true);
    }

    boolean isUrl() {
        return path != null && (path.startsWith("http://") || path.startsWith("https://"));
    }

    /** Users here carry no profile photo, so there is no location (the host's answer then too). */
    public static ImageLocation getForUser(int account, TLRPC.User user, int type) {
        return null;
    }
}
