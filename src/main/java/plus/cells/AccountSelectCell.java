/*
 * Shows a 36dp round image on the left and a single-line name starting 48dp in. The row is always
 * 56dp tall, whatever height the parent offers.
 */
package plus.cells;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;

/** An account to pay with or into: the provider's picture and its name. */
public class AccountSelectCell extends FrameLayout {

    private final BackupImageView imageView;
    private final TextView textView;

    public AccountSelectCell(Context context, boolean hasInfo) {
        super(context);
        imageView = new BackupImageView(context);
        // A radius of 18dp is half the 36dp size, so the image is drawn as a circle.
        imageView.setRoundRadius(AndroidUtilities.dp(18));
        addView(imageView, LayoutHelper.createFrame(36, 36, Gravity.LEFT | Gravity.CENTER_VERTICAL, 0, 0, 0, 0));
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        textView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        textView.setSingleLine();
        // The 48dp start margin is the 36dp image plus a 12dp gap.
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 48, 0, 0, 0));
    }

    public void setImageAndText(String name, String imageUrl) {
        textView.setText(name);
        imageView.setImage(imageUrl, null, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the height is forced, to 56dp; the width spec passes through unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(56), MeasureSpec.EXACTLY));
    }
}
