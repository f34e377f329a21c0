/*
 * Builds a square tile that shows a tinted camera icon, centred on a rounded gray background. It
 * has no click handling of its own, so any tap behaviour comes from the view that hosts it.
 */
package plus.marketplace.listing.cells;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

public class ImageAddCell extends FrameLayout {
    private ImageView imageView;

    @SuppressLint("UseCompatLoadingForDrawables")
    public ImageAddCell(Context context) {
        super(context);
        imageView = new ImageView(context);
        Drawable drawable = getResources().getDrawable(R.drawable.menu_camera2);
        // The icon is recoloured with the theme's dialog text colour so that it follows the
        // current theme.
        drawable.setColorFilter(Theme.getShareColorFilter(Theme.getColor(Theme.key_dialogTextBlack), false));
        imageView.setImageDrawable(drawable);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        // The 120 by 120 frame matches the image frame in ImageInputCell, so add tiles and image
        // tiles line up in the same row.
        addView(imageView, LayoutHelper.createFrame(120, 120));

        // The background corners use an 8dp radius, converted to pixels by dp.
        setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(8), Theme.getColor(Theme.key_windowBackgroundGray)));

    }
}
