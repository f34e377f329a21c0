// Stand-in for the host's MediaController: saving a file to the gallery copies it into the
// pictures directory and reports the saved file's Uri on the UI thread.
package org.telegram.messenger;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class MediaController {

    public static void saveFile(String fullPath, Context context, int type, String name, String mime, Utilities.Callback<Uri> onSaved) {
        try {
            File source = new File(fullPath);
            // Copies into the app's own external pictures folder and ignores type and mime, unlike
            // the host class, which adds the file to the shared gallery.
            File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Messenger");
            dir.mkdirs();
            File target = new File(dir, name != null ? name : source.getName());
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            if (onSaved != null) {
                AndroidUtilities.runOnUIThread(() -> onSaved.run(Uri.fromFile(target)));
            }
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    /** A gallery picture (or video): its file, and the edited file once edited. */
    public static class PhotoEntry {
        public int bucketId;
        public int imageId;
        public long dateTaken;
        public String path;
        public int orientation;
        public int invert;
        public boolean isVideo;
        public int width;
        public int height;
        public long size;
        public String imagePath;
        public String thumbPath;

        public PhotoEntry(int bucketId, int imageId, long dateTaken, String path, int orientation, boolean isVideo, int width, int height, long size) {
            this.bucketId = bucketId;
            this.imageId = imageId;
            this.dateTaken = dateTaken;
            this.path = path;
            this.orientation = orientation;
            this.isVideo = isVideo;
            this.width = width;
            this.height = height;
            this.size = size;
        }

        public void setOrientation(android.util.Pair<Integer, Integer> rotationAndInvert) {
            orientation = rotationAndInvert.first;
            invert = rotationAndInvert.second;
        }

        /** Forgets the edits. */
        public void reset() {
            // Only the two paths are cleared here, while the host's entry also drops its crop,
            // paint and filter state.
            imagePath = null;
            thumbPath = null;
        }
    }
}
