/*
 * Exercises ShopDataController end to end against an in-process BackendServer seeded from SEED,
 * under Robolectric so work posted to the main looper can be drained on demand. Each test calls a
 * controller method, then collects the answer either from a callback stored in an AtomicReference
 * or from NotificationCenter posts that the shared recorder appends to per-id lists. The helpers
 * waitFor, next, page and detail poll those sinks while idling the main looper, so every
 * controller call must be followed by one of them before asserting. setUp starts the server for
 * each test, and tearDown removes every observer added through listen before stopping it.
 */
package plus.marketplace.data;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.NotificationCenter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import plus.marketplace.cells.ProductCell;
import plus.marketplace.component.ProductImageLayout;
import plus.marketplace.utils.ShopUtils;
import plus.net.APIError;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Robolectric runner supplies the Android main Looper that shadowOf idles, so controller
 * callbacks aimed at the UI thread run on this JVM test thread.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopDataControllerTest {

    /**
     * TECH and MINE are the bot-form channel ids of the first two seeded shops. The current user
     * administers only MINE, which the own-shop, like and listing tests depend on.
     */
    static final long TECH = -1001000000001L;
    static final long MINE = -1001000000002L;
    /**
     * Passed as the request tag; most notifications echo it back, and the tests check it at a
     * fixed argument index.
     */
    static final int GUID = 42;

    /** The user is 1001 and runs "My Shop"; "Tech Corner" is someone else's. */
    static final String SEED = """
            {"me": {"id": 7, "telegram_id": 1001, "first_name": "Abebe", "last_name": "K"},
             "users": [{"id": 9, "telegram_id": 1003, "first_name": "Sara"}],
             "shops": [
               {"channel_id": -1001000000001, "title": "Tech Corner", "verified": true, "featured": true, "admins": [1002],
                "address": "Bole", "phone_numbers": [{"phonenumber": "+251911000001"}]},
               {"channel_id": -1001000000002, "title": "My Shop", "admins": [1001]},
               {"channel_id": -1001000000003, "title": "Closed Shop", "closed": true, "admins": [1002]}],
             "products": [
               {"id": 1, "title": "Tecno Spark 10", "product_type": "phone", "shop": -1001000000001, "price": 15000, "old_price": 17000,
                "brand": "Tecno", "status_id": 2, "created_at": "2025-01-01T10:00:00Z", "images": [{"photo": "t1.jpg", "small": "t1s.jpg"}],
                "latitude": 9.03, "longtude": 38.74, "boost_info": {"color": "#FF0000", "is_boosted": true}},
               {"id": 2, "title": "Samsung A14", "product_type": "phone", "shop": -1001000000001, "price": 20000, "status_id": 2, "created_at": "2025-01-02T10:00:00Z"},
               {"id": 3, "title": "Office chair", "product_type": "furniture", "shop": -1001000000001, "price": 5000, "status_id": 2, "created_at": "2025-01-03T10:00:00Z"},
               {"id": 4, "title": "Laptop bag", "product_type": "phone", "shop": -1001000000002, "price": 900, "status_id": 1, "status": "In review", "created_at": "2025-01-04T10:00:00Z"},
               {"id": 5, "title": "Old radio", "product_type": "phone", "shop": -1001000000003, "price": 300, "status_id": 2, "created_at": "2025-01-05T10:00:00Z"},
               {"id": 6, "title": "Blurry phone", "product_type": "phone", "shop": -1001000000002, "price": 100, "status_id": 4,
                "moderator_review": "Blurry photos", "created_at": "2025-01-06T10:00:00Z"}],
             "collections": [{"id": 1, "title": "Phones", "shop": -1001000000001, "products": [1, 2], "photo": {"photo": "c1.jpg"}}],
             "reviews": [{"id": 1, "product": 1, "user": 1003, "comment": "Great", "rating": 4, "created_at": "2025-02-01T10:00:00Z"}],
             "packages": [{"id": 1, "name": "Phone boost", "number_of_post_boost": 5, "specific_category": "phone"},
               {"id": 2, "name": "Any boost", "number_of_post_boost": 3}, {"id": 3, "name": "Chair boost", "specific_category": "furniture"}],
             "purchased_packages": [{"id": 9, "name": "Any boost", "number_of_post_boost": 2}],
             "nodes": [{"node_id": 1, "node_name": "Brand", "category": "phone", "node_values": [{"id": 11, "node_value": "Tecno"}, {"id": 12, "node_value": "Samsung"}]},
               {"node_id": 2, "node_name": "Model", "parent_value": 11, "node_values": [{"id": 21, "node_value": "Spark 10"}, {"id": 22, "node_value": "Camon 20"}]}],
             "configurations": {
               "grandshop": [
                 {"type": "ui_product_horizontal", "key": "featured", "header": "Featured", "remote": "https://api.shop.example/products/?boosted=true"},
                 {"type": "ui_collection_banner", "key": "banners", "remote": "https://api.shop.example/collections/"},
                 {"type": "ui_shop_horizontal", "key": "shops", "more": "grandshop-featured-instashops", "remote": "https://api.shop.example/shops/?featured=true"},
                 {"type": "ui_product_vertical", "key": "all", "remote": "https://api.shop.example/products/"}],
               "product_types": [{"key": "phone", "display_name": "Phones"}, {"key": "furniture", "display_name": "Furniture"}],
               "phone-detail": [
                 {"type": "ui_picture", "fields": [{"key": "images", "ui_type": "ui_picture"}]},
                 {"type": "ui_header_body", "fields": [{"key": "price", "ui_type": "ui_input_price"}]},
                 {"type": "ui_table", "fields": [{"key": "brand", "label": "brand", "meta": {"icon": "b.png"}, "order": 1}]}]}}
            """;

    /**
     * A fresh server per test; tests read its tables and received requests to check what the
     * controller sent.
     */
    private BackendServer server;
    /**
     * Account 0, the same account whose NotificationCenter the recorder observes.
     */
    private ShopDataController controller;
    /**
     * Maps a notification id to the argument arrays posted for it, in arrival order; only ids
     * passed to listen have a list.
     */
    private final HashMap<Integer, List<Object[]>> posted = new HashMap<>();
    /**
     * The recorder is added only for ids that listen has just given a list, so posted.get finds a
     * list for every post it receives.
     */
    private final NotificationCenter.NotificationCenterDelegate recorder = (id, account, args) -> posted.get(id).add(args);

    @Before
    public void setUp() throws Exception {
        // Seeded from SEED each time; several tests add rows to its tables and later read them
        // back.
        server = BackendServer.start(SEED);
        controller = ShopDataController.getInstance(0);
    }

    @After
    public void tearDown() {
        // Every id ever passed to listen is a key here, so each registered observer is removed
        // before the next test's server starts.
        for (int id : posted.keySet()) {
            NotificationCenter.getInstance(0).removeObserver(recorder, id);
        }
        // Stopped after the observers are gone so no late post reaches this test's recorder.
        BackendServer.stop();
    }

    /**
     * Must run before the controller call whose post is awaited, or the post finds no observer and
     * next times out. Calling it again for an id replaces that id's list, dropping unread posts,
     * which detail relies on for each fresh load.
     */
    private void listen(int... ids) {
        for (int id : ids) {
            posted.put(id, new ArrayList<>());
            NotificationCenter.getInstance(0).addObserver(recorder, id);
        }
    }

    /**
     * Polls the condition for up to ten seconds. Each round drains the main looper and sleeps 5
     * ms, so answers from background threads get time to land, and main-thread callbacks run on
     * this thread.
     */
    private static void waitFor(BooleanSupplier done) {
        // Fixed deadline; a controller that never answers fails the test with "no answer" rather
        // than hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("no answer");
            }
            // Runs everything queued on the main looper. The test thread owns that looper, so
            // without this, callbacks and notifications posted there would never run.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next post of id and returns its arguments. */
    private Object[] next(int id) {
        // Removing the oldest entry means consecutive calls consume posts for an id in the order
        // they arrived.
        List<Object[]> list = posted.get(id);
        waitFor(() -> !list.isEmpty());
        return list.remove(0);
    }

    /**
     * Drives one loadMoreFeatureProduct request and returns {response, error, next link}; the
     * callback's count argument is dropped.
     */
    private Object[] page(String url) {
        AtomicReference<Object[]> result = new AtomicReference<>();
        controller.loadMoreFeatureProduct(url, (response, error, next, count) -> result.set(new Object[]{response, error, next}));
        waitFor(() -> result.get() != null);
        return result.get();
    }

    /**
     * Reduces a result list to its ids so orders can be compared; elements other than
     * FeaturedProduct are cast to ShopPackage, so any other type throws ClassCastException.
     */
    private static List<Integer> ids(Object list) {
        List<Integer> ids = new ArrayList<>();
        for (Object o : (List<?>) list) {
            ids.add(o instanceof ShopDataSerializer.FeaturedProduct ? ((ShopDataSerializer.FeaturedProduct) o).id : ((ShopDataSerializer.ShopPackage) o).id);
        }
        return ids;
    }

    /**
     * Loads a product's public detail, asserts success and returns the detail map from args[1].
     * Each call is a real load: the second load of product 1 reports view_count 2.
     */
    private HashMap<?, ?> detail(int productId, String source) {
        listen(NotificationCenter.productFullLoaded);
        controller.loadProductPublic(productId, source, GUID);
        Object[] args = next(NotificationCenter.productFullLoaded);
        assertEquals(true, args[0]);
        return (HashMap<?, ?>) args[1];
    }

    /**
     * Adds nine extra products, then pages the home feed. The first page has ten items led by
     * product 1, and the second ends with 101 then 100 and has no next link. A repeat load with
     * the first flag true answers twice with identical first-page ids.
     */
    @Test
    public void homeFeedPagesByAbsoluteLinksAndShowsTheSavedFirstPageFirst() {
        for (int i = 0; i < 9; i++) {
            // Rows get ids 100 to 108, each dated one day later than the last. The string only
            // forms a valid day while i + 1 stays one digit.
            server.table("products").add(JsonParser.parseString("{\"id\": " + (100 + i) + ", \"title\": \"x\", \"shop\": -1001000000001, \"price\": 1, \"created_at\": \"2024-01-0" + (i + 1) + "\"}"));
        }
        String first = "https://api.example/grandshop/products/genreal/?page=1";
        List<Object[]> answers = new ArrayList<>();
        controller.loadMoreFeatureProductThread(true, first, (response, error, next, count) -> answers.add(new Object[]{response, error, next}));
        waitFor(() -> answers.size() == 1);
        List<Integer> firstIds = ids(answers.get(0)[0]);
        assertEquals(10, firstIds.size());
        assertEquals(1, (int) firstIds.get(0));
        // server.received lists requests in arrival order, so index 0 is this first page fetch.
        assertEquals("/grandshop/products/genreal/", server.received.get(0).path);
        String next = (String) answers.get(0)[2];
        // The returned next link is rebuilt on the server's own address, so page can follow it as
        // an absolute link.
        assertTrue(next.startsWith(server.address() + "/grandshop/products/genreal/"));

        Object[] second = page(next);
        assertEquals(Arrays.asList(101, 100), ids(second[0]));
        assertNull(second[2]);

        answers.clear();
        // The parameter is named next1 because a Java lambda parameter may not reuse the name of
        // the local next already in scope.
        controller.loadMoreFeatureProductThread(true, first, (response, error, next1, count) -> answers.add(new Object[]{response, error, next1}));
        // Waits for two answers to the one call; both must carry the first page's ids.
        waitFor(() -> answers.size() == 2);
        assertEquals(firstIds, ids(answers.get(0)[0]));
        assertEquals(firstIds, ids(answers.get(1)[0]));
    }

    /**
     * Loads the grandshop layout, then fetches each of its four blocks and checks that each comes
     * back as its own model type.
     */
    @Test
    public void marketplaceLayoutAndEachBlockComeBackInTheirOwnTypes() {
        listen(NotificationCenter.didConfigrationLoaded, NotificationCenter.didRemoteDataLoaded);
        controller.loadConfiguration(false, GUID);
        // didConfigrationLoaded args: [0] success, [1] section name, [2] the FieldSet list in seed
        // order, [3] the tag.
        Object[] conf = next(NotificationCenter.didConfigrationLoaded);
        assertEquals(true, conf[0]);
        assertEquals(ShopDataController.GRAND_SHOP_SEC, conf[1]);
        assertEquals(GUID, conf[3]);
        ArrayList<ShopDataSerializer.FieldSet> sets = (ArrayList<ShopDataSerializer.FieldSet>) conf[2];
        assertEquals(4, sets.size());

        HashMap<String, Object[]> blocks = new HashMap<>();
        for (ShopDataSerializer.FieldSet set : sets) {
            // Blocks are loaded one at a time, each awaited before the next, so every
            // didRemoteDataLoaded post pairs with the set that asked for it. Its args hold type at
            // 1, data at 2, the tag at 3 and the key at 6.
            controller.loadRemoteData(set.remote, set.type, set.key, GUID);
            Object[] args = next(NotificationCenter.didRemoteDataLoaded);
            assertEquals(true, args[0]);
            assertEquals(set.type, args[1]);
            assertEquals(GUID, args[3]);
            assertEquals(set.key, args[6]);
            blocks.put(set.type, args);
        }
        assertEquals(Arrays.asList(1), ids(blocks.get("ui_product_horizontal")[2]));
        ShopDataSerializer.Collection banner = ((ArrayList<ShopDataSerializer.Collection>) blocks.get("ui_collection_banner")[2]).get(0);
        // Two, the number of product ids the seeded collection lists.
        assertEquals(2, banner.item_count);
        assertEquals("c1.jpg", banner.photo.photo);
        assertEquals(TECH, banner.shopSnip.channel);
        ShopDataSerializer.ShopSnip shop = ((ArrayList<ShopDataSerializer.ShopSnip>) blocks.get("ui_shop_horizontal")[2]).get(0);
        assertEquals("Tech Corner", shop.title);
        // The shop has three seeded products, and its only review, on product 1, rated 4, so the
        // average is 4.0.
        assertEquals(3, shop.count);
        assertEquals(4.0, shop.rating_average, 0);
        // Public products of open shops only, newest first.
        assertEquals(Arrays.asList(3, 2, 1), ids(blocks.get("ui_product_vertical")[2]));
    }

    /**
     * Loads phones, then the seeded collection's items, through their notifications.
     */
    @Test
    public void productsByTypeAndCollectionItems() {
        listen(NotificationCenter.productsDidLoaded, NotificationCenter.collectionLoaded);
        controller.loadProductsForBusType("phone", null, GUID);
        Object[] args = next(NotificationCenter.productsDidLoaded);
        assertEquals(true, args[0]);
        // Of the phone rows, those in review, rejected or in the closed shop are left out, leaving
        // 2 then 1, newest first.
        assertEquals(Arrays.asList(2, 1), ids(args[1]));
        assertEquals(GUID, args[2]);
        // args[3] is null here, and args[4] echoes the requested type.
        assertNull(args[3]);
        assertEquals("phone", args[4]);
        // Index 1 is product 1 because the list is newest first.
        ShopDataSerializer.FeaturedProduct tecno = ((ArrayList<ShopDataSerializer.FeaturedProduct>) args[1]).get(1);
        assertEquals(15000, tecno.price, 0);
        assertEquals("t1s.jpg", tecno.pictureSnip.small);
        assertTrue(tecno.boosInfo.is_boosted);

        controller.loadProductCollection(1, null, GUID);
        args = next(NotificationCenter.collectionLoaded);
        assertEquals(true, args[0]);
        ArrayList<ShopDataSerializer.ProductColl> items = (ArrayList<ShopDataSerializer.ProductColl>) args[1];
        assertEquals(2, items.size());
        // Item 0 is product 1, the first id in the collection, whose seeded old price is 17000.
        assertEquals(17000, items.get(0).oldPrice, 0);
        assertEquals("Tech Corner", items.get(0).shop.title);
        assertEquals(GUID, args[2]);
    }

    /**
     * The detail map holds plain JSON values. Prices and coordinates arrive as Double, counts as
     * Integer, and nested objects as values whose toString is JSON, which is parsed again with
     * Gson. Then the detail layout and the related products are checked.
     */
    @Test
    public void productDetailIsAMapOfJsonValuesWithItsDetailLayout() {
        HashMap<?, ?> map = detail(1, "recommended");
        assertEquals(15000.0, map.get("price"));
        assertEquals(1, map.get("rating_count"));
        assertEquals(4.0, map.get("rating_average"));
        assertEquals(38.74, map.get("longtude"));
        // False because the current user is not an admin of the product's shop; can_review is true
        // because the user has not reviewed it yet.
        assertEquals(Boolean.FALSE, map.get("is_creator"));
        assertEquals(Boolean.TRUE, map.get("can_review"));
        assertEquals("phone", map.get("product_type"));
        // Relies on the nested shop value printing as JSON so Gson can rebuild the Shop model.
        ShopDataSerializer.Shop shop = new Gson().fromJson(map.get("shop").toString(), ShopDataSerializer.Shop.class);
        assertEquals(TECH, shop.channel_id);
        assertEquals("+251911000001", shop.phoneNumbers.get(0).phonenumber);
        assertTrue(new Gson().fromJson(map.get("boost_info").toString(), ShopDataSerializer.FeaturedProduct.BoosInfo.class).is_boosted);
        ArrayList<ShopDataSerializer.ProductImage> images = new Gson().fromJson(map.get("images").toString(),
                new TypeToken<ArrayList<ShopDataSerializer.ProductImage>>() {}.getType());
        assertEquals("t1.jpg", images.get(0).photo);
        assertEquals(1, map.get("view_count"));
        // A second load reports one more view, so each detail call counts.
        assertEquals(2, detail(1, "recommended").get("view_count"));

        listen(NotificationCenter.didConfigrationLoaded, NotificationCenter.didRelatedProductLoaded);
        // Field sets keep seed order: index 1 is the price block and index 2 the table block with
        // its meta icon.
        controller.loadSectionConfiguration("phone-detail", true, GUID);
        Object[] conf = next(NotificationCenter.didConfigrationLoaded);
        ArrayList<ShopDataSerializer.FieldSet> sets = (ArrayList<ShopDataSerializer.FieldSet>) conf[2];
        assertEquals("ui_input_price", sets.get(1).fields.get(0).ui_type);
        assertEquals("b.png", sets.get(2).fields.get(0).meta.icon);

        // Only product 2 comes back as related to product 1.
        controller.loadRelatedProducts(1, null, GUID);
        Object[] related = next(NotificationCenter.didRelatedProductLoaded);
        assertEquals(Arrays.asList(2), ids(related[1]));
    }

    /**
     * Likes are checked against the product's shop. The callback form succeeds for TECH and fails
     * for MINE with a message. The tag form posts didProductLiked, and an offer sent with a
     * client-form channel id is stored against the bot-form id.
     */
    @Test
    public void likesAndOffersGoToTheProductsShop() {
        AtomicReference<Object[]> liked = new AtomicReference<>();
        controller.addProductToLikedList(TECH, 1, true, (success, message) -> liked.set(new Object[]{success, message}));
        waitFor(() -> liked.get() != null);
        assertEquals(true, liked.get()[0]);
        // The like is visible as is_favorite on the next detail load.
        assertEquals(Boolean.TRUE, detail(1, "").get("is_favorite"));

        liked.set(null);
        controller.addProductToLikedList(MINE, 1, false, (success, message) -> liked.set(new Object[]{success, message}));
        waitFor(() -> liked.get() != null);
        assertEquals(false, liked.get()[0]);
        assertEquals("This product is not in that shop", liked.get()[1]);

        listen(NotificationCenter.didProductLiked, NotificationCenter.didOfferCreated);
        // The null is cast to ProductCell to select the overload that takes a cell and tag and
        // posts a notification instead of calling back.
        controller.addProductToLikedList(TECH, 2, true, (ProductCell) null, GUID);
        Object[] args = next(NotificationCenter.didProductLiked);
        assertEquals(true, args[0]);
        assertEquals(TECH, args[1]);
        assertEquals(GUID, args[2]);

        // The note is empty, and the message link is built from the current user's telegram id and
        // 0.
        SR_object.create_offer_req offer = new SR_object.create_offer_req();
        offer.price = 14000;
        offer.note = "";
        offer.message_link = ShopUtils.formatMessageOpenLink(1001, 0);
        controller.offerProductPrice(ShopUtils.toClientChannelId(TECH), 1, offer);
        assertEquals(true, next(NotificationCenter.didOfferCreated)[0]);
        JsonObject stored = server.table("offers").get(0).getAsJsonObject();
        assertEquals(14000, stored.get("price").getAsDouble(), 0);
        assertEquals(TECH, stored.get("channel").getAsLong());
        // The one offer just made shows as offer_count on product 1.
        assertEquals(1, detail(1, "").get("offer_count"));
    }

    /**
     * The first argument picks the action, as exercised here: 4 creates, 1 lists, 2 edits, 3
     * deletes. Every answer is a productReviewStateChanged post with success, tag, action, product
     * and shop in its first five slots, and the data or APIError at index 5.
     */
    @Test
    public void reviewsAreCreatedListedEditedAndDeleted() {
        listen(NotificationCenter.productReviewStateChanged);
        long shopId = ShopUtils.toClientChannelId(TECH);
        controller.processProductReview(4, shopId, 2, 0, null, "Works well", 4, GUID);
        Object[] args = next(NotificationCenter.productReviewStateChanged);
        assertEquals(Arrays.asList(true, GUID, 4, 2, shopId), Arrays.asList(args).subList(0, 5));

        // A second review of the same product by the same user is refused with a message.
        controller.processProductReview(4, shopId, 2, 0, null, "Again", 3, GUID);
        args = next(NotificationCenter.productReviewStateChanged);
        assertEquals(false, args[0]);
        assertEquals("You have already reviewed this product", ((APIError) args[5]).message());

        controller.processProductReview(1, shopId, 2, 0, null, null, 0, GUID);
        args = next(NotificationCenter.productReviewStateChanged);
        // Listing returns the user's own review, holding the current user's name and telegram id
        // 1001; args[6] is null and args[7] is the count, 1.
        ShopDataSerializer.Review review = ((ArrayList<ShopDataSerializer.Review>) args[5]).get(0);
        assertEquals("Abebe", review.user.first_name);
        assertEquals(1001, review.user.telegramId);
        assertNull(args[6]);
        assertEquals(1, args[7]);

        // Edits by the review id the listing returned; the next listing shows the new rating 5.
        controller.processProductReview(2, shopId, 2, review.id, null, "Still fine", 5, GUID);
        assertEquals(true, next(NotificationCenter.productReviewStateChanged)[0]);
        controller.processProductReview(1, shopId, 2, 0, null, null, 0, GUID);
        assertEquals(5, ((ArrayList<ShopDataSerializer.Review>) next(NotificationCenter.productReviewStateChanged)[5]).get(0).rating);

        // Review 1, on product 1, belongs to another user, so deleting it fails with 403.
        controller.processProductReview(3, shopId, 1, 1, null, null, 0, GUID);
        args = next(NotificationCenter.productReviewStateChanged);
        assertEquals(false, args[0]);
        assertEquals(403, ((APIError) args[5]).statusCode);
        controller.processProductReview(3, shopId, 2, review.id, null, null, 0, GUID);
        assertEquals(true, next(NotificationCenter.productReviewStateChanged)[0]);
        controller.processProductReview(1, shopId, 2, 0, null, null, 0, GUID);
        // After deleting its only review, product 2 lists empty.
        assertTrue(((ArrayList<?>) next(NotificationCenter.productReviewStateChanged)[5]).isEmpty());
    }

    /**
     * Only shops the user administers come back, here just MINE, with the tag at args[4]. The
     * own-products page includes listings in review and rejected ones, newest first.
     */
    @Test
    public void ownShopsAndListingsWithTheirStatus() {
        listen(NotificationCenter.didShopsSelfLoaded);
        controller.loadShopSelf(null, GUID);
        Object[] args = next(NotificationCenter.didShopsSelfLoaded);
        assertEquals(true, args[0]);
        assertEquals(MINE, ((ArrayList<ShopDataSerializer.ShopAdmin>) args[1]).get(0).channel);
        assertEquals(1, ((ArrayList<?>) args[1]).size());
        assertEquals(GUID, args[4]);

        Object[] mine = page("https://api.shop.example/shops/default/products/");
        ArrayList<ShopDataSerializer.FeaturedProduct> products = (ArrayList<ShopDataSerializer.FeaturedProduct>) mine[0];
        assertEquals(Arrays.asList(6, 4), ids(products));
        // Product 6 carries the rejected status and the moderator's note; product 4's posted_at
        // equals its seeded created_at.
        assertEquals(4, products.get(0).status_id);
        assertEquals("Blurry photos", products.get(0).moderator_review);
        assertEquals("2025-01-04T10:00:00Z", products.get(1).posted_at);
    }

    /**
     * Walks the phone taxonomy, then lists a product with one uploaded photo, edits it, and checks
     * two refusals: an unparsable price and editing another shop's product.
     */
    @Test
    public void listingWalksTheTaxonomyUploadsAndCanBeEdited() throws Exception {
        listen(NotificationCenter.nodesLoaded, NotificationCenter.nodesChildrenLoaded, NotificationCenter.nodeTransversalLoaded,
                NotificationCenter.didProductListed, NotificationCenter.didProductUpdatedV2);
        // loadNodes returns a request number that nodesLoaded echoes at args[3], letting callers
        // match the answer.
        int req = controller.loadNodes("phone");
        Object[] args = next(NotificationCenter.nodesLoaded);
        assertEquals(Arrays.asList(true, "phone"), Arrays.asList(args).subList(0, 2));
        assertEquals(req, args[3]);
        assertEquals(2, ((ShopDataSerializer.Node) args[2]).node_values.size());

        // Value 11 is the parent of the Model node. Value 21 has no child node, yet still answers
        // with a node whose value list is empty rather than failing.
        controller.loadNodeChildren(11);
        args = next(NotificationCenter.nodesChildrenLoaded);
        assertEquals(11, args[1]);
        assertEquals("Model", ((ShopDataSerializer.Node) args[2]).node_name);
        controller.loadNodeChildren(21);
        assertTrue(((ShopDataSerializer.Node) next(NotificationCenter.nodesChildrenLoaded)[2]).node_values.isEmpty());

        // Steps come ordered root first: Brand, then Model.
        controller.loadTransversal("phone");
        ArrayList<ShopDataSerializer.Step> steps = (ArrayList<ShopDataSerializer.Step>) next(NotificationCenter.nodeTransversalLoaded)[2];
        assertEquals("Brand", steps.get(0).node_name);
        assertEquals("Model", steps.get(1).node_name);

        AtomicReference<Object> found = new AtomicReference<>();
        // The search is limited to node 2, and the lowercase query matches a capitalised value.
        controller.searchNode("cam", 2, (response, error) -> found.set(response));
        waitFor(() -> found.get() != null);
        assertEquals("Camon 20", ((ArrayList<ShopDataSerializer.NodeValue>) found.get()).get(0).node_value);

        // A three-byte temp file stands as the photo; its file name must reappear in the stored
        // images.
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        ProductImageLayout.ImageInput image = new ProductImageLayout.ImageInput();
        image.fileLocation = photo.getPath();
        HashMap<String, Object> body = new HashMap<>();
        body.put("title", "Tecno Camon 20");
        body.put("description", "New");
        body.put("price", "12000");
        body.put("Brand", "Tecno");
        // The body values are strings. The price arrives in the detail as 12000.0, and the Brand
        // key is kept as given. No shop is passed, yet the product lands in MINE, the user's own
        // shop.
        controller.listProductV3("phone", new ArrayList<>(Arrays.asList(image)), body);
        args = next(NotificationCenter.didProductListed);
        assertEquals(true, args[0]);
        ShopDataSerializer.Product product = (ShopDataSerializer.Product) args[1];
        assertEquals(MINE, product.shop.chanel);

        HashMap<?, ?> map = detail(product.id, "");
        assertEquals("Tecno Camon 20", map.get("title"));
        assertEquals(12000.0, map.get("price"));
        assertEquals("Tecno", map.get("Brand"));
        // A new listing starts in status 1, and is_creator is true for its owner.
        assertEquals(1, map.get("status_id"));
        assertEquals(Boolean.TRUE, map.get("is_creator"));
        assertTrue(map.get("images").toString().contains(photo.getName()));

        HashMap<String, Object> changes = new HashMap<>();
        changes.put("price", 11000.0);
        changes.put("instock", false);
        controller.updateProduct(changes, product.id);
        // A successful update posts exactly [true, null].
        assertEquals(Arrays.asList(true, null), Arrays.asList(next(NotificationCenter.didProductUpdatedV2)));
        map = detail(product.id, "");
        assertEquals(11000.0, map.get("price"));
        assertEquals(Boolean.FALSE, map.get("instock"));

        body.put("price", "free");
        // A non-numeric price fails with an APIError carrying the message shown, even with no
        // images.
        controller.listProductV3("phone", new ArrayList<>(), body);
        args = next(NotificationCenter.didProductListed);
        assertEquals(false, args[0]);
        assertEquals("Enter a valid price", ((APIError) args[1]).message);
        // Product 1 belongs to another shop, so the update is refused with 403.
        controller.updateProduct(changes, 1);
        args = next(NotificationCenter.didProductUpdatedV2);
        assertEquals(403, ((APIError) args[1]).statusCode);
    }

    /**
     * Packages, purchased packages, referral and location each answer through a callback. The
     * first shows that callback runs on the main looper.
     */
    @Test
    public void boostPackagesReferralAndLocationAnswerOnTheUiThread() {
        AtomicReference<Object[]> answer = new AtomicReference<>();
        controller.GetAllPackages("phone", (response, error) -> answer.set(new Object[]{response, Looper.myLooper()}));
        waitFor(() -> answer.get() != null);
        // Package 3 is limited to furniture, so only the phone-specific and unrestricted packages
        // come back.
        assertEquals(Arrays.asList(1, 2), ids(answer.get()[0]));
        assertSame(Looper.getMainLooper(), answer.get()[1]);

        answer.set(null);
        controller.GetPurchasedPackages((response, error) -> answer.set(new Object[]{response}));
        waitFor(() -> answer.get() != null);
        // The purchased package reports its own boost count of 2.
        assertEquals(2, ((ArrayList<ShopDataSerializer.ShopPackage>) answer.get()[0]).get(0).numberOfPostBoost);

        answer.set(null);
        controller.sendReFeral(8, "2025-03-01T00:00:00Z", (response, error) -> answer.set(new Object[]{response, error}));
        waitFor(() -> answer.get() != null);
        assertNull(answer.get()[1]);
        JsonObject referral = server.table("referrals").get(0).getAsJsonObject();
        assertEquals(8, referral.get("user_id").getAsInt());
        // The referral row stores the given user id and the current user's telegram id as
        // referred.
        assertEquals(1001, referral.get("referred").getAsLong());

        answer.set(null);
        // Success updates the user row on the server and saves the name and longitude in the shop
        // preferences; the longitude is read back as a float.
        controller.updateUserLocation(9.03, 38.74, "Bole", (success, message) -> answer.set(new Object[]{success}));
        waitFor(() -> answer.get() != null);
        assertEquals(true, answer.get()[0]);
        assertEquals(9.03, server.data.getAsJsonObject("me").get("last_lat").getAsDouble(), 0);
        assertEquals("Bole", ShopDataController.getGlobalShopPreference().getString("locationName", null));
        assertEquals(38.74f, ShopDataController.getGlobalShopPreference().getFloat("_long", Float.MAX_VALUE), 0);
    }

    /**
     * Failures of three kinds all surface as APIError: a 500 with the generic message, a page
     * request with no link, and a request after the server is stopped.
     */
    @Test
    public void serverErrorsMissingLinksAndNoConnectionComeBackAsApiError() {
        listen(NotificationCenter.productsDidLoaded, NotificationCenter.productFullLoaded);
        controller.loadProducts("https://api.shop.example/products/?shop=abc", GUID);
        Object[] args = next(NotificationCenter.productsDidLoaded);
        assertEquals(false, args[0]);
        assertEquals(500, ((APIError) args[1]).statusCode);
        assertEquals("Server Error!Try again later!", ((APIError) args[1]).message());

        // A null link yields a non-null error in the callback.
        Object[] page = page(null);
        assertNotNull(page[1]);

        // With the server down, the failure code may be either -200 or 1, so both are accepted;
        // the message must not be empty and the tag is still echoed.
        BackendServer.stop();
        controller.loadProductPublic(1, "", GUID);
        args = next(NotificationCenter.productFullLoaded);
        assertEquals(false, args[0]);
        APIError error = (APIError) args[1];
        assertTrue(error.statusCode == -200 || error.statusCode == 1);
        assertFalse(ShopUtils.isEmpty(error.message()));
        assertEquals(GUID, args[2]);
    }

    /**
     * Conversions leave an id already in the target form unchanged, so either form can be passed
     * in. isEmpty also treats the literal text "null" as empty.
     */
    @Test
    public void channelIdsConvertBothWaysAndKeepTheirForm() {
        long client = ShopUtils.toClientChannelId(TECH);
        assertEquals(1000000001L, client);
        assertEquals(client, ShopUtils.toClientChannelId(client));
        assertEquals(TECH, ShopUtils.toBotChannelId(client));
        assertEquals(TECH, ShopUtils.toBotChannelId(TECH));
        assertTrue(ShopUtils.isEmpty("null"));
        assertEquals("ETB 1,500.5", ShopUtils.formatCurrency("1500.50"));
    }
}
