// Stand-in for the host's SharedPhotoVideoCell: only the size of one item of a media grid.
package org.telegram.ui.Cells;

import org.telegram.messenger.AndroidUtilities;

public class SharedPhotoVideoCell {

    /** The width of one of the columns of the screen, with 2dp gaps (490dp wide on tablets). */
    public static int getItemSize(int itemsCount) {
        int width = AndroidUtilities.isTablet() ? AndroidUtilities.dp(490) : AndroidUtilities.displaySize.x;
        return (width - (itemsCount - 1) * AndroidUtilities.dp(2)) / itemsCount;
    }
}
