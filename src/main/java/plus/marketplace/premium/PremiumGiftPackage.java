/*
 * Data holder that Gson fills from JSON keys in snake_case, describing one premium gift offer. Its
 * prices are given in three currencies, along with a discount, an active flag and a text. Keys
 * missing from the JSON leave the Java defaults of 0, false and null.
 */
package plus.marketplace.premium;

import com.google.gson.annotations.SerializedName;

public class PremiumGiftPackage {

    @SerializedName("months")
    public int months;

    @SerializedName("usd_value")
    public float usdValue;

    @SerializedName("etb_value")
    public float etbValue;

    @SerializedName("ton_value")
    public float tonValue;

    @SerializedName("discount_percent")
    public int discountPercent;

    @SerializedName("is_active")
    public boolean isActive;

    @SerializedName("description")
    public String description;
}
