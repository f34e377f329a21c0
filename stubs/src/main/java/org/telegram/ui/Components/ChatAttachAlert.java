// Stand-in for the host's ChatAttachAlert, the attach menu: the gallery of ChatAttachAlertPhotoLayout
// and a send button. Sending reports button 7 with the selection; the camera tile reports button 0
// (the caller starts the camera), and the camera's picture comes back through
// onActivityResultFragment, selected and sent at once (the host first shows it in its editor).
package org.telegram.ui.Components;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;

public class ChatAttachAlert extends BottomSheet {

    public interface ChatAttachViewDelegate {
        void didPressedButton(int button, boolean arg, boolean notify, int scheduleDate, int ttl, long payStars, boolean forceDocument, boolean fromPreview, long monoForumPeerId);

        default void onCameraOpened() {
        }
    }

    private final BaseFragment baseFragment;
    private final ChatAttachAlertPhotoLayout photoLayout;
    private final TextView sendButton;
    private ChatAttachViewDelegate delegate;
    int maxSelectedPhotos = -1;

    public ChatAttachAlert(Activity context, BaseFragment parentFragment, boolean forceDarkTheme, boolean showingFromDialog) {
        super(context);
        baseFragment = parentFragment;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(context);
        photoLayout = new ChatAttachAlertPhotoLayout(context, this);
        scrollView.addView(photoLayout);
        layout.addView(scrollView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 0, 1f));
        sendButton = new TextView(context);
        sendButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        sendButton.setGravity(Gravity.CENTER);
        sendButton.setTextColor(Theme.getColor(Theme.key_featuredStickers_addButton));
        sendButton.setText(LocaleController.getString("Send", R.string.Send));
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(v -> onButtonPressed(7));
        layout.addView(sendButton, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));
        setCustomView(layout);
    }

    /**
     * Every call reports arg and notify as true and all other values as 0 or false, while the host
     * passes the user's choices such as schedule date, timer and document mode.
     */
    void onButtonPressed(int button) {
        if (delegate != null) {
            delegate.didPressedButton(button, true, true, 0, 0, 0, false, false, 0);
        }
    }

    void updateSendButton(int count) {
        sendButton.setEnabled(count > 0);
        sendButton.setText(count > 0 ? LocaleController.getString("Send", R.string.Send) + " (" + count + ")" : LocaleController.getString("Send", R.string.Send));
    }

    public void setDelegate(ChatAttachViewDelegate delegate) {
        this.delegate = delegate;
    }

    public ChatAttachAlertPhotoLayout getPhotoLayout() {
        return photoLayout;
    }

    public void setMaxSelectedPhotos(int value, boolean order) {
        maxSelectedPhotos = value;
    }

    public void setOpenWithFrontFaceCamera(boolean value) {
    }

    public void setCanOpenPreview(boolean value) {
    }

    public void setHideButtonsView() {
    }

    public void init() {
        updateSendButton(photoLayout.getSelectedPhotos().size());
    }

    /** The camera's picture (the path the caller gave the camera) is selected and sent. */
    public void onActivityResultFragment(int requestCode, Intent data, String currentPicturePath) {
        if (requestCode == 0 && currentPicturePath != null && new java.io.File(currentPicturePath).exists()) {
            photoLayout.addTakenPhoto(currentPicturePath);
            onButtonPressed(8);
        }
    }

    /**
     * The flag is ignored and the sheet always closes, while the host may first ask to confirm
     * discarding selected pictures unless the flag is true.
     */
    public void dismiss(boolean passConfirmationAlert) {
        dismiss();
    }

    public void dismissWithButtonClick(int item) {
        dismiss();
    }

    public void dismissInternal() {
        if (isShowing()) {
            super.dismiss();
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
