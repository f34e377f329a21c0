/*
 * Builds two small dialogs for a product: a price-offer picker and a review form. Both put the
 * same header row from createProductView on top, showing the photo, the title and the formatted
 * price. Both report the user's choice only through an OfferDelegate, whose methods all default to
 * doing nothing, so a caller overrides just the ones its dialog fires. The offer dialog dismisses
 * itself before calling the delegate. The review dialog keeps the picked star count in a
 * one-element array that the star listeners and the send button share.
 */
package plus.marketplace.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;

import plus.marketplace.data.ShopDataSerializer;
import plus.marketplace.utils.ShopUtils;
import plus.utils.HulugramUtils;

/** The marketplace's small dialogs: an offer on a product, and a review of it. */
public class ShopAlertCreator {

    /**
     * Callback shared by both dialogs; every method has an empty default, so an implementation
     * only needs the events its own dialog can fire.
     */
    public interface OfferDelegate {
        default void onOfferMade(double price) {
        }

        /** The buyer wants to type a price of their own. */
        default void onOfferInputShow() {
        }

        default void onReview(int rating, String comment) {
        }

        default void onDeleteReview(ShopDataSerializer.Review review) {
        }
    }

    /** The product on top, then the asking price and two lower ones to offer at once, or another amount. */
    public static Dialog createOfferAlert(Activity activity, double price, String title, String photo, OfferDelegate delegate) {
        // The asking price and two discounts rounded down to whole units: for a price of 1234.5
        // the rows show 1234.5, 1172 (1172.775 floored) and 1111 (1111.05 floored).
        double[] prices = {price, Math.floor(price * 0.95), Math.floor(price * 0.9)};
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(createProductView(activity, price, title, photo));
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(LocaleController.getString("ProductMakeOffer", R.string.ProductMakeOffer));
        builder.setView(layout);
        // The dialog is created before the option rows exist so each row's listener can dismiss
        // it; the rows still appear because they go into layout, which is already the dialog's
        // view.
        Dialog dialog = builder.create();
        // Runs one step past the array on purpose: i = 0 to 2 are the price rows and i == 3 is the
        // extra "other amount" row.
        for (int i = 0; i <= prices.length; i++) {
            // Effectively final copy of i for the click lambda below.
            int which = i;
            TextView option = new TextView(activity);
            option.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            option.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
            option.setPadding(AndroidUtilities.dp(21), AndroidUtilities.dp(12), AndroidUtilities.dp(21), AndroidUtilities.dp(12));
            option.setText(i < prices.length ? ShopUtils.formatCurrency(prices[i]) : LocaleController.getString("ProductOtherAmount", R.string.ProductOtherAmount));
            // Dismisses first, then reports either the chosen price or the request to type one;
            // only one delegate method fires per tap.
            option.setOnClickListener(v -> {
                dialog.dismiss();
                if (which < prices.length) {
                    delegate.onOfferMade(prices[which]);
                } else {
                    delegate.onOfferInputShow();
                }
            });
            layout.addView(option);
        }
        return dialog;
    }

    /**
     * Stars and a comment, filled from the review when one is given; showDelete adds a button
     * that deletes that review.
     */
    public static Dialog showProductReviewAlert(BaseFragment fragment, double price, String title, String photo, ShopDataSerializer.Review review, boolean showDelete, OfferDelegate delegate) {
        // The fragment's activity is the context for every view and for the dialog builder.
        Context context = fragment.getParentActivity();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(createProductView(context, price, title, photo));

        // One-element array so the star listeners can change the value the positive button reads
        // later; it starts at the review's rating, or 0 (no filled star) for a new review.
        int[] rating = {review != null ? review.rating : 0};
        LinearLayout starsLayout = new LinearLayout(context);
        TextView[] stars = new TextView[5];
        for (int i = 0; i < stars.length; i++) {
            // The rating this star sets when tapped, from 1 for the first star to 5 for the last.
            int value = i + 1;
            stars[i] = new TextView(context);
            stars[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
            stars[i].setTextColor(Theme.getColor(Theme.key_color_yellow));
            stars[i].setOnClickListener(v -> {
                rating[0] = value;
                updateStars(stars, value);
            });
            starsLayout.addView(stars[i], LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 4, 0, 4, 0));
        }
        // Draws the starting state: an existing rating of 3 shows three filled and two empty
        // stars.
        updateStars(stars, rating[0]);
        layout.addView(starsLayout, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 8, 0, 0));

        EditText commentField = new EditText(context);
        commentField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        commentField.setHint(LocaleController.getString("ProductReviewComment", R.string.ProductReviewComment));
        if (review != null) {
            commentField.setText(review.comment);
        }
        layout.addView(commentField, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT, 21, 8, 21, 0));

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(LocaleController.getString("ProductReview", R.string.ProductReview));
        builder.setView(layout);
        // The label reads "update" when a review is being edited and "send" otherwise; the
        // listener reads rating and comment at click time, so a rating of 0 is sent if no star was
        // tapped.
        builder.setPositiveButton(LocaleController.getString(review != null ? "ProductReviewUpdate" : "ProductReviewSend", review != null ? R.string.ProductReviewUpdate : R.string.ProductReviewSend),
                (dialog, which) -> delegate.onReview(rating[0], commentField.getText().toString()));
        // Delete is offered only when editing an existing review and the caller allows it; the
        // delegate gets back the same review object.
        if (review != null && showDelete) {
            builder.setNeutralButton(LocaleController.getString("ProductReviewDelete", R.string.ProductReviewDelete), (dialog, which) -> delegate.onDeleteReview(review));
        }
        // A null listener means Cancel only closes the dialog.
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
        return builder.create();
    }

    /**
     * Star i is filled when i < rating, so rating 0 shows five empty stars and 5 shows five filled
     * ones.
     */
    private static void updateStars(TextView[] stars, int rating) {
        for (int i = 0; i < stars.length; i++) {
            stars[i].setText(i < rating ? "\u2605" : "\u2606");
        }
    }

    /**
     * Header row shared by both dialogs: a 48dp rounded photo loaded with the "50_50" filter, then
     * the title and the formatted price on two lines.
     */
    private static LinearLayout createProductView(Context context, double price, String title, String photo) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setPadding(AndroidUtilities.dp(21), AndroidUtilities.dp(8), AndroidUtilities.dp(21), AndroidUtilities.dp(8));
        BackupImageView imageView = new BackupImageView(context);
        imageView.setRoundRadius(AndroidUtilities.dp(6));
        imageView.setImage(photo, "50_50", null);
        layout.addView(imageView, LayoutHelper.createLinear(48, 48));
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        textView.setTypeface(HulugramUtils.getRobotoMediumTypeface());
        textView.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
        textView.setText(title + "\n" + ShopUtils.formatCurrency(price));
        layout.addView(textView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 12, 0, 0, 0));
        return layout;
    }
}
