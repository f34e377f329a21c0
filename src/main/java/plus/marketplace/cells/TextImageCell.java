/*
 * A 60dp row showing one shop the account administers. It has a circular letter avatar built from
 * the shop's channel and title, and the title beside it. An optional divider under the text is
 * drawn in onDraw. setShop must be called on each bind, since it sets both the content and the
 * divider flag.
 */
package plus.marketplace.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;

import plus.marketplace.data.ShopDataSerializer;

/** A shop of the account: its letter avatar and title. */
public class TextImageCell extends FrameLayout {

    private final BackupImageView imageView;
    private final TextView textView;
    private final AvatarDrawable avatarDrawable = new AvatarDrawable();
    private boolean needDivider;

    public TextImageCell(Context context) {
        super(context);
        imageView = new BackupImageView(context);
        // A 20dp corner radius on a 40dp view makes the avatar a circle.
        imageView.setRoundRadius(AndroidUtilities.dp(20));
        addView(imageView, LayoutHelper.createFrame(40, 40, Gravity.LEFT | Gravity.CENTER_VERTICAL, 16, 0, 0, 0));
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        textView.setSingleLine();
        // The text starts at 72dp: the 16dp margin, plus the 40dp avatar, plus a 16dp gap.
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 72, 0, 16, 0));
        // A FrameLayout skips onDraw by default. Without this line the divider would never be
        // drawn.
        setWillNotDraw(false);
    }

    public void setShop(ShopDataSerializer.ShopAdmin shop, boolean divider) {
        textView.setText(shop.title);
        // Only the generated AvatarDrawable is shown, with no photo loaded for the shop.
        avatarDrawable.setInfo(shop.channel, shop.title, null);
        imageView.setImageDrawable(avatarDrawable);
        needDivider = divider;
        // Reused cells must redraw when the divider flag changes.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(60), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // The line starts at 72dp so it lines up with the text. It is drawn on the last pixel
            // row.
            canvas.drawLine(AndroidUtilities.dp(72), getMeasuredHeight() - 1, getMeasuredWidth(), getMeasuredHeight() - 1, Theme.dividerPaint);
        }
    }
}
