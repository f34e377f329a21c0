/*
 * Holds a small data type for round action buttons and a phone check for airtime.
 */
package plus.utils;

import org.telegram.tgnet.TLRPC;

public class AppUtilities {

    /** A round action button: its label, the id its click handler tells apart, icon and colour. */
    public static class PlusApp {
        public String name;
        public int id;
        public int res;
        public int color;

        public PlusApp(String name, int id, int res, int color) {
            this.name = name;
            this.id = id;
            this.res = res;
            this.color = color;
        }
    }

    /** Airtime is sold for Ethiopian numbers (country code 251). */
    public static boolean isUserSupported(TLRPC.User user) {
        // A null user or a null phone is unsupported. The phone must be stored as bare digits
        // beginning 251, so a value with a leading "+" fails the check.
        return user != null && user.phone != null && user.phone.startsWith("251");
    }
}
