/*
 * A 120dp category tile with a 56dp picture at the top and a one-line name at the bottom. A
 * rounded background marks whether the tile is checked. A small spinner in the top-right corner is
 * shown on request. The last name and photo passed in are kept so callers can read back what the
 * tile shows.
 */
package plus.marketplace.cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RadialProgressView;

/** A category tile: the type's picture and name, outlined while checked, a spinner while it loads. */
public class TextItemCategoryCell extends FrameLayout {

    private final BackupImageView imageView;
    private final TextView textView;
    private final RadialProgressView progressView;
    /**
     * Stored only for the getters, so they return the values last passed to setTextAndIcon.
     */
    private String displayName;
    private String photo;

    public TextItemCategoryCell(Context context) {
        super(context);
        imageView = new BackupImageView(context);
        addView(imageView, LayoutHelper.createFrame(56, 56, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 14, 0, 0));
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
        textView.setGravity(Gravity.CENTER);
        textView.setLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // The name is anchored 12dp above the bottom edge, with 6dp at each side, and is cut to
        // one line.
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM, 6, 0, 6, 12));
        progressView = new RadialProgressView(context);
        progressView.setSize(AndroidUtilities.dp(18));
        progressView.setVisibility(GONE);
        // The spinner is 22dp, placed in the top-right corner, and hidden until
        // showProgress(true).
        addView(progressView, LayoutHelper.createFrame(22, 22, Gravity.RIGHT | Gravity.TOP, 0, 6, 6, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to exactly 120dp.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(120), MeasureSpec.EXACTLY));
    }

    public void setTextAndIcon(String name, String photo, boolean checked, boolean animated) {
        displayName = name;
        this.photo = photo;
        textView.setText(name);
        imageView.setImage(photo, "56_56", null);
        // When checked, the accent color is masked with 0x33ffffff. This keeps its RGB and caps
        // its alpha at 0x33, so a fully opaque color becomes about 20% opaque. The animated flag
        // is not read.
        setBackground(checked
                ? Theme.createRoundRectDrawable(AndroidUtilities.dp(8), Theme.getColor(Theme.key_featuredStickers_addButton) & 0x33ffffff)
                : Theme.createRoundRectDrawable(AndroidUtilities.dp(8), Theme.getColor(Theme.key_windowBackgroundGray)));
    }

    public void showProgress(boolean show) {
        progressView.setVisibility(show ? VISIBLE : GONE);
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPhoto() {
        return photo;
    }
}
