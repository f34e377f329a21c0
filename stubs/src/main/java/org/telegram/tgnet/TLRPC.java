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
    }

    public static class Dialog {
        public long id;
        public int folder_id;
    }

    public static class Chat extends TLObject {
        public long id;
        public String title;
        public String username;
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

    public static class InputUser extends TLObject {
    }

    public static class TL_inputUser extends InputUser {
        public long user_id;
    }

    public static class InputPeer extends TLObject {
    }

    public static class TL_inputPeerEmpty extends InputPeer {
    }

    public static class TL_inputPeerUser extends InputPeer {
        public long user_id;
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

    public static class TL_contacts_resolveUsername extends TLObject {
        public String username;
    }

    public static class TL_contacts_resolvedPeer extends TLObject {
        public java.util.ArrayList<User> users = new java.util.ArrayList<>();
        public java.util.ArrayList<Chat> chats = new java.util.ArrayList<>();
    }

    public static class Peer extends TLObject {
        public long user_id;
    }

    public static class TL_peerLocated extends TLObject {
        public Peer peer;
        public int distance;
    }

    public static class GeoPoint extends TLObject {
        public double lat;
        public double _long;
    }

    public static class TL_geoPoint extends GeoPoint {
    }

    public static class TL_messageMediaVenue extends MessageMedia {
    }

    public static class Document extends TLObject {
        public long id;
    }

    public static class messages_StickerSet extends TLObject {
        public java.util.ArrayList<Document> documents = new java.util.ArrayList<>();
    }
}
