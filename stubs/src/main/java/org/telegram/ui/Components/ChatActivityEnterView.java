// Stand-in for the host's ChatActivityEnterView: the message input panel. A row of the emoji
// button, the text field and the send button, under an optional top view; the send button hands
// the text to the delegate and clears the field. There is no emoji popup or keyboard panel here.
package org.telegram.ui.Components;

import android.app.Activity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;

import plus.ai.AICharacterManager;

public class ChatActivityEnterView extends FrameLayout {

    public interface ChatActivityEnterViewDelegate {
        void onMessageSend(CharSequence message, boolean notify, int scheduleDate);

        void onTextChanged(CharSequence text, boolean bigChange);

        void onSendLongClick();

        void onAudioVideoInterfaceUpdated();

        ArrayList<AICharacterManager.AICharacter> getAiCharacters();
    }

    public boolean allowBlur = true;
    public boolean shouldDrawBackground = true;

    private final FrameLayout topViewContainer;
    private final ChatActivityEnterViewAnimatedIconView emojiButton;
    private final EditText messageEditText;
    private final ImageView sendButton;
    private ChatActivityEnterViewDelegate delegate;

    public ChatActivityEnterView(Activity context, SizeNotifierFrameLayout parent, BaseFragment fragment, BaseFragment parentFragment, boolean isChat, Theme.ResourcesProvider resourcesProvider) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        addView(layout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        topViewContainer = new FrameLayout(context);
        topViewContainer.setVisibility(GONE);
        layout.addView(topViewContainer, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        layout.addView(row, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        emojiButton = new ChatActivityEnterViewAnimatedIconView(context);
        row.addView(emojiButton, LayoutHelper.createLinear(48, 48, Gravity.BOTTOM));
        // No text watcher is attached, so the delegate's onTextChanged is never called here, while
        // the host calls it as the text changes.
        messageEditText = new EditText(context);
        messageEditText.setHint("Message");
        messageEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        messageEditText.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        messageEditText.setBackground(null);
        messageEditText.setMaxLines(6);
        LinearLayout.LayoutParams lp = LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
        lp.weight = 1;
        row.addView(messageEditText, lp);
        sendButton = new ImageView(context);
        sendButton.setScaleType(ImageView.ScaleType.CENTER);
        sendButton.setImageResource(R.drawable.attach_send);
        sendButton.setOnClickListener(v -> {
            CharSequence text = getFieldText();
            if (text != null && delegate != null) {
                messageEditText.setText("");
                delegate.onMessageSend(text, true, 0);
            }
        });
        row.addView(sendButton, LayoutHelper.createLinear(48, 48, Gravity.BOTTOM));
    }

    public void setDelegate(ChatActivityEnterViewDelegate delegate) {
        this.delegate = delegate;
    }

    public void forceSmoothKeyboard(boolean smooth) {
    }

    public void setAllowStickersAndGifs(boolean needAnimatedEmoji, boolean needStickers, boolean needGifs) {
    }

    /**
     * Both arguments are ignored and the send button is always made visible, while in the host
     * false lets the button go back to showing only when there is text.
     */
    public void setForceShowSendButton(boolean value, boolean animated) {
        sendButton.setVisibility(VISIBLE);
    }

    public void updateColors() {
        messageEditText.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
    }

    public View getEmojiButton() {
        return emojiButton;
    }

    public View getSendButton() {
        return sendButton;
    }

    public EditText getEditField() {
        return messageEditText;
    }

    /** The text typed, or null when the field is empty. */
    public CharSequence getFieldText() {
        return TextUtils.isEmpty(messageEditText.getText()) ? null : messageEditText.getText();
    }

    /**
     * Always 0, since no emoji panel takes room under the field here.
     */
    public int getEmojiPadding() {
        return 0;
    }

    public boolean isPopupShowing() {
        return false;
    }

    public boolean isPopupView(View view) {
        return false;
    }

    public void hidePopup(boolean byBackButton) {
    }

    public void addTopView(View view, View lineView, int height) {
        topViewContainer.addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, height));
        topViewContainer.addView(lineView, LayoutHelper.createFrame(3, height, Gravity.LEFT, 0, 0, 0, 0));
    }

    /**
     * Both flags are ignored: the top view appears at once and the keyboard is not opened, as the
     * host does when openKeyboard is true.
     */
    public void showTopView(boolean animated, boolean openKeyboard) {
        topViewContainer.setVisibility(VISIBLE);
    }

    public void hideTopView(boolean animated) {
        topViewContainer.setVisibility(GONE);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
