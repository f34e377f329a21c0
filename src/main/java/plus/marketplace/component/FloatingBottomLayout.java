/*
 * A bottom bar that stays invisible until setData fills it, then shows the price and title on the
 * left and two buttons on the right. The same two buttons serve both roles. setData relabels them
 * and shows or hides them according to isCreator, and the click listeners read the stored
 * isCreator to send the first button to showOffers or offer and the second to boost or purchase.
 * Subclasses supply those four actions, and onDraw adds a divider along the top edge.
 */
package plus.marketplace.component;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

import plus.marketplace.data.ShopDataSerializer;
import plus.marketplace.utils.ShopUtils;
import plus.utils.HulugramUtils;

/**
 * The bar at the bottom of a product: its price, and for a buyer "Make Offer" and (when the
 * product can be bought through escrow) "Buy"; for the seller the offers received and, while the
 * listing is published (status 2) and not boosted, "Boost".
 */
public abstract class FloatingBottomLayout extends FrameLayout {

    private final TextView priceView;
    private final TextView titleView;
    private final TextView firstButton;
    private final TextView secondButton;
    /**
     * Set by setData and read by the listeners at click time, so a later setData with the other
     * role reroutes the same buttons.
     */
    private boolean isCreator;

    public FloatingBottomLayout(Context context) {
        super(context);
        // A FrameLayout skips onDraw by default; without this the top divider would never be
        // drawn.
        setWillNotDraw(false);
        setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        // INVISIBLE keeps the bar's space in the layout while hiding it until setData has content
        // to show.
        setVisibility(INVISIBLE);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        addView(texts, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 16, 0, 0, 0));
        priceView = new TextView(context);
        priceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        priceView.setTypeface(HulugramUtils.getRoboBoldTypeface());
        priceView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        priceView.setSingleLine(true);
        texts.addView(priceView);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        titleView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // The title stays on one line, at most 120dp wide, and ends in an ellipsis when it is
        // longer.
        titleView.setMaxWidth(AndroidUtilities.dp(120));
        texts.addView(titleView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        addView(buttons, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 40, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 12, 0));
        // The first button is outlined (offers count or Make Offer); the second is filled (Boost
        // or Buy).
        firstButton = createButton(context, false);
        buttons.addView(firstButton, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, 40, Gravity.CENTER_VERTICAL, 4, 0, 4, 0));
        secondButton = createButton(context, true);
        buttons.addView(secondButton, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, 40, Gravity.CENTER_VERTICAL, 4, 0, 4, 0));
        firstButton.setOnClickListener(v -> {
            if (isCreator) {
                showOffers();
            } else {
                offer();
            }
        });
        secondButton.setOnClickListener(v -> {
            if (isCreator) {
                boost();
            } else {
                purchase();
            }
        });
    }

    /**
     * filled chooses the solid accent style; otherwise the button gets accent text inside a 1dp
     * accent outline.
     */
    private TextView createButton(Context context, boolean filled) {
        int color = Theme.getColor(Theme.key_featuredStickers_addButton);
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        button.setTypeface(HulugramUtils.getRobotoMediumTypeface());
        button.setTextColor(filled ? Theme.getColor(Theme.key_featuredStickers_buttonText) : color);
        button.setBackground(filled ? Theme.createSimpleSelectorRoundRectDrawable(AndroidUtilities.dp(8), color, ShopUtils.getIntAlphaColor(color, 0.5f))
                : ShopUtils.createRoundStrokeDrwable(AndroidUtilities.dp(8), AndroidUtilities.dp(1), color, Theme.getColor(Theme.key_windowBackgroundWhite)));
        return button;
    }

    /** offerDisabled hides "Make Offer"; statusId 2 is a published listing. */
    public void setData(double price, String title, boolean isCreator, boolean escrowable, boolean offerDisabled, Integer offerCount, ShopDataSerializer.FeaturedProduct.BoosInfo boosInfo, int statusId) {
        this.isCreator = isCreator;
        priceView.setText(ShopUtils.formatCurrency(price));
        titleView.setText(title);
        if (isCreator) {
            // A null offerCount is shown as 0.
            firstButton.setText(LocaleController.formatString("ProductOffersCount", R.string.ProductOffersCount, offerCount != null ? offerCount : 0));
            firstButton.setVisibility(VISIBLE);
            secondButton.setText(LocaleController.getString("ProductBoost", R.string.ProductBoost));
            // Boost shows only when statusId is 2 and the product isn't already boosted, and a
            // null boosInfo counts as not boosted; for example, statusId 2 with is_boosted true
            // hides it.
            secondButton.setVisibility(statusId == 2 && (boosInfo == null || !boosInfo.is_boosted) ? VISIBLE : GONE);
        } else {
            firstButton.setText(LocaleController.getString("ProductMakeOffer", R.string.ProductMakeOffer));
            // Buyers see Make Offer unless offerDisabled is set, and Buy only when escrowable is
            // set; with both off, the right side is empty.
            firstButton.setVisibility(offerDisabled ? GONE : VISIBLE);
            secondButton.setText(LocaleController.getString("ProductBuy", R.string.ProductBuy));
            secondButton.setVisibility(escrowable ? VISIBLE : GONE);
        }
        setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws a line across the full width at y 0 using the theme's divider paint.
        canvas.drawLine(0, 0, getMeasuredWidth(), 0, Theme.dividerPaint);
    }

    protected abstract void offer();

    protected abstract void boost();

    protected abstract void purchase();

    protected abstract void showOffers();
}
