// Stand-in for the host's MessageObject: a message with the texts, media and thumbnails a run or
// test gives it, and the in-app notification that came with it.
package org.telegram.messenger;

import android.graphics.Paint;

import java.util.ArrayList;

import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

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
        currentAccount = UserConfig.selectedAccount;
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

    public static class CachedQuality {
        public Uri uri;
    }

    public final int currentAccount;
    public ImageLocation mediaThumb;
    public ImageLocation mediaSmallThumb;
    public BitmapDrawable strippedThumb;
    public CachedQuality cachedQuality;
    public boolean isMediaSpoilersRevealed;
    public boolean revealingMediaSpoilers;
    public boolean isRepostPreview;

    public MessageObject(int accountNum, TLRPC.Message message, boolean generateLayout, boolean checkMediaExists) {
        // The generateLayout flag is ignored, and type and messageText stay unset, unlike the host
        // constructor, which derives both from the message.
        currentAccount = accountNum;
        messageOwner = message;
        TLRPC.Photo photo = getPhoto();
        TLRPC.Document document = getDocument();
        if (photo != null && !photo.sizes.isEmpty()) {
            photoThumbs = new ArrayList<>(photo.sizes);
        } else if (document != null && !document.thumbs.isEmpty()) {
            photoThumbs = new ArrayList<>(document.thumbs);
        }
        if (checkMediaExists && message.media != null) {
            mediaExists = FileLoader.getInstance(accountNum).getPathToMessage(message).exists();
        }
    }

    public long getDialogId() {
        if (messageOwner.dialog_id != 0) {
            return messageOwner.dialog_id;
        }
        TLRPC.Peer peer = messageOwner.peer_id;
        // A basic group's chat_id is never checked and the peer's user id is always taken, unlike
        // the host class, which gives -chat_id for groups and the sender's id for incoming private
        // messages.
        return peer == null ? 0 : peer.channel_id != 0 ? -peer.channel_id : peer.user_id;
    }

    public int getRealId() {
        // The host class prefers the message's realId when it is set, but this stub always returns
        // id.
        return messageOwner.id;
    }

    public boolean hasValidGroupId() {
        return messageOwner.grouped_id != 0;
    }

    public long getGroupIdForUse() {
        return messageOwner.grouped_id;
    }

    public TLRPC.Photo getPhoto() {
        return messageOwner.media instanceof TLRPC.TL_messageMediaPhoto ? messageOwner.media.photo : null;
    }

    public TLRPC.Document getDocument() {
        return messageOwner.media instanceof TLRPC.TL_messageMediaDocument ? messageOwner.media.document : null;
    }

    public boolean isGif() {
        TLRPC.Document document = getDocument();
        return document != null && "image/gif".equals(document.mime_type);
    }

    public boolean isVideo() {
        TLRPC.Document document = getDocument();
        // Decided by the mime type alone here, while the host class checks the document's video
        // attribute.
        return document != null && document.mime_type != null && document.mime_type.startsWith("video/");
    }

    public double getDuration() {
        TLRPC.Document document = getDocument();
        if (document != null) {
            for (TLRPC.DocumentAttribute attribute : document.attributes) {
                if (attribute instanceof TLRPC.TL_documentAttributeVideo) {
                    return attribute.duration;
                }
            }
        }
        return 0;
    }

    /** A large and a small thumbnail location from the photo's sizes or the document's thumbnails. */
    public void createMediaThumbs() {
        if (photoThumbs == null || photoThumbs.isEmpty()) {
            return;
        }
        TLRPC.PhotoSize big = FileLoader.getClosestPhotoSizeWithSize(photoThumbs, 320);
        TLRPC.PhotoSize small = FileLoader.getClosestPhotoSizeWithSize(photoThumbs, 50);
        TLRPC.Photo photo = getPhoto();
        if (photo != null) {
            mediaThumb = ImageLocation.getForPhoto(big, photo);
            mediaSmallThumb = small != big ? ImageLocation.getForPhoto(small, photo) : null;
        } else {
            mediaThumb = ImageLocation.getForDocument(big, getDocument());
            mediaSmallThumb = small != big ? ImageLocation.getForDocument(small, getDocument()) : null;
        }
    }

    public boolean canStreamVideo() {
        // Every video counts as streamable here, unlike the host class, which also needs the
        // document to allow streaming.
        return isVideo();
    }

    public boolean hasVideoCover() {
        return messageOwner.media != null && messageOwner.media.video_cover != null;
    }

    /** The stand-in's posts hold no live photos. */
    public boolean isLivePhoto() {
        return false;
    }

    /** Self-destructing media is drawn blurred. */
    public boolean needDrawBluredPreview() {
        return messageOwner.media != null && messageOwner.media.ttl_seconds != 0;
    }

    /** The stand-in hides no sensitive media. */
    public boolean isHiddenSensitive() {
        return false;
    }
}
