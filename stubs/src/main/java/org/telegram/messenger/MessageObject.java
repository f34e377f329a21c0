// Stand-in for the host's MessageObject: a message with what the host derives from it (dialog,
// album, media kind, thumbnails and whether its file is on disk).
package org.telegram.messenger;

import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import java.util.ArrayList;

import org.telegram.tgnet.TLRPC;

public class MessageObject {

    public static class CachedQuality {
        public Uri uri;
    }

    public final int currentAccount;
    public TLRPC.Message messageOwner;
    public boolean mediaExists;
    public ArrayList<TLRPC.PhotoSize> photoThumbs;
    public ImageLocation mediaThumb;
    public ImageLocation mediaSmallThumb;
    public BitmapDrawable strippedThumb;
    public CachedQuality cachedQuality;
    public boolean isMediaSpoilersRevealed;
    public boolean revealingMediaSpoilers;
    public boolean isRepostPreview;

    public MessageObject(int accountNum, TLRPC.Message message, boolean generateLayout, boolean checkMediaExists) {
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
        return peer == null ? 0 : peer.channel_id != 0 ? -peer.channel_id : peer.user_id;
    }

    public int getRealId() {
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
        return isVideo();
    }

    public boolean hasMediaSpoilers() {
        return messageOwner.media != null && messageOwner.media.spoiler;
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
