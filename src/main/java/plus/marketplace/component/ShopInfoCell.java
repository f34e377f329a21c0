/*
 * Shows either a shop or a review in one list row made of three views: a round 42dp avatar, a
 * single-line bold name and a gray subtitle, both text views indented to 73dp. setShop and
 * setReview each overwrite all three views, so a recycled cell can switch between the two kinds. A
 * null argument returns early and leaves the previous content. A divider under the text column is
 * drawn only when the constructor asked for one.
 */
package plus.marketplace.component;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;

import plus.marketplace.data.ShopDataSerializer;
import plus.marketplace.utils.ShopUtils;
import plus.utils.HulugramUtils;

/**
 * A round picture with a name and a line below it: a shop (its address) or a review (the stars,
 * the date and the comment).
 */
public class ShopInfoCell extends FrameLayout {

    private final BackupImageView avatarView;
    /**
     * One placeholder drawable reused for every bind; it is what the avatar shows when no picture
     * is given.
     */
    private final AvatarDrawable avatarDrawable = new AvatarDrawable();
    private final TextView nameView;
    private final TextView subtitleView;
    private final boolean needDivider;

    public ShopInfoCell(Context context, boolean needDivider) {
        super(context);
        this.needDivider = needDivider;
        // When no divider is wanted the view skips drawing entirely, so onDraw is not called.
        setWillNotDraw(!needDivider);
        avatarView = new BackupImageView(context);
        avatarView.setRoundRadius(AndroidUtilities.dp(21));
        addView(avatarView, LayoutHelper.createFrame(42, 42, Gravity.LEFT | Gravity.TOP, 17, 10, 0, 10));

        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        nameView.setTypeface(HulugramUtils.getRobotoMediumTypeface());
        nameView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        addView(nameView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 73, 10, 17, 0));

        subtitleView = new TextView(context);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        subtitleView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
        addView(subtitleView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 73, 34, 17, 10));
    }

    public void setShop(ShopDataSerializer.Shop shop) {
        if (shop == null) {
            return;
        }
        avatarDrawable.setInfo(5, shop.title, null);
        // A shop without a profile picture passes a null path, leaving only the placeholder built
        // from its title.
        avatarView.setImage(shop.profilePic != null ? shop.profilePic.photo : null, "50_50", avatarDrawable);
        // Verified shops get a check mark appended after the title.
        nameView.setText(shop.verified ? shop.title + " \u2713" : shop.title);
        // An empty address falls back to a generic shop label, so the subtitle line is never
        // blank.
        subtitleView.setText(ShopUtils.isEmpty(shop.address) ? LocaleController.getString("ProductShop", R.string.ProductShop) : shop.address);
    }

    public void setReview(ShopDataSerializer.Review review) {
        if (review == null) {
            return;
        }
        // A review without a user shows an empty name and placeholder.
        String name = review.user != null ? review.user.first_name : "";
        avatarDrawable.setInfo(5, name, null);
        // Null path: reviews show only the placeholder drawable, never a loaded photo.
        avatarView.setImage((String) null, null, avatarDrawable);
        nameView.setText(name);
        StringBuilder stars = new StringBuilder();
        // One character per point of rating, filled while i < rating: a rating of 4 gives four
        // filled stars and one empty; ratings above 5 still show five.
        for (int i = 0; i < 5; i++) {
            stars.append(i < review.rating ? '\u2605' : '\u2606');
        }
        stars.append("  ").append(ShopUtils.formatFullDate(review.created_at));
        // The comment goes on its own line only when it is non-empty, which makes the subtitle two
        // lines tall.
        if (!TextUtils.isEmpty(review.comment)) {
            stars.append('\n').append(review.comment);
        }
        subtitleView.setText(stars);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // One-pixel line along the bottom edge, starting at the 73dp text indent so it does
            // not run under the avatar column.
            canvas.drawLine(AndroidUtilities.dp(73), getMeasuredHeight() - 1, getMeasuredWidth(), getMeasuredHeight() - 1, Theme.dividerPaint);
        }
    }
}
