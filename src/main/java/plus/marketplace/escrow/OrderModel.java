/*
 * Gson model of one escrow order. It carries status strings, timestamps kept as text, completion
 * and ownership flags, the amount, the payment provider, the destination shop, the source user,
 * and nested invoice and product objects. The nested classes only give those JSON objects a shape;
 * nothing here computes or checks values.
 */
package plus.marketplace.escrow;

import com.google.gson.annotations.SerializedName;

import org.telegram.tgnet.TLRPC;

import plus.marketplace.data.ShopDataSerializer;
import plus.net.ServicesModel;

public class OrderModel {
    @SerializedName(value = "escrow_status")
    public String escrow_status;
    @SerializedName(value = "payment_status_text")
    public String payment_status_text;
    @SerializedName(value = "escrow_status_text")
    public String escrow_status_text;
    @SerializedName(value = "id")
    public int id;
    @SerializedName(value = "updated_at")
    public String updated_at;
    @SerializedName(value = "created_at")
    public String created_at;
    @SerializedName(value = "uuid")
    public String uuid;
    @SerializedName(value = "is_completed")
    public boolean is_completed;
    @SerializedName(value = "is_shop_owner")
    public boolean is_shop_owner;
    /**
     * The amount is kept as a String, so callers must parse it before doing arithmetic with it.
     */
    @SerializedName(value = "amount")
    public String amount;

    @SerializedName(value = "payment_provider")
    public ServicesModel.PaymentProvider payment_provider;
    @SerializedName(value = "payment_status")
    public String payment_status;
    @SerializedName(value = "transaction")
    public String transaction;
    @SerializedName(value = "destination_shop")
    public ShopDataSerializer.ShopSnip destination_shop;
    /**
     * The item_shop_invoice object fills this nested Invoice; if that key is absent, the field
     * stays null.
     */
    @SerializedName(value = "item_shop_invoice")
    public Invoice invoice;
    /**
     * The item_shop_product object fills this Item, including its nested picture.
     */
    @SerializedName(value = "item_shop_product")
    public Item item;
    @SerializedName(value = "source")
    public ShopDataSerializer.User source;

    /**
     * This field has no annotation. It is filled only from a tgUser key or by code that sets it
     * after parsing.
     */
    public TLRPC.User tgUser;

    /**
     * Uses the same keys and field types as the annotated fields of InvoiceModel, without that
     * class's display extras.
     */
    public static class Invoice {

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
    }

    public  static  class Item {
        @SerializedName(value = "id")
        public int id;
        @SerializedName(value = "price")
        public double price;
        @SerializedName(value = "title")
        public String title;
        @SerializedName(value = "picture")
        public Picture picture;
        /**
         * The product picture arrives as an object whose photo key holds the image reference.
         */
        public static  class Picture {
            @SerializedName(value = "photo")
            public String photo;

        }
    }



}
