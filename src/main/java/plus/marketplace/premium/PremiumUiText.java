/*
 * Builds the fixed Ethiopic-script labels for the Premium screens, inserting a username or month
 * count with Locale.US formatting.
 */
package plus.marketplace.premium;

import java.util.Locale;

public abstract class PremiumUiText {
    public static String activatePremiumFor(String username) {
        return String.format(Locale.US, "ለ%s ፕሪሚየም ያንቁ", username);
    }

    public static String purchaseFor(String username) {
        return String.format(Locale.US, "በ%s ይግዙ", username);
    }

    public static String giftGiveAccess(String username) {
        return String.format(Locale.US, "ለ%s ልዩ ባህሪያትን መዳረሻ ይስጡ።", username);
    }

    public static String giftFor(String username) {
        return String.format(Locale.US, "ፕሪሚየምን በ%s ይሸልሙ", username);
    }

    public static String recipientFound(String username) {
        return String.format(Locale.US, "ተቀባይ፦ %s", username);
    }

    /**
     * 12 and 1 have fixed labels; other counts use the plural pattern, so 24 reads as months
     * rather than years.
     */
    public static String planTitle(int months) {
        if (months == 12) {
            return "1 ዓመት";
        }
        if (months == 1) {
            return "1 ወር";
        }
        return String.format(Locale.US, "%d ወራት", months);
    }
}
