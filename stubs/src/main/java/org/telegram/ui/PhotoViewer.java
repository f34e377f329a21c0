// Stand-in for the host's PhotoViewer: a full-screen dialog with the chosen message's picture;
// closing it tells the provider.
package org.telegram.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.telegram.messenger.FileLoader;
import org.telegram.messenger.MessageObject;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.BackupImageView;

public class PhotoViewer {

    public interface PhotoViewerProvider {
        void onClose();
    }

    public static class EmptyPhotoViewerProvider implements PhotoViewerProvider {
        @Override
        public void onClose() {
        }

        public void sendButtonPressed(int index, org.telegram.messenger.VideoEditedInfo videoEditedInfo, boolean notify, int scheduleDate, int ttl, boolean forceDocument) {
        }

        public boolean allowCaption() {
            return true;
        }

        public boolean canScrollAway() {
            return true;
        }
    }

    private static PhotoViewer instance;

    private BaseFragment parentFragment;
    private Dialog dialog;
    private PhotoViewerProvider provider;
    private ArrayList<MessageObject> messages = new ArrayList<>();
    private int currentIndex;

    public static PhotoViewer getInstance() {
        if (instance == null) {
            instance = new PhotoViewer();
        }
        return instance;
    }

    /**
     * resourcesProvider is ignored here; the host uses it to theme the viewer.
     */
    public void setParentActivity(BaseFragment fragment, Theme.ResourcesProvider resourcesProvider) {
        parentFragment = fragment;
    }

    /**
     * dialogId, mergeDialogId and topicId are ignored: only the chosen message is shown, with no
     * swiping to the chat's other media as in the host.
     */
    public boolean openPhoto(ArrayList<MessageObject> messages, int index, long dialogId, long mergeDialogId, long topicId, PhotoViewerProvider provider) {
        if (parentFragment == null || parentFragment.getParentActivity() == null || messages == null || index < 0 || index >= messages.size()) {
            return false;
        }
        this.messages = new ArrayList<>(messages);
        this.provider = provider;
        currentIndex = index;
        MessageObject messageObject = messages.get(index);
        BackupImageView imageView = new BackupImageView(parentFragment.getParentActivity());
        imageView.getImageReceiver().setAspectFit(true);
        imageView.setImage(FileLoader.getInstance(messageObject.currentAccount).getPathToMessage(messageObject.messageOwner).getAbsolutePath(), null, null);
        imageView.setOnClickListener(v -> closePhoto(true, false));
        dialog = new Dialog(parentFragment.getParentActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.getWindow().getDecorView().setBackgroundColor(Color.BLACK);
        dialog.setOnDismissListener(d -> {
            if (this.provider != null) {
                PhotoViewerProvider closed = this.provider;
                this.provider = null;
                closed.onClose();
            }
            dialog = null;
        });
        dialog.show();
        return true;
    }

    public boolean isVisible() {
        return dialog != null && dialog.isShowing();
    }

    public MessageObject getCurrentMessage() {
        return isVisible() ? messages.get(currentIndex) : null;
    }

    /**
     * Both flags are ignored and the dialog closes at once, where the host can animate the close.
     */
    public void closePhoto(boolean animated, boolean fromEditMode) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private android.app.Activity parentActivity;

    public void setParentActivity(android.app.Activity activity) {
        parentActivity = activity;
    }

    public void setParentActivity(BaseFragment fragment) {
        parentFragment = fragment;
        parentActivity = fragment != null ? fragment.getParentActivity() : null;
    }

    /** Shows the picked picture; a tap on it confirms it (sendButtonPressed), back cancels. */
    public boolean openPhotoForSelect(ArrayList<Object> photos, int index, int type, boolean documentsPicker, PhotoViewerProvider provider, Object chatActivity) {
        // type, documentsPicker and chatActivity are ignored, and unlike the host there is no
        // editing or caption field.
        android.app.Activity activity = parentActivity != null ? parentActivity : parentFragment != null ? parentFragment.getParentActivity() : null;
        if (activity == null || photos == null || index < 0 || index >= photos.size() || !(photos.get(index) instanceof org.telegram.messenger.MediaController.PhotoEntry)) {
            return false;
        }
        org.telegram.messenger.MediaController.PhotoEntry entry = (org.telegram.messenger.MediaController.PhotoEntry) photos.get(index);
        this.provider = provider;
        BackupImageView imageView = new BackupImageView(activity);
        imageView.getImageReceiver().setAspectFit(true);
        imageView.setImage(entry.imagePath != null ? entry.imagePath : entry.path, null, null);
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        imageView.setOnClickListener(v -> {
            if (provider instanceof EmptyPhotoViewerProvider) {
                ((EmptyPhotoViewerProvider) provider).sendButtonPressed(index, null, true, 0, 0, false);
            }
            closePhoto(false, false);
        });
        dialog.setContentView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.setOnDismissListener(d -> {
            if (this.provider != null) {
                PhotoViewerProvider closed = this.provider;
                this.provider = null;
                closed.onClose();
            }
            dialog = null;
        });
        dialog.show();
        return true;
    }
}
