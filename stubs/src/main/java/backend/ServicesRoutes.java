// Stand-in for the app's services back end (escrow, airtime, premium, AI chat, ads): the routes of
// BackendServer for those operations, answered from the seeded data. Calls under /services/ need
// a token the server has handed out (BackendServer.issueToken) or was seeded with ("tokens").
// Payments are never completed here: an order or purchase stays unpaid and answers a checkout URL.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Predicate;

import backend.BackendServer.Request;
import backend.BackendServer.Response;

class ServicesRoutes {

    private static final int PAGE_SIZE = 20;

    interface UserHandler {
        Response handle(Request request, long userId) throws Exception;
    }

    static void register(BackendServer server) {
        ServicesRoutes routes = new ServicesRoutes(server);
        // Escrow
        routes.auth("GET", "/services/escrow/products/{id}/quote/", routes::escrowQuote);
        routes.auth("POST", "/services/escrow/orders/", routes::createEscrowOrder);
        routes.auth("GET", "/services/escrow/orders/", routes::escrowOrders);
        routes.auth("GET", "/services/escrow/orders/{uuid}/", (r, user) -> routes.escrowOrder(r, user, false));
        routes.auth("GET", "/services/escrow/orders/{uuid}/confirm/", (r, user) -> routes.escrowOrder(r, user, true));
        routes.auth("POST", "/services/escrow/orders/{uuid}/{action}/", routes::processEscrowOrder);
        routes.auth("GET", "/services/escrow/balance/", routes::escrowBalance);
        routes.auth("POST", "/services/escrow/otp/", routes::escrowOtp);
        routes.auth("POST", "/services/escrow/withdrawals/", routes::withdraw);
        routes.auth("GET", "/services/escrow/statistics/", routes::escrowStatistics);
        routes.auth("GET", "/services/payment-providers/{type}/", routes::paymentProviders);
        server.route("GET", "/pay/{kind}/{id}/", routes::checkout);
        // Airtime
        routes.auth("GET", "/services/airtime/configuration/", (r, user) -> server.data.has("airtime_configuration") ? Response.json(server.data.get("airtime_configuration")) : Response.error(404, "No configuration"));
        routes.auth("GET", "/services/airtime/payment-processors/", (r, user) -> Response.json(server.page(r, list(server.table("airtime_payment_processors"), e -> true), PAGE_SIZE)));
        routes.auth("GET", "/services/airtime/transactions/", routes::airtimeTransactions);
        routes.auth("GET", "/services/airtime/summary/", routes::airtimeSummary);
        routes.auth("POST", "/services/airtime/topup/", routes::topUp);
        // Premium
        routes.open("GET", "/services/premium/packages/", (r, user) -> Response.json(server.page(r, list(server.table("premium_packages"), e -> true), 100)));
        server.route("GET", "/services/premium/packages/public/", r -> Response.json(server.table("premium_packages")));
        routes.open("GET", "/services/premium/recipient/", routes::premiumRecipient);
        routes.open("POST", "/services/premium/purchase/", routes::premiumPurchase);
        // Sign-in, push, bot
        routes.auth("POST", "/services/push-token/", routes::pushToken);
        routes.auth("POST", "/services/bot/product/", routes::postProduct);
        // Ads
        server.route("GET", "/ads/", routes::ads);
        server.route("POST", "/ads/{id}/click/", routes::adClick);
        // AI chat
        routes.auth("POST", "/services/gpt/ask/", routes::askGpt);
        routes.auth("GET", "/services/gpt/messages/", (r, user) -> Response.json(server.page(r, newestFirst(list(server.table("gpt_messages"), e -> num(e, "user_id") == user)), PAGE_SIZE)));
        routes.auth("GET", "/services/gpt/wallet/", (r, user) -> Response.json(routes.wallet(user)));
        routes.auth("GET", "/services/gpt/coin-offers/", (r, user) -> Response.json(server.page(r, list(server.table("gpt_coin_offers"), e -> true), PAGE_SIZE)));
        routes.auth("POST", "/services/gpt/photo/", routes::generatePhoto);
        routes.auth("GET", "/services/gpt/characters/", (r, user) -> Response.json(server.page(r, list(server.table("gpt_characters"), e -> true), PAGE_SIZE)));
        routes.auth("POST", "/services/gpt/coin-offers/{id}/purchase/", routes::buyCoins);
    }

    private final BackendServer server;

    private ServicesRoutes(BackendServer server) {
        this.server = server;
    }

    /** A route for signed-in users only: the handler gets the token's user id. */
    private void auth(String method, String path, UserHandler handler) {
        server.route(method, path, request -> {
            JsonObject token = server.tokenOf(request);
            if (token == null) {
                return Response.error(401, "{\"detail\":\"Authentication credentials were not provided.\"}");
            }
            return handler.handle(request, (long) num(token, "user_id"));
        });
    }

    /** A route for anyone, signed in or not (premium is bought before sign-in too): user id 0 without a token. */
    private void open(String method, String path, UserHandler handler) {
        server.route(method, path, request -> {
            JsonObject token = server.tokenOf(request);
            return handler.handle(request, token == null ? 0 : (long) num(token, "user_id"));
        });
    }

    // Helpers

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    static double num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsDouble() : 0;
    }

    static List<JsonElement> list(JsonArray array, Predicate<JsonObject> filter) {
        List<JsonElement> items = new ArrayList<>();
        for (JsonElement e : array) {
            if (filter.test(e.getAsJsonObject())) {
                items.add(e);
            }
        }
        return items;
    }

    static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement e : array) {
            if (value != null && value.equals(str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static long nextId(JsonArray array) {
        long max = 0;
        for (JsonElement e : array) {
            max = Math.max(max, (long) num(e.getAsJsonObject(), "id"));
        }
        return max + 1;
    }

    static Instant time(JsonObject o, String key) {
        String value = str(o, key);
        return value != null ? Instant.parse(value) : Instant.EPOCH;
    }

    static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    /** By created_at, then id, newest first. */
    static List<JsonElement> newestFirst(List<JsonElement> items) {
        items.sort(Comparator.comparing((JsonElement e) -> time(e.getAsJsonObject(), "created_at")).thenComparing(e -> num(e.getAsJsonObject(), "id")).reversed());
        return items;
    }

    /** A refused request, as the app reads it: [{"label", "value": message}]. */
    static Response refused(String message) {
        JsonObject item = new JsonObject();
        item.addProperty("label", "error");
        item.addProperty("value", message);
        JsonArray body = new JsonArray();
        body.add(item);
        return new Response(400, body.toString());
    }

    static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    static String capitalized(String s) {
        return s == null || s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    private String checkoutUrl(String kind, String id) {
        return server.address() + "/pay/" + kind + "/" + id + "/";
    }

    /** The checkout page of an unpaid order or purchase: what is to be paid, and that it is not. */
    private Response checkout(Request request) {
        String id = request.params.get("id");
        JsonObject record = "escrow".equals(request.params.get("kind")) ? find(server.table("escrow_orders"), "uuid", id)
                : "airtime".equals(request.params.get("kind")) ? find(server.table("airtime_transactions"), "id", id)
                : "boost".equals(request.params.get("kind")) ? find(server.table("package_purchases"), "id", id)
                : find(server.table("premium_purchases"), "id", id);
        if (record == null) {
            return Response.error(404, "Not found");
        }
        JsonObject page = new JsonObject();
        page.add("amount", record.has("amount_etb") ? record.get("amount_etb") : record.get("amount"));
        page.add("payment_status", record.has("payment_status") ? record.get("payment_status") : record.get("status"));
        return Response.json(page);
    }

    // Escrow

    /** The price of one unit with the seeded fees ("escrow_fees": delivery_fee, tax_percent). */
    private JsonObject invoice(JsonObject product) {
        JsonObject fees = server.data.has("escrow_fees") ? server.data.getAsJsonObject("escrow_fees") : new JsonObject();
        double unit = num(product, "price");
        double discount = num(product, "discount");
        double tax = unit * num(fees, "tax_percent") / 100;
        double delivery = num(fees, "delivery_fee");
        JsonObject invoice = new JsonObject();
        invoice.addProperty("quantity", 1);
        invoice.addProperty("unit_price", unit);
        invoice.addProperty("sub_total", unit);
        invoice.addProperty("taxation", tax);
        invoice.addProperty("delivery_fee", delivery);
        invoice.addProperty("discount", discount);
        invoice.addProperty("total_price", unit + tax + delivery - discount);
        return invoice;
    }

    /** The providers of a kind of payment: the seed's array of that name, e.g. "escrow_payment_providers". */
    private Response paymentProviders(Request request, long user) {
        String type = request.params.get("type");
        if (!type.endsWith("payment_providers")) {
            return Response.error(404, "Not found");
        }
        return Response.json(server.page(request, list(server.table(type), e -> true), PAGE_SIZE));
    }

    private Response escrowQuote(Request request, long user) {
        JsonObject product = find(server.table("products"), "id", request.params.get("id"));
        if (product == null) {
            return Response.error(404, "No such product");
        }
        if (product.has("is_escrowable") && !product.get("is_escrowable").getAsBoolean()) {
            return refused("This product can't be bought through escrow.");
        }
        return Response.json(invoice(product));
    }

    private Response createEscrowOrder(Request request, long user) {
        JsonObject body = request.json();
        JsonObject product = find(server.table("products"), "id", str(body, "product_id"));
        JsonObject provider = find(server.table("escrow_payment_providers"), "id", str(body, "payment_provider"));
        if (product == null) {
            return refused("No such product.");
        }
        if (provider == null) {
            return refused("Choose a payment provider.");
        }
        if (product.has("is_escrowable") && !product.get("is_escrowable").getAsBoolean()) {
            return refused("This product can't be bought through escrow.");
        }
        // Placing an open order again (same buyer, product and provider) answers that order: its
        // payment step again, or none once it is paid.
        for (JsonElement e : server.table("escrow_orders")) {
            JsonObject open = e.getAsJsonObject();
            if (num(open, "buyer_id") == user && open.has("item_shop_product") && open.has("payment_provider") && !open.get("is_completed").getAsBoolean()
                    && num(open.getAsJsonObject("item_shop_product"), "id") == num(product, "id")
                    && num(open.getAsJsonObject("payment_provider"), "id") == num(provider, "id")) {
                return paymentAnswer(open, provider, user);
            }
        }
        JsonObject invoice = invoice(product);
        JsonObject item = new JsonObject();
        item.add("id", product.get("id"));
        item.addProperty("price", num(product, "price"));
        item.add("title", product.get("title"));
        JsonArray images = product.has("images") ? product.getAsJsonArray("images") : new JsonArray();
        item.add("picture", images.size() > 0 ? images.get(0) : new JsonObject());
        JsonObject shop = find(server.table("shops"), "channel_id", str(product, "shop"));
        JsonObject source = new JsonObject();
        source.addProperty("telegram_id", user);
        JsonObject order = new JsonObject();
        order.addProperty("id", nextId(server.table("escrow_orders")));
        order.addProperty("uuid", UUID.randomUUID().toString());
        order.addProperty("buyer_id", user);
        // The shop's first admin is paid.
        order.addProperty("seller_id", shop != null && shop.has("admins") && shop.getAsJsonArray("admins").size() > 0 ? shop.getAsJsonArray("admins").get(0).getAsLong() : 0);
        order.addProperty("amount", money(num(invoice, "total_price")));
        order.add("payment_provider", provider);
        order.addProperty("payment_status", "unpaid");
        order.addProperty("escrow_status", "pending");
        order.addProperty("is_completed", false);
        order.add("item_shop_invoice", invoice);
        order.add("item_shop_product", item);
        if (shop != null) {
            JsonObject snip = new JsonObject();
            snip.add("channel", shop.get("channel_id"));
            snip.add("title", shop.get("title"));
            snip.add("profile_picture", shop.get("profile_picture"));
            snip.addProperty("is_verified", shop.has("verified") && shop.get("verified").getAsBoolean());
            order.add("destination_shop", snip);
        }
        order.add("source", source);
        order.addProperty("created_at", now());
        order.addProperty("updated_at", now());
        server.table("escrow_orders").add(order);
        return paymentAnswer(order, provider, user);
    }

    private Response paymentAnswer(JsonObject order, JsonObject provider, long user) {
        JsonObject payment = new JsonObject();
        if ("paid".equals(str(order, "payment_status"))) {
            payment.addProperty("type", "paid");
        } else if ("otp".equals(str(provider, "flow"))) {
            payment.addProperty("type", "otp");
            payment.addProperty("message", "Enter the code that " + str(provider, "name") + " sent to your phone to pay " + str(order, "amount") + ".");
            payment.addProperty("status_code", 1);
        } else {
            payment.addProperty("type", "web");
            payment.addProperty("url", checkoutUrl("escrow", str(order, "uuid")));
        }
        JsonObject answer = view(order, user);
        answer.add("payment", payment);
        return Response.json(answer);
    }

    /** The order as the user sees it, with the status texts. */
    private JsonObject view(JsonObject order, long user) {
        JsonObject view = order.deepCopy();
        view.addProperty("is_shop_owner", num(order, "seller_id") == user);
        view.addProperty("payment_status_text", capitalized(str(order, "payment_status")));
        view.addProperty("escrow_status_text", capitalized(str(order, "escrow_status")));
        return view;
    }

    private boolean involves(JsonObject order, long user) {
        return num(order, "buyer_id") == user || num(order, "seller_id") == user;
    }

    /** role=buyer or role=seller keeps the orders the user is that side of. */
    private Response escrowOrders(Request request, long user) {
        String role = request.query.get("role");
        List<JsonElement> orders = new ArrayList<>();
        for (JsonElement e : newestFirst(list(server.table("escrow_orders"), o -> role == null ? involves(o, user) : num(o, role + "_id") == user))) {
            orders.add(view(e.getAsJsonObject(), user));
        }
        return Response.json(server.page(request, orders, PAGE_SIZE));
    }

    /** confirm: the buyer's view (to confirm receipt), else the shop owner's. */
    private Response escrowOrder(Request request, long user, boolean confirm) {
        JsonObject order = find(server.table("escrow_orders"), "uuid", request.params.get("uuid"));
        if (order == null || num(order, confirm ? "buyer_id" : "seller_id") != user) {
            return Response.error(404, "No such order");
        }
        return Response.json(view(order, user));
    }

    /** The buyer releases a paid order's money to the shop, or rejects it to get the money back. */
    private Response processEscrowOrder(Request request, long user) {
        String action = request.params.get("action");
        JsonObject order = find(server.table("escrow_orders"), "uuid", request.params.get("uuid"));
        if (order == null || num(order, "buyer_id") != user || !(action.equals("release") || action.equals("reject"))) {
            return Response.error(404, "No such order");
        }
        if (!"paid".equals(str(order, "payment_status"))) {
            return refused("The order is not paid.");
        }
        if (order.get("is_completed").getAsBoolean()) {
            return refused("The order is already " + str(order, "escrow_status") + ".");
        }
        order.addProperty("escrow_status", action.equals("release") ? "released" : "rejected");
        order.addProperty("is_completed", true);
        order.addProperty("updated_at", now());
        return Response.json(view(order, user));
    }

    /** The shop owner's money: released orders make the balance, paid open ones are escrowed. */
    private Response escrowBalance(Request request, long user) {
        double balance = 0, escrowed = 0;
        for (JsonElement e : list(server.table("escrow_orders"), o -> num(o, "seller_id") == user && "paid".equals(str(o, "payment_status")))) {
            JsonObject order = e.getAsJsonObject();
            if ("released".equals(str(order, "escrow_status"))) {
                balance += Double.parseDouble(str(order, "amount"));
            } else if (!order.get("is_completed").getAsBoolean()) {
                escrowed += Double.parseDouble(str(order, "amount"));
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("balance", balance - withdrawn(user));
        answer.addProperty("escrowed_balance", escrowed);
        return Response.json(answer);
    }

    private double withdrawn(long user) {
        double total = 0;
        for (JsonElement e : list(server.table("withdrawals"), w -> num(w, "user_id") == user)) {
            total += num(e.getAsJsonObject(), "amount");
        }
        return total;
    }

    /** A payout of the balance to the user's account at a provider; it stays pending (no payout is made here). */
    private Response withdraw(Request request, long user) {
        JsonObject body = request.json();
        double amount = num(body, "amount");
        if (amount <= 0) {
            return refused("Enter an amount.");
        }
        if (str(body, "account") == null || str(body, "account").trim().isEmpty()) {
            return refused("Enter the account to be paid.");
        }
        double balance = -withdrawn(user);
        for (JsonElement e : list(server.table("escrow_orders"), o -> num(o, "seller_id") == user && "paid".equals(str(o, "payment_status")) && "released".equals(str(o, "escrow_status")))) {
            balance += Double.parseDouble(str(e.getAsJsonObject(), "amount"));
        }
        if (amount > balance) {
            return refused("The amount is more than your balance of " + money(balance) + " ETB.");
        }
        JsonObject withdrawal = new JsonObject();
        withdrawal.addProperty("id", nextId(server.table("withdrawals")));
        withdrawal.addProperty("user_id", user);
        withdrawal.addProperty("amount", amount);
        withdrawal.add("payment_provider", body.get("payment_provider"));
        withdrawal.add("account", body.get("account"));
        withdrawal.addProperty("status", "pending");
        withdrawal.addProperty("created_at", now());
        server.table("withdrawals").add(withdrawal);
        return Response.json(withdrawal);
    }

    /**
     * The code of the OTP step of the user's newest unpaid order that pays by OTP. It is passed on
     * to the provider, which is not reached here: the order stays unpaid.
     */
    private Response escrowOtp(Request request, long user) {
        JsonObject body = request.json();
        String code = str(body, "code");
        if (code == null || !code.matches("\\d{4,8}")) {
            return refused("Enter the code you received.");
        }
        JsonObject order = null;
        for (JsonElement e : newestFirst(list(server.table("escrow_orders"), o -> num(o, "buyer_id") == user && "unpaid".equals(str(o, "payment_status"))
                && o.has("payment_provider") && "otp".equals(str(o.getAsJsonObject("payment_provider"), "flow"))))) {
            order = e.getAsJsonObject();
            break;
        }
        if (order == null) {
            return refused("No payment is waiting for a code.");
        }
        order.addProperty("otp_sent_at", now());
        return Response.json(view(order, user));
    }

    /** The shop owner's paid orders of the last 30 days (updated_at), and of the 30 before. */
    private Response escrowStatistics(Request request, long user) {
        Instant now = Instant.now();
        JsonObject answer = new JsonObject();
        for (int period = 0; period < 2; period++) {
            Instant to = now.minus(30L * period, ChronoUnit.DAYS), from = to.minus(30, ChronoUnit.DAYS);
            int escrowedCount = 0, releasedCount = 0;
            double escrowedTotal = 0, released = 0;
            for (JsonElement e : list(server.table("escrow_orders"), o -> num(o, "seller_id") == user && "paid".equals(str(o, "payment_status")))) {
                JsonObject order = e.getAsJsonObject();
                Instant at = time(order, "updated_at");
                if (at.isBefore(from) || at.isAfter(to)) {
                    continue;
                }
                double amount = Double.parseDouble(str(order, "amount"));
                if ("released".equals(str(order, "escrow_status"))) {
                    releasedCount++;
                    released += amount;
                } else if (!order.get("is_completed").getAsBoolean()) {
                    escrowedCount++;
                    escrowedTotal += amount;
                }
            }
            String prefix = period == 0 ? "" : "prev_";
            answer.addProperty(prefix + "escrowed_count", escrowedCount);
            answer.addProperty(period == 0 ? "escrowed-total" : "prev_escrowed_total", escrowedTotal);
            answer.addProperty(prefix + "released_stat", released);
            answer.addProperty(prefix + "released_count", releasedCount);
        }
        return Response.json(answer);
    }

    // Airtime

    private Response airtimeTransactions(Request request, long user) {
        return Response.json(server.page(request, newestFirst(list(server.table("airtime_transactions"), t -> num(t, "sender_id") == user)), PAGE_SIZE));
    }

    /** What the user spent on completed top-ups in the last `days` days. */
    private Response airtimeSummary(Request request, long user) {
        int days = Integer.parseInt(request.query.getOrDefault("days", "7"));
        Instant from = Instant.now().minus(days, ChronoUnit.DAYS);
        double total = 0;
        for (JsonElement e : list(server.table("airtime_transactions"), t -> num(t, "sender_id") == user && "completed".equals(str(t, "status")))) {
            if (!time(e.getAsJsonObject(), "created_at").isBefore(from)) {
                total += num(e.getAsJsonObject(), "amount");
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("totalAmount", money(total));
        answer.addProperty("last", "Last " + days + " days");
        return Response.json(answer);
    }

    /**
     * Takes a top-up request: the configuration's limits and bonus apply; the top-up stays pending
     * until it is paid at its checkout URL.
     */
    private Response topUp(Request request, long user) {
        JsonObject body = request.json();
        JsonObject configuration = server.data.has("airtime_configuration") ? server.data.getAsJsonObject("airtime_configuration") : null;
        if (configuration == null || num(configuration, "id") != num(body, "configuration")) {
            return refused("Unknown top-up configuration.");
        }
        if (find(server.table("airtime_payment_processors"), "id", str(body, "payment_processor")) == null) {
            return refused("Choose a payment method.");
        }
        String phone = str(body, "phone_number");
        if (phone == null || !phone.matches("\\+251[79]\\d{8}")) {
            return refused("Enter a valid Ethiopian phone number.");
        }
        double amount = num(body, "amount");
        if (amount < num(configuration, "minimumPurchase") || amount > num(configuration, "maximumPurchase")) {
            return refused("The amount must be between " + money(num(configuration, "minimumPurchase")) + " and " + money(num(configuration, "maximumPurchase")) + " ETB.");
        }
        JsonObject transaction = new JsonObject();
        transaction.addProperty("id", nextId(server.table("airtime_transactions")));
        transaction.addProperty("sender_id", user);
        transaction.addProperty("telegram_id", (long) num(body, "telegram_id"));
        transaction.addProperty("phone_number", phone);
        transaction.addProperty("amount", amount);
        transaction.addProperty("applied_bonus", amount * bonusPercent(configuration, amount) / 100);
        transaction.addProperty("payment_processor", (long) num(body, "payment_processor"));
        // The payment provider is charged at once; its answer reaches the app as a push.
        boolean paid = PaymentService.charge(find(server.table("airtime_payment_processors"), "id", str(body, "payment_processor")), phone, amount);
        transaction.addProperty("status", paid ? "completed" : "pending");
        transaction.addProperty("created_at", now());
        server.table("airtime_transactions").add(transaction);
        JsonObject answer = transaction.deepCopy();
        answer.addProperty("checkout_url", checkoutUrl("airtime", str(transaction, "id")));
        PaymentService.pushTopUpResult(user, paid, money(amount), phone);
        return Response.json(answer);
    }

    /** The bonus range's percent for the amount while the bonus runs, else 0. */
    private static double bonusPercent(JsonObject configuration, double amount) {
        if (!configuration.has("bonus_available") || !configuration.get("bonus_available").getAsBoolean()) {
            return 0;
        }
        Instant now = Instant.now();
        if (now.isBefore(time(configuration, "bonus_starts_on")) || now.isAfter(time(configuration, "bonus_ends_on"))) {
            return 0;
        }
        JsonObject ranges = configuration.has("bonus_ranges") ? configuration.getAsJsonObject("bonus_ranges") : new JsonObject();
        if (ranges.has("ranges")) {
            for (JsonElement e : ranges.getAsJsonArray("ranges")) {
                JsonObject range = e.getAsJsonObject();
                if (amount >= num(range, "min") && amount <= num(range, "max")) {
                    return num(range, "bonus");
                }
            }
        }
        return 0;
    }

    // Premium

    private JsonObject premiumPackage(int months) {
        for (JsonElement e : server.table("premium_packages")) {
            JsonObject p = e.getAsJsonObject();
            if (num(p, "months") == months && (!p.has("is_active") || p.get("is_active").getAsBoolean())) {
                return p;
            }
        }
        return null;
    }

    private static Response premiumError(int status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("message", message);
        return new Response(status, body.toString());
    }

    /** A user who can get premium: one of "telegram_users" {telegram_id, username, first_name, last_name, photo}. */
    private Response premiumRecipient(Request request, long user) {
        String username = request.query.getOrDefault("username", "").replaceFirst("^@+", "");
        int months = Integer.parseInt(request.query.getOrDefault("months", "0"));
        if (premiumPackage(months) == null) {
            return premiumError(400, "There is no " + months + "-month package.");
        }
        JsonObject answer = new JsonObject();
        JsonObject found = null;
        for (JsonElement e : server.table("telegram_users")) {
            if (username.equalsIgnoreCase(str(e.getAsJsonObject(), "username"))) {
                found = e.getAsJsonObject();
            }
        }
        answer.addProperty("found", found != null);
        if (found == null) {
            answer.addProperty("message", "No user @" + username + ".");
            return Response.json(answer);
        }
        answer.addProperty("recipient", "rcpt-" + (long) num(found, "telegram_id"));
        answer.add("username", found.get("username"));
        answer.addProperty("display_name", ((str(found, "first_name") != null ? str(found, "first_name") : "") + " " + (str(found, "last_name") != null ? str(found, "last_name") : "")).trim());
        if (found.has("photo")) {
            answer.add("photo", found.get("photo"));
        }
        return Response.json(answer);
    }

    /** Records an unpaid purchase of the package and answers where to pay it. */
    private Response premiumPurchase(Request request, long user) {
        JsonObject body = request.json();
        int months = (int) num(body, "months");
        JsonObject pack = premiumPackage(months);
        if (pack == null) {
            return premiumError(400, "There is no " + months + "-month package.");
        }
        JsonObject recipient = null;
        for (JsonElement e : server.table("telegram_users")) {
            JsonObject u = e.getAsJsonObject();
            boolean byId = body.has("telegram_id") && num(u, "telegram_id") == num(body, "telegram_id");
            boolean byName = str(body, "username") != null && str(body, "username").equalsIgnoreCase(str(u, "username"))
                    && ("rcpt-" + (long) num(u, "telegram_id")).equals(str(body, "recipient"));
            if (byId || byName) {
                recipient = u;
            }
        }
        if (recipient == null) {
            return premiumError(400, "Find the recipient first.");
        }
        JsonObject purchase = new JsonObject();
        purchase.addProperty("id", nextId(server.table("premium_purchases")));
        purchase.addProperty("buyer_id", user);
        purchase.add("telegram_id", recipient.get("telegram_id"));
        purchase.addProperty("months", months);
        purchase.addProperty("amount_etb", num(pack, "etb_value"));
        purchase.add("phone_number", body.get("phone_number"));
        purchase.addProperty("status", "unpaid");
        purchase.addProperty("created_at", now());
        server.table("premium_purchases").add(purchase);
        JsonObject answer = new JsonObject();
        answer.addProperty("payment_url", checkoutUrl("premium", str(purchase, "id")));
        answer.addProperty("amount_etb", num(pack, "etb_value"));
        return Response.json(answer);
    }

    // Push token, bot

    private Response pushToken(Request request, long user) {
        JsonObject body = request.json();
        JsonArray tokens = server.table("push_tokens");
        for (int i = tokens.size() - 1; i >= 0; i--) {
            if (num(tokens.get(i).getAsJsonObject(), "user_id") == user) {
                tokens.remove(i);
            }
        }
        body.addProperty("user_id", user);
        tokens.add(body);
        return Response.json(body);
    }

    /** Queues the product for the bot to post in the channel ("channel_posts"). */
    private Response postProduct(Request request, long user) {
        JsonObject body = request.json();
        if (find(server.table("products"), "id", str(body, "product_id")) == null) {
            return Response.error(404, "No such product");
        }
        body.addProperty("user_id", user);
        body.addProperty("created_at", now());
        server.table("channel_posts").add(body);
        return Response.json(body);
    }

    // Ads

    /** The ads of "ads" that fit the app, ad space and platform asked for (a field an ad lacks fits all). */
    private Response ads(Request request) {
        int limit = Integer.parseInt(request.query.getOrDefault("limit", "1"));
        JsonArray data = new JsonArray();
        for (JsonElement e : list(server.table("ads"), ad -> fits(ad, "app_id", request) && fits(ad, "ad_space_id", request) && fits(ad, "platform", request))) {
            if (data.size() < limit) {
                data.add(e);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return Response.json(answer);
    }

    private static boolean fits(JsonObject ad, String key, Request request) {
        return !ad.has(key) || ad.get(key).getAsString().equals(request.query.get(key));
    }

    private Response adClick(Request request) {
        JsonObject ad = find(server.table("ads"), "id", request.params.get("id"));
        if (ad == null) {
            return Response.error(404, "No such ad");
        }
        ad.addProperty("clicks", (long) num(ad, "clicks") + 1);
        return Response.json(ad);
    }

    // AI chat

    /** The user's coins ("gpt_wallets" {user_id, transferable_coin_balance, non_transferable_coin_balance}). */
    private JsonObject wallet(long user) {
        for (JsonElement e : server.table("gpt_wallets")) {
            if (num(e.getAsJsonObject(), "user_id") == user) {
                return e.getAsJsonObject();
            }
        }
        JsonObject wallet = new JsonObject();
        wallet.addProperty("user_id", user);
        wallet.addProperty("transferable_coin_balance", 0);
        wallet.addProperty("non_transferable_coin_balance", 0);
        server.table("gpt_wallets").add(wallet);
        return wallet;
    }

    /** Takes the prompt's cost ("gpt_prompt_cost", default 1), non-transferable coins first; false when short. */
    private boolean spend(JsonObject wallet) {
        double cost = server.data.has("gpt_prompt_cost") ? server.data.get("gpt_prompt_cost").getAsDouble() : 1;
        double free = num(wallet, "non_transferable_coin_balance"), paid = num(wallet, "transferable_coin_balance");
        if (free + paid < cost) {
            return false;
        }
        double fromFree = Math.min(free, cost);
        wallet.addProperty("non_transferable_coin_balance", (long) (free - fromFree));
        wallet.addProperty("transferable_coin_balance", (long) (paid - (cost - fromFree)));
        return true;
    }

    /** The first entry of the table whose "match" the prompt contains (an empty match fits all). */
    private JsonObject answerFor(String table, String prompt) {
        for (JsonElement e : server.table(table)) {
            String match = str(e.getAsJsonObject(), "match");
            if (match == null || prompt.toLowerCase().contains(match.toLowerCase())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private Response outOfCoins() {
        JsonObject promo = new JsonObject();
        JsonObject message = new JsonObject();
        message.addProperty("content", server.data.has("gpt_promo") ? server.data.get("gpt_promo").getAsString() : "You have no coins left. **PURCHASE 💎** to keep chatting.");
        promo.add("message", message);
        return new Response(402, promo.toString());
    }

    /** Stores a history item of the session, giving a new session (0) the next number. */
    private int store(long user, int session, String key, JsonElement content) {
        JsonArray messages = server.table("gpt_messages");
        if (session == 0) {
            for (JsonElement e : messages) {
                session = Math.max(session, (int) num(e.getAsJsonObject(), "chat_gpt_session"));
            }
            session++;
        }
        JsonObject part = new JsonObject();
        part.add("content", content);
        JsonObject item = new JsonObject();
        item.addProperty("id", nextId(messages));
        item.addProperty("user_id", user);
        item.addProperty("chat_gpt_session", session);
        item.add(key, part);
        item.addProperty("created_at", now());
        messages.add(item);
        return session;
    }

    /**
     * Streams the reply word by word as server-sent events, one every "gpt_chunk_delay_ms" (40 by
     * default): the seeded reply ("gpt_replies" {match, reply}) or one made from the prompt. The
     * reply goes into the history as far as it was sent, so a stopped one is kept cut short.
     */
    private Response askGpt(Request request, long user) {
        JsonObject body = request.json();
        String prompt = str(body, "prompt");
        if (prompt == null || prompt.trim().isEmpty()) {
            return refused("No answer for this prompt.");
        }
        JsonObject reply = answerFor("gpt_replies", prompt);
        if (!spend(wallet(user))) {
            return outOfCoins();
        }
        int session = store(user, (int) num(body, "session_id"), "prompt", new JsonPrimitive(prompt));
        String text = reply != null ? str(reply, "reply") : compose(prompt, str(body, "menu"), str(body, "response_size"));
        List<String> chunks = new ArrayList<>();
        if (body.has("stream") && !body.get("stream").getAsBoolean()) {
            chunks.add(text);
        } else {
            for (String word : text.split("(?<= )")) {
                chunks.add(word);
            }
        }
        long delay = server.data.has("gpt_chunk_delay_ms") ? server.data.get("gpt_chunk_delay_ms").getAsLong() : 40;
        return Response.stream(out -> {
            StringBuilder sent = new StringBuilder();
            try {
                for (String chunk : chunks) {
                    JsonObject event = new JsonObject();
                    event.addProperty("session_id", session);
                    event.addProperty("content", chunk);
                    out.write(("data: " + event + "\n\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    sent.append(chunk);
                    Thread.sleep(delay);
                }
            } finally {
                synchronized (server) {
                    store(user, session, "message", new JsonPrimitive(sent.toString()));
                }
            }
            out.write("data: [DONE]\n\n".getBytes(StandardCharsets.UTF_8));
            out.flush();
        });
    }

    /**
     * A reply made from the prompt: a bold title naming the mode (a character's longDescription),
     * then the prompt's words as numbered points, one point for "small", two for "medium" and four
     * for "large".
     */
    private String compose(String prompt, String menu, String size) {
        JsonObject character = find(server.table("gpt_characters"), "slug", menu);
        StringBuilder text = new StringBuilder("**").append(character != null ? str(character, "longDescription") : "Answer")
                .append("** to *").append(prompt.trim()).append("*\n\n");
        String[] words = prompt.trim().split("\\s+");
        int points = "small".equals(size) ? 1 : "large".equals(size) ? 4 : 2;
        for (int p = 0; p < points; p++) {
            text.append(p + 1).append(".");
            for (int i = 0; i < words.length; i++) {
                text.append(' ').append(words[(i + p) % words.length]);
            }
            text.append('\n');
        }
        return text.toString().trim();
    }

    /** The payment service never confirms here: the purchase is kept unpaid and no coins are added. */
    private Response buyCoins(Request request, long user) {
        JsonObject offer = find(server.table("gpt_coin_offers"), "id", request.params.get("id"));
        if (offer == null) {
            return Response.error(404, "Not found");
        }
        JsonObject purchase = new JsonObject();
        purchase.addProperty("id", nextId(server.table("gpt_coin_purchases")));
        purchase.addProperty("user_id", user);
        purchase.add("offer_id", offer.get("id"));
        purchase.addProperty("status", "unpaid");
        server.table("gpt_coin_purchases").add(purchase);
        return Response.error(402, "{\"detail\":\"The payment was not completed.\"}");
    }

    /** The seeded picture for the prompt ("gpt_images" {match, image, imageVariantThumbnail, imageVariantStripped}). */
    private Response generatePhoto(Request request, long user) {
        JsonObject body = request.json();
        String prompt = str(body, "prompt");
        JsonObject image = prompt != null ? answerFor("gpt_images", prompt) : null;
        if (image == null) {
            return refused("No picture for this prompt.");
        }
        if (!spend(wallet(user))) {
            return outOfCoins();
        }
        JsonObject content = new JsonObject();
        for (String key : new String[]{"image", "imageVariantThumbnail", "imageVariantStripped"}) {
            content.add(key, image.get(key));
        }
        int session = store(user, (int) num(body, "session_id"), "prompt", new JsonPrimitive(prompt));
        store(user, session, "message", content);
        JsonArray messages = server.table("gpt_messages");
        return Response.json(messages.get(messages.size() - 1));
    }
}
