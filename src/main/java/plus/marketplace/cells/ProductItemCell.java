/*
 * Builds a grid cell for a marketplace item: a picture with a dark-to-clear top overlay, a white
 * date on the picture, an optional tag strip, a heart icon, and a column holding the title, price,
 * struck-out old price and a shop row. The constructor creates every view once. One of the binder
 * methods (setProduct, setFeatureProduct, setProductColl, setInstaProduct, setUser) then fills the
 * views from a model and records product_id, shop_id and is_liked. The click listeners read those
 * three fields when they call the Delegate, and setFav later changes the heart and copies the new
 * state back into the model kept by a binder.
 */
package plus.marketplace.cells;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.ImageLocation;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.SimpleTextView;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.CombinedDrawable;
import org.telegram.ui.Components.CrossfadeDrawable;
import org.telegram.ui.Components.LayoutHelper;

import plus.marketplace.data.ShopDataSerializer;
import plus.marketplace.utils.ShopUtils;

/**
 * The only constructor takes an extra type argument and no AttributeSet, so the cell can only be
 * created in code, not inflated from XML.
 */
@SuppressLint({"ViewConstructor"})
public class ProductItemCell extends FrameLayout
{
    // Set only by setProduct; setFav writes is_favorite back here only when featuredProduct is
    // null.
    private ShopDataSerializer.Product product;

    private BackupImageView imageView;
    private TextView titleTextView;

    private TextView priceTextView;

    private TextView oldPriceTextView;
    private FrameLayout shopFrameLayout;
    private BackupImageView shopProfileImageView;
    private SimpleTextView shopTitleTextView;
    private ImageView favImageView;
    private TextView dateTextView;
    private FrameLayout tagLayout;
    private TextView tagText;

    // is_liked, product_id and shop_id hold the state of the last bind and are what the heart and
    // shop click listeners send to the delegate.
    private boolean is_liked;
    private int product_id;
    private long shop_id;
    private Drawable verifiedCheckDrawable;
    private Drawable verifiedDrawable;
    private CrossfadeDrawable verifiedCrossfadeDrawable;
    // Set only by setFeatureProduct; setFav updates this model ahead of product.
    private ShopDataSerializer.FeaturedProduct featuredProduct;

    private GradientDrawable topOverlayGradient;

    // type only changes the padding taken off the picture (0 gives dp(4), anything else dp(12));
    // both branches compute the same size.
    public ProductItemCell(Context context, int type)
    {
        super(context);

        int size = 0;
        int padding = 0;
        if (type == 0)
        {
            // size is one of two columns in dp units; e.g. a 1080 px wide phone at density 3 gives
            // getItemSize(2) = 537 px, and 537 / 3 = 179.
            size = (int) (getItemSize(2) / AndroidUtilities.density);
            padding = AndroidUtilities.dp(4);
        }
        else
        {
            size = (int) (getItemSize(2) / AndroidUtilities.density);
            padding = AndroidUtilities.dp(12);
        }

        imageView = new BackupImageView(context);
        imageView.setAspectFit(false);
        // Only the first two radii are non-zero, so the picture is rounded at the top and meets
        // the info column with square corners.
        imageView.getImageReceiver().setRoundRadius(AndroidUtilities.dp(6), AndroidUtilities.dp(6), 0, 0);

        addView(imageView, LayoutHelper.createFrame(size - padding, size - padding, Gravity.LEFT | Gravity.TOP));

        // The gradient runs from the given start color at the top to 0 (fully transparent) at the
        // bottom, so the white date text has a darker backing.
        topOverlayGradient = new android.graphics.drawable.GradientDrawable(android.graphics.drawable.GradientDrawable.Orientation.TOP_BOTTOM, new int[]{1375731712, 0});

        // Radii are x/y pairs from top-left clockwise; only the top two corners are rounded,
        // matching the picture under it.
        topOverlayGradient.setCornerRadii(new float[]{AndroidUtilities.dp(6), AndroidUtilities.dp(6),
                AndroidUtilities.dp(6), AndroidUtilities.dp(6), 0.0F, 0.0F, 0.0F, 0.0F});

        topOverlayGradient.setShape(GradientDrawable.RECTANGLE);

        View topOverlayView = new View(context);
        topOverlayView.setBackground(topOverlayGradient);
        // Added after imageView with the same size and gravity, so it is drawn exactly on top of
        // the picture.
        addView(topOverlayView, LayoutHelper.createFrame(size - padding, size - padding, Gravity.LEFT | Gravity.TOP));


        int white = Theme.getColor(Theme.key_windowBackgroundWhite);
        GradientDrawable backgroundColor = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{white, white});
        // Pairs read from top-left clockwise give square left corners and rounded right corners,
        // so the tag sits flush with the picture's left edge.
        backgroundColor.setCornerRadii(new float[]{AndroidUtilities.dp(0), AndroidUtilities.dp(0),
                AndroidUtilities.dp(6), AndroidUtilities.dp(6), AndroidUtilities.dp(6), AndroidUtilities.dp(6),
                AndroidUtilities.dp(0), AndroidUtilities.dp(0), AndroidUtilities.dp(6), AndroidUtilities.dp(6)});
        backgroundColor.setShape(GradientDrawable.RECTANGLE);

        tagLayout = new FrameLayout(context);
        // Stays hidden until setDeliverable(true) shows it.
        tagLayout.setVisibility(GONE);
        tagLayout.setBackground(backgroundColor);

        tagText = new TextView(getContext());
        tagText.setLines(1);
        tagText.setSingleLine(true);
        tagText.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
        tagText.setTextSize(1, 10);
        tagText.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        tagText.setPadding(AndroidUtilities.dp(2), AndroidUtilities.dp(2), AndroidUtilities.dp(2), AndroidUtilities.dp(2));
        tagText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        tagText.setGravity(Gravity.CENTER_VERTICAL);
        tagText.setCompoundDrawablePadding(AndroidUtilities.dp(4));
        tagText.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));

        tagLayout.addView(tagText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));

        // The top margin places the tag 22 dp above the bottom edge of the picture.
        addView(tagLayout, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 0, size - padding - 14 - 8, 0, 0));

        favImageView = new ImageView(context)
        {
            @Override
            protected void onDraw(Canvas canvas)
            {
                if (getDrawable() != null)
                {
                    // Anchor the icon to the bottom-right corner of the view
                    int x = (getWidth() / 2 + (getWidth() / 2)) - getDrawable().getIntrinsicWidth();
                    // Integer halves drop the odd pixel: a view 33 px high gives 16 + 16 = 32, so
                    // the drawable is drawn from y = 32 minus its intrinsic height.
                    int y = (getHeight() / 2 + (getHeight() / 2)) - getDrawable().getIntrinsicHeight();
                    // save/restore keeps the translation from affecting anything drawn on the
                    // canvas afterwards.
                    canvas.save();
                    canvas.translate(x, y);
                    getDrawable().draw(canvas);
                    canvas.restore();
                }
            }
        };

        favImageView.setScaleType(ImageView.ScaleType.CENTER);
        // The binders later replace this filter through setColorFilter(int), which uses SRC_ATOP
        // rather than MULTIPLY.
        favImageView.setColorFilter(new PorterDuffColorFilter(Theme.getColor(Theme.key_dialogTextBlack), PorterDuff.Mode.MULTIPLY));
        // The 32 dp square sits just below the picture at the right, in the space the info column
        // leaves free with its 32 dp right margin.
        addView(favImageView, LayoutHelper.createFrame(32, 32, Gravity.RIGHT | Gravity.TOP, 0, size - padding, 0, 0));
        favImageView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Before setDelegate is called, taps on the heart do nothing.
                if (delegate != null)
                {
                    // Sends is_liked as it was before the tap; the icon only changes when setFav
                    // is called. Both overloads are invoked on each tap.
                    delegate.onProductLiked(shop_id, product_id, is_liked);
                    delegate.onProductLiked(shop_id, product_id, is_liked, ProductItemCell.this);
                }
            }
        });

        dateTextView = new TextView(context);
        dateTextView.setTextSize(1, 12);
        dateTextView.setTypeface(AndroidUtilities.getTypeface("fonts/roboto_bold.ttf"));
        dateTextView.setTextColor(Color.WHITE);
        dateTextView.setGravity(Gravity.LEFT);
        dateTextView.setSingleLine();
        dateTextView.setEllipsize(TextUtils.TruncateAt.END);
        // Placed over the top of the picture with 8 dp margins, where the overlay gradient is
        // darkest.
        addView(dateTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 8, 8, 8, 8));

        LinearLayout infoLayout = new LinearLayout(context);
        infoLayout.setOrientation(LinearLayout.VERTICAL);
        // Starts at the bottom of the picture and stops 32 dp short of the right edge to leave
        // room for the heart.
        addView(infoLayout, LayoutHelper.createFrame(size - padding, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 0, size - padding, 32, 0));

        titleTextView = new TextView(context);
        titleTextView.setTextSize(1, 13);
        titleTextView.setMaxLines(1);

        titleTextView.setLines(1);
        titleTextView.setSingleLine();
        titleTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        titleTextView.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
        titleTextView.setGravity(Gravity.LEFT);
        titleTextView.setPadding(AndroidUtilities.dp(2), AndroidUtilities.dp(2), AndroidUtilities.dp(2), AndroidUtilities.dp(2));
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);

        infoLayout.addView(titleTextView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 0, 0, 0, 0));

        priceTextView = new TextView(context);
        priceTextView.setTextSize(1, 15);

        priceTextView.setLines(1);
        priceTextView.setMaxLines(1);
        priceTextView.setTypeface(AndroidUtilities.getTypeface("fonts/roboto_bold.ttf"));
        priceTextView.setSingleLine(true);
        priceTextView.setTextColor(Theme.getColor(Theme.key_dialogTextBlack));
        priceTextView.setGravity(Gravity.LEFT);
        priceTextView.setPadding(AndroidUtilities.dp(2), AndroidUtilities.dp(2), AndroidUtilities.dp(2), AndroidUtilities.dp(2));

        infoLayout.addView(priceTextView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 0, 0, 0, 0));

        oldPriceTextView = new TextView(context);
        oldPriceTextView.setTextSize(1, 14);

        oldPriceTextView.setLines(1);
        oldPriceTextView.setMaxLines(1);
        oldPriceTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        oldPriceTextView.setSingleLine(true);
        oldPriceTextView.setEllipsize(TextUtils.TruncateAt.END);
        oldPriceTextView.setTextColor(Theme.getColor(Theme.key_dialogTextGray2));
        oldPriceTextView.setGravity(Gravity.LEFT);
        oldPriceTextView.setPadding(AndroidUtilities.dp(2), AndroidUtilities.dp(2), AndroidUtilities.dp(2), AndroidUtilities.dp(2));

        infoLayout.addView(oldPriceTextView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 0, 0, 0, 0));

        shopFrameLayout = new FrameLayout(context);
        infoLayout.addView(shopFrameLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 0, 8, 32, 0));
        shopFrameLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (delegate != null)
                {
                    // shop_id is whatever the last binder that sets it stored; setInstaProduct and
                    // setUser leave it unchanged and hide this row.
                    delegate.onShopClicked(shop_id);
                }
            }
        });

        shopProfileImageView = new BackupImageView(context);
        shopProfileImageView.setSize(AndroidUtilities.dp(18), AndroidUtilities.dp(18));
        // A 9 dp radius on an 18 dp square makes the shop picture a circle.
        shopProfileImageView.setRoundRadius(AndroidUtilities.dp(9));

        shopFrameLayout.addView(shopProfileImageView, LayoutHelper.createFrame(18, 18, Gravity.LEFT | Gravity.TOP));
        shopTitleTextView = new SimpleTextView(context);
        shopTitleTextView.setTextSize(10);
        shopTitleTextView.setDrawablePadding(AndroidUtilities.dp(4));

        shopTitleTextView.setTextColor(Theme.getColor(Theme.key_dialogTextGray2));
        // The 27 dp left margin is the 18 dp avatar plus a 9 dp gap.
        shopFrameLayout.addView(shopTitleTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 27, 0, 0, 0));

    }

    // Reuses the cell for a nearby user: the user's picture, first name and distance fill the
    // picture, title and price views, and the shop row and heart are hidden. The date, tag and old
    // price views are not touched.
    public void setUser(TLRPC.TL_peerLocated user)
    {
        TLRPC.User newUser = MessagesController.getInstance(UserConfig.selectedAccount).getUser(user.peer.user_id);
        imageView.setImage(ImageLocation.getForUser(newUser, 1), null, Theme.chat_attachEmptyDrawable, newUser);
        titleTextView.setText(UserObject.getFirstName(newUser,false));
        priceTextView.setText(formatDistance(user));
        shopFrameLayout.setVisibility(GONE);
        favImageView.setVisibility(GONE);
    }

    private String formatDistance(TLRPC.TL_peerLocated user)
    {
        return LocaleController.formatDistance(user.distance, 0);
    }


    // Receiver of shop and heart taps; null means those taps are ignored.
    private Delegate delegate;

    // Returns without changing anything when the model or its title is null or empty. It sets
    // product_id but neither shop_id nor is_liked, and hides the heart and shop row.
    public void setInstaProduct(ShopDataSerializer.InstaShop.Product product_data)
    {
        if (product_data == null || product_data.title == null || product_data.title.isEmpty())
        {
            return;
        }

        product_id = product_data.id;

        // If the date cannot be formatted, the exception is swallowed and the previous date text
        // stays.
        try
        {
            dateTextView.setText(ShopUtils.formatShopDate(product_data.creaed_at));
        }
        catch (Exception e)
        {
        }

        favImageView.setVisibility(GONE);
        // Upper-cases the first character and lower-cases the rest, e.g. "nEW Shoes" becomes "New
        // shoes"; the guard above ensures the title has at least one character.
        String productTitle = product_data.title.substring(0, 1).toUpperCase() + product_data.title.substring(1).toLowerCase();

        titleTextView.setText(productTitle);
        priceTextView.setText(ShopUtils.formatCurrency(product_data.price));
        if (product_data.picture != null && product_data.picture.photo != null)
        {
            imageView.setImage(product_data.picture.photo, "100_100", Theme.chat_attachEmptyDrawable);
        }
        else
        {
            imageView.setImage(null, null, Theme.chat_attachEmptyDrawable);
        }

        shopFrameLayout.setVisibility(GONE);
    }

    // Binds a featured product and keeps it so setFav can update its is_favorite. A null model, an
    // empty title or a missing shopSnip returns before any view or field changes.
    public void setFeatureProduct(ShopDataSerializer.FeaturedProduct product)
    {
        if (product == null || ShopUtils.isEmpty(product.title))
        {
            return;
        }

        if (product.shopSnip == null)
        {
            return;
        }
        featuredProduct = product;
        product_id = product.id;
        shop_id = product.shopSnip.channel;

        is_liked = product.is_favorite;

        // Liked shows the filled heart tinted red; otherwise the outline heart in the theme text
        // color.
        if (is_liked)
        {
            favImageView.setImageResource(R.drawable.like_hart_1);
            favImageView.setColorFilter(Color.parseColor("#ff2636"));
        }
        else
        {
            favImageView.setImageResource(R.drawable.like_hart);
            favImageView.setColorFilter(Theme.getColor(Theme.key_dialogTextBlack));
        }

        if (product.pictureSnip != null && product.pictureSnip.photo != null)
        {
            imageView.setImage(product.pictureSnip.photo, "100_100", Theme.chat_attachEmptyDrawable);
        }
        else
        {
            imageView.setImage(null, null, Theme.chat_attachEmptyDrawable);
        }


        String productTitle = product.title.substring(0, 1).toUpperCase() + product.title.substring(1).toLowerCase();

        titleTextView.setText(productTitle);
        priceTextView.setText(ShopUtils.formatCurrency(product.price));
        try
        {
            dateTextView.setText(ShopUtils.formatShopDate(product.created_at));
        }
        catch (Exception e)
        {
        }

        // If setDeliverable throws, the tag keeps whatever state it had before.
        try
        {
            setDeliverable(product.is_diliverble);
        }
        catch (Exception e)
        {
        }

        if (product.shopSnip != null)
        {
            if (product.shopSnip.profile_picture != null && product.shopSnip.profile_picture.photo != null)
            {
                shopProfileImageView.setImage(product.shopSnip.profile_picture.photo, "100_100", Theme.chat_attachEmptyDrawable);
            }
            else
            {
                // Without a shop picture, an AvatarDrawable is built from the first word of the
                // title, e.g. "Green Leaf Store" gives "Green".
                AvatarDrawable avatarDrawable = new AvatarDrawable();

                String first_char = product.shopSnip.title;

                String[] names = first_char.split(" ");

                if (names.length >= 1)
                {
                    first_char = names[0];
                }

                avatarDrawable.setTextSize(AndroidUtilities.dp(12));
                avatarDrawable.setInfo(0L, first_char, null);
                shopProfileImageView.setImage(null, "50_50", avatarDrawable);
            }
            shopTitleTextView.setText(product.shopSnip.title);

            try
            {
                // Verified shops get the cell's cached crossfade badge after the name; otherwise
                // any badge from an earlier bind is removed.
                if (product.shopSnip.is_verified)
                {
                    shopTitleTextView.setRightDrawable(getVerifiedCrossfadeDrawable());
                }
                else
                {
                    shopTitleTextView.setRightDrawable(null);
                }
            }
            catch (Exception e)
            {
            }
        }
        else
        {
            shopFrameLayout.setVisibility(GONE);
        }

        // The old price line appears only for a positive old price different from the price, e.g.
        // 200 and 150; an old price of 0 hides it, which also keeps formatPrice from dividing by
        // zero.
        if (product.old_price > 0 && product.old_price != product.price)
        {
            formatPrice(product.old_price, product.price);
        }
        else
        {
            oldPriceTextView.setVisibility(GONE);
        }
    }

    // Same flow as setFeatureProduct for the collection model, except that it keeps no reference
    // to the model and falls back to the empty placeholder instead of an initials avatar when the
    // shop has no picture.
    public void setProductColl(ShopDataSerializer.ProductColl product)
    {
        if (product == null || ShopUtils.isEmpty(product.title))
        {
            return;
        }

        if (product.shop == null)
        {
            return;
        }

        product_id = product.id;
        shop_id = product.shop.channel;

        is_liked = product.isFavorite;

        if (is_liked)
        {
            favImageView.setImageResource(R.drawable.like_hart_1);
            favImageView.setColorFilter(Color.parseColor("#ff2636"));
        }
        else
        {
            favImageView.setImageResource(R.drawable.like_hart);
            favImageView.setColorFilter(Theme.getColor(Theme.key_dialogTextBlack));
        }

        if (product.picture != null && product.picture.photo != null)
        {
            imageView.setImage(product.picture.photo, "100_100", Theme.chat_attachEmptyDrawable);
        }
        else
        {
            imageView.setImage(null, null, Theme.chat_attachEmptyDrawable);
        }


        String productTitle = product.title.substring(0, 1).toUpperCase() + product.title.substring(1).toLowerCase();

        titleTextView.setText(productTitle);
        priceTextView.setText(ShopUtils.formatCurrency(product.price));
        try
        {
            dateTextView.setText(ShopUtils.formatShopDate(product.createdAt));
        }
        catch (Exception e)
        {
        }

        try
        {
            setDeliverable(product.isDeliverable);
        }
        catch (Exception e)
        {
        }

        if (product.shop != null)
        {
            if (product.shop.profilePicture != null && product.shop.profilePicture.photo != null)
            {
                shopProfileImageView.setImage(product.shop.profilePicture.photo, "100_100", Theme.chat_attachEmptyDrawable);
            }
            else
            {
                shopProfileImageView.setImage(null, null, Theme.chat_attachEmptyDrawable);
            }
            shopTitleTextView.setText(product.shop.title);

            try
            {
                if (product.shop.isVerified)
                {
                    shopTitleTextView.setRightDrawable(getVerifiedCrossfadeDrawable());
                }
                else
                {
                    shopTitleTextView.setRightDrawable(null);
                }
            }
            catch (Exception e)
            {
            }
        }
        else
        {
            shopFrameLayout.setVisibility(GONE);
        }

        // oldPrice is a boxed value, so the null check must come before the comparison that
        // unboxes it.
        if (product.oldPrice != null && product.oldPrice > 0 && product.oldPrice.doubleValue() != product.price)
        {
            formatPrice(product.oldPrice, product.price);
        }
        else
        {
            oldPriceTextView.setVisibility(GONE);
        }
    }

    // Builds "old price + percent change" in one span string: the old price is struck through and
    // the percent part is smaller and colored. E.g. old 200, new 150: diff 50, 25.0 percent,
    // giving " 25% off" in green; old 100, new 125 gives " 25% up" in red.
    private void formatPrice(double oldPrice, double newPrice)
    {
        String oldPriceText = ShopUtils.formatCurrency(oldPrice);

        int oldPriceLength = oldPriceText.length();
        double diff = oldPrice - newPrice;

        // abs keeps the percentage positive; the sign of diff alone chooses "off" or "up".
        double percentDiff = Math.abs((diff / oldPrice) * 100);


        int percentTextColor;
        String percentText;

        if (diff > 0)
        {
            percentTextColor = Theme.getColor(Theme.key_chat_inGreenCall);
            percentText = " " + String.format("%.1f", percentDiff) + "% off";
        }
        else
        {
            percentTextColor = Theme.getColor(Theme.key_color_red);
            percentText = " " + String.format("%.1f", percentDiff) + "% up";
        }


        // Drop a trailing ".0" from whole percentages
        if (percentText.contains(".0%"))
        {
            percentText = percentText.replace(".0%", "%");
        }

        String oldPriceFormatted = oldPriceText + percentText;


        SpannableString spanString = new SpannableString(oldPriceFormatted);
        // The strikethrough stops at oldPriceLength, so it covers only the price and not the
        // percent text that follows it.
        spanString.setSpan(new StrikethroughSpan(), 0, oldPriceLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The color and 0.7 size spans cover the percent text, including its leading space.
        spanString.setSpan(new ForegroundColorSpan(percentTextColor), oldPriceLength, oldPriceFormatted.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new RelativeSizeSpan(0.7f), oldPriceLength, oldPriceFormatted.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        oldPriceTextView.setText(spanString);
        oldPriceTextView.setVisibility(VISIBLE);
    }

    // Binds the main product model. The object is kept so setFav can update its is_favorite. Its
    // shop has no picture or verified mark, so the shop row shows the placeholder and the name.
    public void setProduct(ShopDataSerializer.Product _product)
    {
        if (_product == null || ShopUtils.isEmpty(_product.title))
        {
            return;
        }
        if (_product.shop == null)
        {
            return;
        }

        // Stored so setFav can copy a later like state back into this model.
        product = _product;
        product_id = _product.id;
        shop_id = _product.shop.chanel;

        is_liked = _product.is_favorite;

        if (is_liked)
        {
            favImageView.setImageResource(R.drawable.like_hart_1);
            favImageView.setColorFilter(Color.parseColor("#ff2636"));
        }
        else
        {
            favImageView.setImageResource(R.drawable.like_hart);
            favImageView.setColorFilter(Theme.getColor(Theme.key_dialogTextBlack));
        }

        if (_product.images != null && _product.images.photo != null)
        {
            imageView.setImage(_product.images.photo, "100_100", Theme.chat_attachEmptyDrawable);
        }
        else
        {
            imageView.setImage(null, null, Theme.chat_attachEmptyDrawable);
        }
        // The shop avatar is reset to the placeholder and the badge is removed, so nothing from an
        // earlier bind stays on a reused cell.
        shopProfileImageView.setImage(null, null, Theme.chat_attachEmptyDrawable);
        shopTitleTextView.setText(_product.shop.title);
        shopTitleTextView.setRightDrawable(null);


        String productTitle = _product.title.substring(0, 1).toUpperCase() + _product.title.substring(1).toLowerCase();

        titleTextView.setText(productTitle);
        priceTextView.setText(ShopUtils.formatCurrency(_product.price));
        try
        {
            dateTextView.setText(ShopUtils.formatShopDate(_product.created_at));
        }
        catch (Exception e)
        {
        }



        try
        {
            setDeliverable(_product.is_diliverble);
        }
        catch (Exception e)
        {
        }
        // Same rule as the other binders: the old price is shown only when it is positive and
        // differs from the price.
        if (_product.old_price > 0 && _product.old_price != _product.price)
        {
            formatPrice(_product.old_price, _product.price);
        }
        else
        {
            oldPriceTextView.setVisibility(GONE);
        }

    }


    // Updates is_liked and the heart icon, then writes the state into featuredProduct if a
    // featured product was bound, otherwise into product if one was bound.
    public void setFav(boolean isFav)
    {
        is_liked = isFav;

        if (isFav)
        {
            favImageView.setImageResource(R.drawable.like_hart_1);
            favImageView.setColorFilter(Color.parseColor("#ff2636"));
        }
        else
        {
            favImageView.setImageResource(R.drawable.like_hart);
            favImageView.setColorFilter(Theme.getColor(Theme.key_dialogTextBlack));
        }

        if (featuredProduct != null)
        {
            featuredProduct.is_favorite = is_liked;
        }
        else if (product != null)
        {
            product.is_favorite = is_liked;
        }
    }

    public void setDelegate(Delegate delegate)
    {
        this.delegate = delegate;
    }

    // Shows the tag with the localized label and a red-tinted icon on its right; false hides the
    // whole tag.
    private void setDeliverable(boolean isDeliverable)
    {
        if (isDeliverable)
        {
            tagLayout.setVisibility(VISIBLE);
            tagText.setText(LocaleController.getString("Deliverable", R.string.Deliverable));
            // A new drawable is built on every call, so tinting it does not change the theme's
            // shared drawables; the color value matches the liked-heart red.
            CrossfadeDrawable loadingDrawable = getDilvierbleDrawable();
            loadingDrawable.mutate();
            loadingDrawable.setColorFilter(0xFFFF2636, PorterDuff.Mode.SRC_IN);
            tagText.setCompoundDrawablesWithIntrinsicBounds(null, null, loadingDrawable, null);
        }
        else
        {
            tagLayout.setVisibility(GONE);
        }
    }

    private CrossfadeDrawable getDilvierbleDrawable()
    {
        // newDrawable().mutate() gives copies, so the later tint does not reach the theme's shared
        // verified drawables.
        Drawable shadowDrawable = Theme.profile_verifiedDrawable.getConstantState().newDrawable().mutate();
        Drawable backgroundDrawable = Theme.profile_verifiedCheckDrawable.getConstantState().newDrawable().mutate();
        CrossfadeDrawable loffDrawable = new CrossfadeDrawable(new CombinedDrawable(shadowDrawable, backgroundDrawable), ContextCompat.getDrawable(ApplicationLoader.applicationContext, R.drawable.verified_profile));
        return loffDrawable;
    }

    private Drawable getVerifiedCrossfadeDrawable()
    {
        // Built once per cell on first use and reused by every later bind that shows a verified
        // shop.
        if (verifiedCrossfadeDrawable == null)
        {
            verifiedDrawable = Theme.profile_verifiedDrawable.getConstantState().newDrawable().mutate();
            verifiedCheckDrawable = Theme.profile_verifiedCheckDrawable.getConstantState().newDrawable().mutate();
            verifiedCrossfadeDrawable = new CrossfadeDrawable(new CombinedDrawable(verifiedDrawable, verifiedCheckDrawable), ContextCompat.getDrawable(ApplicationLoader.applicationContext, R.drawable.verified_profile));

        }
        return verifiedCrossfadeDrawable;
    }

    // Splits the available width into number columns with a 2 dp gap between them, in pixels. The
    // width is the screen width on phones and a fixed 490 dp on tablets. E.g. 1080 px at density 3
    // with number 2 gives (1080 - 6) / 2 = 537. number must be positive.
    public static int getItemSize(int number)
    {
        int size = AndroidUtilities.isTablet() ? AndroidUtilities.dp(490) : AndroidUtilities.displaySize.x;
        size = (size - (number - 1) * AndroidUtilities.dp(2)) / number;
        return size;
    }

    // Callbacks for the shop row and the heart. On each heart tap both onProductLiked overloads
    // run; the second also passes the cell, so the receiver can call setFav on it.
    public interface Delegate
    {
        void onShopClicked(long _shopId);

        void onProductLiked(long id, int pid, boolean isLiked);

        void onProductLiked(long id, int pid, boolean isLiked, ProductItemCell cell);
    }
}
