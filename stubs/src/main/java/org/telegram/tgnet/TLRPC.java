// Stand-in for the host's TL schema classes: only the types and fields called.
package org.telegram.tgnet;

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
    }

    public static class Dialog {
        public long id;
        public int folder_id;
    }

    public static class Chat extends TLObject {
        public long id;
        public String title;
        public boolean megagroup;
        public boolean creator;
        public TL_chatAdminRights admin_rights;
    }

    public static class FileLocation extends TLObject {
    }

    public static class TL_fileLocationUnavailable extends FileLocation {
    }

    public static class PhotoSize extends TLObject {
        public int w;
        public int h;
        public int size;
        public FileLocation location;
    }

    public static class TL_photoSizeEmpty extends PhotoSize {
    }

    public static class Message extends TLObject {
        public String message;
        public MessageMedia media;
    }

    public static class MessageMedia extends TLObject {
        public String title;
        public String performer;
        public TL_game game;
        public boolean spoiler;
        public int ttl_seconds;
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

    public static class UserProfilePhoto extends TLObject {
        public long photo_id;
    }

    public static class TL_chatAdminRights extends TLObject {
    }

    public static class Peer extends TLObject {
        public long user_id;
        public long chat_id;
        public long channel_id;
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

    public static class Update extends TLObject {
    }

    public static class Updates extends TLObject {
        public java.util.ArrayList<Update> updates = new java.util.ArrayList<>();
        public java.util.ArrayList<User> users = new java.util.ArrayList<>();
        public java.util.ArrayList<Chat> chats = new java.util.ArrayList<>();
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

    public static class TL_error extends TLObject {
        public int code;
        public String text;
    }
}
