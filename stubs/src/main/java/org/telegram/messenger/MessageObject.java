// Stand-in for the host's MessageObject: a message with the texts, media and thumbnails a run or
// test gives it, and the in-app notification that came with it.
package org.telegram.messenger;

import android.graphics.Paint;

import java.util.ArrayList;

import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

public class MessageObject {

    /** What the app's in-app notification asks to show: the whole media (full), or a message, link or open card. */
    public static class InAppNotificationModel {
        public boolean full;
        public String media;
        public String type;
        public String title;
        public String message;
        public String photo;
        public String button;
    }

    public static final int TYPE_ROUND_VIDEO = 5;
    public static final int TYPE_STICKER = 13;
    public static final int TYPE_ANIMATED_STICKER = 15;

    public TLRPC.Message messageOwner;
    public int type;
    public CharSequence messageText;
    public CharSequence caption;
    public boolean mediaExists;
    public ArrayList<TLRPC.PhotoSize> photoThumbs;
    public ArrayList<TLRPC.PhotoSize> photoThumbs2;
    public TLObject photoThumbsObject;
    public TLObject photoThumbsObject2;
    public InAppNotificationModel inAppNotificationModel;

    public MessageObject(TLRPC.Message message) {
        messageOwner = message;
        messageText = message != null ? message.message : null;
    }

    public boolean isAnyKindOfSticker() {
        return type == TYPE_STICKER || type == TYPE_ANIMATED_STICKER;
    }

    public boolean isRoundVideo() {
        return type == TYPE_ROUND_VIDEO;
    }

    public boolean isSecretMedia() {
        return messageOwner != null && messageOwner.media != null && messageOwner.media.ttl_seconds > 0;
    }

    public boolean hasMediaSpoilers() {
        return messageOwner != null && messageOwner.media != null && messageOwner.media.spoiler;
    }

    public boolean isInvoice() {
        return messageOwner != null && messageOwner.media instanceof TLRPC.TL_messageMediaInvoice;
    }

    public String getMusicTitle() {
        return messageOwner.media.title;
    }

    public String getMusicAuthor() {
        return messageOwner.media.performer;
    }

    /** No translations here: the texts stay as they are. */
    public boolean updateTranslation(boolean force) {
        return false;
    }

    /** No custom emoji here: the text is returned as it is. */
    public CharSequence replaceAnimatedEmoji(CharSequence text, Paint.FontMetricsInt fontMetricsInt) {
        return text;
    }
}
