/*
 * Holds an invoice's price breakdown, which Gson reads from snake_case keys, together with
 * product, shop, channel, user and payment provider fields used alongside it. No totals are
 * computed here; every amount is taken as given.
 */
package plus.marketplace.escrow;

import com.google.gson.annotations.SerializedName;

import org.telegram.tgnet.TLRPC;

import plus.marketplace.data.ShopDataSerializer;
import plus.net.ServicesModel;

public class InvoiceModel {

    @SerializedName(value = "quantity")
    public int quantity;

    @SerializedName(value = "taxation")
    public double taxation;

    @SerializedName(value = "vat")
    public double vat;

    @SerializedName(value = "delivery_fee")
    public double deliveryFee;

    @SerializedName(value = "sub_total")
    public double subTotal;

    @SerializedName(value = "total_price")
    public double totalPrice;

    @SerializedName(value = "unit_price")
    public double unitPrice;

    @SerializedName(value = "discount")
    public double discount;
    public Double price;
    public int product_id;
    public String title;
    public String photo;
    public ShopDataSerializer.Shop shop;
    public String channelPhoto;
    public String channelName;
    public TLRPC.User currentUser;
    public ServicesModel.PaymentProvider paymentProvider;
}
