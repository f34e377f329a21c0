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
