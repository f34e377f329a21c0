/*
 * Plain Gson data holders for the marketplace back end: nested static classes whose public fields
 * are filled from JSON and read directly by the screens. Only a few members hold logic.
 * FeaturedProduct.toProduct turns a feed card into the smaller Product shape. FeaturedProduct and
 * NodeValue compare and hash by id alone. Review resolves its Telegram user once, through
 * MessagesController. Fields marked transient are skipped by Gson on both reading and writing, so
 * they hold only what the app sets after parsing.
 */
package plus.marketplace.data;

import com.google.gson.annotations.SerializedName;

import org.telegram.messenger.MessagesController;
import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;

/**
 * The marketplace back end's JSON as the screens read it (Gson). Keys are the field names unless
 * a @SerializedName gives the server's snake_case key; misspelled keys are the server's own.
 */
public class ShopDataSerializer {

    /**
     * A single image reference string, reused as the picture of products, shops, collections and
     * packages alike.
     */
    public static class Photo {
        public String photo;
    }

    /**
     * Three forms of one picture; toProduct carries over only photo and drops small and stripped.
     */
    public static class PictureSnip {
        public String photo;
        public String small;
        public String stripped;
    }

    public static class ProductImage {
        public String photo;
        public String small;
        public String stripped;
        public String photo_absoulteurl;
    }

    /** A shop as shown on product cards: channel in bot form (-100...). */
    public static class ShopSnip {
        public long channel;
        public String title;
        public Photo profile_picture;
        public boolean is_verified;
        public int count;
        public int rating_count;
        public double rating_average;
    }

    /** A product card of the feeds and lists. */
    public static class FeaturedProduct {
        public int id;
        public String title;
        public double price;
        /**
         * A primitive, so a missing or null key leaves 0 here; ProductColl uses a boxed Double so
         * that the same absence reads as null.
         */
        public double old_price;
        public String created_at;
        public String posted_at;
        public String status;
        public int status_id;
        public String moderator_review;
        public String product_type;
        public String business_type;
        public int view_count;
        public boolean instock;
        public boolean is_favorite;
        /**
         * Collections use the key is_deliverable instead, so this flag and
         * ProductColl.isDeliverable come from differently spelled keys.
         */
        public boolean is_diliverble;
        @SerializedName("shop")
        public ShopSnip shopSnip;
        @SerializedName("picture")
        public PictureSnip pictureSnip;
        @SerializedName("boost_info")
        public BoosInfo boosInfo;
        // Set by the app, never by the server.
        public transient boolean isAdmobAd;
        /**
         * Transient like isAdmobAd, so it is 0 on every freshly parsed card until the app assigns
         * it.
         */
        public transient long localId;

        public static class BoosInfo {
            public String color;
            public boolean is_boosted;
        }

        /**
         * Copies only the fields Product has; status, counts, boost info, rating and the ad flags
         * are lost. A missing picture or shop leaves images or shop null rather than empty.
         */
        public Product toProduct() {
            Product product = new Product();
            product.id = id;
            product.title = title;
            product.price = price;
            product.old_price = old_price;
            product.created_at = created_at;
            product.is_favorite = is_favorite;
            product.is_diliverble = is_diliverble;
            // Falls back to product_type only when business_type is null; for example
            // business_type null and product_type "x" gives "x", while an empty business_type is
            // kept as is.
            product.business_type = business_type != null ? business_type : product_type;
            if (pictureSnip != null) {
                product.images = new Photo();
                product.images.photo = pictureSnip.photo;
            }
            if (shopSnip != null) {
                product.shop = new Product.ProductShop();
                // The channel value is copied unchanged, so it stays in the same bot form it had
                // on the card.
                product.shop.chanel = shopSnip.channel;
                product.shop.title = shopSnip.title;
            }
            return product;
        }

        @Override
        public boolean equals(Object o) {
            // Only id takes part, so two cards with the same id but different favorite or status
            // flags count as equal.
            return o instanceof FeaturedProduct && ((FeaturedProduct) o).id == id;
        }

        @Override
        public int hashCode() {
            // Kept in step with equals, so hash-based collections hold one card per id.
            return id;
        }
    }

    /** A product as the listing answer and the boost screen take it. */
    public static class Product {
        public int id;
        public String title;
        public double price;
        public double old_price;
        public String created_at;
        public boolean is_favorite;
        public boolean is_diliverble;
        public Photo images;
        public ProductShop shop;
        public String business_type;

        public static class ProductShop {
            public long chanel;
            public String title;
        }
    }

    /** A product inside a collection. */
    public static class ProductColl {
        public int id;
        public String title;
        public double price;
        /**
         * Null when the key is absent or null, so readers must check it before unboxing.
         */
        @SerializedName("old_price")
        public Double oldPrice;
        @SerializedName("created_at")
        public String createdAt;
        @SerializedName("is_deliverable")
        public boolean isDeliverable;
        @SerializedName("is_favorite")
        public boolean isFavorite;
        public Photo picture;
        public CollShop shop;

        public static class CollShop {
            public long channel;
            public String title;
            @SerializedName("profile_picture")
            public Photo profilePicture;
            @SerializedName("is_verified")
            public boolean isVerified;
        }
    }

    public static class InstaShop {
        public static class Product {
            public int id;
            public String title;
            public double price;
            public String creaed_at;
            public Photo picture;
        }
    }

    public static class Collection {
        public int id;
        public String title;
        public String description;
        public Photo photo;
        public int item_count;
        @SerializedName("shop")
        public ShopSnip shopSnip;
    }

    /** A block of a configured layout: a marketplace section or a product detail page. */
    public static class FieldSet {
        public String type;
        public String key;
        public String remote;
        public String header;
        public String more;
        public ArrayList<Field> fields;
    }

    public static class Field {
        public String key;
        public String ui_type;
        public String label;
        public Meta meta;
        public int order;

        public static class Meta {
            public String icon;
        }
    }

    public static class ProductType {
        public String key;
        public String display_name;
        public String icon;
        public String create_listing_image;
    }

    /** A shop's full record, from the product detail's "shop". Channel in bot form. */
    public static class Shop {
        /**
         * The same bot-form id that ShopSnip reads from the key channel, here read from
         * channel_id.
         */
        public long channel_id;
        public String title;
        @SerializedName("profile_picture")
        public Photo profilePic;
        public boolean verified;
        public boolean closed;
        public String address;
        public double lat;
        public double _long;
        public String contact_username;
        @SerializedName("phone_numbers")
        public ArrayList<TelephoneContact> phoneNumbers;
        public String description;
        public double rating_average;
        public int rating_count;
        public int count;
    }

    public static class TelephoneContact {
        public String phonenumber;
    }

    /** A shop that the signed-in user administers. */
    public static class ShopAdmin {
        public long channel;
        public String title;
    }

    public static class User {
        public int id;
        public String first_name;
        public String last_name;
        /**
         * The id getTgUser uses to find the matching Telegram user.
         */
        @SerializedName("telegram_id")
        public long telegramId;
        public String username;
        public String phone_number;
    }

    public static class Review {
        public int id;
        public User user;
        public String comment;
        public int rating;
        public String created_at;
        /**
         * Cache for getTgUser; transient so Gson neither fills nor writes it.
         */
        public transient TLRPC.User tgUser;

        /**
         * Looks the user up in the given account's MessagesController only while nothing is cached
         * yet. A null result is not cached, so the next call tries again. Once a user is found,
         * later calls return it whatever account they pass. Without a server user this returns
         * null and makes no lookup.
         */
        public TLRPC.User getTgUser(int account) {
            if (tgUser == null && user != null) {
                tgUser = MessagesController.getInstance(account).getUser(user.telegramId);
            }
            return tgUser;
        }
    }

    /** A boost package: on sale by product type, or bought with boosts left. */
    public static class ShopPackage {
        public int id;
        public String name;
        @SerializedName("number_of_post_boost")
        public int numberOfPostBoost;
        @SerializedName("specific_category")
        public String specificCategory;
        public double price;
    }

    /** One node of the listing taxonomy with its values; no values ends the chain. */
    public static class Node {
        public int node_id;
        public String node_name;
        public ArrayList<NodeValue> node_values;
    }

    public static class NodeValue {
        public int id;
        public String node_value;

        @Override
        public boolean equals(Object o) {
            // Matching by id lets contains or remove find a value even when it comes from a
            // separately parsed NodeValue instance.
            return o instanceof NodeValue && ((NodeValue) o).id == id;
        }

        @Override
        public int hashCode() {
            return id;
        }
    }

    /** One step of a category's listing path, named like its node. */
    public static class Step {
        /**
         * Shares Node's field names, so Gson reads the same node_id and node_name keys, but a Step
         * has no values.
         */
        public int node_id;
        public String node_name;
    }

    /** A price offer on a product: product is its card, user who made it. */
    public static class OfferModel {
        public int id;
        public double price;
        public String note;
        public String message_link;
        public String created_at;
        /**
         * A FeaturedProduct, so its equals and hashCode compare by product id only.
         */
        public FeaturedProduct product;
        public User user;
    }

    /** A marketplace notification; ui and action tell what a tap opens (HomeActivity.NotificationData's). */
    public static class Notification {
        public int id;
        public String title;
        public String desc;
        public String photo;
        @SerializedName("product_id")
        public int productId;
        public String ui;
        public String action;
        public String created_at;
    }
}
