// Stand-in for the host's TL schema classes: only the types and fields called.
package org.telegram.tgnet;

import java.util.ArrayList;


public class TLRPC {

    public static class User extends TLObject {
        public long id;
        public String first_name;
        public String last_name;
        public String username;
        public String phone;
        public boolean premium;
        public boolean self;
        public boolean bot;
        public UserProfilePhoto photo;
        public boolean stories_unavailable;
        public TL_recentStory stories_max_id;

        /** A user known only from a message, without the full record. */
        public boolean min;
    }

    /**
     * Unlike the host's Dialog, this one does not extend TLObject.
     */
    public static class Dialog {
        public long id;
        public int folder_id;
        public int top_message;
        public int read_inbox_max_id;
        public int unread_count;
    }

    public static class Chat extends TLObject {
        public long id;
        public String title;
        public String username;
        public boolean broadcast;
        public boolean megagroup;
        public boolean creator;
        public TL_chatAdminRights admin_rights;

        public boolean min;
    }

    public static class FileLocation extends TLObject {
        public long volume_id;
        public int local_id;
    }

    public static class TL_fileLocationUnavailable extends FileLocation {
    }

    public static class PhotoSize extends TLObject {
        public int w;
        public int h;
        public int size;
        public FileLocation location;
        public String type;
    }

    public static class TL_photoSizeEmpty extends PhotoSize {
    }

    public static class Message extends TLObject {
        public String message;
        public MessageMedia media;
        public int id;
        public long dialog_id;
        public Peer peer_id;
        public int date;
        public int edit_date;
        public int views;
        public long grouped_id;
        public String attachPath;
        public MessageReactions reactions;
        public ArrayList<MessageEntity> entities = new ArrayList<>();
    }

    public static class MessageMedia extends TLObject {
        public String title;
        public String performer;
        public TL_game game;
        public boolean spoiler;
        public int ttl_seconds;
        public Photo photo;
        public Document document;
        public Photo video_cover;
        public GeoPoint geo;
        public String address;
    }

    public static class TL_messageMediaInvoice extends MessageMedia {
    }

    public static class TL_messageMediaGame extends MessageMedia {
    }

    public static class TL_game extends TLObject {
        public String title;
    }

    public static class TL_messageMediaPoll extends MessageMedia {
        public Poll poll;
    }

    public static class Poll extends TLObject {
        public TL_textWithEntities question;
    }

    public static class TL_textWithEntities extends TLObject {
        public String text;
    }

    public static class TL_error extends TLObject {
        public int code;
        public String text;
    }

    public static class UserProfilePhoto extends TLObject {
        public long photo_id;
        public FileLocation photo_small;
        public FileLocation photo_big;
    }

    public static class TL_recentStory extends TLObject {
        public int max_id;
    }

    public static class PeerStories extends TLObject {
        public final ArrayList<Integer> story_ids = new ArrayList<>();
    }

    public static class UserFull extends TLObject {
        public long id;
        public Photo profile_photo;
        public PeerStories stories;
    }

    public static class Photo extends TLObject {
        public long id;
        public ArrayList<PhotoSize> sizes = new ArrayList<>();
    }

    public static class DocumentAttribute extends TLObject {
        public double duration;
        public int w;
        public int h;
    }

    public static class TL_documentAttributeVideo extends DocumentAttribute {
    }

    public static class Document extends TLObject {
        public long id;
        public String mime_type;
        public long size;
        public ArrayList<PhotoSize> thumbs = new ArrayList<>();
        public ArrayList<DocumentAttribute> attributes = new ArrayList<>();
    }

    public static class TL_messageMediaPhoto extends MessageMedia {
    }

    public static class TL_messageMediaDocument extends MessageMedia {
    }

    public static class Peer extends TLObject {
        public long user_id;
        public long channel_id;
        public long chat_id;
    }

    public static class TL_peerChannel extends Peer {
    }

    public static class ReactionCount extends TLObject {
        public int count;
    }

    public static class MessageReactions extends TLObject {
        public ArrayList<ReactionCount> results = new ArrayList<>();
    }

    public static class MessageEntity extends TLObject {
        public int offset;
        public int length;
        public String url;
    }

    public static class TL_messageEntityBold extends MessageEntity {
    }

    public static class TL_messageEntityTextUrl extends MessageEntity {
    }

    public static class TL_availableReaction extends TLObject {
        public String reaction;
        public String title;
    }

    public static class TL_forumTopic extends TLObject {
        public int id;
    }

    public static class InputPeer extends TLObject {
    }

    public static class TL_inputPeerChannel extends InputPeer {
        public long channel_id;
    }

    public static class TL_inputPeerUser extends InputPeer {
        public long user_id;
    }

    public static class TL_messages_getHistory extends TLObject {
        public InputPeer peer;
        public int offset_id;
        public int limit;
    }

    public static class messages_Messages extends TLObject {
        public ArrayList<Message> messages = new ArrayList<>();
        public ArrayList<Chat> chats = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
    }

    public static class TL_messages_channelMessages extends messages_Messages {
    }

    public static class TL_contacts_resolveUsername extends TLObject {
        public String username;
    }

    public static class TL_contacts_resolvedPeer extends TLObject {
        public ArrayList<User> users = new ArrayList<>();
        public ArrayList<Chat> chats = new ArrayList<>();
    }

    public static class Update extends TLObject {
    }

    public static class TL_updateUserPhoto extends Update {
        public long user_id;
        public int date;
        public UserProfilePhoto photo;
    }

    public static class TL_help_getNearestDc extends TLObject {
    }

    public static class TL_nearestDc extends TLObject {
        public String country;
    }

    public static class TL_chatAdminRights extends TLObject {
    }

    public static class TL_peerUser extends Peer {
    }

    public static class PeerLocated extends TLObject {
        public int expires;
    }

    public static class TL_peerLocated extends PeerLocated {
        public Peer peer;
        public int distance;
    }

    public static class Updates extends TLObject {
        public ArrayList<Update> updates = new ArrayList<>();
        public ArrayList<User> users = new ArrayList<>();
        public ArrayList<Chat> chats = new ArrayList<>();
    }

    public static class TL_inputGeoPoint extends TLObject {
        public double lat;
        public double _long;
    }

    public static class TL_contacts_getLocated extends TLObject {
        public int flags;
        public boolean background;
        public TL_inputGeoPoint geo_point;
        public int self_expires;
    }

    public static class InputUser extends TLObject {
    }

    public static class TL_inputUser extends InputUser {
        public long user_id;
    }

    public static class TL_inputPeerEmpty extends InputPeer {
    }

    public static class TL_messages_getInlineBotResults extends TLObject {
        public InputUser bot;
        public InputPeer peer;
        public String query;
        public String offset;
    }

    public static class BotInlineMessage extends TLObject {
        public String message;
    }

    public static class BotInlineResult extends TLObject {
        public BotInlineMessage send_message;
    }

    public static class TL_messages_botResults extends TLObject {
        public java.util.ArrayList<BotInlineResult> results = new java.util.ArrayList<>();
    }

    public static class GeoPoint extends TLObject {
        public double lat;
        public double _long;
    }

    public static class TL_geoPoint extends GeoPoint {
    }

    public static class TL_messageMediaVenue extends MessageMedia {
    }

    public static class messages_StickerSet extends TLObject {
        public java.util.ArrayList<Document> documents = new java.util.ArrayList<>();
    }

    public static class TL_channelLocation extends TLObject {
        public GeoPoint geo_point;
        public String address;
    }

    public static class TL_userProfilePhotoEmpty extends UserProfilePhoto {
    }
}
