/*
 * Builds the one row type the filter settings use. It is a fixed-height frame with a 30dp icon at
 * the start edge and single-line text beside it, and the sides swap in right-to-left locales.
 * Callers create the cell, then fill it with setTextAndIcon.
 */
package plus.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

/** The filter settings; only its action row is used so far. */
public class FilterDialogSettingFragment {

    /** An action row: an icon, then its text. */
    public static class TextCell extends FrameLayout {

        private final TextView textView;
        private final ImageView imageView;

        public TextCell(Context context) {
            super(context);
            setWillNotDraw(false);
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            // The icon sits at the start edge with 16dp margins, so its 30dp box ends at 46dp,
            // before the text's 62dp inset begins.
            addView(imageView, LayoutHelper.createFrame(30, 30, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL, 16, 0, 16, 0));
            textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            textView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlueText4));
            textView.setLines(1);
            // Equal 62dp margins on both sides keep the text clear of the icon whichever side the
            // icon is placed on. The same inset therefore works in both layout directions.
            addView(textView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL, 62, 0, 62, 0));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The height is forced to exactly 50dp whatever the parent offers. Only the width
            // follows the parent's spec.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(50), MeasureSpec.EXACTLY));
        }

        /**
         * Each call replaces both the text and the icon. A null icon clears the image.
         */
        public void setTextAndIcon(String text, Drawable icon, boolean divider) {
            textView.setText(text);
            imageView.setImageDrawable(icon);
        }
    }
}
