/*
 * Builds the image locations a feed entry is drawn from, either from a full user's profile photo
 * or from a user's avatar at a chosen size type. The two static factories are the only code here
 * that fills the nested holder, and the outer class is never instantiated because its constructor
 * is private.
 */
package plus.feed;

import org.telegram.messenger.FileLoader;
import org.telegram.messenger.ImageLocation;
import org.telegram.tgnet.TLRPC;

/** What the status viewer shows of a feed entry: a user's profile photo and its thumbnail. */
public final class FeedCell {

    private FeedCell() {}

    public static final class Data {
        public ImageLocation imageLocation;
        public ImageLocation thumbImageLocation;
        public String imageFilter;

        /** The full user's current profile photo, its largest size and its smallest as the thumbnail. */
        public static Data of(TLRPC.UserFull userFull) {
            Data data = new Data();
            TLRPC.Photo photo = userFull.profile_photo;
            // With no photo or an empty size list, both locations stay null. Neither factory ever
            // sets imageFilter, so callers get an empty Data rather than an exception.
            if (photo != null && photo.sizes != null && !photo.sizes.isEmpty()) {
                // The closest-size lookup picks sizes near 1280 for the image and near 50 for the
                // thumbnail, and both locations point into the same photo.
                data.imageLocation = ImageLocation.getForPhoto(FileLoader.getClosestPhotoSizeWithSize(photo.sizes, 1280), photo);
                data.thumbImageLocation = ImageLocation.getForPhoto(FileLoader.getClosestPhotoSizeWithSize(photo.sizes, 50), photo);
            }
            return data;
        }

        /** The user's avatar in the given ImageLocation size type, with the small one as the thumbnail. */
        public static Data of(TLRPC.User user, int type) {
            Data data = new Data();
            data.imageLocation = ImageLocation.getForUser(user, type);
            data.thumbImageLocation = ImageLocation.getForUser(user, ImageLocation.TYPE_SMALL);
            return data;
        }
    }
}
