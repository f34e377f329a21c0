/*
 * Builds a grid-style button: a rounded card 80dp tall holding a full-size touch layer and, above
 * it, a centred column with a 26dp icon and a one-line label. The constructor stores the icon and
 * text theme keys, assembles the views and ends with updateColors, which resolves those keys and
 * rebuilds the card and touch-layer backgrounds whenever it is called again. Static helpers draw a
 * scaled placeholder of the button onto a Canvas, and getTheme reports its background and corner
 * radius.
 */
package plus.cells.dynamic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RLottieDrawable;
import org.telegram.ui.Components.RLottieImageView;

import plus.utils.AppUtils;

@SuppressLint("ViewConstructor")
public class SquaredButtonCell extends BaseButtonCell {
    private final CardView cardView;
    /**
     * Theme keys, not colours: index 0 is the icon tint key passed in, index 1 the label key;
     * updateColors resolves both on every call, so a theme switch takes effect.
     */
    private final int[] colors;
    /**
     * Added to the RelativeLayout before the column, so it is drawn beneath the icon and label
     * while still covering the whole card.
     */
    private final ImageView rippleView;

    private final TextView tv;

    public SquaredButtonCell(Context context, Theme.ResourcesProvider resourcesProvider, String text, int icon, int iconColor) {
        super(context, resourcesProvider);

        colors = new int[]{iconColor, Theme.key_windowBackgroundWhiteBlackText};

        // Width 0 with weight 1 gives each such cell an equal share of the row when the parent is
        // a horizontal LinearLayout.
        setLayoutParams(new LinearLayout.LayoutParams(0, LayoutHelper.WRAP_CONTENT, 1f));
        setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8));
        setGravity(Gravity.CENTER);

        cardView = new CardView(context);
        cardView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(80)));
        cardView.setCardElevation(0);
        cardView.setRadius(AndroidUtilities.dp(10));
        cardView.setCardBackgroundColor(AppUtils.getTransparentColor(getBackColor(), getBackgroundAlpha()));

        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout containerLinearView = new LinearLayout(context);
        RelativeLayout.LayoutParams containerLinearLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        containerLinearLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        containerLinearView.setLayoutParams(containerLinearLayoutParams);
        containerLinearView.setGravity(Gravity.CENTER);
        containerLinearView.setOrientation(LinearLayout.VERTICAL);

        rippleView = new ImageView(context);
        rippleView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        rippleView.setClickable(true);
        // Touches go to the inherited delegateOnClick; its return value decides whether the event
        // is consumed.
        rippleView.setOnTouchListener(this::delegateOnClick);
        rippleView.setBackground(
                Theme.createSimpleSelectorRoundRectDrawable(
                        0,
                        0,
                        AppUtils.getTransparentColor(getBackColor(), 0.2f)
                )
        );
        rippleView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        iv = new RLottieImageView(context);
        LinearLayout.LayoutParams ivLayoutParams = new LinearLayout.LayoutParams(AndroidUtilities.dp(26), AndroidUtilities.dp(26));
        ivLayoutParams.setMargins(0, 0, 0, AndroidUtilities.dp(5));
        iv.setLayoutParams(ivLayoutParams);
        // Only this resource becomes a Lottie animation, kept in cameraDrawable and sized 52dp
        // inside the 26dp box; any other icon is set as a plain background drawable stretched to
        // the box.
        if (icon == R.raw.camera_outline) {
            cameraDrawable = new RLottieDrawable(
                    R.raw.camera_outline,
                    String.valueOf(R.raw.camera_outline),
                    AndroidUtilities.dp(52),
                    AndroidUtilities.dp(52),
                    false,
                    null
            );
            iv.setAnimation(cameraDrawable);
            iv.setScaleType(ImageView.ScaleType.CENTER);
        } else {
            iv.setBackground(ContextCompat.getDrawable(context, icon));
        }

        tv = new TextView(context);
        tv.setText(text);
        tv.setLines(1);
        tv.setMaxLines(1);
        tv.setSingleLine(true);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        tv.setGravity(Gravity.CENTER);
        tv.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        tv.setEllipsize(TextUtils.TruncateAt.END);

        containerLinearView.addView(iv);
        containerLinearView.addView(tv);

        relativeLayout.addView(rippleView);
        relativeLayout.addView(containerLinearView);
        cardView.addView(relativeLayout);
        addView(cardView);

        // Run last so the tint reaches whichever drawable the icon branch above installed.
        updateColors();
    }

    @Override
    public void updateColors() {
        tv.setTextColor(getThemedColor(colors[1]));
        // Static icons live in the background, so that drawable is tinted; the Lottie icon has
        // none, so the filter goes on the ImageView. MULTIPLY scales each channel by the theme
        // colour, turning a white icon into that colour.
        if (iv.getBackground() != null) {
            iv.getBackground().setColorFilter(new PorterDuffColorFilter(getThemedColor(colors[0]), PorterDuff.Mode.MULTIPLY));
        } else {
            iv.setColorFilter(new PorterDuffColorFilter(getThemedColor(colors[0]), PorterDuff.Mode.MULTIPLY));
        }
        cardView.setCardBackgroundColor(AppUtils.getTransparentColor(getBackColor(), getBackgroundAlpha()));
        // Rebuilt because the selector's colour is fixed from getBackColor when it is created.
        rippleView.setBackground(
                Theme.createSimpleSelectorRoundRectDrawable(
                        0,
                        0,
                        AppUtils.getTransparentColor(getBackColor(), 0.2f)
                )
        );
    }

    public static int getPreviewHeight() {
        // 96dp is the 80dp card plus 8dp padding above and below.
        return AndroidUtilities.dp(96);
    }

    /**
     * Draws into the square of side size at (x, y). With a caller paint only the outer square is
     * drawn, and that paint's colour is overwritten. Radius is 14.77% of size: size 100 gives 15.
     */
    public static void getPreview(Canvas canvas, int x, int y, int size, Paint paint) {
        final int baseColor = getThemedColor(Theme.key_switchTrack);
        final boolean customPaint = paint != null;
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(AppUtils.getTransparentColor(baseColor, 0.5f));
        }

        final RectF rect = new RectF(x, y, x + size, y + size);
        int radius = Math.round((float) size * 14.77f / 100);

        paint.setColor(AppUtils.getTransparentColor(baseColor, 0.5f));
        canvas.drawRoundRect(rect, radius, radius, paint);

        // A caller-supplied paint gets the outline only, without the inner bar.
        if (customPaint)
            return;

        // Worked with size 100: radius 12, bar 80 by 19, x moves by 50 - 40 = 10 and y by 100 - 12
        // - 19 = 69, so the bar sits centred 12 above the bottom edge.
        radius = Math.round((float) size * 12f / 100);
        int iconWidth = Math.round((float) size * 80f / 100);
        int iconHeight = Math.round((float) size * 19f / 100);
        x += (size >> 1) - (iconWidth >> 1);
        y += size - radius - iconHeight;
        final RectF icon = new RectF(x, y, x + iconWidth, y + iconHeight);
        paint.setColor(AppUtils.getTransparentColor(baseColor, 0.75f));
        // Half the bar height (19 >> 1 = 9) rounds the ends into a pill.
        radius = iconHeight >> 1;
        canvas.drawRoundRect(icon, radius, radius, paint);
    }

    @Override
    public ThemeInfo getTheme() {
        // The 10dp radius matches the card's corner radius set in the constructor.
        return new ThemeInfo(true, AndroidUtilities.dp(10));
    }
}
