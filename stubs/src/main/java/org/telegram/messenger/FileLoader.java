// Stand-in for the host's FileLoader: only picking a photo size.
package org.telegram.messenger;

import java.util.ArrayList;

import org.telegram.tgnet.TLRPC;
import java.io.File;
import org.telegram.tgnet.TLObject;

public class FileLoader {

    /** The smallest size whose longer side reaches the given side, else the largest. */
    public static TLRPC.PhotoSize getClosestPhotoSizeWithSize(ArrayList<TLRPC.PhotoSize> sizes, int side) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        TLRPC.PhotoSize closest = null;
        TLRPC.PhotoSize largest = null;
        for (TLRPC.PhotoSize size : sizes) {
            int longer = Math.max(size.w, size.h);
            if (largest == null || longer > Math.max(largest.w, largest.h)) {
                largest = size;
            }
            if (longer >= side && (closest == null || longer < Math.max(closest.w, closest.h))) {
                closest = size;
            }
        }
        return closest != null ? closest : largest;
    }

    private static final FileLoader[] instances = new FileLoader[UserConfig.MAX_ACCOUNT_COUNT];

    public static synchronized FileLoader getInstance(int account) {
        if (instances[account] == null) {
            instances[account] = new FileLoader();
        }
        return instances[account];
    }

    public File getPathToAttach(TLObject attach, boolean saveToCache) {
        // All attachments go in one "files" folder here; the host's loader picks a directory by
        // media type.
        File dir = new File(saveToCache ? ApplicationLoader.applicationContext.getCacheDir() : ApplicationLoader.applicationContext.getFilesDir(), "files");
        dir.mkdirs();
        TLRPC.FileLocation location = attach instanceof TLRPC.PhotoSize ? ((TLRPC.PhotoSize) attach).location
                : attach instanceof TLRPC.FileLocation ? (TLRPC.FileLocation) attach : null;
        if (location != null) {
            return new File(dir, location.volume_id + "_" + location.local_id + ".jpg");
        }
        if (attach instanceof TLRPC.Document) {
            TLRPC.Document document = (TLRPC.Document) attach;
            String mime = document.mime_type == null ? "" : document.mime_type;
            // Named by id plus .mp4 or .dat here; the host's name comes from the document's attach
            // file name and MIME type.
            return new File(dir, document.id + (mime.startsWith("video/") ? ".mp4" : ".dat"));
        }
        return new File(dir, "none");
    }

    public File getPathToMessage(TLRPC.Message message) {
        TLRPC.MessageMedia media = message.media;
        if (media != null && media.photo != null && !media.photo.sizes.isEmpty()) {
            return getPathToAttach(getClosestPhotoSizeWithSize(media.photo.sizes, 1280), true);
        }
        if (media != null && media.document != null) {
            return getPathToAttach(media.document, true);
        }
        return getPathToAttach(null, true);
    }

    public static final int MEDIA_DIR_CACHE = 4;

    /** Every media directory is the app's cache here. */
    public static java.io.File getDirectory(int type) {
        java.io.File dir = ApplicationLoader.applicationContext.getCacheDir();
        dir.mkdirs();
        return dir;
    }
}
