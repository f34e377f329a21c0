/*
 * Static helpers shared by the marketplace screens, with no state of their own. They format money
 * as "ETB …" or "… Birr" strings, and turn server ISO timestamps into relative or full dates. They
 * convert channel ids between the server's bot form and the app's client form, and open the
 * product and escrow screens from ids or scanned text. They build share texts and listing status
 * titles. There are also small drawable, animation, haptic and bitmap-to-file helpers, which work
 * on their arguments and the application context.
 */
package plus.marketplace.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.HapticFeedbackConstants;
import android.view.View;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;

import plus.marketplace.ProductDetailActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Locale;

public class ShopUtils {

    /** Bot API form of a channel id: -(1000000000000 + id). */
    private static final long BOT_CHANNEL_SHIFT = 1000000000000L;

    /** Empty, or the text "null" that a missing value prints as. */
    public static boolean isEmpty(String text) {
        // The literal "null" also counts as empty, so formatCurrency(String) returns "" and
        // parseDate gives up on it.
        return TextUtils.isEmpty(text) || "null".equals(text);
    }

    // ---- money and dates

    public static String formatCurrency(double amount) {
        // Example: 1234.5 becomes "ETB 1,234.5".
        return "ETB " + formatAmount(amount);
    }

    /** A number given as text; text that is no number is shown as it is. */
    public static String formatCurrency(String amount) {
        if (isEmpty(amount)) {
            return "";
        }
        try {
            // The text is trimmed and thousands commas are removed before parsing, so " 2,500 "
            // becomes "ETB 2,500".
            return formatCurrency(Double.parseDouble(amount.trim().replace(",", "")));
        } catch (NumberFormatException e) {
            return amount;
        }
    }

    public static String formatCurrencyBirr(double amount) {
        return formatAmount(amount) + " Birr";
    }

    private static String formatAmount(double amount) {
        // The pattern "#,##0.##" with US symbols always groups with commas, uses a dot for
        // decimals, and keeps at most two decimals without trailing zeros, whatever the device
        // locale. For example, 1000 gives "1,000" and 1234.567 gives "1,234.57".
        return new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(amount);
    }

    /** How long ago: "just now", "5 minutes ago", "3 days ago", then the date. */
    public static String formatShopDate(String date) {
        ZonedDateTime time = parseDate(date);
        if (time == null) {
            // Unparsable text is returned as it came in, and null becomes "".
            return date == null ? "" : date;
        }
        // Elapsed whole seconds since the timestamp. A time in the future gives a negative count
        // and so reads "just now".
        long seconds = (System.currentTimeMillis() - time.toInstant().toEpochMilli()) / 1000;
        // Buckets by elapsed seconds: 90 s gives "1 minute ago", 7,200 s gives "2 hours ago", and
        // 604,800 s (seven days) or more falls through to the absolute date.
        if (seconds < 60) {
            return "just now";
        } else if (seconds < 3600) {
            return plural(seconds / 60, "minute") + " ago";
        } else if (seconds < 86400) {
            return plural(seconds / 3600, "hour") + " ago";
        } else if (seconds < 7 * 86400) {
            return plural(seconds / 86400, "day") + " ago";
        }
        return time.format(DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US));
    }

    private static String plural(long count, String unit) {
        // Adds an "s" for every count except 1, so the results are "1 day" and "3 days".
        return count + " " + unit + (count == 1 ? "" : "s");
    }

    /** Date and time in the device's zone, e.g. "Mar 5, 2025 14:30". */
    public static String formatFullDate(String date) {
        ZonedDateTime time = parseDate(date);
        if (time == null) {
            return date == null ? "" : date;
        }
        return time.format(DateTimeFormatter.ofPattern("MMM d, yyyy HH:mm", Locale.US));
    }

    /**
     * Gives exactly the same result as formatFullDate.
     */
    public static String formatFullData(String date) {
        return formatFullDate(date);
    }

    /** ISO-8601 as the server sends it; a time without zone is UTC. */
    private static ZonedDateTime parseDate(String date) {
        if (isEmpty(date)) {
            return null;
        }
        try {
            // Tries an offset-carrying form first (ending in "Z" or "+03:00", for example) and
            // converts that instant to the device's zone.
            return OffsetDateTime.parse(date).atZoneSameInstant(ZoneId.systemDefault());
        } catch (Exception e) {
            try {
                // Falls back to a form without a zone, read as UTC. Anything else yields null, so
                // the callers show the raw string instead.
                return LocalDateTime.parse(date).atOffset(ZoneOffset.UTC).atZoneSameInstant(ZoneId.systemDefault());
            } catch (Exception e2) {
                return null;
            }
        }
    }

    // ---- channel ids: the server's are in bot form, the app's (bundle "chat_id") in client form

    public static long toClientChannelId(long channelId) {
        // Example: -1000000001234 becomes 1234. Ids above -1000000000000, such as a client-form
        // 1234, are returned unchanged, so converting twice does no harm.
        return channelId <= -BOT_CHANNEL_SHIFT ? -channelId - BOT_CHANNEL_SHIFT : channelId;
    }

    public static long toBotChannelId(long channelId) {
        // Example: 1234 becomes -1000000001234. Zero and negative ids pass through, so a bot-form
        // id isn't shifted twice, and toClientChannelId(toBotChannelId(x)) gives back x for any
        // positive x.
        return channelId > 0 ? -channelId - BOT_CHANNEL_SHIFT : channelId;
    }

    // ---- screens

    /** Opens a shop's product; channel in bot form, as the product cards hold it. */
    public static void openProductDetailUi(BaseFragment fragment, long channel, int productId) {
        Bundle args = new Bundle();
        // The product screen reads "chat_id" in client form, so the card's bot-form channel is
        // converted first.
        args.putLong("chat_id", toClientChannelId(channel));
        args.putInt("item_id", productId);
        fragment.presentFragment(new ProductDetailActivity(args));
    }

    /** Opens a product by id; source tells the server where the user came from. */
    public static void openProductDetailUi(BaseFragment fragment, int productId, String source) {
        Bundle args = new Bundle();
        args.putInt("item_id", productId);
        args.putString("source", source);
        fragment.presentFragment(new ProductDetailActivity(args));
    }

    /**
     * A scanned code: an escrow (tg://escrow?uuid=...) opens for confirmation, a product link
     * (formatProductOffer) opens the product.
     */
    public static void processText(BaseFragment fragment, String text) {
        if (isEmpty(text)) {
            return;
        }
        // The text is trimmed before it is parsed as a URI, so surrounding whitespace from the
        // scanner doesn't break the scheme and host checks.
        Uri uri = Uri.parse(text.trim());
        // An escrow code needs the tg scheme, the host escrow and a non-empty uuid parameter.
        // Anything else is tried as a product link.
        if ("tg".equals(uri.getScheme()) && "escrow".equals(uri.getHost()) && !isEmpty(uri.getQueryParameter("uuid"))) {
            fragment.presentFragment(new plus.marketplace.escrow.EscrowDetailFragment(uri.getQueryParameter("uuid"), "source"));
        } else if (text.trim().startsWith(PRODUCT_LINK)) {
            try {
                // A missing or non-numeric id makes parseInt throw NumberFormatException, and the
                // scan is ignored without a message.
                openProductDetailUi(fragment, Integer.parseInt(uri.getQueryParameter("id")), "qr");
            } catch (NumberFormatException ignore) {
            }
        }
    }

    public static void showChannelCreateAlert(BaseFragment fragment, String title, String[] messages, String positive, int introCount, Runnable onPositive) {
        // Without an activity to host the dialog, nothing is shown and onPositive never runs.
        if (fragment.getParentActivity() == null) {
            return;
        }
        // The first introCount messages are the introduction, the others a list of conditions.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < messages.length; i++) {
            if (text.length() > 0) {
                // Example: with introCount 2 and four messages, the text is "A\n\nB\n\n• C\n• D".
                // There is a blank line before each later intro message and before the first
                // bullet (i == introCount), and a single line break between bullets.
                text.append(i <= introCount ? "\n\n" : "\n");
            }
            text.append(i < introCount ? "" : "\u2022 ").append(messages[i]);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getParentActivity());
        builder.setTitle(title);
        builder.setMessage(text.toString());
        // onPositive is called when the positive button is pressed, so it must not be null. Cancel
        // just closes the dialog.
        builder.setPositiveButton(positive, (dialog, which) -> onPositive.run());
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
        fragment.showDialog(builder.create());
    }

    // ---- share texts

    private static final String PRODUCT_LINK = "https://market.example/product?id=";

    public static String formatProductOffer(int productId) {
        // Uses the same prefix that processText recognises, so a QR code of this link opens the
        // product again, for example 42 becomes the prefix followed by 42.
        return PRODUCT_LINK + productId;
    }

    public static String formatMessageOpenLink(long userId, int messageId) {
        return "tg://openmessage?user_id=" + userId + "&message_id=" + messageId;
    }

    /** The product's detail rows (label and value of each), one per line. */
    public static String formatProductDetail(ArrayList items) {
        // The list is untyped. Each non-null row becomes "key: value" when it has a public key
        // field with a non-null value, and otherwise its toString(). Rows are separated by
        // newlines, and the trailing one is trimmed.
        StringBuilder text = new StringBuilder();
        if (items != null) {
            for (Object item : items) {
                if (item == null) {
                    continue;
                }
                Object key = field(item, "key");
                Object value = field(item, "value");
                text.append(key != null ? key + ": " + value : item.toString()).append('\n');
            }
        }
        return text.toString().trim();
    }

    // The rows are the detail cell's own type; only its label and value are read here.
    private static Object field(Object object, String name) {
        try {
            // getField finds public fields only, inherited ones included. A missing or
            // inaccessible field gives null, so that row falls back to toString().
            return object.getClass().getField(name).get(object);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** The moderation state of an own listing (status ids as getColorForStatusById reads them). */
    public static CharSequence generateTitleWithHighlights(int statusId, String review) {
        String title;
        // Ids 1, 3 and 4 have their own titles. Any other id, 0 and 2 included, shows "Published".
        switch (statusId) {
            case 1:
                title = "In review";
                break;
            case 3:
                title = "In review again";
                break;
            case 4:
                title = "Declined";
                break;
            default:
                title = "Published";
                break;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(title);
        // Only the title is bold. The span is exclusive at both ends, so the ": review" text
        // appended after it keeps normal weight.
        builder.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (!isEmpty(review)) {
            builder.append(": ").append(review);
        }
        return builder;
    }

    // ---- colours, drawables and views

    public static int getIntAlphaColor(int color, float alpha) {
        // Scales only the alpha channel and leaves RGB as it is. For example, alpha 128 with a
        // factor of 0.5 becomes round(64.0) = 64.
        return Color.argb(Math.round(Color.alpha(color) * alpha), Color.red(color), Color.green(color), Color.blue(color));
    }

    /** A 32dp dark translucent circle with the white icon, for buttons over photos. */
    public static Drawable createDetailCircleDrawable(int resIcon) {
        return createCircleWithIcon(0x4c000000, resIcon, 0xffffffff);
    }

    /** A 32dp circle in the action bar's colour with the icon in the dialog text colour. */
    public static Drawable createDetailMenuDrawable(int resIcon) {
        return createCircleWithIcon(Theme.getColor(Theme.key_actionBarDefault), resIcon, Theme.getColor(Theme.key_dialogTextBlack));
    }

    private static Drawable createCircleWithIcon(int circleColor, int resIcon, int iconColor) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(circleColor);
        circle.setSize(AndroidUtilities.dp(32), AndroidUtilities.dp(32));
        // mutate() gives this icon its own state, so the colour filter doesn't tint other
        // drawables loaded from the same resource.
        Drawable icon = ApplicationLoader.applicationContext.getResources().getDrawable(resIcon).mutate();
        icon.setColorFilter(new PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN));
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{circle, icon});
        int inset = AndroidUtilities.dp(8);
        // An 8dp inset on every side of the 32dp circle leaves a 16dp area for the icon.
        drawable.setLayerInset(1, inset, inset, inset, inset);
        return drawable;
    }

    public static Drawable createRoundStrokeDrwable(int radius, int stroke, int strokeColor, int fillColor) {
        GradientDrawable drawable = new GradientDrawable();
        // The radius and stroke width are used as pixels; no dp conversion happens here.
        drawable.setCornerRadius(radius);
        drawable.setStroke(stroke, strokeColor);
        drawable.setColor(fillColor);
        return drawable;
    }

    /** Shrinks and hides the view, ready to grow back to full size and alpha. */
    public static void prepareViewForScaleAnimation(View view, float scale) {
        if (view == null) {
            return;
        }
        view.setScaleX(scale);
        view.setScaleY(scale);
        // Alpha 0 keeps the shrunken view invisible until the caller's animation brings scale and
        // alpha back.
        view.setAlpha(0f);
    }

    public static void vibrate(View view) {
        if (view != null) {
            // FLAG_IGNORE_GLOBAL_SETTING makes the view vibrate even when the system's
            // touch-feedback setting is off.
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
    }

    /** Saves the bitmap as a JPEG in the cache folder, for sharing; null if it can't be written. */
    public static File getPathFromBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Context context = ApplicationLoader.applicationContext;
        // The timestamp in the name gives each save its own file in the app's cache directory.
        File file = new File(context.getCacheDir(), "shared_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90. The file is returned once the stream has been written and closed
            // without throwing.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file;
        } catch (Exception e) {
            return null;
        }
    }
}
