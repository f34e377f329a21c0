// Stand-in for the host's ChatAttachAlertPhotoLayout: the attach menu's gallery, a grid of the
// picture files in the app's pictures directory (newest first) after a camera tile; taps select
// pictures in order, up to the alert's limit. There is no live camera here.
package org.telegram.ui.Components;

import android.content.Context;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.MediaController;
import org.telegram.ui.ActionBar.Theme;

public class ChatAttachAlertPhotoLayout extends FrameLayout {

    private final ChatAttachAlert parentAlert;
    private final GridLayout gridView;
    private final ArrayList<MediaController.PhotoEntry> galleryPhotos = new ArrayList<>();
    private final HashMap<Object, Object> selectedPhotos = new HashMap<>();
    private final ArrayList<Object> selectedPhotosOrder = new ArrayList<>();

    ChatAttachAlertPhotoLayout(Context context, ChatAttachAlert alert) {
        super(context);
        parentAlert = alert;
        gridView = new GridLayout(context);
        gridView.setColumnCount(3);
        addView(gridView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
    }

    /** The picture files of the gallery directory, newest first. */
    public void loadGalleryPhotos() {
        galleryPhotos.clear();
        // Only this app directory is read, not the device albums the host lists through
        // MediaController.
        File dir = ApplicationLoader.applicationContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File[] files = dir != null ? dir.listFiles(f -> f.isFile() && f.getName().matches("(?i).*\\.(jpe?g|png|webp)")) : null;
        if (files != null) {
            Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            int id = 0;
            for (File file : files) {
                galleryPhotos.add(new MediaController.PhotoEntry(0, ++id, file.lastModified(), file.getAbsolutePath(), 0, false, 0, 0, file.length()));
            }
        }
        selectedPhotos.clear();
        selectedPhotosOrder.clear();
        buildGrid();
    }

    private void buildGrid() {
        gridView.removeAllViews();
        int size = AndroidUtilities.displaySize.x / 3;
        TextView cameraView = new TextView(getContext());
        cameraView.setText("\uD83D\uDCF7");
        cameraView.setGravity(Gravity.CENTER);
        cameraView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
        cameraView.setOnClickListener(v -> parentAlert.onButtonPressed(0));
        gridView.addView(cameraView, new GridLayout.LayoutParams(new android.view.ViewGroup.LayoutParams(size, size)));
        for (MediaController.PhotoEntry entry : galleryPhotos) {
            BackupImageView imageView = new BackupImageView(getContext());
            imageView.setImage(entry.path, null, null);
            imageView.setOnClickListener(v -> toggle(entry, imageView));
            gridView.addView(imageView, new GridLayout.LayoutParams(new android.view.ViewGroup.LayoutParams(size, size)));
        }
    }

    private void toggle(MediaController.PhotoEntry entry, View view) {
        Object key = entry.imageId;
        if (selectedPhotos.remove(key) != null) {
            selectedPhotosOrder.remove(key);
        } else if (parentAlert.maxSelectedPhotos <= 0 || selectedPhotos.size() < parentAlert.maxSelectedPhotos) {
            selectedPhotos.put(key, entry);
            selectedPhotosOrder.add(key);
        }
        // A selected tile is only dimmed to half alpha, while the host shows a numbered check for
        // the selection order.
        view.setAlpha(selectedPhotos.containsKey(key) ? 0.5f : 1f);
        parentAlert.updateSendButton(selectedPhotos.size());
    }

    /** A picture the camera wrote: it joins the gallery, selected. */
    void addTakenPhoto(String path) {
        File file = new File(path);
        MediaController.PhotoEntry entry = new MediaController.PhotoEntry(0, -1 - selectedPhotos.size(), file.lastModified(), path, 0, false, 0, 0, file.length());
        galleryPhotos.add(0, entry);
        selectedPhotos.put(entry.imageId, entry);
        selectedPhotosOrder.add(entry.imageId);
    }

    public HashMap<Object, Object> getSelectedPhotos() {
        return selectedPhotos;
    }

    public ArrayList<Object> getSelectedPhotosOrder() {
        return selectedPhotosOrder;
    }

    public void checkCamera(boolean request) {
    }

    public void closeCamera(boolean animated) {
    }

    public void hideCamera(boolean async) {
    }

}
