/*
 * Draws a header panel filled with the premium gradient, with rounded top corners and square
 * bottom corners. A star particle layer and a centred white star icon sit on top of it. Both
 * children are added in the constructor, and the gradient is painted in onDraw, which runs before
 * the children draw, so it always stays behind them. The clip path is rebuilt from the current
 * size and topRadius on every draw, so a resize or a setTopRadius call takes effect on the next
 * frame. The particle and star views are public so callers can adjust them directly.
 */
package plus.marketplace.premium;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.Premium.PremiumGradient;
import org.telegram.ui.Components.Premium.StarParticlesView;

public class PremiumGradientHeaderView extends FrameLayout {

    public final StarParticlesView particlesView;
    public final ImageView starView;

    private final PremiumGradient.PremiumGradientTools gradientTools;
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    /**
     * The default radius is 14 dp; bottom corners are always 0.
     */
    private float topRadius = AndroidUtilities.dp(14);

    public PremiumGradientHeaderView(Context context) {
        super(context);
        // FrameLayout skips onDraw by default, so this is needed for the gradient to be painted at
        // all.
        setWillNotDraw(false);

        gradientTools = new PremiumGradient.PremiumGradientTools(
                Theme.key_premiumGradient1,
                Theme.key_premiumGradient2,
                Theme.key_premiumGradient3,
                Theme.key_premiumGradient4
        );
        gradientTools.exactly = true;

        particlesView = new StarParticlesView(context);
        // The particle layer fills the whole header and is added first, so the star icon draws
        // above it.
        addView(particlesView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        starView = new ImageView(context);
        starView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Drawable star = ContextCompat.getDrawable(context, R.drawable.msg_premium_liststar);
        if (star != null) {
            // mutate gives this view its own drawable state, so the white color filter does not
            // tint other uses of the same star resource.
            star = star.mutate();
            star.setColorFilter(new PorterDuffColorFilter(0xffffffff, PorterDuff.Mode.SRC_IN));
        }
        // If the resource lookup returned null, the star view simply shows nothing.
        starView.setImageDrawable(star);
        addView(starView, LayoutHelper.createFrame(96, 96, Gravity.CENTER));
    }

    public void setTopRadius(float value) {
        topRadius = value;
        // invalidate schedules a redraw, and the path is then rebuilt with the new radius.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipPath.reset();
        rect.set(0, 0, getWidth(), getHeight());
        // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
        // bottom-left. For example, a 14 dp radius rounds only the two top corners by 14 dp, and
        // the bottom corners stay square.
        clipPath.addRoundRect(rect, new float[]{topRadius, topRadius, topRadius, topRadius, 0, 0, 0, 0}, Path.Direction.CW);
        // The gradient is mapped across the full current width and height, so it stretches with
        // the view.
        gradientTools.gradientMatrix(0, 0, getWidth(), getHeight(), 0, 0);
        canvas.drawPath(clipPath, gradientTools.paint);
    }
}
