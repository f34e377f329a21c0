// Stand-in for the host's StickerImageView: shows a sticker of a named pack; no sticker packs are
// loaded here, so it stays empty.
package org.telegram.ui.Components;

import android.content.Context;

public class StickerImageView extends BackupImageView {

    private String stickerPackName;
    private int stickerNum;

    public StickerImageView(Context context, int currentAccount) {
        super(context);
    }

    public void setStickerPackName(String name) {
        stickerPackName = name;
    }

    public void setStickerNum(int num) {
        stickerNum = num;
    }
}
