/*
 * Builds one line of text: five star characters, the first ones filled and colored, then the
 * average to one decimal place and a plural label for the number of ratings.
 */
package plus.marketplace.component;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Locale;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

/** The product's stars (the average rounded to whole stars), the average and how many rated it. */
public class RatingInfoCell extends FrameLayout {

    private final TextView textView;

    public RatingInfoCell(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        textView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 21, 6, 21, 6));
    }

    public void setRating(int count, double average) {
        // Math.round rounds halves up, so an average of 3.46 fills 3 stars and 3.5 fills 4. An
        // average above 5 still shows only five stars, and a negative one shows none.
        int stars = (int) Math.round(average);
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (int i = 0; i < 5; i++) {
            text.append(i < stars ? "\u2605" : "\u2606");
        }
        // The span covers the five star characters at the start of the text, both filled and
        // empty.
        text.setSpan(new ForegroundColorSpan(Theme.getColor(Theme.key_color_yellow)), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Locale.US always gives a dot as the decimal point. An average of 3.46 is shown as "3.5",
        // even though it fills only three stars.
        text.append("  ").append(String.format(Locale.US, "%.1f", average)).append("  ");
        text.append(LocaleController.formatPluralString("ProductRatings", count));
        textView.setText(text);
    }
}
