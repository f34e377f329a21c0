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
}
