/*
 * Builds one list row for a service transaction: a round avatar or a placeholder icon on the left,
 * a top row with the user's name behind a direction arrow and the amount on the right, and a
 * second row with the formatted creation time. The constructor creates every view, drawable and
 * arrow span once, and setTransaction refills them for each transaction so the same cell can be
 * reused. setTransaction also stores drawDivider and switches drawing on, which onDraw then reads
 * to paint a bottom divider. onMeasure fixes the width to the parent and lets the height follow
 * the content.
 */
package plus.cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ImageLocation;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.CombinedDrawable;
import org.telegram.ui.Components.LayoutHelper;

import plus.marketplace.utils.ShopUtils;
import plus.net.ServicesDataController;
import plus.utils.HulugramUtils;

public class TransactionCell extends FrameLayout {

    private TextView nameTextView;
    private TextView amountTextView;
    private TextView commentTextView;
    private TextView dateTextView;
    private ImageView imageView;
    private Drawable greenDrawable;
    private Drawable greenReceivedDrawable;
    private ImageSpan iconOut;
    private ImageSpan iconIn;
    private BackupImageView avatarImageView;
    private CombinedDrawable thumbDrawable;
    private Paint circlePaint;

    /**
     * Captured once when the cell is created, so setTransaction looks users up in the account that
     * was selected at that moment.
     */
    private int currentAccount = UserConfig.selectedAccount;
    private boolean drawDivider;

    public TransactionCell(Context context) {
        this(context, true, "");
    }

    public TransactionCell(Context context, boolean photo, String type) {
        super(context);

        circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeCap(Paint.Cap.ROUND);
        circlePaint.setStrokeWidth(AndroidUtilities.dp(3));

        // mutate() gives this cell its own drawable state, so the colour filters set here and in
        // setTransaction do not tint other users of the same resource.
        greenDrawable = context.getResources().getDrawable(R.drawable.ic_call_made_green_18dp).mutate();
        // ImageSpan draws the drawable at its bounds, so without them the arrow would have zero
        // size.
        greenDrawable.setBounds(0, 0, greenDrawable.getIntrinsicWidth(), greenDrawable.getIntrinsicHeight());
        greenDrawable.setColorFilter(new PorterDuffColorFilter(Theme.getColor(Theme.key_calls_callReceivedGreenIcon), PorterDuff.Mode.MULTIPLY));
        iconOut = new ImageSpan(greenDrawable, DynamicDrawableSpan.ALIGN_BOTTOM);

        greenReceivedDrawable = context.getResources().getDrawable(R.drawable.ic_call_received_green_18dp).mutate();
        greenReceivedDrawable.setBounds(0, 0, greenReceivedDrawable.getIntrinsicWidth(), greenReceivedDrawable.getIntrinsicHeight());
        greenReceivedDrawable.setColorFilter(new PorterDuffColorFilter(Theme.getColor(Theme.key_calls_callReceivedGreenIcon), PorterDuff.Mode.MULTIPLY));
        iconIn = new ImageSpan(greenReceivedDrawable, DynamicDrawableSpan.ALIGN_BOTTOM);

        avatarImageView = new BackupImageView(context);
        avatarImageView.setRoundRadius(AndroidUtilities.dp(24));

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType. CENTER);
        imageView.setVisibility(GONE);

        // The icon and the avatar share the same 48dp slot, and setTransaction shows only one of
        // them; when photo is false neither is added and the text rows start at 18dp.
        if (photo) {
            addView(imageView, LayoutHelper.createFrame(48, 48, Gravity.CENTER_VERTICAL | Gravity.LEFT, 18, 0, 12, 0));
        }
        if (photo)
            addView(avatarImageView, LayoutHelper.createFrame(48, 48, Gravity.CENTER_VERTICAL | Gravity.LEFT, 18, 0, 12, 0));
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The 78dp left margin is 18 + 48 + 12, the image's left margin, width and right margin,
        // so the text starts just past the image.
        addView(linearLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, photo ? 78 : 18, 0, 18, 0));

        nameTextView = new TextView(context);
        nameTextView.setSingleLine(true);
        nameTextView.getTypeface();
        nameTextView.setEllipsize(TextUtils.TruncateAt.END);
        nameTextView.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        nameTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        // Width 0 with weight 1 lets the name take all space left over by the wrap_content amount,
        // and it ellipsizes at the end when too long.
        linearLayout.addView(nameTextView, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f, 7, 8, 0, 0));

        amountTextView = new TextView(context);
        amountTextView.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
        amountTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        amountTextView.setTypeface(HulugramUtils.getRoboBoldTypeface());

        linearLayout.addView(amountTextView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT, 0, 8, 0, 0));

        LinearLayout commentLayout = new LinearLayout(context);
        commentLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The 28dp top margin places this second row below the name and amount row, which sits at
        // the top of the frame.
        addView(commentLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, photo ? 78 : 18, 28, 18, 8));

        commentTextView = new TextView(context);
        commentTextView.setTextColor(Theme.getColor(Theme.key_dialogTextGray3));
        commentTextView.setEllipsize(TextUtils.TruncateAt.END);
        commentTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        commentTextView.setSingleLine(true);
        commentTextView.setIncludeFontPadding(false);
        commentTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        commentLayout.addView(commentTextView, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f, 7, 8, 0, 0));

        dateTextView = new TextView(context);
        dateTextView.setEllipsize(TextUtils.TruncateAt.END);
        dateTextView.setTextColor(Theme.getColor(Theme.key_dialogTextGray3));
        dateTextView.setSingleLine(true);
        dateTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        commentLayout.addView(dateTextView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT, 0, 8, 0, 0));

        setPadding(AndroidUtilities.dp(0), AndroidUtilities.dp(4), AndroidUtilities.dp(0), AndroidUtilities.dp(4));

        // Placeholder for rows whose user is not loaded: the air_time icon tinted with the blue
        // dialog colour (factor 0.9) over a 48dp circle of the same colour at factor 0.3.
        Drawable drawable = context.getResources().getDrawable(R.drawable.air_time);
        if (drawable != null) {
            drawable.setColorFilter(HulugramUtils.getTransparentColor(Theme.getColor(Theme.key_dialogTextBlue), 0.9f), PorterDuff.Mode.MULTIPLY);
        }
        ShapeDrawable circleDrawable = Theme.createCircleDrawable(AndroidUtilities.dp(48), HulugramUtils.getTransparentColor(Theme.getColor(Theme.key_dialogTextBlue), 0.3f));
        thumbDrawable = new CombinedDrawable(circleDrawable, drawable);
    }

    /**
     * Shows the total of amount plus bonus, followed by the bonus in smaller green text, using
     * Java's default double formatting. For amount 100.0 and bonus 20.0 the text is "Br 120.0
     * +20.0": amountStr "Br 120.0" has 8 characters, so both spans cover indices 8 to 14, the "
     * +20.0" part.
     */
    public SpannableStringBuilder getFormattedAmount(double amount, double bonus, Context context) {
        String amountStr = "Br " + (amount + bonus);  // First part in black
        String bonusStr = " +" + bonus;    // Second part in green

        // Create a SpannableStringBuilder to apply different colors/styles
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(amountStr + bonusStr);

        // Set the green color and smaller size for the bonus amount
        ForegroundColorSpan greenColorSpan = new ForegroundColorSpan(Theme.getColor(Theme.key_color_green));
        // Exclusive at both ends, so text later inserted at the edges of the bonus does not take
        // on its styling.
        spannableStringBuilder.setSpan(greenColorSpan, amountStr.length(), amountStr.length() + bonusStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        RelativeSizeSpan smallerTextSpan = new RelativeSizeSpan(0.75f); // Reduce text size to 75%
        spannableStringBuilder.setSpan(smallerTextSpan, amountStr.length(), amountStr.length() + bonusStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableStringBuilder;
    }

    /**
     * Fills the row from one transaction; needDivider decides whether onDraw paints the bottom
     * line.
     */
    public void setTransaction(ServicesDataController.Transaction transaction, boolean needDivider) {
        // Only a positive bonus gets the two-part amount; zero or negative bonuses show the plain
        // amount formatted by ShopUtils.formatCurrencyBirr.
        if (transaction.applied_bonus > 0 ){
            amountTextView.setText(getFormattedAmount(transaction.amount, transaction.applied_bonus, getContext()));
        } else {
            String amountFormatted = String.format(Locale.US, "%s", ShopUtils.formatCurrencyBirr(transaction.amount));
            amountTextView.setText(amountFormatted);
        }
        // The user comes from the account's MessagesController by telegram_id and can be null, in
        // which case the name stays empty and the placeholder icon is shown.
        TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(transaction.telegram_id);
        commentTextView.setText(ShopUtils.formatFullData(transaction.created_at));
        int color = Theme.getColor(Theme.key_calls_callReceivedGreenIcon);
        String from = "";
        if (user != null) {
            from = UserObject.getUserName(user);
        }
        String beforeString = "";
        if (LocaleController.isRTL) {
            // U+202B is the Unicode right-to-left embedding mark; it shifts the span offsets below
            // by one character.
            beforeString = "\u202B";
        }
        // The first of the two spaces is covered by the arrow span and the second separates it
        // from the name. In left-to-right locales the span covers index 0 to 1, and in RTL locales
        // index 1 to 2.
        SpannableString spannableDirection = new SpannableString(beforeString + "  " + from);
        // The outgoing arrow is used unless the looked-up user is the current account's own user.
        if (!UserObject.isUserSelf(user)) {
            if (iconOut != null) {
                // SRC_IN replaces the MULTIPLY filter set in the constructor and paints the
                // arrow's shape fully in the green call icon colour.
                iconOut.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
            spannableDirection.setSpan(iconOut, beforeString.length(), beforeString.length() + 1, 0);
        } else {
            if (iconIn.getDrawable() != null) {
                iconIn.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
            spannableDirection.setSpan(iconIn, beforeString.length(), beforeString.length() + 1, 0);

        }

        nameTextView.setText(spannableDirection);
        // Both visibilities are set on every call, because a reused cell may still be showing the
        // other view from its previous transaction.
        if (user != null) {
            imageView.setVisibility(GONE);
            avatarImageView.setVisibility(VISIBLE);
            AvatarDrawable avatarDrawable = new AvatarDrawable();
            avatarDrawable.setInfo(user);
            // The AvatarDrawable is passed as the placeholder, so the user's initials appear until
            // the small profile photo loads, or stay if there is none.
            avatarImageView.setImage(ImageLocation.getForUser(user, ImageLocation.TYPE_SMALL), "50_50", null, avatarDrawable, null);
        } else {
            imageView.setVisibility(VISIBLE);
            avatarImageView.setVisibility(GONE);
            imageView.setImageDrawable(thumbDrawable);
        }

        drawDivider = needDivider;
        // FrameLayout skips onDraw while willNotDraw is true, so drawing is enabled only when the
        // divider is wanted.
        setWillNotDraw(!needDivider);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is forced to exactly the parent's size; the height is UNSPECIFIED, so the 0
        // size is ignored and the cell takes the height of its children plus padding.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(0), MeasureSpec.UNSPECIFIED));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawDivider) {
            // Draws along the last pixel row, from 65dp to the right edge.
            canvas.drawLine(AndroidUtilities.dp(65), getMeasuredHeight() - 1, getMeasuredWidth(), getMeasuredHeight() - 1, Theme.dividerPaint);
        }
    }
}
