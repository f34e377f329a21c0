// Stand-in for the host's FileLoader: where a downloaded file of a photo size, avatar, document or
// message lies (files of the cache directory; the run's data loader writes them there).
package org.telegram.messenger;

import java.io.File;
import java.util.ArrayList;

import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

public class FileLoader {

    private static final FileLoader[] instances = new FileLoader[UserConfig.MAX_ACCOUNT_COUNT];

    public static synchronized FileLoader getInstance(int account) {
        if (instances[account] == null) {
            instances[account] = new FileLoader();
        }
        return instances[account];
    }

    public File getPathToAttach(TLObject attach, boolean saveToCache) {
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

    /** The size whose longer side is nearest to the given side. */
    public static TLRPC.PhotoSize getClosestPhotoSizeWithSize(ArrayList<TLRPC.PhotoSize> sizes, int side) {
        TLRPC.PhotoSize closest = null;
        if (sizes != null) {
            for (TLRPC.PhotoSize size : sizes) {
                if (size == null) {
                    continue;
                }
                if (closest == null || Math.abs(Math.max(size.w, size.h) - side) < Math.abs(Math.max(closest.w, closest.h) - side)) {
                    closest = size;
                }
            }
        }
        return closest;
    }
}
