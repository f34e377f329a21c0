// Stand-in for the host's TextCell: icon, text and, when asked for, a switch.
package org.telegram.ui.Cells;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.Switch;

public class TextCell extends FrameLayout {

    public final TextView textView;
    public final ImageView imageView;
    private Switch checkBox;

    public TextCell(Context context) {
        this(context, 23, false, false, null);
    }

    public TextCell(Context context, int left, boolean dialog, boolean needCheck, Theme.ResourcesProvider resourcesProvider) {
        super(context);
        setMinimumHeight(AndroidUtilities.dp(50));
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        addView(imageView, LayoutHelper.createFrame(24, 24, Gravity.LEFT | Gravity.CENTER_VERTICAL, left - 2, 0, 0, 0));
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText, resourcesProvider));
        textView.setSingleLine(true);
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 71, 0, needCheck ? 64 : 21, 0));
        if (needCheck) {
            checkBox = new Switch(context);
            checkBox.setColors(Theme.key_switchTrack, Theme.key_switchTrackChecked, Theme.key_windowBackgroundWhite, Theme.key_windowBackgroundWhite);
            addView(checkBox, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 18, 0));
        }
    }

    /**
     * The divider argument is ignored by every setter of this stub, whereas the host draws a line
     * under the row when it is true.
     */
    public void setTextAndCheckAndIcon(CharSequence text, boolean checked, int resId, boolean divider) {
        textView.setText(text);
        imageView.setImageResource(resId);
        setChecked(checked);
    }

    public void setTextAndIcon(CharSequence text, int resId, boolean divider) {
        textView.setText(text);
        imageView.setImageResource(resId);
    }

    public void setText(CharSequence text, boolean divider) {
        textView.setText(text);
    }

    public void setChecked(boolean checked) {
        if (checkBox != null) {
            checkBox.setChecked(checked);
        }
    }

    public boolean isChecked() {
        return checkBox != null && checkBox.isChecked();
    }

    public void setColors(int iconKey, int textKey) {
        textView.setTextColor(Theme.getColor(textKey));
        if (iconKey >= 0) {
            imageView.setColorFilter(new android.graphics.PorterDuffColorFilter(Theme.getColor(iconKey), android.graphics.PorterDuff.Mode.MULTIPLY));
        }
    }

    public void setTextAndIcon(CharSequence text, android.graphics.drawable.Drawable drawable, boolean divider) {
        textView.setText(text);
        imageView.setImageDrawable(drawable);
    }

    public TextView getTextView() {
        return textView;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageLeft(int left) {
        ((LayoutParams) imageView.getLayoutParams()).leftMargin = AndroidUtilities.dp(left);
        imageView.requestLayout();
    }

    /** The small image on the right, hidden until shown. */
    public ImageView getValueImageView() {
        if (valueImageView == null) {
            valueImageView = new ImageView(getContext());
            valueImageView.setScaleType(ImageView.ScaleType.CENTER);
            valueImageView.setVisibility(GONE);
            addView(valueImageView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 18, 0));
        }
        return valueImageView;
    }

    private ImageView valueImageView;
}
