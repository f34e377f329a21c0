/*
 * Gson mapping of an escrow order reply: top-level payment, escrow status and timestamp fields, a
 * payment provider, and nested Item and Invoice objects, each field bound to the JSON key named in
 * its SerializedName.
 */
package plus.marketplace.escrow;

import com.google.gson.annotations.SerializedName;

import plus.net.ServicesModel;

public class EscrowDetailModel {

    /**
     * Product part of the order, read from item_shop_product; price is a double here, while the
     * invoice amounts are strings.
     */
    public static class Item {

        @SerializedName("title")
        public String title;
        /**
         * Nested object that holds only the photo string, read as picture.photo.
         */
        public static class Picture {
            @SerializedName("photo")
            public String photo;
        }
        @SerializedName("picture")
        public Item.Picture picture;
        @SerializedName("id")
        public int id;
        @SerializedName("price")
        public double price;
    }
    /**
     * Invoice read from item_shop_invoice; money values stay strings, so any arithmetic needs
     * parsing first.
     */
    public static class Invoice {
        @SerializedName("quantity")
        public int quantity;
        @SerializedName("unit_price")
        public String unitPrice;
        @SerializedName("sub_total")
        public String subTotal;
        @SerializedName("delivery_fee")
        public String deliveryFee;
        @SerializedName("taxation")
        public String taxation;
        @SerializedName("discount")
        public String discount;
        @SerializedName("total_price")
        public String totalPrice;
        @SerializedName("id")
        public int id;
    }

    /**
     * Timestamps are kept as raw strings; nothing here parses them.
     */
    @SerializedName("updated_at")
    public String updated_at;
    @SerializedName("created_at")
    public String created_at;
    @SerializedName("transaction")
    public String transaction;
    @SerializedName("payment_status_text")
    public String payment_status_text;
    @SerializedName("payment_status")
    public String payment_status;
    @SerializedName("uuid")
    public String uuid;
    @SerializedName("payment_provider")
    public ServicesModel.PaymentProvider payment_provider;
    @SerializedName("item_shop_product")
    public Item item;
    /**
     * Order amount as a string, separate from the invoice's total_price.
     */
    @SerializedName("amount")
    public String amount;
    @SerializedName("item_shop_invoice")
    public Invoice invoice;
    @SerializedName("escrow_status")
    public String escrow_status;
    @SerializedName("id")
    public int id;
    @SerializedName("escrow_status_text")
    public String escrow_status_text;
}
