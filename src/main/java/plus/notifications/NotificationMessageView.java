/*
 * Shows one in-app notification as a fixed 51dp-high banner row: a thin line, an optional
 * thumbnail, title and message rows, a close button and an optional action button, or a single
 * media image covering the whole row. setMessageObject does the binding. It picks a layout from
 * the message's inAppNotificationModel: the full-card image, chat-message text and thumbnail for
 * type "message", or a plain layout for "link" and "open". It then lays the model's own title,
 * message, photo and button over the result and adjusts the text margins to match. Taps on the
 * content go to the Listener with the bound message, and taps on the close button go to whatever
 * setOnCancelListener installed. While attached, the view listens for emojiLoaded to redraw its
 * text and reapplies theme colours.
 */
package plus.notifications;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import java.util.Objects;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.Emoji;
import org.telegram.messenger.FileLoader;
import org.telegram.messenger.ImageLocation;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MediaDataController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.SimpleTextView;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AnimatedEmojiSpan;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.PinnedLineView;
import org.telegram.ui.Components.spoilers.SpoilerEffect;

import plus.marketplace.utils.ShopUtils;

/**
 * Implements NotificationCenterDelegate only to hear emojiLoaded. It registers in
 * onAttachedToWindow and unregisters in onDetachedFromWindow, so text with custom emoji redraws
 * once their images arrive.
 */
public class NotificationMessageView extends FrameLayout implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Parent of every visible child. Children are added in order, so later ones (full-card image,
     * close button, action button) draw above earlier ones.
     */
    private FrameLayout contentView;

    //view pinned message
    private PinnedLineView pinnedLineView;
    private SimpleTextView pinnedNameTextView;
    private SimpleTextView pinnedMessageTextView;
    private BackupImageView pinnedMessageImageView;
    private BackupImageView pinnedMessageGifView;
    private ImageView closePinned;
    private PinnedMessageButton pinnedMessageButton;
    /**
     * Pixel height reported by height(). It is filled lazily there the first time it is read as
     * zero or less.
     */
    private int height;

    /**
     * The message currently bound. setMessageObject compares by identity against it to skip
     * rebinding, and the click handler passes it to the Listener.
     */
    private MessageObject pinnedMessageObject;
    /**
     * Cached hash of the bound inAppNotificationModel. Zero means not yet computed, and it is
     * reset to zero whenever a different message is bound.
     */
    private int objectId;
    private final RectF rect = new RectF();
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Callback for taps anywhere on the content area that is not taken by the close or action
     * button.
     */
    public interface Listener {
        void onItemClicked(MessageObject messageObject);
    }

    public NotificationMessageView(Context context) {
        super(context);
        contentView = new FrameLayout(context) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
            }
        };
        addView(contentView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        View selector = new View(getContext());
        selector.setBackground(Theme.getSelectorDrawable(false));
        // The selector leaves a 2dp strip at the bottom uncovered, which is where onDraw paints
        // the divider on the last pixel row.
        contentView.addView(selector, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.TOP, 0, 0, 0, 2));

        pinnedLineView = new PinnedLineView(getContext(), null);
        // Vertical indicator line, 2dp wide and 48dp tall, placed 8dp from the left edge.
        contentView.addView(pinnedLineView, LayoutHelper.createFrame(2, 48, Gravity.LEFT | Gravity.TOP, 8, 0, 0, 0));

        contentView.setClipChildren(false);

        pinnedNameTextView = new SimpleTextView(getContext());
        pinnedNameTextView.setTextSize(14);
        pinnedNameTextView.setTextColor(Theme.getColor(Theme.key_chat_topPanelTitle));
        pinnedNameTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        // Title row: 18dp tall at 7.3dp from the top. The message row below starts at 25.3dp,
        // which is 7.3 + 18, so the two rows stack with no gap. setMessageObject rewrites the left
        // and right margins of both.
        contentView.addView(pinnedNameTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 18, Gravity.LEFT | Gravity.TOP, 18, 7.3f, 44, 0));

        pinnedMessageTextView = new SimpleTextView(getContext());
        pinnedMessageTextView.setTextSize(14);
        pinnedMessageTextView.setTextColor(Theme.getColor(Theme.key_chat_topPanelMessage));
        contentView.addView(pinnedMessageTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 18, Gravity.LEFT | Gravity.TOP, 18, 25.3f, 44, 0));

        // Thumbnail that, when hasBlur is set, draws an animated spoiler effect over the image,
        // clipped to the same rounded corners as the picture.
        pinnedMessageImageView = new BackupImageView(getContext()) {

            private SpoilerEffect spoilerEffect = new SpoilerEffect();
            private Path path = new Path();
            private float[] radii = new float[8];

            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                if (hasBlur) {
                    canvas.save();

                    RectF r = AndroidUtilities.rectTmp;
                    r.set(0, 0, getWidth(), getHeight());

                    // getRoundRadius gives one value per corner, but Path.addRoundRect needs eight
                    // values, an x,y pair per corner. Each radius is therefore written twice,
                    // which gives circular corners.
                    int[] rad = imageReceiver.getRoundRadius();
                    radii[0] = radii[1] = rad[0];
                    radii[2] = radii[3] = rad[1];
                    radii[4] = radii[5] = rad[2];
                    radii[6] = radii[7] = rad[3];

                    path.rewind();
                    path.addRoundRect(r, radii, Path.Direction.CW);
                    // Clipping to the rounded path keeps the spoiler particles from spilling past
                    // the image's corners.
                    canvas.clipPath(path);

                    // White at 32.5% alpha: 255 * 0.325 = 82.875, which the int cast truncates to
                    // 82.
                    spoilerEffect.setColor(ColorUtils.setAlphaComponent(Color.WHITE, (int) (Color.alpha(Color.WHITE) * .325f)));
                    spoilerEffect.setBounds(0, 0, getWidth(), getHeight());
                    spoilerEffect.draw(canvas);

                    canvas.restore();
                    // Invalidating on every frame while hasBlur is set keeps the spoiler
                    // animating. The view redraws continuously as long as the blur stays on.
                    invalidate();
                }
            }
        };
        pinnedMessageImageView.setBlurAllowed(true);
        pinnedMessageImageView.setRoundRadius(AndroidUtilities.dp(2));
        // A 32dp square at left 17dp. Text moved to left margin 55dp therefore starts 6dp after
        // the thumbnail's right edge (17 + 32 = 49).
        contentView.addView(pinnedMessageImageView, LayoutHelper.createFrame(32, 32, Gravity.LEFT | Gravity.TOP, 17, 8, 0, 0));

        pinnedMessageGifView = new BackupImageView(getContext());
        pinnedMessageGifView.setBlurAllowed(true);
        pinnedMessageGifView.setVisibility(GONE);
        // Full-card media view covering the whole content. It stays hidden until a model with full
        // set is bound.
        contentView.addView(pinnedMessageGifView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        closePinned = new ImageView(getContext());
        closePinned.setImageResource(R.drawable.miniplayer_close);
        closePinned.setBackground(Theme.createCircleDrawable(AndroidUtilities.dp(18), ShopUtils.getIntAlphaColor(Theme.getColor(Theme.key_dialogTextBlack), .4f)));
        closePinned.setColorFilter(new PorterDuffColorFilter(Theme.getColor(Theme.key_chat_topPanelClose), PorterDuff.Mode.MULTIPLY));
        closePinned.setScaleType(ImageView.ScaleType.CENTER);
        closePinned.setVisibility(VISIBLE);
        closePinned.setContentDescription(LocaleController.getString("Close", R.string.Close));
        // ANDing with 0x19ffffff keeps the RGB and masks the alpha byte. For an opaque colour this
        // leaves alpha 0x19, roughly 10%, so the selector is a faint circle.
        closePinned.setBackgroundDrawable(Theme.createSelectorDrawable(Theme.getColor(Theme.key_inappPlayerClose) & 0x19ffffff, 1, AndroidUtilities.dp(14)));
        // 36dp square pinned top-right, 2dp from the edge, so it occupies the rightmost 38dp.
        contentView.addView(closePinned, LayoutHelper.createFrame(36, 36, Gravity.TOP | Gravity.RIGHT, 0, 0, 2, 0));

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until both a listener and a message are present.
                if (listener != null && pinnedMessageObject != null) {
                    listener.onItemClicked(pinnedMessageObject);
                }
            }
        });

        pinnedMessageButton = new PinnedMessageButton(getContext());
        pinnedMessageButton.setVisibility(GONE);
        // Action button sits 10dp from the top and 14dp from the right, with a fixed 28dp height.
        // Its width comes from its own onMeasure.
        contentView.addView(pinnedMessageButton, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 28, Gravity.RIGHT | Gravity.TOP, 0, 10, 14, 0));

        // Applies theme colours now. onAttachedToWindow calls this again, so a theme switched
        // while detached is picked up on re-attach.
        updateColors();
    }

    /**
     * Replaces any earlier click listener on the close button. Without a call here, the close
     * button does nothing on tap.
     */
    public void setOnCancelListener(OnClickListener clickListener) {
        closePinned.setOnClickListener(clickListener);
    }

    /**
     * Re-reads every theme-dependent colour, including the filled ripple background of the whole
     * view. Call it after a theme change if the view stays attached.
     */
    public void updateColors() {
        pinnedNameTextView.setTextColor(Theme.getColor(Theme.key_chat_topPanelTitle));
        pinnedMessageTextView.setTextColor(Theme.getColor(Theme.key_chat_topPanelMessage));
        closePinned.setColorFilter(Theme.getColor(Theme.key_chat_topPanelClose), PorterDuff.Mode.SRC_IN);
        closePinned.setBackgroundDrawable(Theme.createSelectorDrawable(Theme.getColor(Theme.key_inappPlayerClose) & 0x19ffffff, 1, AndroidUtilities.dp(14)));
        setBackground(Theme.AdaptiveRipple.filledRect());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to exactly 51dp whatever the parent offers, and the width spec passes
        // through unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(51), MeasureSpec.EXACTLY));
    }

    /**
     * Returns 0 for both INVISIBLE and GONE. Otherwise it returns dp(50) + 1, for example 101 px
     * at density 2, cached in height after the first call.
     */
    public int height() {
        if (getVisibility() != VISIBLE) return 0;
        if (height <= 0) height = AndroidUtilities.dp(50) + 1;
        return height;
    }

    /**
     * Hashes the model lazily. It returns 0 when there is no message or no model, and recomputes
     * on each call if the hash itself is 0.
     */
    public int getObjectId() {
        if (objectId == 0 && pinnedMessageObject != null && pinnedMessageObject.inAppNotificationModel != null) {
            objectId = pinnedMessageObject.inAppNotificationModel.hashCode();
        }
        return objectId;
    }

    public MessageObject getPinnedMessageObject() {
        return pinnedMessageObject;
    }

    /**
     * Expects a non-null message, because its model is read right after the identity check.
     * Binding the same instance again returns at once and refreshes nothing.
     */
    public void setMessageObject(MessageObject messageObject) {
        if (messageObject == pinnedMessageObject) {
            return;
        }
        pinnedMessageObject = messageObject;
        // Clearing the cache lets getObjectId recompute from the new model. On the full-card path
        // that happens on the first later getObjectId call, since that path returns before the
        // call at the end.
        objectId = 0;

        // These params objects are edited in place and then handed back through setLayoutParams,
        // which is what makes the new margins take effect.
        FrameLayout.LayoutParams nameParams = (LayoutParams) pinnedNameTextView.getLayoutParams();
        FrameLayout.LayoutParams messageParams = (LayoutParams) pinnedMessageTextView.getLayoutParams();

        boolean isFullModel = pinnedMessageObject.inAppNotificationModel != null
                && pinnedMessageObject.inAppNotificationModel.full;

        // Full-card layout: the media view fills the row with square corners and loads the model's
        // media if it is non-empty. Text and button are hidden, and the method returns before any
        // margin or model-text handling.
        if (isFullModel) {
            FrameLayout.LayoutParams layoutParams = new LayoutParams(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT);
            pinnedMessageGifView.setLayoutParams(layoutParams);
            pinnedMessageGifView.setVisibility(VISIBLE);
            pinnedMessageGifView.setRoundRadius(0);
            if (!TextUtils.isEmpty(pinnedMessageObject.inAppNotificationModel.media)) {
                pinnedMessageGifView.setImage(pinnedMessageObject.inAppNotificationModel.media, null, null);
            }

            pinnedNameTextView.setVisibility(GONE);
            pinnedMessageTextView.setVisibility(GONE);
            pinnedMessageButton.setVisibility(GONE);
            return;
        }
        // Any other notification is laid out afresh: no full-card media, no button.
        pinnedMessageGifView.setVisibility(GONE);
        pinnedNameTextView.setVisibility(VISIBLE);
        pinnedMessageTextView.setVisibility(VISIBLE);
        pinnedMessageButton.setVisibility(GONE);
        // A 44dp right margin clears the close button's 38dp (36 + 2) with a 6dp gap. This also
        // undoes a wider margin left by an earlier action button.
        nameParams.rightMargin = messageParams.rightMargin = AndroidUtilities.dp(44);

        boolean isLink = pinnedMessageObject.inAppNotificationModel != null
                && pinnedMessageObject.inAppNotificationModel.type != null
                && pinnedMessageObject.inAppNotificationModel.type.equals("link");

        // Taken for every type other than "link" and "open", including null, but only "message"
        // fills the rows from the chat message. Other types get nothing from this block beyond the
        // reset visibilities.
        if (!isLink && !Objects.equals(pinnedMessageObject.inAppNotificationModel.type, "open")) {
            if (pinnedMessageObject.inAppNotificationModel.type != null
                    && pinnedMessageObject.inAppNotificationModel.type.equals("message")) {
                // Tries photoThumbs2 first: a main image near 320dp and a placeholder near 40dp.
                // If no main image is found, it falls back to photoThumbs and its own object. For
                // downloaded media it targets getPhotoSize and passes that size as cacheType.
                TLRPC.PhotoSize photoSize = FileLoader.getClosestPhotoSizeWithSize(pinnedMessageObject.photoThumbs2, AndroidUtilities.dp(320));
                TLRPC.PhotoSize thumb = FileLoader.getClosestPhotoSizeWithSize(pinnedMessageObject.photoThumbs2, AndroidUtilities.dp(40));

                TLObject photoObject = pinnedMessageObject.photoThumbsObject2;

                int cacheType = 0;
                if (photoSize == null) {
                    if (pinnedMessageObject.mediaExists) {
                        photoSize = FileLoader.getClosestPhotoSizeWithSize(pinnedMessageObject.photoThumbs, AndroidUtilities.getPhotoSize());
                        if (photoSize != null) {
                            cacheType = photoSize.size;
                        }
                    } else {
                        photoSize = FileLoader.getClosestPhotoSizeWithSize(pinnedMessageObject.photoThumbs, AndroidUtilities.dp(320));
                    }
                    thumb = FileLoader.getClosestPhotoSizeWithSize(pinnedMessageObject.photoThumbs, AndroidUtilities.dp(40));
                    photoObject = pinnedMessageObject.photoThumbsObject;
                }
                // When both lookups return the same size, the placeholder is dropped so one image
                // is not loaded twice.
                if (photoSize == thumb) {
                    thumb = null;
                }
                // No usable image, or the message is a sticker or secret media: the thumbnail is
                // cleared and made INVISIBLE, and the text moves back to 18dp.
                if (photoSize == null || photoSize instanceof TLRPC.TL_photoSizeEmpty || photoSize.location instanceof TLRPC.TL_fileLocationUnavailable || pinnedMessageObject.isAnyKindOfSticker() || pinnedMessageObject.isSecretMedia()) {
                    pinnedMessageImageView.setImageBitmap(null);
                    pinnedMessageImageView.setVisibility(View.INVISIBLE);
                    nameParams.leftMargin = messageParams.leftMargin = AndroidUtilities.dp(18);
                } else {
                    if (pinnedMessageObject.isRoundVideo()) {
                        // 16dp is half of the 32dp thumbnail, so round videos show as a circle.
                        pinnedMessageImageView.setRoundRadius(AndroidUtilities.dp(16));
                    } else {
                        pinnedMessageImageView.setRoundRadius(AndroidUtilities.dp(2));
                    }
                    boolean blur = pinnedMessageObject.hasMediaSpoilers();
                    // Loads the main image with filter "50_50" and the small size as a "50_50_b"
                    // placeholder. cacheType stays 0 unless the downloaded-media fallback set it.
                    pinnedMessageImageView.setImage(ImageLocation.getForObject(photoSize, photoObject), "50_50", ImageLocation.getForObject(thumb, photoObject), "50_50_b", null, cacheType, 1, pinnedMessageObject);
                    pinnedMessageImageView.setVisibility(View.VISIBLE);
                    pinnedMessageImageView.setHasBlur(blur);
                    nameParams.leftMargin = messageParams.leftMargin = AndroidUtilities.dp(55);
                }

                pinnedNameTextView.setLayoutParams(nameParams);
                pinnedMessageTextView.setLayoutParams(messageParams);

                SimpleTextView textView = pinnedNameTextView;
                SimpleTextView messageTextView = pinnedMessageTextView;
                // Invoices with a media title use that title. Everything else gets the localized
                // PinnedMessage label, and a non-empty model title replaces either one further
                // down.
                if (pinnedMessageObject.isInvoice() &&
                        pinnedMessageObject.messageOwner != null &&
                        pinnedMessageObject.messageOwner.media != null &&
                        pinnedMessageObject.messageOwner.media.title != null) {
                    textView.setText(pinnedMessageObject.messageOwner.media.title);
                } else {
                    textView.setText(LocaleController.getString("PinnedMessage", R.string.PinnedMessage), true);
                }

                // Runs before the text is read below, on the assumption that the chosen text
                // reflects the current translation state.
                pinnedMessageObject.updateTranslation(false);

                CharSequence message = null;
                // Type 14 is shown as "author - title" from the music fields, and type 17 is cast
                // to a poll so its question text can be used.
                if (pinnedMessageObject.type == 14) {
                    message = String.format("%s - %s", pinnedMessageObject.getMusicAuthor(), pinnedMessageObject.getMusicTitle());
                } else if (pinnedMessageObject.type == 17) {
                    TLRPC.TL_messageMediaPoll mediaPoll = (TLRPC.TL_messageMediaPoll) pinnedMessageObject.messageOwner.media;
                    String mess = mediaPoll.poll.question.text;
                    // Only the first 150 characters are kept, and newlines become spaces so the
                    // text fits the single 18dp row. A 200-character question shows characters 0
                    // to 149.
                    if (mess.length() > 150) {
                        mess = mess.substring(0, 150);
                    }
                    mess = mess.replace('\n', ' ');
                    message = mess;
                } else if (pinnedMessageObject.messageOwner.media instanceof TLRPC.TL_messageMediaGame) {
                    // A game message shows its game title, with emoji replaced at the message
                    // row's font metrics.
                    message = Emoji.replaceEmoji(pinnedMessageObject.messageOwner.media.game.title, messageTextView.getPaint().getFontMetricsInt(), false);
                } else if (!TextUtils.isEmpty(pinnedMessageObject.caption)) {
                    String mess = pinnedMessageObject.caption.toString();
                    if (mess.length() > 150) {
                        mess = mess.substring(0, 150);
                    }
                    mess = mess.replace('\n', ' ');
                    message = Emoji.replaceEmoji(mess, messageTextView.getPaint().getFontMetricsInt(), false);
                    if (pinnedMessageObject != null && pinnedMessageObject.messageOwner != null) {
                        // Animated emoji are swapped in only when the message has an owner, on top
                        // of the plain emoji replacement.
                        message = pinnedMessageObject.replaceAnimatedEmoji(message, messageTextView.getPaint().getFontMetricsInt());
                    }
                } else if (pinnedMessageObject.messageText != null) {
                    String mess = pinnedMessageObject.messageText.toString();
                    if (mess.length() > 150) {
                        mess = mess.substring(0, 150);
                    }
                    mess = mess.replace('\n', ' ');
                    message = Emoji.replaceEmoji(mess, messageTextView.getPaint().getFontMetricsInt(), false);
                    if (pinnedMessageObject != null && pinnedMessageObject.messageOwner != null) {
                        message = pinnedMessageObject.replaceAnimatedEmoji(message, messageTextView.getPaint().getFontMetricsInt());
                    }
                }
                if (message != null) {
                    if (message instanceof Spannable) {
                        // Style runs are applied only when the emoji step produced a Spannable.
                        // cloneSpans then hands the text view its own copy of the animated emoji
                        // spans.
                        MediaDataController.addTextStyleRuns(pinnedMessageObject, (Spannable) message, 264);
                    }
                    messageTextView.setText(AnimatedEmojiSpan.cloneSpans(message));
                }
            }
        } else {
            // "link" and "open" notifications only show the model's own photo
            if (TextUtils.isEmpty(pinnedMessageObject.inAppNotificationModel.photo)) {
                pinnedMessageImageView.setImageBitmap(null);
                pinnedMessageImageView.setVisibility(View.INVISIBLE);
                nameParams.leftMargin = messageParams.leftMargin = AndroidUtilities.dp(18);
            } else {
                pinnedMessageImageView.setRoundRadius(AndroidUtilities.dp(2));
                pinnedMessageImageView.setVisibility(View.VISIBLE);
                pinnedMessageImageView.setHasBlur(false);
                nameParams.leftMargin = messageParams.leftMargin = AndroidUtilities.dp(55);
            }

            pinnedNameTextView.setLayoutParams(nameParams);
            pinnedMessageTextView.setLayoutParams(messageParams);
        }

        // Applies to every layout except full-card. Non-empty model fields override whatever text
        // the branches above set, and an empty field leaves that text in place.
        if (pinnedMessageObject.inAppNotificationModel != null) {
            if (!TextUtils.isEmpty(pinnedMessageObject.inAppNotificationModel.title)) {
                pinnedNameTextView.setText(pinnedMessageObject.inAppNotificationModel.title);
            }

            if (!TextUtils.isEmpty(pinnedMessageObject.inAppNotificationModel.message)) {
                pinnedMessageTextView.setText(pinnedMessageObject.inAppNotificationModel.message);
            }

            if (!TextUtils.isEmpty(pinnedMessageObject.inAppNotificationModel.photo)) {
                pinnedMessageImageView.setImage(pinnedMessageObject.inAppNotificationModel.photo, "50_50", null);
            }

            // A button narrows the name and message rows to end 18dp before it (it sits 14dp from
            // the right); the next notification resets them.
            if (!TextUtils.isEmpty(pinnedMessageObject.inAppNotificationModel.button)) {
                pinnedMessageButton.setVisibility(VISIBLE);
                pinnedMessageButton.setText(pinnedMessageObject.inAppNotificationModel.button);

                // The button is measured before layout to learn its width. AT_MOST the display
                // width lets its own onMeasure cap it at 45%.
                pinnedMessageButton.measure(MeasureSpec.makeMeasureSpec(AndroidUtilities.displaySize.x, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(28), MeasureSpec.EXACTLY));
                // The right margin equals the button width plus 32dp, which is 14dp for the
                // button's own margin plus an 18dp gap. A 80dp button ends the text 112dp from the
                // right edge.
                nameParams.rightMargin = messageParams.rightMargin = pinnedMessageButton.getMeasuredWidth() + AndroidUtilities.dp(32);

                pinnedNameTextView.setLayoutParams(nameParams);
                pinnedMessageTextView.setLayoutParams(messageParams);
            }
        }

        pinnedLineView.set(0, 1, false);
        // Computes and caches the new model's hash so later getObjectId calls return at once.
        getObjectId();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Divider across the bottom pixel row, inside the strip the selector leaves uncovered.
        canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, Theme.dividerPaint);
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // Only emojiLoaded is handled. Invalidating both text rows lets emoji whose images just
        // finished loading draw.
        if (id == NotificationCenter.emojiLoaded) {
            if (pinnedMessageTextView != null) pinnedMessageTextView.invalidate();
            if (pinnedNameTextView != null) pinnedNameTextView.invalidate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateColors();
        // Registering with the global NotificationCenter must be paired with the removal in
        // onDetachedFromWindow, or the view stays referenced after it leaves the window.
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.emojiLoaded);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.emojiLoaded);
    }

    private final Runnable updateScheduleTimeRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * Single-line pill button whose label is cut with an ellipsis at the end when it does not fit.
     */
    private class PinnedMessageButton extends TextView {

        public PinnedMessageButton(Context context) {
            super(context);
            setSingleLine();
            setLines(1);
            setMaxLines(1);
            setEllipsize(TextUtils.TruncateAt.END);

            setTextColor(Theme.getColor(Theme.key_featuredStickers_buttonText));
            // Filled ripple background with radius 16, in the theme's add-button colour.
            setBackground(Theme.AdaptiveRipple.filledRect(Theme.getColor(Theme.key_featuredStickers_addButton), 16));
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
            setGravity(Gravity.CENTER);
            setPadding(AndroidUtilities.dp(14), 0, AndroidUtilities.dp(14), 0);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Width is capped at the smaller of the offered size and 45% of the display width, as
            // AT_MOST, so short labels wrap tightly. On a 1080 px display the cap is 486 px, and
            // longer labels are ellipsized.
            super.onMeasure(MeasureSpec.makeMeasureSpec(Math.min(MeasureSpec.getSize(widthMeasureSpec), (int) (AndroidUtilities.displaySize.x * .45f)), MeasureSpec.AT_MOST), heightMeasureSpec);
        }
    }
}
