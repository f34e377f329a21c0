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

    public void setParentActivity(BaseFragment fragment, Theme.ResourcesProvider resourcesProvider) {
        parentFragment = fragment;
    }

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

    public void closePhoto(boolean animated, boolean fromEditMode) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
