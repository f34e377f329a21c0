// Stand-in for the app's marketplace back end: the routes of BackendServer for the marketplace
// operations, answered from the seeded data.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import backend.BackendServer.Request;
import backend.BackendServer.Response;

/**
 * Tables read and written (README, "Back-end data file: marketplace"): me, users, shops,
 * products, collections, reviews, likes, offers, packages, purchased_packages, nodes,
 * configurations, referrals, notifications, package_purchases. Channel ids are kept in bot form (-100...); the client form is
 * accepted too. A product is public once its status_id is 2.
 */
class ShopRoutes {

    private static final int PAGE_SIZE = 10;
    private static final long BOT_CHANNEL_SHIFT = 1000000000000L;

    private final BackendServer server;

    private ShopRoutes(BackendServer server) {
        this.server = server;
    }

    static void register(BackendServer server) {
        ShopRoutes r = new ShopRoutes(server);
        server.route("GET", "/grandshop/products/genreal/", r::feed);
        server.route("GET", "/configurations/{section}/", r::configuration);
        server.route("GET", "/products/", r::products);
        server.route("GET", "/products/liked/", r::likedProducts);
        server.route("POST", "/products/", r::createProduct);
        server.route("GET", "/products/{id}/related/", r::related);
        server.route("POST", "/products/{id}/like/", r::like);
        server.route("POST", "/products/{id}/contact-view/", r::contactView);
        server.route("POST", "/products/{id}/offers/", r::offer);
        server.route("GET", "/products/{id}/reviews/", r::reviews);
        server.route("POST", "/products/{id}/reviews/", r::createReview);
        server.route("GET", "/products/{id}/", r::product);
        server.route("PATCH", "/products/{id}/", r::updateProduct);
        server.route("PUT", "/reviews/{id}/", r::editReview);
        server.route("DELETE", "/reviews/{id}/", r::deleteReview);
        server.route("GET", "/collections/", r::collections);
        server.route("GET", "/collections/{id}/products/", r::collectionProducts);
        server.route("GET", "/shops/", r::shops);
        server.route("GET", "/shops/self/", r::myShops);
        server.route("GET", "/shops/statistics/", r::statistics);
        server.route("GET", "/shops/{channel}/products/", r::shopProducts);
        server.route("GET", "/shops/{channel}/", r::shop);
        server.route("GET", "/packages/", r::packages);
        server.route("GET", "/packages/purchased/", r::purchasedPackages);
        server.route("POST", "/referrals/", r::referral);
        server.route("POST", "/users/location/", r::location);
        server.route("GET", "/nodes/", r::rootNode);
        server.route("GET", "/nodes/transversal/", r::transversal);
        server.route("GET", "/nodes/values/{id}/children/", r::childNode);
        server.route("GET", "/nodes/{id}/values/", r::searchValues);
        server.route("GET", "/users/me/", request -> Response.json(r.me()));
        server.route("GET", "/notifications/", r::notifications);
        server.route("GET", "/offers/", r::offers);
        server.route("GET", "/products/{id}/offers/", r::productOffers);
        server.route("POST", "/packages/{id}/buy/", r::buyPackage);
        server.route("POST", "/packages/purchased/{id}/apply/", r::applyPackage);
    }

    // ---- product lists

    /** Recommended: every public product, boosted ones first, then the newest. */
    private Response feed(Request request) {
        List<JsonObject> list = find("products", this::isPublic);
        list.sort(Comparator.comparing((JsonObject p) -> !boosted(p)).thenComparing(newestFirst()));
        return cards(request, list);
    }

    /** Public products, filtered by product_type, shop, boosted and q (in the title). */
    private Response products(Request request) {
        String type = request.query.get("product_type");
        String shop = request.query.get("shop");
        String q = request.query.get("q");
        boolean boostedOnly = "true".equals(request.query.get("boosted"));
        List<JsonObject> list = find("products", p -> isPublic(p)
                && (type == null || type.equals(str(p, "product_type")))
                && (shop == null || toBot(Long.parseLong(shop)) == num(p, "shop"))
                && (q == null || str(p, "title").toLowerCase().contains(q.toLowerCase()))
                && (!boostedOnly || boosted(p)));
        list.sort(newestFirst());
        return cards(request, list);
    }

    /** A shop's public products; "default" is every product of the user's own shops. */
    private Response shopProducts(Request request) {
        String channel = request.params.get("channel");
        List<JsonObject> list;
        if ("default".equals(channel)) {
            list = find("products", p -> isAdmin(shopOf(p)));
        } else {
            long id = toBot(Long.parseLong(channel));
            list = find("products", p -> isPublic(p) && num(p, "shop") == id);
        }
        list.sort(newestFirst());
        return cards(request, list);
    }

    private Response related(Request request) {
        JsonObject product = productOr404(request);
        if (product == null) {
            return Response.error(404, "Not found");
        }
        List<JsonObject> list = find("products", p -> isPublic(p) && num(p, "id") != num(product, "id")
                && str(p, "product_type").equals(str(product, "product_type")));
        list.sort(newestFirst());
        return cards(request, list);
    }

    private Response cards(Request request, List<JsonObject> products) {
        List<JsonElement> items = new ArrayList<>();
        for (JsonObject p : products) {
            items.add(card(p));
        }
        return Response.json(server.page(request, items, PAGE_SIZE));
    }

    /** A product card (the app's FeaturedProduct). */
    private JsonObject card(JsonObject p) {
        JsonObject c = new JsonObject();
        c.addProperty("id", num(p, "id"));
        c.addProperty("title", str(p, "title"));
        c.addProperty("price", dbl(p, "price"));
        c.addProperty("old_price", dbl(p, "old_price"));
        c.addProperty("created_at", str(p, "created_at"));
        c.addProperty("posted_at", str(p, "created_at"));
        c.addProperty("status", str(p, "status"));
        c.addProperty("status_id", statusId(p));
        c.addProperty("moderator_review", str(p, "moderator_review"));
        c.addProperty("product_type", str(p, "product_type"));
        c.addProperty("view_count", num(p, "view_count"));
        c.addProperty("instock", bool(p, "instock", true));
        c.addProperty("is_favorite", liked(p));
        c.addProperty("is_diliverble", bool(p, "is_deliverable", false));
        c.add("shop", shopSnip(shopOf(p)));
        JsonArray images = p.has("images") ? p.getAsJsonArray("images") : new JsonArray();
        c.add("picture", images.size() > 0 ? images.get(0) : JsonNull.INSTANCE);
        c.add("boost_info", p.has("boost_info") ? p.get("boost_info") : JsonNull.INSTANCE);
        return c;
    }

    // ---- one product

    /**
     * The product as stored, with its shop in full and what the user may do with it. Opening it
     * from somewhere (source) counts a view, unless the user runs the shop.
     */
    private Response product(Request request) {
        JsonObject p = productOr404(request);
        if (p == null || !isPublic(p) && !isAdmin(shopOf(p))) {
            return Response.error(404, "Not found");
        }
        JsonObject shop = shopOf(p);
        boolean admin = isAdmin(shop);
        String source = request.query.get("source");
        if (source != null && !source.isEmpty() && !admin) {
            p.addProperty("view_count", num(p, "view_count") + 1);
        }
        JsonObject d = p.deepCopy();
        for (String key : new String[]{"price", "old_price", "selling_price", "latitude", "longtude"}) {
            if (p.has(key)) {
                d.addProperty(key, dbl(p, key));
            }
        }
        JsonObject fullShop = shop != null ? shop.deepCopy() : new JsonObject();
        fullShop.remove("admins");
        d.add("shop", fullShop);
        List<JsonObject> reviews = reviewsOf(p);
        d.addProperty("rating_count", reviews.size());
        d.addProperty("rating_average", average(reviews));
        d.addProperty("view_count", num(p, "view_count"));
        d.addProperty("status_id", statusId(p));
        d.addProperty("instock", bool(p, "instock", true));
        d.addProperty("is_favorite", liked(p));
        d.addProperty("is_admin", admin);
        d.addProperty("is_creator", admin);
        d.addProperty("can_review", !admin && find("reviews", r -> num(r, "product") == num(p, "id") && num(r, "user") == myId()).isEmpty());
        d.addProperty("can_offer", !admin && bool(p, "instock", true));
        d.addProperty("offer_count", find("offers", o -> num(o, "product") == num(p, "id")).size());
        d.addProperty("is_escrowable", bool(p, "is_escrowable", false));
        d.addProperty("product_url", "https://market.example/product/" + num(p, "id") + "/");
        return Response.json(d);
    }

    /** Edits of the shop's admins: title, description, price, instock. */
    private Response updateProduct(Request request) {
        JsonObject p = productOr404(request);
        if (p == null) {
            return Response.error(404, "Not found");
        }
        if (!isAdmin(shopOf(p))) {
            return Response.error(403, "Only the shop's admins can edit its products");
        }
        JsonObject changes = request.json();
        for (String key : new String[]{"title", "description", "instock"}) {
            if (changes.has(key)) {
                p.add(key, changes.get(key));
            }
        }
        if (changes.has("price")) {
            Double price = parsePrice(changes.get("price").getAsString());
            if (price == null) {
                return fieldError("price", "Enter a valid price");
            }
            p.addProperty("price", price);
        }
        return Response.json(ok());
    }

    /**
     * A new listing (multipart): product_type, the form's fields and the image files. It goes to
     * the user's first shop and waits for review (status_id 1).
     */
    private Response createProduct(Request request) {
        Map<String, String> fields = new HashMap<>();
        Map<String, byte[]> images = new java.util.LinkedHashMap<>();
        parseMultipart(request, fields, images);
        JsonObject shop = first(find("shops", this::isAdmin));
        if (shop == null) {
            return Response.error(400, "You need a shop of your own to list a product");
        }
        String type = fields.get("product_type");
        JsonElement types = configurations().get("product_types");
        boolean knownType = types == null;
        if (types != null && type != null) {
            for (JsonElement t : types.getAsJsonArray()) {
                knownType |= type.equals(str(t.getAsJsonObject(), "key"));
            }
        }
        if (!knownType) {
            return fieldError("product_type", "Choose a category");
        }
        if (fields.get("title") == null || fields.get("title").trim().isEmpty()) {
            return fieldError("title", "Enter a title");
        }
        Double price = parsePrice(fields.get("price"));
        if (price == null) {
            return fieldError("price", "Enter a valid price");
        }
        JsonObject p = new JsonObject();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            p.addProperty(e.getKey(), e.getValue());
        }
        int id = nextId("products", "id");
        p.addProperty("id", id);
        p.addProperty("price", price);
        p.addProperty("shop", num(shop, "channel_id"));
        p.addProperty("status_id", 1);
        p.addProperty("status", "In review");
        p.addProperty("instock", true);
        p.addProperty("view_count", 0);
        p.addProperty("created_at", now());
        JsonArray pictures = new JsonArray();
        for (Map.Entry<String, byte[]> image : images.entrySet()) {
            JsonObject picture = new JsonObject();
            server.media.put("/media/" + id + "/" + image.getKey(), image.getValue());
            String url = server.address() + "/media/" + id + "/" + image.getKey();
            picture.addProperty("photo", url);
            picture.addProperty("small", url);
            picture.addProperty("photo_absoulteurl", url);
            pictures.add(picture);
        }
        p.add("images", pictures);
        server.table("products").add(p);

        JsonObject answer = new JsonObject();
        answer.addProperty("id", id);
        answer.addProperty("title", str(p, "title"));
        answer.addProperty("price", price);
        answer.addProperty("created_at", str(p, "created_at"));
        answer.addProperty("business_type", type);
        answer.add("images", pictures.size() > 0 ? pictures.get(0) : JsonNull.INSTANCE);
        JsonObject answerShop = new JsonObject();
        answerShop.addProperty("chanel", num(shop, "channel_id"));
        answer.add("shop", answerShop);
        return Response.json(answer);
    }

    // ---- likes, contacts, offers

    /** channel must be the product's shop. */
    private Response like(Request request) {
        JsonObject p = productOr404(request);
        if (p == null) {
            return Response.error(404, "Not found");
        }
        JsonObject body = request.json();
        if (!body.has("channel") || toBot(body.get("channel").getAsLong()) != num(p, "shop")) {
            return Response.error(400, "This product is not in that shop");
        }
        long pid = num(p, "id");
        server.table("likes").remove(first(find("likes", l -> num(l, "product") == pid && num(l, "user") == myId())));
        if (body.get("like").getAsBoolean()) {
            JsonObject like = new JsonObject();
            like.addProperty("product", pid);
            like.addProperty("user", myId());
            server.table("likes").add(like);
        }
        return Response.json(ok());
    }

    private Response contactView(Request request) {
        JsonObject p = productOr404(request);
        if (p == null) {
            return Response.error(404, "Not found");
        }
        p.addProperty("lead_count", num(p, "lead_count") + 1);
        return Response.json(ok());
    }

    private Response offer(Request request) {
        JsonObject p = productOr404(request);
        if (p == null) {
            return Response.error(404, "Not found");
        }
        JsonObject body = request.json();
        if (!body.has("channel") || toBot(body.get("channel").getAsLong()) != num(p, "shop")) {
            return Response.error(400, "This product is not in that shop");
        }
        if (isAdmin(shopOf(p))) {
            return Response.error(400, "You can't make an offer on your own product");
        }
        if (!body.has("price") || body.get("price").getAsDouble() <= 0) {
            return fieldError("price", "Enter a valid price");
        }
        JsonObject offer = body.deepCopy();
        offer.addProperty("id", nextId("offers", "id"));
        offer.addProperty("product", num(p, "id"));
        offer.addProperty("user", myId());
        offer.addProperty("created_at", now());
        server.table("offers").add(offer);
        return Response.json(offer);
    }

    // ---- reviews

    private Response reviews(Request request) {
        JsonObject p = productOr404(request);
        if (p == null) {
            return Response.error(404, "Not found");
        }
        List<JsonObject> list = reviewsOf(p);
        list.sort(newestFirst());
        List<JsonElement> items = new ArrayList<>();
        for (JsonObject r : list) {
            JsonObject review = new JsonObject();
            review.addProperty("id", num(r, "id"));
            review.add("user", user(num(r, "user")));
            review.addProperty("comment", str(r, "comment"));
            review.addProperty("rating", num(r, "rating"));
            review.addProperty("created_at", str(r, "created_at"));
            items.add(review);
        }
        return Response.json(server.page(request, items, PAGE_SIZE));
    }

    /** One review per buyer and product; the shop's admins can't review their own products. */
    private Response createReview(Request request) {
        JsonObject p = productOr404(request);
        if (p == null) {
            return Response.error(404, "Not found");
        }
        if (isAdmin(shopOf(p))) {
            return Response.error(400, "You can't review your own product");
        }
        if (!find("reviews", r -> num(r, "product") == num(p, "id") && num(r, "user") == myId()).isEmpty()) {
            return Response.error(400, "You have already reviewed this product");
        }
        JsonObject body = request.json();
        Response invalid = checkRating(body);
        if (invalid != null) {
            return invalid;
        }
        JsonObject review = new JsonObject();
        review.addProperty("id", nextId("reviews", "id"));
        review.addProperty("product", num(p, "id"));
        review.addProperty("user", myId());
        review.add("comment", body.get("comment"));
        review.add("rating", body.get("rating"));
        review.addProperty("created_at", now());
        server.table("reviews").add(review);
        return Response.json(review);
    }

    private Response editReview(Request request) {
        JsonObject review = first(find("reviews", r -> num(r, "id") == request.intParam("id")));
        if (review == null) {
            return Response.error(404, "Not found");
        }
        if (num(review, "user") != myId()) {
            return Response.error(403, "Only its author can change a review");
        }
        JsonObject body = request.json();
        Response invalid = checkRating(body);
        if (invalid != null) {
            return invalid;
        }
        review.add("comment", body.get("comment"));
        review.add("rating", body.get("rating"));
        return Response.json(review);
    }

    private Response deleteReview(Request request) {
        JsonObject review = first(find("reviews", r -> num(r, "id") == request.intParam("id")));
        if (review == null) {
            return Response.error(404, "Not found");
        }
        if (num(review, "user") != myId()) {
            return Response.error(403, "Only its author can delete a review");
        }
        server.table("reviews").remove(review);
        return Response.json(ok());
    }

    private static Response checkRating(JsonObject body) {
        long rating = body.has("rating") ? body.get("rating").getAsLong() : 0;
        return rating < 1 || rating > 5 ? fieldError("rating", "Give a rating from 1 to 5") : null;
    }

    private List<JsonObject> reviewsOf(JsonObject p) {
        return find("reviews", r -> num(r, "product") == num(p, "id"));
    }

    // ---- collections and shops

    /** Collections, optionally of one shop. */
    private Response collections(Request request) {
        String shop = request.query.get("shop");
        List<JsonElement> items = new ArrayList<>();
        for (JsonObject c : find("collections", c -> shop == null || num(c, "shop") == toBot(Long.parseLong(shop)))) {
            JsonObject item = new JsonObject();
            item.addProperty("id", num(c, "id"));
            item.addProperty("title", str(c, "title"));
            item.addProperty("description", str(c, "description"));
            item.add("photo", c.has("photo") ? c.get("photo") : JsonNull.INSTANCE);
            item.addProperty("item_count", collectionProducts(c).size());
            item.add("shop", shopSnip(shopById(num(c, "shop"))));
            items.add(item);
        }
        return Response.json(server.page(request, items, PAGE_SIZE));
    }

    private Response collectionProducts(Request request) {
        JsonObject c = first(find("collections", x -> num(x, "id") == request.intParam("id")));
        if (c == null) {
            return Response.error(404, "Not found");
        }
        List<JsonElement> items = new ArrayList<>();
        for (JsonObject p : collectionProducts(c)) {
            JsonObject item = new JsonObject();
            item.addProperty("id", num(p, "id"));
            item.addProperty("title", str(p, "title"));
            item.addProperty("price", dbl(p, "price"));
            if (p.has("old_price")) {
                item.addProperty("old_price", dbl(p, "old_price"));
            }
            item.addProperty("created_at", str(p, "created_at"));
            item.addProperty("is_deliverable", bool(p, "is_deliverable", false));
            item.addProperty("is_favorite", liked(p));
            JsonArray images = p.has("images") ? p.getAsJsonArray("images") : new JsonArray();
            item.add("picture", images.size() > 0 ? images.get(0) : JsonNull.INSTANCE);
            JsonObject shop = shopOf(p);
            JsonObject s = new JsonObject();
            s.addProperty("channel", num(shop, "channel_id"));
            s.addProperty("title", str(shop, "title"));
            s.add("profile_picture", shop != null && shop.has("profile_picture") ? shop.get("profile_picture") : JsonNull.INSTANCE);
            s.addProperty("is_verified", bool(shop, "verified", false));
            item.add("shop", s);
            items.add(item);
        }
        return Response.json(server.page(request, items, PAGE_SIZE));
    }

    private List<JsonObject> collectionProducts(JsonObject c) {
        JsonArray ids = c.has("products") ? c.getAsJsonArray("products") : new JsonArray();
        return find("products", p -> isPublic(p) && ids.contains(p.get("id")));
    }

    /** Open shops; featured=true keeps the featured ones. */
    private Response shops(Request request) {
        boolean featured = "true".equals(request.query.get("featured"));
        List<JsonElement> items = new ArrayList<>();
        for (JsonObject s : find("shops", s -> !bool(s, "closed", false) && (!featured || bool(s, "featured", false)))) {
            items.add(shopSnip(s));
        }
        return Response.json(server.page(request, items, PAGE_SIZE));
    }

    private Response myShops(Request request) {
        List<JsonElement> items = new ArrayList<>();
        for (JsonObject s : find("shops", this::isAdmin)) {
            JsonObject admin = new JsonObject();
            admin.addProperty("channel", num(s, "channel_id"));
            admin.addProperty("title", str(s, "title"));
            items.add(admin);
        }
        return Response.json(server.page(request, items, PAGE_SIZE));
    }

    /** A shop on a card: its public product count and the rating over its products' reviews. */
    private JsonObject shopSnip(JsonObject shop) {
        JsonObject snip = new JsonObject();
        if (shop == null) {
            return snip;
        }
        long channel = num(shop, "channel_id");
        List<JsonObject> products = find("products", p -> isPublic(p) && num(p, "shop") == channel);
        List<JsonObject> reviews = find("reviews", r -> {
            JsonObject p = first(find("products", x -> num(x, "id") == num(r, "product")));
            return p != null && num(p, "shop") == channel;
        });
        snip.addProperty("channel", channel);
        snip.addProperty("title", str(shop, "title"));
        snip.add("profile_picture", shop.has("profile_picture") ? shop.get("profile_picture") : JsonNull.INSTANCE);
        snip.addProperty("is_verified", bool(shop, "verified", false));
        snip.addProperty("count", products.size());
        snip.addProperty("rating_count", reviews.size());
        snip.addProperty("rating_average", average(reviews));
        return snip;
    }

    // ---- layouts, packages, referrals, location

    private Response configuration(Request request) {
        JsonElement section = configurations().get(request.params.get("section"));
        return section == null ? Response.error(404, "Not found") : Response.json(section);
    }

    private JsonObject configurations() {
        JsonElement c = server.data.get("configurations");
        return c != null && c.isJsonObject() ? c.getAsJsonObject() : new JsonObject();
    }

    /** Packages for a product type: those of that type and those for every type. */
    private Response packages(Request request) {
        String type = request.query.get("product_type");
        List<JsonElement> items = new ArrayList<>(find("packages", k -> {
            String category = str(k, "specific_category");
            return category.isEmpty() || category.equals(type);
        }));
        return Response.json(server.page(request, items, 100));
    }

    private Response purchasedPackages(Request request) {
        return Response.json(server.page(request, new ArrayList<>(find("purchased_packages", k -> true)), 100));
    }

    private Response referral(Request request) {
        JsonObject referral = request.json();
        referral.addProperty("referred", myId());
        server.table("referrals").add(referral);
        return Response.json(ok());
    }

    private Response location(Request request) {
        JsonObject body = request.json();
        JsonObject me = me();
        me.add("last_lat", body.get("last_lat"));
        me.add("last_lon", body.get("last_lon"));
        server.data.add("me", me);
        return Response.json(ok());
    }

    // ---- listing taxonomy: a category's root node, then one child node per chosen value

    private Response rootNode(Request request) {
        String category = request.query.get("category");
        JsonObject node = first(find("nodes", n -> category != null && category.equals(str(n, "category")) && !n.has("parent_value")));
        return node == null ? Response.error(404, "Not found") : Response.json(nodeJson(node));
    }

    /** The node that a value leads to; one without values ends the chain. */
    private Response childNode(Request request) {
        long value = request.intParam("id");
        JsonObject node = first(find("nodes", n -> n.has("parent_value") && num(n, "parent_value") == value));
        if (node == null) {
            JsonObject end = new JsonObject();
            end.add("node_values", new JsonArray());
            return Response.json(end);
        }
        return Response.json(nodeJson(node));
    }

    /** The steps of a category's listing: its nodes, level by level, each name once. */
    private Response transversal(Request request) {
        String category = request.query.get("category");
        List<JsonElement> steps = new ArrayList<>();
        List<String> names = new ArrayList<>();
        List<JsonObject> level = find("nodes", n -> category != null && category.equals(str(n, "category")) && !n.has("parent_value"));
        while (!level.isEmpty()) {
            List<JsonObject> nextLevel = new ArrayList<>();
            for (JsonObject node : level) {
                if (!names.contains(str(node, "node_name"))) {
                    names.add(str(node, "node_name"));
                    JsonObject step = new JsonObject();
                    step.addProperty("node_id", num(node, "node_id"));
                    step.addProperty("node_name", str(node, "node_name"));
                    steps.add(step);
                }
                for (JsonElement v : values(node)) {
                    long id = num(v.getAsJsonObject(), "id");
                    nextLevel.addAll(find("nodes", n -> n.has("parent_value") && num(n, "parent_value") == id));
                }
            }
            level = nextLevel;
        }
        return Response.json(server.page(request, steps, 100));
    }

    private Response searchValues(Request request) {
        JsonObject node = first(find("nodes", n -> num(n, "node_id") == request.intParam("id")));
        if (node == null) {
            return Response.error(404, "Not found");
        }
        String q = request.query.getOrDefault("search", "").toLowerCase();
        List<JsonElement> items = new ArrayList<>();
        for (JsonElement v : values(node)) {
            if (str(v.getAsJsonObject(), "node_value").toLowerCase().contains(q)) {
                items.add(v);
            }
        }
        return Response.json(server.page(request, items, 100));
    }

    private static JsonObject nodeJson(JsonObject node) {
        JsonObject json = new JsonObject();
        json.addProperty("node_id", num(node, "node_id"));
        json.addProperty("node_name", str(node, "node_name"));
        json.add("node_values", values(node));
        return json;
    }

    private static JsonArray values(JsonObject node) {
        return node.has("node_values") ? node.getAsJsonArray("node_values") : new JsonArray();
    }

    // ---- the account's pages: notifications, offers, statistics, boosts

    private Response notifications(Request request) {
        List<JsonObject> list = find("notifications", n -> !n.has("user") || num(n, "user") == myId());
        list.sort(newestFirst());
        return Response.json(server.page(request, new ArrayList<>(list), PAGE_SIZE));
    }

    /** role=received: the offers on the user's shops' products; role=sent: the user's own. */
    private Response offers(Request request) {
        boolean received = "received".equals(request.query.get("role"));
        return offerPage(request, find("offers", o -> {
            JsonObject p = first(find("products", x -> num(x, "id") == num(o, "product")));
            return received ? isAdmin(shopOf(p)) : num(o, "user") == myId();
        }));
    }

    /** The offers on one product, for its shop's admins only. */
    private Response productOffers(Request request) {
        JsonObject p = productOr404(request);
        if (p == null) {
            return Response.error(404, "Not found");
        }
        if (!isAdmin(shopOf(p))) {
            return Response.error(403, "Only the shop's admins can see its offers");
        }
        return offerPage(request, find("offers", o -> num(o, "product") == num(p, "id")));
    }

    private Response offerPage(Request request, List<JsonObject> offers) {
        offers.sort(newestFirst());
        List<JsonElement> items = new ArrayList<>();
        for (JsonObject o : offers) {
            JsonObject item = new JsonObject();
            for (String key : new String[]{"id", "price", "note", "message_link", "created_at"}) {
                if (o.has(key)) {
                    item.add(key, o.get(key));
                }
            }
            JsonObject p = first(find("products", x -> num(x, "id") == num(o, "product")));
            item.add("product", p != null ? card(p) : JsonNull.INSTANCE);
            item.add("user", user(num(o, "user")));
            items.add(item);
        }
        return Response.json(server.page(request, items, PAGE_SIZE));
    }

    /** The user's shops' figures, or one shop's (shop=channel, which the user must run). */
    private Response statistics(Request request) {
        String shop = request.query.get("shop");
        if (shop != null && !isAdmin(shopById(Long.parseLong(shop)))) {
            return Response.error(403, "Only the shop's admins can see its statistics");
        }
        List<JsonObject> products = find("products", p -> isAdmin(shopOf(p)) && (shop == null || num(p, "shop") == toBot(Long.parseLong(shop))));
        int views = 0, leads = 0, likes = 0, active = 0, declined = 0, inReview = 0;
        for (JsonObject p : products) {
            views += num(p, "view_count");
            leads += num(p, "lead_count");
            likes += find("likes", l -> num(l, "product") == num(p, "id")).size();
            int status = statusId(p);
            active += status == 2 ? 1 : 0;
            inReview += status == 1 || status == 3 ? 1 : 0;
            declined += status == 4 ? 1 : 0;
        }
        JsonObject listed = new JsonObject();
        listed.addProperty("active", active);
        listed.addProperty("declinedForReReview", declined);
        JsonObject answer = new JsonObject();
        answer.add("listedProducts", listed);
        answer.addProperty("totalViews", views);
        answer.addProperty("totalLeads", leads);
        answer.addProperty("totalLikes", likes);
        answer.addProperty("published", active);
        answer.addProperty("verification", inReview);
        return Response.json(answer);
    }

    /** An order of a package for a product of the user's shops; it stays unpaid (no payment is made here). */
    private Response buyPackage(Request request) {
        JsonObject k = first(find("packages", x -> num(x, "id") == request.intParam("id")));
        JsonObject p = first(find("products", x -> num(x, "id") == request.json().get("product_id").getAsLong()));
        if (k == null || p == null) {
            return Response.error(404, "Not found");
        }
        if (!isAdmin(shopOf(p))) {
            return Response.error(403, "Only the shop's admins can boost its products");
        }
        JsonObject purchase = new JsonObject();
        int id = nextId("package_purchases", "id");
        purchase.addProperty("id", id);
        purchase.addProperty("package", num(k, "id"));
        purchase.addProperty("product", num(p, "id"));
        purchase.addProperty("user", myId());
        purchase.addProperty("amount", dbl(k, "price"));
        purchase.addProperty("payment_status", "unpaid");
        purchase.addProperty("created_at", now());
        server.table("package_purchases").add(purchase);
        JsonObject answer = purchase.deepCopy();
        answer.addProperty("payment_url", server.address() + "/pay/boost/" + id + "/");
        return Response.json(answer);
    }

    /** Spends one boost of a purchased package (of the product's type, or of every type) on a product of the user's shops. */
    private Response applyPackage(Request request) {
        JsonObject k = first(find("purchased_packages", x -> num(x, "id") == request.intParam("id")));
        JsonObject p = first(find("products", x -> num(x, "id") == request.json().get("product_id").getAsLong()));
        if (k == null || p == null) {
            return Response.error(404, "Not found");
        }
        if (!isAdmin(shopOf(p))) {
            return Response.error(403, "Only the shop's admins can boost its products");
        }
        if (num(k, "number_of_post_boost") <= 0) {
            return Response.error(400, "This package has no boosts left");
        }
        String category = str(k, "specific_category");
        if (!category.isEmpty() && !category.equals(str(p, "product_type"))) {
            return Response.error(400, "This package is for another category");
        }
        k.addProperty("number_of_post_boost", num(k, "number_of_post_boost") - 1);
        JsonObject boost = new JsonObject();
        boost.addProperty("is_boosted", true);
        boost.addProperty("color", "#FFC107");
        p.add("boost_info", boost);
        return Response.json(card(p));
    }

    // ---- the user, shops and products

    private JsonObject me() {
        JsonElement me = server.data.get("me");
        return me != null && me.isJsonObject() ? me.getAsJsonObject() : new JsonObject();
    }

    /** The user of the request's token (the one being answered) when it has one, else "me". */
    private long myId() {
        JsonObject token = server.tokenOf(server.received.get(server.received.size() - 1));
        return token != null ? num(token, "user_id") : num(me(), "telegram_id");
    }

    /** A review's author: the user of that telegram_id in "users", or "me". */
    private JsonObject user(long telegramId) {
        JsonObject u = telegramId == myId() ? me() : first(find("users", x -> num(x, "telegram_id") == telegramId));
        JsonObject json = new JsonObject();
        if (u != null) {
            json.addProperty("id", num(u, "id"));
            json.addProperty("first_name", str(u, "first_name"));
            json.addProperty("last_name", str(u, "last_name"));
        }
        json.addProperty("telegram_id", telegramId);
        return json;
    }

    private boolean isAdmin(JsonObject shop) {
        if (shop == null || !shop.has("admins")) {
            return false;
        }
        for (JsonElement admin : shop.getAsJsonArray("admins")) {
            if (admin.getAsLong() == myId() && myId() != 0) {
                return true;
            }
        }
        return false;
    }

    private JsonObject shopById(long channel) {
        return first(find("shops", s -> num(s, "channel_id") == toBot(channel)));
    }

    private JsonObject shopOf(JsonObject product) {
        return shopById(num(product, "shop"));
    }

    private boolean isPublic(JsonObject p) {
        JsonObject shop = shopOf(p);
        return statusId(p) == 2 && shop != null && !bool(shop, "closed", false);
    }

    private static int statusId(JsonObject p) {
        return p.has("status_id") ? p.get("status_id").getAsInt() : 2;
    }

    private static boolean boosted(JsonObject p) {
        return p.has("boost_info") && p.get("boost_info").isJsonObject() && bool(p.getAsJsonObject("boost_info"), "is_boosted", false);
    }

    private boolean liked(JsonObject p) {
        return !find("likes", l -> num(l, "product") == num(p, "id") && num(l, "user") == myId()).isEmpty();
    }

    private JsonObject productOr404(Request request) {
        return first(find("products", p -> num(p, "id") == request.intParam("id")));
    }

    private static double average(List<JsonObject> reviews) {
        double sum = 0;
        for (JsonObject r : reviews) {
            sum += num(r, "rating");
        }
        return reviews.isEmpty() ? 0 : Math.round(sum / reviews.size() * 10) / 10.0;
    }

    private static Comparator<JsonObject> newestFirst() {
        return Comparator.comparing((JsonObject o) -> str(o, "created_at")).reversed();
    }

    private static long toBot(long channel) {
        return channel > 0 ? -channel - BOT_CHANNEL_SHIFT : channel;
    }

    // ---- JSON helpers

    private List<JsonObject> find(String table, Predicate<JsonObject> filter) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : server.table(table)) {
            if (e.isJsonObject() && filter.test(e.getAsJsonObject())) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private static JsonObject first(List<JsonObject> list) {
        return list.isEmpty() ? null : list.get(0);
    }

    private int nextId(String table, String key) {
        long max = 0;
        for (JsonObject o : find(table, x -> true)) {
            max = Math.max(max, num(o, key));
        }
        return (int) max + 1;
    }

    private static long num(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : 0;
    }

    private static double dbl(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsDouble() : 0;
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static boolean bool(JsonObject o, String key, boolean fallback) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsBoolean() : fallback;
    }

    private static Double parsePrice(String text) {
        try {
            double price = Double.parseDouble(text.trim());
            return price > 0 ? price : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static JsonObject ok() {
        JsonObject ok = new JsonObject();
        ok.addProperty("success", true);
        return ok;
    }

    /** A 400 in the app's field form: [{"label": field, "value": message}]. */
    private static Response fieldError(String field, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("label", field);
        error.addProperty("value", message);
        JsonArray errors = new JsonArray();
        errors.add(error);
        return new Response(400, errors.toString());
    }

    private static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    /** multipart/form-data: text parts into fields, the file parts into files by name. */
    private static void parseMultipart(Request request, Map<String, String> fields, Map<String, byte[]> files) {
        String type = request.headers.getOrDefault("content-type", "");
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return;
        }
        String boundary = "--" + type.substring(at + 9).replace("\"", "");
        // ISO-8859-1 keeps one char per byte, so file bytes pass unharmed.
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = attribute(headers, "name");
            String filename = attribute(headers, "filename");
            if (filename != null) {
                files.put(filename, content.getBytes(StandardCharsets.ISO_8859_1));
            } else if (name != null) {
                fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String headers, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    // ---- shop profile and saved products

    /** A shop's profile: its card (rating, product count) with its description and contacts. */
    private Response shop(Request request) {
        JsonObject shop = shopById(Long.parseLong(request.params.get("channel")));
        if (shop == null) {
            return Response.error(404, "Not found");
        }
        JsonObject profile = shop.deepCopy();
        profile.remove("admins");
        for (Map.Entry<String, JsonElement> e : shopSnip(shop).entrySet()) {
            profile.add(e.getKey(), e.getValue());
        }
        return Response.json(profile);
    }

    /** The public products the user liked, newest first. */
    private Response likedProducts(Request request) {
        List<JsonObject> list = find("products", p -> isPublic(p) && liked(p));
        list.sort(newestFirst());
        return cards(request, list);
    }
}
