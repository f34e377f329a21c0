/*
 * Wraps the marketplace REST API for one account. Every public call builds an OkHttp request and
 * hands it to send together with a parser and a result handler. send adds the account's bearer
 * token, registers the Call under a fresh request id and parses the body on the network thread. It
 * then passes the result or an APIError to the handler on the UI thread, unless the request was
 * cancelled. The handlers either call the caller's delegate or post a NotificationCenter event on
 * this account. Some loaders keep the last response in per-account SharedPreferences and, when
 * asked, post that copy before the network answer.
 */
package plus.marketplace.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import plus.PlusUserConfig;
import plus.hgnet.ErrorUtils;
import plus.marketplace.cells.ProductCell;
import plus.marketplace.component.ProductImageLayout;
import plus.marketplace.utils.ShopUtils;
import plus.net.APIError;
import plus.net.ApiClient;

/**
 * The marketplace back end, one per account. Every call is asynchronous; its result reaches the
 * caller on the UI thread, by the callback it passed or by a NotificationCenter event of this
 * account whose arguments are laid out as the screens read them. Calls that return an int give a
 * request id for cancelRequest.
 */
public class ShopDataController {

    /** The section of the marketplace home layout. */
    public static final String GRAND_SHOP_SEC = "grandshop";

    /**
     * Root of every endpoint; paths are appended directly, so it must end with a slash.
     */
    private static final String BASE = "https://api.shop.example/";
    /**
     * Content type of every JSON body: postJson, the review PUT and the product PATCH.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    public interface ResponseDelegate {
        void run(Object response, APIError error);
    }

    public interface BooleanCallBack {
        void onResponse(boolean success, String message);
    }

    /** A page of products (or of other items): the list, the error, the next page's URL and the total count. */
    public interface FeatureProductDelegate {
        /**
         * count is an Object so the total passes through as given; on error deliverPage sends null
         * items, null next and 0.
         */
        void run(Object response, APIError error, String next, Object count);
    }

    /**
     * Filled by Gson from the statistics answer; fields absent from the JSON stay 0 or null.
     */
    public static class OverviewData {
        public ListedProducts listedProducts;
        public int totalViews;
        public int totalLeads;
        public int totalLikes;
        public int published;
        public int verification;
        public int visibility;

        public static class ListedProducts {
            public int active;
            public int declinedForReReview;
        }
    }

    /**
     * One slot per account number; getInstance expects num below UserConfig.MAX_ACCOUNT_COUNT.
     */
    private static final ShopDataController[] Instance = new ShopDataController[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;
    private final Gson gson = new Gson();
    /**
     * Source of request ids; incrementAndGet makes the first id 1, so 0 is never handed out.
     */
    private final AtomicInteger lastRequestId = new AtomicInteger();
    /**
     * Calls still in flight, by request id: added in send before enqueue, removed when the answer
     * is delivered or by cancelRequest. These happen on different threads, hence the concurrent
     * map.
     */
    private final ConcurrentHashMap<Integer, Call> calls = new ConcurrentHashMap<>();
    /**
     * Posts cached copies and request-build errors, so even those reach callers asynchronously on
     * the main thread.
     */
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());

    public static ShopDataController getInstance(int num) {
        // Double-checked creation: the unlocked read is the fast path, and the second read under
        // the class lock keeps two threads from each creating an instance for the same account.
        ShopDataController localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (ShopDataController.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new ShopDataController(num);
                }
            }
        }
        return localInstance;
    }

    public ShopDataController(int account) {
        currentAccount = account;
    }

    /** Settings shared by all accounts: the intro flag and the saved location. */
    public static SharedPreferences getGlobalShopPreference() {
        return ApplicationLoader.applicationContext.getSharedPreferences("shop_global", Context.MODE_PRIVATE);
    }

    private SharedPreferences getCache() {
        // The file name carries the account number, so one account's cached pages never show for
        // another.
        return ApplicationLoader.applicationContext.getSharedPreferences("shop_cache" + currentAccount, Context.MODE_PRIVATE);
    }

    // ---- products by URL

    /** Like loadMoreFeatureProduct; with useCache the page saved last time comes first. */
    public void loadMoreFeatureProductThread(boolean useCache, String url, FeatureProductDelegate delegate) {
        // The key is the full URL, so each page of a feed is cached on its own.
        String key = "feed:" + url;
        SharedPreferences cache = getCache();
        String cached = cache.getString(key, null);
        // With useCache and a saved copy the delegate runs twice: first with the cached page, then
        // with the network page or the error.
        if (useCache && cached != null) {
            Page page = parsePage(cached, ShopDataSerializer.FeaturedProduct.class);
            uiHandler.post(() -> delegate.run(page.items, null, page.next, page.count));
        }
        send(get(url), body -> {
            Page page = parsePage(body, ShopDataSerializer.FeaturedProduct.class);
            // A fresh answer is saved when caching is asked for, or when this URL already has a
            // copy so that copy stays current; a plain call on a never-cached URL writes nothing.
            // This runs inside the parser, so a body that fails to parse is never saved.
            if (useCache || cache.contains(key)) {
                cache.edit().putString(key, body).apply();
            }
            return page;
        }, (result, error) -> deliverPage(delegate, (Page) result, error));
    }

    public void loadMoreFeatureProduct(String url, FeatureProductDelegate delegate) {
        send(get(url), body -> parsePage(body, ShopDataSerializer.FeaturedProduct.class), (result, error) -> deliverPage(delegate, (Page) result, error));
    }

    private static void deliverPage(FeatureProductDelegate delegate, Page page, APIError error) {
        if (error != null) {
            delegate.run(null, error, null, 0);
        } else {
            delegate.run(page.items, null, page.next, page.count);
        }
    }

    // ---- configured layouts

    public void loadConfiguration(boolean useCache, int guid) {
        loadSectionConfiguration(GRAND_SHOP_SEC, useCache, guid);
    }

    /**
     * didConfigrationLoaded: [0] success, [1] section, [2] ArrayList of FieldSet (of ProductType
     * for "product_types"), empty on failure, [3] guid. With useCache a saved copy is posted
     * first, then the server's.
     */
    public void loadSectionConfiguration(String section, boolean useCache, int guid) {
        // Only the "product_types" section holds ProductType items; every other section is a list
        // of FieldSet.
        Class<?> type = "product_types".equals(section) ? ShopDataSerializer.ProductType.class : ShopDataSerializer.FieldSet.class;
        String key = "conf:" + section;
        String cached = getCache().getString(key, null);
        if (useCache && cached != null) {
            // The cached JSON is parsed on the calling thread; only the notification is posted.
            ArrayList<?> list = gson.fromJson(cached, TypeToken.getParameterized(ArrayList.class, type).getType());
            uiHandler.post(() -> postNotification(NotificationCenter.didConfigrationLoaded, true, section, list, guid));
        }
        send(get(BASE + "configurations/" + section + "/"), body -> {
            ArrayList<?> list = gson.fromJson(body, TypeToken.getParameterized(ArrayList.class, type).getType());
            // Saved only after Gson accepted the body, so a malformed answer never overwrites the
            // cached one.
            getCache().edit().putString(key, body).apply();
            return list;
        }, (result, error) -> postNotification(NotificationCenter.didConfigrationLoaded, error == null, section, error == null ? result : new ArrayList<>(), guid));
    }

    /**
     * didRemoteDataLoaded: [0] success, [1] the field set's type, [2] ArrayList of FeaturedProduct
     * (ui_product_*), Collection (ui_collection_*), ShopSnip (ui_shop_horizontal) or ProductType
     * (ui_business), or the APIError, [3] guid, [4] next, [5] count, [6] the field set's key.
     */
    public void loadRemoteData(String remote, String type, String key, int guid) {
        Class<?> itemType = ShopDataSerializer.FeaturedProduct.class;
        // Any type starting with "ui_collection" reads Collection items; null or unknown types
        // fall back to FeaturedProduct.
        if (type != null && type.startsWith("ui_collection")) {
            itemType = ShopDataSerializer.Collection.class;
        } else if ("ui_shop_horizontal".equals(type)) {
            itemType = ShopDataSerializer.ShopSnip.class;
        } else if ("ui_business".equals(type)) {
            itemType = ShopDataSerializer.ProductType.class;
        }
        Class<?> finalType = itemType;
        send(get(remote), body -> parsePage(body, finalType), (result, error) -> {
            Page page = (Page) result;
            if (error == null) {
                // Success and failure keep the same slots: on failure slot 2 holds the APIError,
                // next is null and count is 0.
                postNotification(NotificationCenter.didRemoteDataLoaded, true, type, page.items, guid, page.next, page.count, key);
            } else {
                postNotification(NotificationCenter.didRemoteDataLoaded, false, type, error, guid, null, 0, key);
            }
        });
    }

    // ---- product lists: productsDidLoaded [0] success, [1] list or APIError, [2] guid, [3] next, [4] business key

    public void loadProducts(String remote, int guid) {
        loadProductList(remote, guid, null);
    }

    public void loadMoreProductForShop(String remote, int guid) {
        loadProductList(remote, guid, null);
    }

    public void loadProductsForBusType(String busKey, String next, int guid) {
        // The first page is built from the business key; later pages use the server's next URL
        // unchanged. busKey is passed on so listeners can tell which category a page belongs to.
        loadProductList(next != null ? next : BASE + "products/?product_type=" + busKey, guid, busKey);
    }

    /**
     * Note the argument order: next comes before busKey here, unlike loadProductsForBusType.
     */
    public void loadMoreProdcutForCategory(String next, String busKey, int guid) {
        loadProductsForBusType(busKey, next, guid);
    }

    /**
     * Shared by all product-list loaders; busKey is null except for category loads.
     */
    private void loadProductList(String url, int guid, String busKey) {
        send(get(url), body -> parsePage(body, ShopDataSerializer.FeaturedProduct.class), (result, error) -> {
            if (error == null) {
                postNotification(NotificationCenter.productsDidLoaded, true, ((Page) result).items, guid, ((Page) result).next, busKey);
            } else {
                postNotification(NotificationCenter.productsDidLoaded, false, error, guid, null, busKey);
            }
        });
    }

    /** collectionLoaded: [0] success, [1] ArrayList of ProductColl or APIError, [2] guid, [3] next. */
    public int loadProductCollection(int collectionId, String next, int guid) {
        // A given next URL takes precedence over collectionId.
        String url = next != null ? next : BASE + "collections/" + collectionId + "/products/";
        return send(get(url), body -> parsePage(body, ShopDataSerializer.ProductColl.class), (result, error) -> {
            if (error == null) {
                postNotification(NotificationCenter.collectionLoaded, true, ((Page) result).items, guid, ((Page) result).next);
            } else {
                postNotification(NotificationCenter.collectionLoaded, false, error, guid, null);
            }
        });
    }

    /**
     * productFullLoaded: [0] success, [1] the product as a HashMap (numbers as Integer or Double,
     * objects and lists as JSONObject and JSONArray) or APIError, [2] guid.
     */
    public int loadProductPublic(int productId, String source, int guid) {
        // addQueryParameter encodes source; a null or empty source adds no parameter.
        HttpUrl.Builder url = HttpUrl.get(BASE + "products/" + productId + "/").newBuilder();
        if (source != null && !source.isEmpty()) {
            url.addQueryParameter("source", source);
        }
        // The answer is a single object, not a page, so it is flattened with toMap instead of
        // Gson.
        return send(new Request.Builder().url(url.build()), body -> toMap(new JSONObject(body)),
                (result, error) -> postNotification(NotificationCenter.productFullLoaded, error == null, error == null ? result : error, guid));
    }

    /** didRelatedProductLoaded: [0] success, [1] ArrayList of FeaturedProduct or APIError, [2] guid, [3] next. */
    public int loadRelatedProducts(int productId, String next, int guid) {
        String url = next != null ? next : BASE + "products/" + productId + "/related/";
        return send(get(url), body -> parsePage(body, ShopDataSerializer.FeaturedProduct.class), (result, error) -> {
            if (error == null) {
                postNotification(NotificationCenter.didRelatedProductLoaded, true, ((Page) result).items, guid, ((Page) result).next);
            } else {
                postNotification(NotificationCenter.didRelatedProductLoaded, false, error, guid, null);
            }
        });
    }

    // ---- likes, contacts, offers

    /**
     * Likes or unlikes a product of the shop channel (bot form). On success posts didProductLiked:
     * [0] liked, [1] channel (Long), [2] guid; the tapped card shows the new state with it.
     */
    public void addProductToLikedList(long channel, int productId, boolean like, ProductCell cell, int guid) {
        // On failure nothing is posted, the card keeps its old state and the message is dropped.
        like(channel, productId, like, (success, message) -> {
            if (success) {
                if (cell != null) {
                    // The card shows the new state before listeners hear of the change.
                    cell.setFav(like);
                }
                postNotification(NotificationCenter.didProductLiked, like, channel, guid);
            }
        });
    }

    public void addProductToLikedList(long channel, int productId, boolean like, ProductCell cell) {
        // Same as above with guid 0.
        addProductToLikedList(channel, productId, like, cell, 0);
    }

    public void addProductToLikedList(long botChannelId, int productId, boolean like, BooleanCallBack callBack) {
        like(botChannelId, productId, like, callBack);
    }

    private void like(long channel, int productId, boolean like, BooleanCallBack callBack) {
        JsonObject body = new JsonObject();
        // The channel id is converted with ShopUtils.toBotChannelId before it is sent.
        body.addProperty("channel", ShopUtils.toBotChannelId(channel));
        body.addProperty("like", like);
        // The body passes through unparsed; the callback learns only success and, on failure, the
        // error's message.
        send(postJson(BASE + "products/" + productId + "/like/", body), s -> s,
                (result, error) -> callBack.onResponse(error == null, error == null ? null : error.message()));
    }

    public void logContactView(int productId) {
        // The result handler is empty, so neither success nor failure reaches anyone.
        send(postJson(BASE + "products/" + productId + "/contact-view/", new JsonObject()), s -> s, (result, error) -> {
        });
    }

    /** didOfferCreated: [0] success, [1] APIError on failure. chatId is the shop in either form. */
    public int offerProductPrice(long chatId, int productId, SR_object.create_offer_req offer) {
        // The offer's fields become the JSON object, then the converted channel id is added beside
        // them.
        JsonObject body = gson.toJsonTree(offer).getAsJsonObject();
        body.addProperty("channel", ShopUtils.toBotChannelId(chatId));
        return send(postJson(BASE + "products/" + productId + "/offers/", body), s -> s,
                (result, error) -> postNotification(NotificationCenter.didOfferCreated, error == null, error));
    }

    // ---- reviews

    /**
     * action 1 lists (next = null for the first page), 2 edits, 3 deletes, 4 creates. Posts
     * productReviewStateChanged: [0] success, [1] guid, [2] action, [3] productId, [4] shopId
     * (Long, as given), [5] ArrayList of Review (action 1) or APIError, [6] next, [7] total.
     */
    public int processProductReview(int action, long shopId, int productId, int reviewId, String next, String comment, int rating, int guid) {
        Request.Builder request;
        JsonObject body = new JsonObject();
        // comment and rating are put in the body for every action, but only the edit (PUT) and
        // create (POST) requests carry it.
        body.addProperty("comment", comment);
        body.addProperty("rating", rating);
        switch (action) {
            case 1:
                request = get(next != null ? next : BASE + "products/" + productId + "/reviews/");
                break;
            case 2:
                request = new Request.Builder().url(BASE + "reviews/" + reviewId + "/").put(RequestBody.create(body.toString(), JSON));
                break;
            case 3:
                request = new Request.Builder().url(BASE + "reviews/" + reviewId + "/").delete();
                break;
            // Any action other than 1, 2 or 3, not just 4, creates a review.
            default:
                request = postJson(BASE + "products/" + productId + "/reviews/", body);
                break;
        }
        // Only listing parses a page; for the other actions result is null, so slots 6 and 7
        // become null and 0.
        return send(request, s -> action == 1 ? parsePage(s, ShopDataSerializer.Review.class) : null, (result, error) -> {
            Page page = (Page) result;
            // Example: a failed delete posts false, guid, 3, productId, shopId, the APIError,
            // null, 0.
            postNotification(NotificationCenter.productReviewStateChanged, error == null, guid, action, productId, shopId,
                    error != null ? error : page != null ? page.items : null, page != null ? page.next : null, page != null ? page.count : 0);
        });
    }

    // ---- shops and packages

    /** didShopsSelfLoaded: [0] success, [1] ArrayList of ShopAdmin, [2] next, [3] APIError, [4] guid. */
    public int loadShopSelf(String next, int guid) {
        return send(get(next != null ? next : BASE + "shops/self/"), body -> parsePage(body, ShopDataSerializer.ShopAdmin.class), (result, error) -> {
            Page page = (Page) result;
            // Unlike the other list events the error has its own slot (3); on failure slots 1 and
            // 2 are null.
            postNotification(NotificationCenter.didShopsSelfLoaded, error == null, page != null ? page.items : null, page != null ? page.next : null, error, guid);
        });
    }

    /** The boost packages on sale for a product type: ArrayList of ShopPackage. */
    public void GetAllPackages(String productType, ResponseDelegate delegate) {
        // productType is encoded as a query parameter.
        HttpUrl url = HttpUrl.get(BASE + "packages/").newBuilder().addQueryParameter("product_type", productType).build();
        send(new Request.Builder().url(url), body -> {
            // Only the first page's items are kept; next and count are dropped.
            ArrayList<?> packages = parsePage(body, ShopDataSerializer.ShopPackage.class).items;
            // Kept for the boost screen after a listing (PlusUserConfig.getPackages).
            PlusUserConfig.getInstance(currentAccount).savePackages(productType, packages);
            return packages;
        }, delegate::run);
    }

    /** The packages the user bought: ArrayList of ShopPackage. */
    public void GetPurchasedPackages(ResponseDelegate delegate) {
        // Only the first page's items reach the delegate.
        send(get(BASE + "packages/purchased/"), body -> parsePage(body, ShopDataSerializer.ShopPackage.class).items, delegate::run);
    }

    public void sendReFeral(int userId, String generatedAt, ResponseDelegate delegate) {
        JsonObject body = new JsonObject();
        body.addProperty("user_id", userId);
        body.addProperty("referral_link_generated_at", generatedAt);
        // The answer is flattened with toMap, so the delegate receives a HashMap.
        send(postJson(BASE + "referrals/", body), s -> toMap(new JSONObject(s)), delegate::run);
    }

    /** Saves the user's location on the server and, once it is accepted, in the global settings. */
    public void updateUserLocation(double latitude, double longitude, String locationName, BooleanCallBack callBack) {
        JsonObject body = new JsonObject();
        body.addProperty("last_lat", latitude);
        body.addProperty("last_lon", longitude);
        send(postJson(BASE + "users/location/", body), s -> s, (result, error) -> {
            if (error == null) {
                // Coordinates are narrowed from double to float before they are stored, so digits
                // beyond about seven significant ones are lost.
                getGlobalShopPreference().edit().putString("locationName", locationName)
                        .putFloat("lat", (float) latitude).putFloat("_long", (float) longitude).apply();
            }
            // Runs after the preferences are written, so a callback reading them already sees the
            // new location.
            callBack.onResponse(error == null, error == null ? null : error.message());
        });
    }

    // ---- listing taxonomy: [0] success, [1] the key asked for, [2] result or APIError, [3] request id

    public int loadNodes(String category) {
        HttpUrl url = HttpUrl.get(BASE + "nodes/").newBuilder().addQueryParameter("category", category).build();
        // The category becomes slot 1, so listeners can match the answer to what they asked for.
        return sendNotified(new Request.Builder().url(url), body -> gson.fromJson(body, ShopDataSerializer.Node.class), NotificationCenter.nodesLoaded, category);
    }

    public int loadNodeChildren(int nodeValueId) {
        return sendNotified(get(BASE + "nodes/values/" + nodeValueId + "/children/"), body -> gson.fromJson(body, ShopDataSerializer.Node.class), NotificationCenter.nodesChildrenLoaded, nodeValueId);
    }

    public int loadTransversal(String category) {
        HttpUrl url = HttpUrl.get(BASE + "nodes/transversal/").newBuilder().addQueryParameter("category", category).build();
        // The answer is a page of Step; only its items are posted.
        return sendNotified(new Request.Builder().url(url), body -> parsePage(body, ShopDataSerializer.Step.class).items, NotificationCenter.nodeTransversalLoaded, category);
    }

    private int sendNotified(Request.Builder request, Parser parser, int notification, Object key) {
        // The callback needs the id that send returns; it reads it through this array, which is
        // filled as soon as send returns.
        int[] id = new int[1];
        // Payload order: success, the key, the parsed result or the APIError, then the request id.
        id[0] = send(request, parser, (result, error) -> postNotification(notification, error == null, key, error == null ? result : error, id[0]));
        return id[0];
    }

    /** The values of a node that match the query: ArrayList of NodeValue. */
    public int searchNode(String query, int nodeId, ResponseDelegate delegate) {
        // The query is encoded as the search parameter.
        HttpUrl url = HttpUrl.get(BASE + "nodes/" + nodeId + "/values/").newBuilder().addQueryParameter("search", query).build();
        return send(new Request.Builder().url(url), body -> parsePage(body, ShopDataSerializer.NodeValue.class).items, delegate::run);
    }

    // ---- listing and editing

    /**
     * Uploads a new listing: the category, each image's file (fileLocation) and the form's fields.
     * didProductListed: [0] success, [1] the new Product or APIError.
     */
    public void listProductV3(String category, ArrayList<ProductImageLayout.ImageInput> images, Map body) {
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("product_type", category);
        // body is a raw Map, so it is walked as untyped entries.
        for (Object entry : ((Map<?, ?>) body).entrySet()) {
            Map.Entry<?, ?> e = (Map.Entry<?, ?>) entry;
            // Null values are left out; the rest go as their String.valueOf text, so 12.5 is sent
            // as "12.5" and true as "true".
            if (e.getValue() != null) {
                form.addFormDataPart(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
            }
        }
        if (images != null) {
            for (ProductImageLayout.ImageInput image : images) {
                String path = image.fileLocation;
                // Images without a local file are skipped; every file part is labelled image/jpeg
                // under the same field name "images".
                if (path != null && !path.isEmpty()) {
                    File file = new File(path);
                    // The file is read when OkHttp writes the body, so it must still exist after
                    // this method returns.
                    form.addFormDataPart("images", file.getName(), RequestBody.create(file, MediaType.get("image/jpeg")));
                }
            }
        }
        send(new Request.Builder().url(BASE + "products/").post(form.build()), s -> gson.fromJson(s, ShopDataSerializer.Product.class),
                (result, error) -> postNotification(NotificationCenter.didProductListed, error == null, error == null ? result : error));
    }

    /** didProductUpdatedV2: [0] success, [1] APIError on failure. */
    public void updateProduct(Map changes, int productId) {
        // Gson turns the map into a JSON object; only the fields in changes are sent, by PATCH.
        JsonElement body = gson.toJsonTree(changes);
        send(new Request.Builder().url(BASE + "products/" + productId + "/").patch(RequestBody.create(body.toString(), JSON)), s -> s,
                (result, error) -> postNotification(NotificationCenter.didProductUpdatedV2, error == null, error));
    }

    // ---- the account's marketplace pages

    /** The signed-in user {id, telegram_id, first_name, last_name, username, phone_number}, kept in PlusUserConfig. */
    public void loadUserSelf(ResponseDelegate delegate) {
        send(get(BASE + "users/me/"), body -> {
            ShopDataSerializer.User user = gson.fromJson(body, ShopDataSerializer.User.class);
            // Stored before the delegate runs, while still on the network thread.
            PlusUserConfig.getInstance(currentAccount).setHulugramUser(user);
            return user;
        }, delegate::run);
    }

    /** A page of the user's marketplace notifications, newest first: ArrayList of Notification. */
    public int loadNotifications(String next, FeatureProductDelegate delegate) {
        return send(get(next != null ? next : BASE + "notifications/"), body -> parsePage(body, ShopDataSerializer.Notification.class),
                (result, error) -> deliverPage(delegate, (Page) result, error));
    }

    /** A page of offers, newest first: role "received" (on the user's shops) or "sent". ArrayList of OfferModel. */
    public int loadOffers(String role, String next, FeatureProductDelegate delegate) {
        // The first page filters by role; later pages follow next as given.
        return send(get(next != null ? next : BASE + "offers/?role=" + role), body -> parsePage(body, ShopDataSerializer.OfferModel.class),
                (result, error) -> deliverPage(delegate, (Page) result, error));
    }

    /** A page of the offers on one of the user's products, newest first: ArrayList of OfferModel. */
    public int loadProductOffers(int productId, String next, FeatureProductDelegate delegate) {
        return send(get(next != null ? next : BASE + "products/" + productId + "/offers/"), body -> parsePage(body, ShopDataSerializer.OfferModel.class),
                (result, error) -> deliverPage(delegate, (Page) result, error));
    }

    /** The figures of the user's shops, or of the one shop chatId (either form, 0 for all): OverviewData. */
    public int loadShopStatistics(long chatId, ResponseDelegate delegate) {
        // chatId 0 leaves out the shop filter, giving the totals over all the user's shops.
        String url = BASE + "shops/statistics/" + (chatId != 0 ? "?shop=" + ShopUtils.toBotChannelId(chatId) : "");
        return send(get(url), body -> gson.fromJson(body, OverviewData.class), delegate::run);
    }

    /**
     * Orders a boost package for the product. The answer is the payment: a map with "payment_url",
     * the checkout page to open; the package is the user's once it is paid.
     */
    public int buyBoostPackage(int packageId, int productId, ResponseDelegate delegate) {
        JsonObject body = new JsonObject();
        body.addProperty("product_id", productId);
        // The payment answer is flattened with toMap, so payment_url is read from a HashMap.
        return send(postJson(BASE + "packages/" + packageId + "/buy/", body), s -> toMap(new JSONObject(s)), delegate::run);
    }

    /** Spends one boost of a purchased package on the product; posts productBoostedSuccessfully: [0] productId. */
    public int applyBoostPackage(int purchasedPackageId, int productId, ResponseDelegate delegate) {
        JsonObject body = new JsonObject();
        body.addProperty("product_id", productId);
        return send(postJson(BASE + "packages/purchased/" + purchasedPackageId + "/apply/", body), s -> s, (result, error) -> {
            if (error == null) {
                // The notification goes out before the delegate runs, both on the UI thread.
                postNotification(NotificationCenter.productBoostedSuccessfully, productId);
            }
            // On success the delegate gets the raw body string.
            delegate.run(result, error);
        });
    }

    // ---- requests

    public void cancelRequest(int requestId) {
        // Removing first means finish finds nothing to remove; the cancelled Call also makes
        // finish skip the handler, so a cancelled request never reports.
        Call call = calls.remove(requestId);
        if (call != null) {
            call.cancel();
        }
    }

    public void cancelRequest(ArrayList<Integer> requestIds) {
        if (requestIds == null) {
            return;
        }
        // Elements that are not Integer, null included, are skipped.
        for (Object id : requestIds) {
            if (id instanceof Integer) {
                cancelRequest((int) (Integer) id);
            }
        }
    }

    private interface Parser {
        Object parse(String body) throws Exception;
    }

    private interface Result {
        void done(Object result, APIError error);
    }

    /**
     * count falls back to the number of items when the answer has no count field.
     */
    private static class Page {
        ArrayList<?> items;
        String next;
        int count;
    }

    /** A GET; a missing or bad URL fails when the request is built, as an APIError. */
    private static Request.Builder get(String url) {
        Request.Builder builder = new Request.Builder();
        // HttpUrl.parse returns null for a malformed URL; the builder then has no URL, build
        // throws in send, and the caller receives an APIError instead of an exception.
        HttpUrl httpUrl = url != null ? HttpUrl.parse(url) : null;
        return httpUrl != null ? builder.url(httpUrl) : builder;
    }

    private static Request.Builder postJson(String url, JsonObject body) {
        return new Request.Builder().url(url).post(RequestBody.create(body.toString(), JSON));
    }

    /** A list answer: {"count", "next", "results"}, or a plain array. */
    private Page parsePage(String body, Class<?> itemType) {
        JsonElement json = JsonParser.parseString(body);
        Page page = new Page();
        // A plain array is the list itself; an object's list sits under "results", and an object
        // without it yields no items.
        JsonArray results = json.isJsonArray() ? json.getAsJsonArray() : json.getAsJsonObject().getAsJsonArray("results");
        page.items = gson.fromJson(results, TypeToken.getParameterized(ArrayList.class, itemType).getType());
        // Gson gives null for a missing element; callers always receive a list.
        if (page.items == null) {
            page.items = new ArrayList<>();
        }
        // Example: an object with count 40, a next URL and two results gives 2 items, count 40 and
        // that next; a plain array of three gives count 3 and next null.
        page.count = page.items.size();
        if (json.isJsonObject()) {
            JsonObject object = json.getAsJsonObject();
            // A JSON null next, as on the last page, leaves next null.
            if (object.has("next") && !object.get("next").isJsonNull()) {
                page.next = object.get("next").getAsString();
            }
            if (object.has("count")) {
                page.count = object.get("count").getAsInt();
            }
        }
        return page;
    }

    private static HashMap<String, Object> toMap(JSONObject object) {
        HashMap<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = object.opt(key);
            // JSONObject.NULL becomes Java null; nested objects and arrays stay JSONObject and
            // JSONArray.
            map.put(key, value == JSONObject.NULL ? null : value);
        }
        return map;
    }

    /**
     * Sends the request on the shared client; the parsed answer or the error goes to result on
     * the UI thread, unless the request was cancelled first.
     */
    private int send(Request.Builder builder, Parser parser, Result result) {
        // Taken before the build so even a request that fails to build has an id to return.
        int requestId = lastRequestId.incrementAndGet();
        Request request;
        // The token is read for every request, so a renewed token is used at once; without one the
        // request goes without an Authorization header.
        String access = ApiClient.getInstance(currentAccount).readTokenFromFile().access;
        if (access != null && !access.isEmpty()) {
            builder.header("Authorization", "Bearer " + access);
        }
        try {
            request = builder.build();
        } catch (Exception e) {
            // Build failures, such as a missing URL, are posted as errors rather than thrown, and
            // are never put in calls.
            APIError error = ErrorUtils.createErrorFromException(e);
            uiHandler.post(() -> result.done(null, error));
            return requestId;
        }
        Call call = ApiClient.getHttpClient().newCall(request);
        // Registered before enqueue so cancelRequest can find the call as soon as its id is
        // returned.
        calls.put(requestId, call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(call, null, ErrorUtils.createErrorFromException(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                Object parsed = null;
                APIError error = null;
                // try-with-resources closes the response on every path; the parser runs here on
                // the OkHttp thread, keeping parsing and any cache writes off the main thread.
                try (Response r = response) {
                    if (r.isSuccessful()) {
                        parsed = parser.parse(r.body().string());
                    } else {
                        // A non-2xx status becomes an APIError built from the body and code; the
                        // parser is not called.
                        error = ErrorUtils.createError(r.body(), r.code());
                    }
                } catch (Exception e) {
                    // Any parser exception, such as malformed JSON or an unexpected shape, also
                    // becomes an APIError.
                    error = ErrorUtils.createErrorFromException(e);
                }
                finish(call, parsed, error);
            }

            private void finish(Call call, Object parsed, APIError error) {
                AndroidUtilities.runOnUIThread(() -> {
                    // Removed whether cancelled or not, so the map holds only live requests.
                    calls.remove(requestId);
                    // A call cancelled through cancelRequest, even after its answer arrived,
                    // delivers nothing.
                    if (!call.isCanceled()) {
                        result.done(parsed, error);
                    }
                });
            }
        });
        return requestId;
    }

    private void postNotification(int id, Object... args) {
        // Arguments are posted in the order given, which is the slot order documented on each
        // loader.
        NotificationCenter.getInstance(currentAccount).postNotificationName(id, args);
    }

    // ---- shop profile, search and saved products

    /** A shop's public profile (channel in either form): a Shop with its rating and product count. */
    public int loadShopPublic(long channel, ResponseDelegate delegate) {
        // The channel is converted with ShopUtils.toBotChannelId and the answer parsed into a
        // Shop.
        return send(get(BASE + "shops/" + ShopUtils.toBotChannelId(channel) + "/"), body -> gson.fromJson(body, ShopDataSerializer.Shop.class), delegate::run);
    }

    /** A page of a shop's public products; next = null for the first. */
    public void loadShopProducts(long channel, String next, FeatureProductDelegate delegate) {
        // Delivered like loadMoreFeatureProduct, so no request id is returned.
        loadMoreFeatureProduct(next != null ? next : BASE + "shops/" + ShopUtils.toBotChannelId(channel) + "/products/", delegate);
    }

    /** A page of the public products whose title holds the query; next = null for the first. */
    public int searchProducts(String query, String next, FeatureProductDelegate delegate) {
        // The first page URL is built with the query encoded; later pages use next as given.
        String url = next != null ? next : HttpUrl.get(BASE + "products/").newBuilder().addQueryParameter("q", query).build().toString();
        return send(get(url), body -> parsePage(body, ShopDataSerializer.FeaturedProduct.class), (result, error) -> deliverPage(delegate, (Page) result, error));
    }

    /** A page of the products the user liked; next = null for the first. */
    public void loadLikedProducts(String next, FeatureProductDelegate delegate) {
        // Delivered like loadMoreFeatureProduct; the first page is the user's liked list.
        loadMoreFeatureProduct(next != null ? next : BASE + "products/liked/", delegate);
    }
}
