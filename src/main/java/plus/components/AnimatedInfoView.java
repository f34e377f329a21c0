/*
 * Stacks a 120dp Lottie animation, a 20sp medium title and a 14sp grey subtitle, centred, with
 * 16dp padding above and below. The animation is chosen once, from type, in the constructor. title
 * and subtitle are public so callers can set their text. showProgress only changes whether the two
 * texts are shown.
 */
package plus.components;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RLottieImageView;

/** An animation above a title and a subtitle, for notices and empty lists. */
public class AnimatedInfoView extends LinearLayout {

    public final TextView title;
    public final TextView subtitle;

    /** type 1 shows the waiting animation, any other the empty-box one. */
    public AnimatedInfoView(Context context, Theme.ResourcesProvider resourcesProvider, int type) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setPadding(0, AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16));

        RLottieImageView imageView = new RLottieImageView(context);
        // Only type 1 picks the first animation; 0, 2 or any other value gives the second.
        imageView.setAnimation(type == 1 ? R.raw.utyan_call : R.raw.wallet_egg, 120, 120);
        addView(imageView, LayoutHelper.createLinear(120, 120, Gravity.CENTER_HORIZONTAL));

        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        title.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        title.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText, resourcesProvider));
        title.setGravity(Gravity.CENTER);
        addView(title, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 16, 12, 16, 0));

        subtitle = new TextView(context);
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        subtitle.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText2, resourcesProvider));
        subtitle.setGravity(Gravity.CENTER);
        addView(subtitle, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 16, 8, 16, 0));
    }

    public void setAnimateLayoutChange(boolean animate) {
        // With a LayoutTransition set, children appearing or disappearing animate; null turns that
        // off.
        setLayoutTransition(animate ? new android.animation.LayoutTransition() : null);
    }

    /** The progress look (the waiting animation) in place of the info, or the info. */
    public void showProgress(boolean show, boolean animated) {
        // GONE takes the texts out of the layout, so the view shrinks to the animation; with
        // setAnimateLayoutChange(true) the change is animated.
        title.setVisibility(show ? GONE : VISIBLE);
        subtitle.setVisibility(show ? GONE : VISIBLE);
    }
}
