// Stand-in for the host's TL schema classes: only the types and fields called.
package org.telegram.tgnet;

public class TLRPC {

    public static class User {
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

    public static class TL_error extends TLObject {
        public int code;
        public String text;
    }

    public static class TL_help_getNearestDc extends TLObject {
    }

    public static class TL_nearestDc extends TLObject {
        public String country;
    }
}
