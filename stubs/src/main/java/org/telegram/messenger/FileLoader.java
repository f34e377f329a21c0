// Stand-in for the host's FileLoader: only the media directories, all in the app's cache.
package org.telegram.messenger;

import java.io.File;

public class FileLoader {

    public static final int MEDIA_DIR_CACHE = 4;

    public static File getDirectory(int type) {
        File dir = ApplicationLoader.applicationContext.getCacheDir();
        dir.mkdirs();
        return dir;
    }
}
