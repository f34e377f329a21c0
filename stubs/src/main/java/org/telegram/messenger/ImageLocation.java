// Stand-in for the host's ImageLocation: where an image comes from (here a path or URL).
package org.telegram.messenger;

import org.telegram.tgnet.TLRPC;

public class ImageLocation {

    public static final int TYPE_SMALL = 1;

    public String path;

    public static ImageLocation getForPath(String path) {
        if (path == null) {
            return null;
        }
        ImageLocation location = new ImageLocation();
        location.path = path;
        return location;
    }

    /** Users here carry no profile photo, so there is no location (the host's answer then too). */
    public static ImageLocation getForUser(int account, TLRPC.User user, int type) {
        return null;
    }
}
