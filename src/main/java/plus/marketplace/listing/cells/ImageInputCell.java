/*
 * Shows one product image slot. The slot displays a server photo, a local file, or a small camera
 * placeholder when it is empty, plus a numbered pill and, on non-video cells, a delete button.
 * setImage stores the current input and chooses what to display. The delete button passes that
 * stored input back through onDelete, which a subclass implements. dispatchDraw paints the pill
 * from the stored input's pos after the children have been drawn.
 */
package plus.marketplace.listing.cells;

import static org.telegram.messenger.AndroidUtilities.dp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;

import plus.marketplace.component.ProductImageLayout;
import plus.marketplace.utils.ShopUtils;

public abstract class ImageInputCell extends FrameLayout {

    private BackupImageView imageView;
    private ImageView deleteImageView;
    private int currentAccount = UserConfig.selectedAccount;
    private ProductImageLayout.ImageInput currnetImageInput;


    /**
     * When video is true, no delete button is created and showDelete does nothing.
     */
    public ImageInputCell(Context context, boolean video) {
        super(context);
        setWillNotDraw(false);
        imageView = new BackupImageView(context);
        imageView.setRoundRadius(dp(4));
        addView(imageView, LayoutHelper.createFrame(120, 120));



        if (!video) {
            deleteImageView = new ImageView(context);
            deleteImageView.setVisibility(GONE);
            deleteImageView.setTag(null);
            deleteImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the input held at click time, so after a later setImage call the
                    // newest input is the one reported.
                    onDelete(currnetImageInput);
                }
            });

            deleteImageView.setScaleType(ImageView.ScaleType.CENTER);
            deleteImageView.setBackground(ShopUtils.createDetailMenuDrawable(R.drawable.msg_cancel_solar));
            addView(deleteImageView, LayoutHelper.createFrame(24, 24, Gravity.TOP | Gravity.RIGHT, 8, 8, 8, 8));
        }
    }

    private int currentPos;
    private RectF rect = new RectF();

    @SuppressLint({"DrawAllocation", "NewApi"})
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children, so the pill shows over the picture.
        super.dispatchDraw(canvas);
        if (currnetImageInput != null) {
            // The pill's number comes from the input's own pos field, not from the pos argument
            // stored in currentPos.
            String text = String.format("%d", currnetImageInput.pos);

            int top = dp(12.5f);
            int textWidth = (int) Math.ceil(Theme.dialogs_countTextPaint.measureText(text));
            int countWidth = Math.max(dp(10), textWidth);
            // x depends on the text width, so the pill keeps its right edge at 44.5dp and grows to
            // the left as the text widens; with a 10dp minimum, x = 25 + 5.5 - 10 = 20.5dp.
            int x = dp(25) + dp(5.5f) - countWidth;
            rect.set(x, top, x + countWidth + dp(14), top + dp(23));
            // A corner radius of 11.5dp is half of the 23dp height, so the pill's ends are fully
            // round.
            canvas.drawRoundRect(rect, 11.5f * AndroidUtilities.density, 11.5f * AndroidUtilities.density, Theme.dialogs_countPaint);
            // The text is centred horizontally in the pill. Its baseline sits at 28.5dp (12.5 +
            // 16), which is 7dp above the pill's bottom edge at 35.5dp.
            canvas.drawText(text, rect.left + (rect.width() - textWidth) / 2, top + dp(16), Theme.dialogs_countTextPaint);
        }
    }

    protected abstract void onDelete(ProductImageLayout.ImageInput image);

    public void showDelete(boolean show, boolean animated) {
        if (deleteImageView == null) {
            return;
        }

        if (show) {
            AndroidUtilities.updateViewVisibilityAnimated(deleteImageView, true, 1f, false, animated);
        } else {
            AndroidUtilities.updateViewVisibilityAnimated(deleteImageView, false, 0.9f, false, animated);
        }
    }

    public void setImage(ProductImageLayout.ImageInput image, int pos) {
        // A null input is ignored, which leaves the previous image, pill and button as they were.
        if (image == null) {
            return;
        }
        currnetImageInput = image;
        currentPos = pos;

        // The placeholder drawable is rebuilt on every call, but only the empty-slot branch uses
        // it.
        Drawable drawable = getResources().getDrawable(R.drawable.menu_camera2);
        drawable.setColorFilter(Theme.getShareColorFilter(Theme.getColor(Theme.key_dialogTextBlack), false));

        // Server photos return early: invalidate is skipped and the delete button keeps whatever
        // visibility it had before.
        if (image.productImage != null) {
            imageView.setSize(dp(120), dp(120));
            imageView.setImage(image.productImage.photo, "100_100", null);
            return;
        } else if (image.fileLocation != null) {
            imageView.setSize(dp(120), dp(120));
            imageView.setImage(currnetImageInput.fileLocation, "100_100", null);
            showDelete(true, false);
        } else {
            // When there is neither a server photo nor a local file, the camera icon is drawn at
            // 28dp and the delete button is hidden.
            imageView.setSize(dp(28), dp(28));
            imageView.setImage(null, null, drawable);
            showDelete(false, false);
        }

        invalidate();
    }


    public BackupImageView getImageView() {
        return imageView;
    }
}
