/*
 * Renders one marketplace trade as a fixed-height list row: a 70dp thumbnail, title, price, a
 * colored status pill, a date, and a bottom row of three pill tags for shop, buyer and payment
 * provider. A caller creates the cell once and then binds it with setTrade for an order or
 * setTradeInvoice for an invoice. Each bind overwrites only the views its model has data for, so
 * views it skips keep whatever an earlier bind put there. OrderState maps the server status text
 * to one of three color groups, and TagIconView draws each small avatar-or-icon tag.
 */
package plus.marketplace.cells;

import static org.telegram.messenger.AndroidUtilities.dp;

import android.content.Context;
import android.graphics.Canvas;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Instant;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ImageLocation;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.CombinedDrawable;
import org.telegram.ui.Components.LayoutHelper;

import plus.marketplace.data.ShopDataSerializer;
import plus.marketplace.escrow.InvoiceModel;
import plus.marketplace.escrow.OrderModel;
import plus.marketplace.utils.ShopUtils;
import plus.net.ServicesModel.PaymentProvider;
import plus.utils.HulugramUtils;

/**
 * List row whose views are built once in the constructor and filled in by the two bind methods.
 */
public class TradeCell extends FrameLayout {

    private final BackupImageView backupImageView;
    private final TextView titleTextView;
    private final TextView priceTextView;
    private final TextView statusTextView;
    private final TextView dateTextView;
    private TagIconView shopTextView;
    private TagIconView paymentView;
    private TagIconView userIconView;

    private OrderModel currentOrder;
    private ShopDataSerializer.OfferModel currentOffer;

    /**
     * Width comes from the parent, but height is always forced to exactly 130dp, which the fixed
     * top margins of the children (tags at 94dp plus 12dp bottom margin) are laid out to fit.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(130), MeasureSpec.EXACTLY));
    }

    private int currentAccount = UserConfig.selectedAccount;

    public TradeCell(Context context) {
        super(context);

        backupImageView = new BackupImageView(context);
        backupImageView.setAspectFit(true);
        backupImageView.setRoundRadius(dp(8));
        // The left inset of 16dp plus the 70dp width puts the image's right edge at 86dp; text
        // columns start at 102dp to leave a gap.
        addView(backupImageView, LayoutHelper.createFrame(70, 70, Gravity.LEFT | Gravity.TOP, 16, 12, 0, 12));

        titleTextView = new TextView(context);
        titleTextView.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        titleTextView.setLines(1);
        titleTextView.setTypeface(HulugramUtils.getRobotoMediumTypeface());
        titleTextView.setMaxLines(1);
        titleTextView.setSingleLine(true);
        titleTextView.setGravity(Gravity.LEFT | Gravity.TOP);
        // The 100dp right margin reserves space for the right-aligned status pill and date so a
        // long title does not run under them.
        addView(titleTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP,
                102, 12, 100, 0));

        priceTextView = new TextView(context);
        priceTextView.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
        priceTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        priceTextView.setLines(1);
        priceTextView.setTypeface(HulugramUtils.getRobotoMediumTypeface());
        priceTextView.setMaxLines(1);
        priceTextView.setSingleLine(true);
        priceTextView.setGravity(Gravity.LEFT | Gravity.TOP);
        addView(priceTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP,
                102, 40, 100, 0));

        statusTextView = new TextView(context);
        statusTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        statusTextView.setLines(1);
        statusTextView.setTypeface(HulugramUtils.getRobotoMediumTypeface());
        statusTextView.setPadding(dp(8), dp(4), dp(8), dp(4));
        statusTextView.setMaxLines(1);
        statusTextView.setSingleLine(true);
        statusTextView.setGravity(Gravity.LEFT | Gravity.TOP);
        addView(statusTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP,
                8, 12, 12, 0));

        dateTextView = new TextView(context);
        dateTextView.setTextColor(Theme.getColor(Theme.key_dialogTextGray));
        dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        dateTextView.setLines(1);
        dateTextView.setMaxLines(1);
        dateTextView.setSingleLine(true);
        dateTextView.setGravity(Gravity.LEFT | Gravity.TOP);
        addView(dateTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP,
                0, 54, 12, 0));

        var linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        // The tag row sits below the 70dp image (12 + 70 + 12 = 94dp).
        addView(linearLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT,
                LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 16, 94, 0, 12));

        // Creates three tags in row order, left to right: index 0 becomes the shop tag, 1 the user
        // tag, 2 the payment tag.
        for (int x = 0; x < 3; x++) {
            var tagIconView = new TagIconView(context);
            if (x == 0) shopTextView = tagIconView;
            else if (x == 1) userIconView = tagIconView;
            else paymentView = tagIconView;

            linearLayout.addView(tagIconView,
                    LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.BOTTOM, 8, 0, 8, 0));
        }
    }

    public OrderModel getCurrentOrder() {
        return currentOrder;
    }

    public ShopDataSerializer.OfferModel getProductOffer() {
        return currentOffer;
    }

    private boolean drawDivider;

    /**
     * Binds an order; the divider flag decides whether a bottom line is drawn. If the order or its
     * item is null, the method returns before touching anything, so the cell keeps its previous
     * content and currentOrder is unchanged.
     */
    public void setTrade(OrderModel order, boolean divider) {
        if (order == null || order.item == null)
            return;

        currentOrder = order;
        var imgLocation = order.item.picture != null ? order.item.picture.photo : null;
        backupImageView.setImage(imgLocation, "100_100", null);

        // A null title leaves the previous text in place rather than clearing it.
        if (order.item.title != null)
            titleTextView.setText(order.item.title);

        priceTextView.setText(ShopUtils.formatCurrency(order.amount));

        // created_at must be an ISO-8601 instant string for Instant.parse; epoch millis are
        // divided by 1000 to give the seconds the date formatter takes. On a null or malformed
        // value the exception is swallowed and the date view keeps its old text.
        try {
            var instant = Instant.parse(order.created_at);
            var seconds = instant.toEpochMilli() / 1000L;
            dateTextView.setText(LocaleController.stringForMessageListDate(seconds));
        } catch (Exception ignored) {
        }

        statusTextView.setText(order.escrow_status_text);

        // Picks the pill color from the status text. Failed or Refunded gives a fixed amber,
        // Released gives the red avatar color, and Initiated or Escrowed gives green. Any other
        // text leaves 0, a fully transparent ARGB value. escrow_status_text must be non-null
        // because the OrderState checks call equals on it.
        int foregroundColor = 0;
        if (OrderState.isCanceled(order.escrow_status_text)) {
            foregroundColor = 0xFFFFBF00;
        } else if (OrderState.isCompleted(order.escrow_status_text)) {
            foregroundColor = Theme.getColor(Theme.key_avatar_backgroundRed);
        } else if (OrderState.isPending(order.escrow_status_text)) {
            foregroundColor = Theme.getColor(Theme.key_avatar_backgroundGreen);
        }

        // The background is the same color at 10% opacity with 4dp corners, so the pill tints the
        // text color faintly.
        var drawable = Theme.createRoundRectDrawable(dp(4),
                HulugramUtils.getTransparentColor(foregroundColor, 0.1f));

        statusTextView.setBackground(drawable);
        statusTextView.setTextColor(foregroundColor);

        // Each tag is only updated when its source object exists; otherwise it shows what an
        // earlier bind set.
        if (order.destination_shop != null) {
            var photo = order.destination_shop.profile_picture != null ? order.destination_shop.profile_picture.photo : null;
            shopTextView.setData(photo, order.destination_shop.title, R.drawable.ic_shop);
        }

        if (order.payment_provider != null) {
            // Names longer than 20 characters are cut to their first 12 plus "...". For example, a
            // 25-character name becomes 15 characters, while a 13 to 20 character name is shown
            // whole.
            var providerName = order.payment_provider.name.length() > 20 ? String.format("%s...", order.payment_provider.name.substring(0, 12)) : order.payment_provider.name;
            paymentView.setData(order.payment_provider.image, providerName, R.drawable.filter_money);
        }

        if (order.source != null) {
            if (order.tgUser == null) {
                order.tgUser = new TLRPC.User() {
                };
                order.tgUser.first_name = order.source.first_name;
                order.tgUser.last_name = order.source.last_name;
                order.tgUser.id = 0;
                order.tgUser.photo = new TLRPC.TL_userProfilePhotoEmpty();
            }
            userIconView.setData(order.tgUser);
        }

        drawDivider = divider;

        // FrameLayout skips onDraw by default. Turning drawing on only when a divider is wanted
        // lets onDraw run just for those rows.
        setWillNotDraw(!drawDivider);
        invalidate();
    }

    /**
     * Binds an invoice instead of an order. It sets image, title, price and the three tags, but
     * never touches currentOrder, the date or the status pill, so those keep values from any
     * earlier setTrade call. A null invoice leaves the cell unchanged.
     */
    public void setTradeInvoice(InvoiceModel invoice, boolean divider) {
        if (invoice == null)
            return;

        var imgLocation = invoice.photo == null ? null : invoice.photo;
        backupImageView.setImage(imgLocation, "100_100", null);
        titleTextView.setText(invoice.title);
        priceTextView.setText(ShopUtils.formatCurrency(invoice.totalPrice));

        if (invoice.shop != null) {
            var photo = invoice.shop.profilePic != null ? invoice.shop.profilePic.photo : null;
            shopTextView.setData(photo, invoice.shop.title, R.drawable.ic_shop);
        }

        if (invoice.paymentProvider != null) {
            // Same 20/12 truncation rule as for orders, but with a different fallback money icon.
            var providerName = invoice.paymentProvider.name.length() > 20 ? String.format("%s...", invoice.paymentProvider.name.substring(0, 12)) : invoice.paymentProvider.name;
            paymentView.setData(invoice.paymentProvider.image, providerName, R.drawable.filter_money_solar);
        }

        if (invoice.currentUser != null) {
            userIconView.setData(invoice.currentUser);
        }

        drawDivider = divider;
        setWillNotDraw(!drawDivider);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws a one-pixel-high line along the last row of pixels, starting 120dp from the left
        // so it begins to the right of the thumbnail.
        if (drawDivider) {
            canvas.drawLine(dp(120), getMeasuredHeight() - 1, getMeasuredWidth(), getMeasuredHeight() - 1, Theme.dividerPaint);
        }
    }

    /**
     * Status names whose labels are compared exactly and case-sensitively against the server's
     * escrow status text.
     */
    public enum OrderState {
            INITIATED("Initiated"),
            ESCROWED("Escrowed"),
            FAILED("Failed"),
            RELEASED("Released"),
            REFUNDED("Refunded");

        String state;

        OrderState(String state) {
            this.state = state;
        }

        /**
         * Initiated and Escrowed count as pending. Each helper returns false for text that matches
         * none of its labels.
         */
        public static boolean isPending(String state) {
            return state.equals(INITIATED.state) || state.equals(ESCROWED.state);
        }

        public static boolean isCanceled(String state) {
            return state.equals(FAILED.state) || state.equals(REFUNDED.state);
        }

        public static boolean isCompleted(String state) {
            return state.equals(RELEASED.state);
        }

    }

    /**
     * Small rounded pill showing an 18dp circular image at the left and a 10dp-text label offset
     * 24dp to its right.
     */
    public static class TagIconView extends FrameLayout {

        BackupImageView avatarImageView;
        TextView titleView;
        CombinedDrawable thumbDrawable;

        public TagIconView(Context context) {
            super(context);
            addView(avatarImageView = new BackupImageView(context),
                    LayoutHelper.createFrame(18, 18));

            titleView = new TextView(context);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            addView(titleView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 24, 0, 6, 0));
            // Runs while thumbDrawable is still unset, so only the background and text color take
            // effect here; the icon colors are set again in setData.
            updateColors();
        }

        private void updateColors() {
            // 14dp corner radius on a short pill gives the rounded capsule shape.
            final var bg = Theme.createRoundRectDrawable(dp(14), getThemedColor(Theme.key_groupcreate_spanBackground));
            setBackground(bg);
            titleView.setTextColor(getThemedColor(Theme.key_windowBackgroundWhiteBlackText));
            Theme.setCombinedDrawableColor(thumbDrawable, getThemedColor(Theme.key_avatar_backgroundGreen), false);
            Theme.setCombinedDrawableColor(thumbDrawable, getThemedColor(Theme.key_avatar_actionBarIconBlue), true);
        }

        /**
         * Shows a Telegram user's avatar, with an AvatarDrawable built from the user as the
         * placeholder while the small photo loads, and the user's first name truncated by the same
         * 20/12 rule.
         */
        public void setData(TLRPC.User user) {
            avatarImageView.getImageReceiver().clearImage();
            final var mAvatarDrawable = new AvatarDrawable();
            mAvatarDrawable.setInfo(user);
            avatarImageView.getImageReceiver().setRoundRadius(dp(11));
            avatarImageView.getImageReceiver().setImage(ImageLocation.getForUser(user, ImageLocation.TYPE_SMALL), "22_22", mAvatarDrawable, null, null, 0);
            String name = UserObject.getFirstName(user);
            if (name.length() > 20)
                name = String.format("%s...", name.substring(0, 12));
            titleView.setText(name);
        }

        /**
         * Shows a remote image by URL, or, until it loads or if it fails, a green circle with the
         * given icon resource. name must be non-null since its length is read.
         */
        public void setData(String photoUrl, String name, int icon) {
            avatarImageView.getImageReceiver().clearImage();

            thumbDrawable = Theme.createCircleDrawableWithIcon(dp(18), icon);
            Theme.setCombinedDrawableColor(thumbDrawable, getThemedColor(Theme.key_avatar_backgroundGreen), false);
            Theme.setCombinedDrawableColor(thumbDrawable, getThemedColor(Theme.key_avatar_text), true);

            // A 9dp radius on the 18dp view makes the image a circle.
            avatarImageView.getImageReceiver().setRoundRadius(dp(9));
            avatarImageView.getImageReceiver().setImage(photoUrl, "22_22", thumbDrawable, null, 0L);

            titleView.setText(name);

            if (name.length() > 20)
                name = String.format("%s...", name.substring(0, 12));

            titleView.setText(name);
        }

        /**
         * Every tag color is read from the global theme rather than from a per-view resources
         * provider.
         */
        private int getThemedColor(int key) {
            return Theme.getColor(key);
        }
    }
}
