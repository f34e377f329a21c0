// Stand-in for the host's FileLoader: only picking a photo size.
package org.telegram.messenger;

import java.util.ArrayList;

import org.telegram.tgnet.TLRPC;

public class FileLoader {

    /** The smallest size whose longer side reaches the given side, else the largest. */
    public static TLRPC.PhotoSize getClosestPhotoSizeWithSize(ArrayList<TLRPC.PhotoSize> sizes, int side) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        TLRPC.PhotoSize closest = null;
        TLRPC.PhotoSize largest = null;
        for (TLRPC.PhotoSize size : sizes) {
            int longer = Math.max(size.w, size.h);
            if (largest == null || longer > Math.max(largest.w, largest.h)) {
                largest = size;
            }
            if (longer >= side && (closest == null || longer < Math.max(closest.w, closest.h))) {
                closest = size;
            }
        }
        return closest != null ? closest : largest;
    }
}
