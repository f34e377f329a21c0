/*
 * Renders one chat message by rearranging a fixed set of child views to suit the bound object's
 * type: a photo, an assistant reply, a user prompt or a promo. The children are an avatar, and
 * inside a vertical column a photo, a text layout, a prompt label and a purchase button.
 * setMessageObject picks a branch by runtime type and rewrites gravity, margins, backgrounds and
 * visibility, then hides anything that branch does not use. An assistant reply that is not yet
 * loaded registers with TextStreamController under its reply hash. Progress callbacks then append
 * chunks to the reply's content and redraw. Send-state notifications from NotificationCenter are
 * matched against the bound prompt's hash and drive setState, while the empty protected hooks let
 * subclasses react to stream events.
 */
package plus.gpt.cells;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ImageLocation;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.ContextProgressView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.StatusDrawable;
import org.telegram.ui.Components.TypingDotsDrawable;

import plus.ViewUtils;
import plus.gpt.ChatFragment;
import plus.gpt.TextStreamController;
import plus.gpt.data.AiModel.AssistantChat;
import plus.gpt.data.AiModel.DataItem;
import plus.gpt.data.AiModel.MessageObject;
import plus.gpt.data.AiModel.MessageObject.SentState;
import plus.gpt.data.AiModel.NestedJson;
import plus.gpt.data.AiModel.PhotoMessageObject;
import plus.gpt.data.AiModel.PromoChat;
import plus.gpt.data.AiModel.TextStream;
import plus.gpt.data.AiModel.UserChat;
import plus.helpers.LogManager;

/**
 * Listens to two sources through currentAccount: text stream callbacks for an assistant reply, and
 * textMessageStatusUpdated notifications for a user prompt.
 */
public class MessageCell extends FrameLayout implements TextStreamController.TextLoadProgressListener , NotificationCenter.NotificationCenterDelegate {

    /**
     * Shows assistant and promo text; the photo and user branches hide it.
     */
    private MessageStaticLayout messageView;
    private LinearLayout linearLayout;
    private TextView fromTextView;
    /**
     * imageView is the 28dp avatar that each branch moves to a different corner; photoImageView is
     * the 200dp image shown only for photo messages.
     */
    private BackupImageView imageView,photoImageView;
    private TextView addButton;
    private StatusDrawable[] statusDrawables = new StatusDrawable[1];

    private AvatarDrawable avatarDrawable;

    /**
     * Bound at construction; setMessageObject returns at once while it is null.
     */
    private DataItem dataItem;

    /**
     * msgOutDrawable is the background of the user bubble, and msgOutMediaDrawable is the
     * background for photo and promo content.
     */
    Theme.MessageDrawable msgOutDrawable;
    Theme.MessageDrawable msgInDrawable;
    Theme.MessageDrawable msgOutDrawableSelected;

    Theme.MessageDrawable msgOutMediaDrawable;
    Theme.MessageDrawable msgOutMediaDrawableSelected;
    /**
     * Tag obtained from TextStreamController when the cell is built and handed back by
     * getObserverTag.
     */
    private int TAG;

    private MessageObject messageObject;
    /**
     * Set only by the assistant branch and cleared on every rebind; the stream callbacks append
     * text to its message content.
     */
    private AssistantChat assistantChat;
    /**
     * Set only by the user branch; didReceivedNotification compares its hash and writes its
     * sentState.
     */
    private UserChat userChat;
    private boolean isUserMessage;
    /**
     * Reset on each bind so that generatingStarted fires once for each bound reply.
     */
    private boolean streamingStarted;
    /**
     * Kept so that a new setState call can cancel a fade that is still running before it starts
     * its own.
     */
    private AnimatorSet currentAnimation;

    private ContextProgressView progressView;

    /**
     * Captured once at construction; every NotificationCenter, UserConfig and TextStreamController
     * lookup in the cell uses this account.
     */
    private int currentAccount = UserConfig.selectedAccount;

    /**
     * Bubble drawable whose color lookups ignore the requested key and return the window
     * background color, so every bubble drawn with it takes that single color. The setTop
     * overrides only pass their arguments to the superclass.
     */
    public class MessageDrawable extends Theme.MessageDrawable {


        public MessageDrawable(int type, boolean out, boolean selected) {
            super(type, out, selected);
        }

        @Override
        protected int getColor(int key) {
            return Theme.getColor(Theme.key_windowBackgroundWhite);

        }

        @Override
        protected int getCurrentColor(int key) {

            return Theme.getColor(Theme.key_windowBackgroundWhite);
        }

        @Override
        public void setTop(int top, int other, int other1, boolean bool, boolean bool1) {
            super.setTop(top, other, other1, bool, bool1);
        }

        @Override
        public void setTop(int top, int other, int other1, int other2, int blurredOffsetTop, int blurredOffsetBottom, boolean centerTop, boolean blur) {
            super.setTop(top, other, other1, other2, blurredOffsetTop, blurredOffsetBottom, centerTop, blur);

        }
    }

    /**
     * Builds the view tree once; the type-specific layout is applied later by setMessageObject.
     * The cell registers for send-state notifications here as well as in onAttachedToWindow, and
     * onDetachedFromWindow unregisters it.
     */
    public MessageCell(Context context,DataItem item, ChatFragment fragment) {
        super(context);
        // A FrameLayout skips its own drawing by default; clearing the flag lets invalidate calls
        // from the stream callbacks redraw the cell.
        setWillNotDraw(false);
        this.dataItem = item;
        msgOutDrawable = new MessageDrawable(Theme.MessageDrawable.TYPE_TEXT, true, false);
        msgInDrawable = new MessageDrawable(Theme.MessageDrawable.TYPE_TEXT, false, true);
        msgOutDrawableSelected = new MessageDrawable(Theme.MessageDrawable.TYPE_TEXT, true, true);
        msgOutMediaDrawable = new MessageDrawable(Theme.MessageDrawable.TYPE_MEDIA, true, false);
        msgOutMediaDrawableSelected = new MessageDrawable(Theme.MessageDrawable.TYPE_MEDIA, true, true);
        statusDrawables[0] = new TypingDotsDrawable(true);
        for (int a = 0; a < statusDrawables.length; a++) {
            statusDrawables[a].setIsChat(true);
        }
        // The controller identifies this cell as a stream observer by this tag.
        TAG = TextStreamController.getInstance(currentAccount).generateObserverTag();


        avatarDrawable = new AvatarDrawable();
        avatarDrawable.setTextSize(AndroidUtilities.dp(18));

        imageView = new BackupImageView(context);
        imageView.setRoundRadius(AndroidUtilities.dp(14));
        // Starting position only; each branch of setMessageObject overwrites the avatar's gravity
        // and margins.
        addView(imageView, LayoutHelper.createFrame(28, 28, Gravity.TOP | Gravity.RIGHT, 0, 0, 0, 0));

        linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        addView(linearLayout, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP));

        photoImageView = new BackupImageView(context);
        photoImageView.setVisibility(GONE);
        photoImageView.setRoundRadius(AndroidUtilities.dp(12));
        // Children are stacked in the order they are added: the photo, then the text, the prompt
        // label and the button, so an image sits above any text.
        linearLayout.addView(photoImageView, LayoutHelper.createLinear(200, 200, Gravity.TOP));

        messageView = new MessageStaticLayout(context,fragment);
        linearLayout.addView(messageView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP));

        fromTextView = new TextView(context);
        fromTextView.setGravity(Gravity.RIGHT);
        fromTextView.setVisibility(GONE);
        // In the user branch this label holds the prompt text and sits right-aligned inside the
        // bubble.
        ViewUtils.applyPadding(AndroidUtilities.dp(16),fromTextView);
        fromTextView.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
        fromTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        fromTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        linearLayout.addView(fromTextView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP));

        addButton = new TextView(context);
        addButton.setGravity(Gravity.CENTER);
        addButton.setTextColor(Theme.getColor(Theme.key_featuredStickers_buttonText));
        addButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        addButton.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        addButton.setBackground(Theme.createSimpleSelectorRoundRectDrawable(AndroidUtilities.dp(8), Theme.getColor(Theme.key_featuredStickers_addButton), Theme.getColor(Theme.key_featuredStickers_addButtonPressed)));
        addButton.setText("PURCHASE \uD83D\uDC8E");
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddButtonClicked();
            }
        });
        addButton.setVisibility(GONE);
        addButton.setPadding(AndroidUtilities.dp(0), AndroidUtilities.dp(8), AndroidUtilities.dp(0), AndroidUtilities.dp(8));
        // Spans the column's width minus 16dp on each side, and only the promo branch makes it
        // visible.
        linearLayout.addView(addButton, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT, 16, 8, 16, 8));


        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.textMessageStatusUpdated);


    }

    /**
     * Hook for subclasses; the purchase button's click listener calls it.
     */
    protected void onAddButtonClicked() {}

    public BackupImageView getPhotoImageView() {
        return photoImageView;
    }

    public MessageObject getMessageObject() {
        return messageObject;
    }

    /**
     * Lays out an assistant reply with no bubble. The avatar goes 12dp from the left, and with its
     * 28dp width ends at 40dp, so the 48dp left margin of the column leaves an 8dp gap. The
     * current content is shown at once, and the stream listener is then refreshed.
     */
    private void handleAssistantChatMessage(MessageObject messageObject) {
        assistantChat = (AssistantChat) messageObject;
        isUserMessage = false;
        messageView.updateXY(AndroidUtilities.dp(0), AndroidUtilities.dp(0));
        imageView.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.VISIBLE);
        fromTextView.setVisibility(View.GONE);
        photoImageView.setVisibility(GONE);

        linearLayout.setBackground(null);
        FrameLayout.LayoutParams layoutParams = (LayoutParams) imageView.getLayoutParams();
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.topMargin = AndroidUtilities.dp(0);
        layoutParams.leftMargin = AndroidUtilities.dp(12);
        layoutParams.rightMargin = 0;
        imageView.setLayoutParams(layoutParams);


        layoutParams = (LayoutParams) linearLayout.getLayoutParams();
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.leftMargin = AndroidUtilities.dp(48);
        layoutParams.rightMargin = AndroidUtilities.dp(16);
        linearLayout.setLayoutParams(layoutParams);

        imageView.setImageResource(R.mipmap.ic_samri_round);

        messageView.updateText(assistantChat.message.content, false);
        // Must follow the assignment of assistantChat, because registration reads that reply's
        // loaded flag and replayHash.
        updateStreamListener();
    }

    /**
     * A null message or a null dataItem leaves the cell showing whatever it had before. Each
     * branch resets the visibility of the views it uses, because a cell can be rebound from any
     * message type to any other.
     */
    public void setMessageObject(MessageObject messageObject, boolean b) {

        if (messageObject == null || dataItem == null) {
            return;
        }
        this.messageObject = messageObject;
        // A rebound cell leaves the stream of the reply it showed before.
        assistantChat = null;
        streamingStarted = false;
        updateStreamListener();
        // Only the promo branch shows the button, so a rebind hides it before the branch runs.
        if (addButton.getVisibility() != GONE) {
            addButton.setVisibility(GONE);
        }
        // Photo branch: the avatar is placed 16dp from the left and ends at 44dp, and the column
        // starts at 56dp with a 52dp right margin.
        if (messageObject instanceof PhotoMessageObject) {
            isUserMessage = false;
            imageView.setVisibility(View.VISIBLE);
            fromTextView.setVisibility(GONE);
            messageView.setVisibility(View.VISIBLE);
            PhotoMessageObject photoMessageObject = (PhotoMessageObject) messageObject;
            String name = dataItem.name;

            FrameLayout.LayoutParams layoutParams = (LayoutParams) imageView.getLayoutParams();
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            layoutParams.leftMargin = AndroidUtilities.dp(16);
            layoutParams.rightMargin = 0;
            imageView.setLayoutParams(layoutParams);

            FrameLayout.LayoutParams linearParams = (LayoutParams) linearLayout.getLayoutParams();
            // The same LayoutParams instance as linearParams, so the gravity and right margin set
            // here are applied by the setLayoutParams call below along with the 56dp left margin.
            layoutParams = (LayoutParams) linearLayout.getLayoutParams();
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            layoutParams.rightMargin = AndroidUtilities.dp(52);


            messageView.setVisibility(View.GONE);
            photoImageView.setVisibility(View.VISIBLE);
            ((LayoutParams) imageView.getLayoutParams()).topMargin = AndroidUtilities.dp(0);

            linearLayout.setBackground(msgOutMediaDrawable);
            linearParams.leftMargin = AndroidUtilities.dp(56);
            linearLayout.setLayoutParams(linearParams);

            avatarDrawable.setAvatarType(8);
            msgInDrawable.setDrawFullBubble(false);
            imageView.setImageResource(R.mipmap.ic_samri_round);
            // Fields left null by the payload pass through as null. If the block throws, thumbnail
            // stays non-null, so the thumbnail branch below is taken.
            String image = "";
            String stripped = "";
            String thumbnail = "";
            // a missing message or image payload leaves all paths empty
            try {
                PhotoMessageObject.PhotoJson photoJson = photoMessageObject.message;
                image = photoJson.content.image;
                thumbnail = photoJson.content.imageVariantThumbnail;
                stripped = photoJson.content.imageVariantStripped;
            }catch (Exception e) {

            }
            LogManager.d("strip "+stripped+" thump "+thumbnail+" photo "+image);
            if (thumbnail != null) {
                // The format yields "50_50_b" as the filter for the stripped preview, and no
                // filter is used when there is no stripped path.
                String k = stripped != null ? String.format(Locale.US,"%d_%d_b",50,50) : null;
                // Loads the thumbnail with the "300_300" filter and uses the stripped variant as
                // its placeholder.
                photoImageView.getImageReceiver().setImage(null,null,
                        ImageLocation.getForPath(thumbnail),
                        "300_300",
                        ImageLocation.getForPath(stripped),
                        k,null,0,null,null,1);

            }else {
                // With no thumbnail, the full image is loaded with the "100_100" filter and no
                // placeholder.
                photoImageView.getImageReceiver().setImage(ImageLocation.getForPath(image),"100_100",(ImageLocation) null,null,null,1);
            }
        }else if (messageObject instanceof AssistantChat) {
            handleAssistantChatMessage(messageObject);
        } else if (messageObject instanceof UserChat) {
            // User branch: the avatar sits bottom-right, and 16dp margin plus its 28dp width gives
            // the column's 44dp right margin, so the bubble ends where the avatar begins.
            isUserMessage = true;
            imageView.setVisibility(View.VISIBLE);
            fromTextView.setVisibility(View.VISIBLE);
            messageView.setVisibility(GONE);
            photoImageView.setVisibility(GONE);

            userChat = (UserChat) messageObject;
            // The avatar always shows the account's own user, with avatarDrawable as the fallback
            // while the photo loads.
            TLRPC.User user = UserConfig.getInstance(currentAccount).getCurrentUser();
            String name = userChat.prompt.content;

            FrameLayout.LayoutParams layoutParams = (LayoutParams) imageView.getLayoutParams();
            layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            layoutParams.rightMargin = AndroidUtilities.dp(16);
            layoutParams.leftMargin = 0;
            layoutParams.bottomMargin = AndroidUtilities.dp(4);
            imageView.setLayoutParams(layoutParams);

            layoutParams = (LayoutParams) linearLayout.getLayoutParams();
            layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
            layoutParams.leftMargin = AndroidUtilities.dp(52);
            layoutParams.rightMargin = AndroidUtilities.dp(44);

            linearLayout.setLayoutParams(layoutParams);
            fromTextView.setText(name);

            linearLayout.setBackground(msgOutDrawable);
            avatarDrawable.setInfo(user);
            ((LayoutParams) imageView.getLayoutParams()).topMargin = AndroidUtilities.dp(0);
            imageView.setImage(ImageLocation.getForUser(user, 1), "50_50", avatarDrawable, null);
        }else if (messageObject instanceof PromoChat) {
            messageView.updateXY(AndroidUtilities.dp(12), AndroidUtilities.dp(12));
            fromTextView.setVisibility(View.GONE);
            PromoChat promoChat = (PromoChat) messageObject;
            FrameLayout.LayoutParams linearParams = (LayoutParams) linearLayout.getLayoutParams();
            imageView.setVisibility(GONE);
            messageView.setVisibility(View.VISIBLE);
            photoImageView.setVisibility(GONE);
            addButton.setVisibility(View.VISIBLE);
            linearLayout.setBackground(msgOutMediaDrawable);
            messageView.updateText(promoChat.message.content, false);
            avatarDrawable.setAvatarType(31);
            imageView.setImage(null, "50_50",avatarDrawable);

            linearParams = (LayoutParams) linearLayout.getLayoutParams();
            linearParams.gravity = Gravity.LEFT | Gravity.TOP;
            linearParams.leftMargin = AndroidUtilities.dp(48);
            linearParams.rightMargin = AndroidUtilities.dp(16);
            linearLayout.setLayoutParams(linearParams);
        }
    }


    /**
     * Expects args[0] to be a SentState and args[1] a String hash. The update is dropped when no
     * prompt is bound or when the hash belongs to another prompt.
     */
    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.textMessageStatusUpdated) {
            SentState sentState = (SentState) args[0];
            String hash = (String) args[1];
            if (userChat == null) {
                return;
            }
            // The notification carries the key the prompt was sent with, its hash as text.
            if (("" + userChat.hash).equals(hash)) {
                userChat.sentState = sentState;
                updateSentState();
            }
        }
    }

    /**
     * PENDING maps to state 1, which shows the progress view, and DILIVERED maps to state 0, which
     * hides it. Any other state leaves the view as it is.
     */
    private void updateSentState() {
        if (userChat == null) {
            return;
        }
       if(userChat.sentState == SentState.PENDING) {
           setState(1, true);
       }else if (userChat.sentState == SentState.DILIVERED) {
           setState(0, true);
       }
    }

    /**
     * Registers again on attach, pairing with the removal on detach so that a cell only receives
     * updates while it is in a window.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.textMessageStatusUpdated);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.textMessageStatusUpdated);
    }

    /**
     * State 1 fades the progress view to alpha 1 and scale 1; any other value fades it to alpha 0
     * and scale 0.1. With animation this takes 150ms. A running animation is cancelled first so
     * that the latest call wins, even when the method then returns early.
     */
    public void setState(int state, boolean animated) {
        if (currentAnimation != null) {
            currentAnimation.cancel();
        }
        // no progress view is attached to this cell
        if (progressView == null) {
            return;
        }
        if (animated) {
            currentAnimation = new AnimatorSet();
            currentAnimation.playTogether(
                    ObjectAnimator.ofFloat(progressView, ALPHA, state == 1 ? 1.0f : 0.0f),
                    ObjectAnimator.ofFloat(progressView, SCALE_X, state == 1 ? 1.0f : 0.1f),
                    ObjectAnimator.ofFloat(progressView, SCALE_Y, state == 1 ? 1.0f : 0.1f)
            );
            currentAnimation.setDuration(150);
            currentAnimation.start();
        } else {
            progressView.setAlpha(state == 1 ? 1.0f : 0.0f);
            progressView.setScaleX(state == 1 ? 1.0f : 0.1f);
            progressView.setScaleY(state == 1 ? 1.0f : 0.1f);
        }
    }

    /**
     * Chooses one of three actions. A loaded reply is unregistered, and an unloaded reply is
     * registered under the text form of replayHash with this cell as its listener. With no reply
     * bound the cell is also unregistered. The method runs on bind and after every stream
     * callback, so a reply stops being observed once it is marked loaded.
     */
    private void updateStreamListener() {
        if (assistantChat != null && assistantChat.loaded) {
            TextStreamController.getInstance(currentAccount).removeLoadingTextStreamObserver(this);
        }else if (assistantChat != null) {
            String uri = "" + assistantChat.replayHash;
            TextStreamController.getInstance(currentAccount).addLoadingTextStreamObserver(uri,assistantChat,this);
        } else {
            TextStreamController.getInstance(currentAccount).removeLoadingTextStreamObserver(this);
        }
    }

    /**
     * A failure and a cancel are handled alike, since isCancel is not read; both pass 2 to the
     * hook.
     */
    @Override
    public void onFailedStream(String uri, boolean isCancel) {
        updateStreamListener();
        generatingStopped(2);
    }

    /**
     * Success passes 1 to generatingStopped and then asks for a title refresh.
     */
    @Override
    public void onSuccessStream(String uri, TextStream stream) {

        updateStreamListener();
        generatingStopped(1);
        updateActionBarTitle();

    }

    /**
     * Relies on assistantChat being set, which holds because only the assistant branch registers
     * the cell. The session hook runs for every chunk that carries a nonzero session_id, not only
     * the first.
     */
    @Override
    public void onProgressStream(String uri, TextStream stream) {
        // The start hook fires once per binding, on the first progress chunk.
        if (!streamingStarted) {
            generatingStarted();
            streamingStarted = true;
        }
        updateStreamListener();
        if (stream.session_id != 0) {
            onSessionIdFound(stream.session_id);
        }

        if (!TextUtils.isEmpty(stream.content)) {
            // Without this step, concatenating onto a null content would produce text that begins
            // with "null", since Java turns a null operand into that word.
            if (assistantChat.message.content == null) {
                assistantChat.message.content = "";
            }
            assistantChat.message.content +=stream.content;
            messageView.updateText(assistantChat.message.content, isUserMessage);


            // One tap of haptic feedback for each non-empty chunk; empty chunks change nothing on
            // screen.
            messageView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
            invalidate();
        }
    }

    /**
     * Hook for subclasses, called after a stream succeeds.
     */
    protected void updateActionBarTitle() {

    }

    /**
     * Hook for subclasses; it receives 1 after success and 2 after failure or cancel.
     */
    protected void generatingStopped(int i) {

    }

    protected void generatingStarted() {

    }

    /**
     * Hook for subclasses, called with each nonzero session id carried by a progress chunk.
     */
    protected void onSessionIdFound(int session_id) {

    }

    /**
     * Returns the tag taken from TextStreamController in the constructor.
     */
    @Override
    public int getObserverTag() {
        return TAG;
    }
}
