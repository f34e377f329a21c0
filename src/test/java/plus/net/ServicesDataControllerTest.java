/*
 * Tests ServicesDataController and the raw services API against a BackendServer seeded from
 * services.json, signed in with its first seeded token. Calls that answer through a callback store
 * their result in an AtomicReference, and await pumps the main looper until the value appears.
 * Results the controller announces through NotificationCenter are caught by recorder into posted,
 * and awaitPosted returns and removes them. The tests cover airtime configuration and top-ups,
 * escrow orders and release, premium endpoints, the GPT stream with its history and coins, and how
 * failures map to APIError.
 */
package plus.net;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telegram.messenger.NotificationCenter;
import org.telegram.tgnet.SerializedData;
import org.telegram.tgnet.TLRPC;

import backend.BackendServer;
import plus.PlusConfig;
import plus.PlusConfigTest;
import plus.PlusUserConfig;
import plus.ai.AIManager;
import plus.gpt.TextStreamController;
import plus.gpt.data.AiModel;
import plus.marketplace.escrow.InvoiceModel;
import plus.marketplace.escrow.OrderModel;
import retrofit2.Response;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The services data layer against the stand-in back end, seeded from backend/services.json. */
@RunWith(RobolectricTestRunner.class)
public class ServicesDataControllerTest {

    private BackendServer server;
    private ServicesDataController controller;
    /**
     * Each entry holds the notification id followed by its arguments, so entries for different ids
     * can be told apart.
     */
    private final List<Object[]> posted = new ArrayList<>();
    /**
     * Copies args one slot to the right, so a call with id 5 and args {a, b} is stored as {5, a,
     * b}.
     */
    private final NotificationCenter.NotificationCenterDelegate recorder = (id, account, args) -> {
        Object[] entry = new Object[args.length + 1];
        entry[0] = id;
        System.arraycopy(args, 0, entry, 1, args.length);
        posted.add(entry);
    };
    /**
     * The notification ids recorder listens to; setUp adds it for each one and tearDown removes
     * it, so the shared NotificationCenter does not keep the delegate.
     */
    private static final int[] OBSERVED = {NotificationCenter.openWithWebView, NotificationCenter.didOTPEndPointReceived,
            NotificationCenter.serviceFailure, NotificationCenter.textMessageStatusUpdated,
            NotificationCenter.didChatSessionsMessageLoaded, NotificationCenter.didPromoBuyCoinLoaded, NotificationCenter.textStreamLoadFailed};

    /** Saves the account's back-end token as HomeActivity does after the sign-in bot answers. */
    public static void signIn(int account, String access, String refresh) {
        // The access and refresh strings are serialized in that order, then stored Base64 URL-safe
        // under "token". Account 0 uses the bare preferences name; account 2 uses
        // "request_preference2".
        SerializedData data = new SerializedData();
        data.writeString(access);
        data.writeString(refresh);
        RuntimeEnvironment.getApplication().getSharedPreferences(account == 0 ? "request_preference" : "request_preference" + account, Context.MODE_PRIVATE)
                .edit().putString("token", Base64.encodeToString(data.toByteArray(), Base64.URL_SAFE)).commit();
    }

    /** Signs in with the server's first seeded token, if it has one. */
    public static void signIn(BackendServer server) {
        JsonArray tokens = server.table("tokens");
        // With no seeded tokens, nothing is written and calls go out without a token.
        if (tokens.size() > 0) {
            JsonObject token = tokens.get(0).getAsJsonObject();
            signIn(0, token.get("access").getAsString(), token.get("refresh").getAsString());
        }
    }

    /** Runs the UI thread until the callback has given a value. */
    static <T> T await(AtomicReference<T> result) throws InterruptedException {
        // Waits for up to ten seconds; a callback that sets null cannot be told apart from one
        // that never answers.
        long deadline = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertNotNull("no answer", result.get());
        return result.get();
    }

    /** Waits for a notification with this id and returns its arguments. */
    private Object[] awaitPosted(int id) throws InterruptedException {
        AtomicReference<Object[]> found = new AtomicReference<>();
        long deadline = System.currentTimeMillis() + 10000;
        while (found.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            // Rescans every entry on each pass, so when an id was posted more than once, the last
            // matching entry wins.
            for (Object[] entry : posted) {
                if ((int) entry[0] == id) {
                    Object[] args = new Object[entry.length - 1];
                    System.arraycopy(entry, 1, args, 0, args.length);
                    found.set(args);
                }
            }
            Thread.sleep(5);
        }
        assertNotNull("not posted", found.get());
        // Removes every entry with this id, so a later wait for the same id needs a new
        // notification.
        posted.removeIf(entry -> (int) entry[0] == id);
        return found.get();
    }

    /** What a (response, error) callback got: {response, error}. */
    private Object[] call(java.util.function.Function<ServicesDataController.ResponseCallback, Integer> request) throws InterruptedException {
        AtomicReference<Object[]> result = new AtomicReference<>();
        // The lambda fills in the controller's two-argument callback as {response, error}; the
        // returned int from request is not used.
        request.apply((response, error) -> result.set(new Object[]{response, error}));
        return await(result);
    }

    @Before
    public void setUp() throws Exception {
        PlusConfigTest.reload();
        try (InputStream in = getClass().getResourceAsStream("/backend/services.json")) {
            // The seed resource is read whole as UTF-8 and passed to start as text.
            server = BackendServer.start(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        signIn(server);
        // The controller for account 0, the account whose token signIn wrote.
        controller = ServicesDataController.getInstance(0);
        for (int id : OBSERVED) {
            NotificationCenter.getInstance(0).addObserver(recorder, id);
        }
    }

    @After
    public void tearDown() {
        for (int id : OBSERVED) {
            NotificationCenter.getInstance(0).removeObserver(recorder, id);
        }
        BackendServer.stop();
    }

    @Test
    public void airtimeConfigurationAndProcessorsComeBackAndAreKeptForTheScreen() throws Exception {
        AtomicReference<Object[]> configuration = new AtomicReference<>();
        AtomicReference<Object[]> processors = new AtomicReference<>();
        // These calls answer through onResult, so onResponse is left empty and the result is taken
        // from args[0].
        controller.getTopUpConfigurations(new ServicesDataController.ResponseCallback() {
            @Override
            public void onResponse(Object response, APIError error) {
            }

            @Override
            public void onResult(APIError error, Object... args) {
                configuration.set(new Object[]{error, args[0]});
            }
        });
        controller.getPaymentProcessors(new ServicesDataController.ResponseCallback() {
            @Override
            public void onResponse(Object response, APIError error) {
            }

            @Override
            public void onResult(APIError error, Object... args) {
                processors.set(new Object[]{error, args[0]});
            }
        });

        assertNull(await(configuration)[0]);
        // The loaded configuration has id 3, a bonus of 10 on its second range, and three
        // available amounts.
        ServicesDataController.TopUpConfiguration loaded = (ServicesDataController.TopUpConfiguration) configuration.get()[1];
        assertEquals(3, loaded.id);
        assertEquals(10, loaded.bonus_ranges.ranges.get(1).bonus);
        assertEquals(3, loaded.availableAmounts.conf.size());
        assertNull(await(processors)[0]);
        ArrayList<ServicesDataController.PaymentProcessor> list = (ArrayList<ServicesDataController.PaymentProcessor>) processors.get()[1];
        assertEquals("Mobile wallet", list.get(0).name);
        assertEquals(2, list.get(1).id);

        // After a reload, PlusConfig returns what the controller kept from these answers: a
        // maximum purchase of 1000 and "Card" as the second provider.
        PlusConfigTest.reload();
        assertEquals(1000, PlusConfig.getTopUpConfiguration().maximumPurchase);
        assertEquals("Card", PlusConfig.getPaymentProviders().get(1).name);
    }

    @Test
    public void topUpIsRefusedOutsideTheLimitsAndOtherwiseListedPendingWithItsBonus() throws Exception {
        TLRPC.User user = new TLRPC.User();
        user.id = 1001;
        // 2000 is above the configured maximum of 1000, so the server answers 400 with a message
        // that gives both limits.
        Object[] refused = call(cb -> controller.createTopUp("+251911223344", 3, 2000, user.id, 1, cb));
        APIError error = (APIError) refused[1];
        assertEquals(400, error.statusCode);
        assertEquals("The amount must be between 5.00 and 1000.00 ETB.", error.message());

        // 150 is within the limits and succeeds. The list shows the new top-up first, with a bonus
        // of 15, and the seeded 70 second.
        assertNull(call(cb -> controller.createTopUp("+251911223344", 3, 150, user.id, 1, cb))[1]);
        ArrayList<ServicesDataController.Transaction> transactions = (ArrayList<ServicesDataController.Transaction>) call(cb -> controller.getAirTimeTimeTransaction(null, cb))[0];
        assertEquals(2, transactions.size());
        assertEquals(150, transactions.get(0).amount, 0);
        assertEquals(15, transactions.get(0).applied_bonus, 0);
        assertEquals(1001, transactions.get(0).telegram_id);
        assertEquals(70, transactions.get(1).amount, 0);

        // Only paid top-ups of the period count; the test itself marks the new one paid.
        ServicesModel.TransactionSummaryModel summary = (ServicesModel.TransactionSummaryModel) call(cb -> controller.getTransactionSummary(7, user, cb))[0];
        assertEquals("0.00", summary.totalAmount);
        // The row is matched by its amount of 150 and its status is changed in place in the
        // server's table, which the next summary request reads.
        for (JsonElement e : server.table("airtime_transactions")) {
            if (e.getAsJsonObject().get("amount").getAsDouble() == 150) {
                assertEquals("pending", e.getAsJsonObject().get("status").getAsString());
                e.getAsJsonObject().addProperty("status", "completed");
            }
        }
        summary = (ServicesModel.TransactionSummaryModel) call(cb -> controller.getTransactionSummary(7, user, cb))[0];
        assertEquals("150.00", summary.totalAmount);
        assertEquals("Last 7 days", summary.last);
    }

    @Test
    public void escrowOrderAsksForPaymentAndStaysUnpaid() throws Exception {
        // For product 7, taxation of 150 plus a delivery fee of 100 gives a total of 1250, leaving
        // 1000 for the item itself.
        InvoiceModel quote = (InvoiceModel) call(cb -> controller.getProductOrderDetail(7, cb))[0];
        assertEquals(150, quote.taxation, 0);
        assertEquals(100, quote.deliveryFee, 0);
        assertEquals(1250, quote.totalPrice, 0);

        // Processor 1 returns no error and posts openWithWebView with the checkout URL instead.
        assertNull(call(cb -> controller.createEscrowOrderForProduct(7, 1, cb))[1]);
        String url = (String) awaitPosted(NotificationCenter.openWithWebView)[0];
        assertTrue(url, url.startsWith(server.address() + "/pay/escrow/"));
        // Index 3 is the first order created here, after the three seeded rows; the URL must end
        // with its uuid.
        String uuid = server.table("escrow_orders").get(3).getAsJsonObject().get("uuid").getAsString();
        assertTrue(url.endsWith(uuid + "/"));
        // The confirm detail for that uuid reads back as unpaid at 1250.00, with item, shop and
        // source filled in.
        OrderModel order = (OrderModel) call(cb -> controller.getEscrowConfirmDetail(uuid, cb))[0];
        assertEquals("1250.00", order.amount);
        assertEquals("Unpaid", order.payment_status_text);
        assertEquals("Desk lamp", order.item.title);
        assertEquals("https://api.shop.example/media/phone_front.png", order.item.picture.photo);
        assertEquals("Lamp shop", order.destination_shop.title);
        assertEquals(1001, order.source.telegramId);
        assertFalse(order.is_shop_owner);

        // Processor 2 posts didOTPEndPointReceived instead, with text that names the processor and
        // the value 1.
        call(cb -> controller.createEscrowOrderForProduct(7, 2, cb));
        Object[] otp = awaitPosted(NotificationCenter.didOTPEndPointReceived);
        assertTrue((String) otp[0], ((String) otp[0]).contains("Mobile wallet"));
        assertEquals(1, otp[1]);

        // Product 8 is refused. serviceFailure carries the message as args[1] and again as the
        // first ExtraResponse value.
        call(cb -> controller.createEscrowOrderForProduct(8, 1, cb));
        Object[] failure = awaitPosted(NotificationCenter.serviceFailure);
        assertEquals("This product can't be bought through escrow.", failure[1]);
        assertEquals("This product can't be bought through escrow.", ((List<ServicesModel.ExtraResponse>) failure[2]).get(0).value);
        // Three seeded rows plus the two accepted orders make five, so the refused order stored no
        // row.
        assertEquals(5, server.table("escrow_orders").size());
    }

    @Test
    public void escrowBalanceCountsPaidOrdersAndOnlyAPaidOrderIsReleased() throws Exception {
        // loadEscrowBalance fits the Function because it takes the callback and returns an
        // Integer.
        ServicesModel.EscrowBalance balance = (ServicesModel.EscrowBalance) call(controller::loadEscrowBalance)[0];
        assertEquals(500, balance.balance, 0);
        assertEquals(250, balance.escrowed_balance, 0);
        ArrayList<OrderModel> orders = (ArrayList<OrderModel>) call(cb -> controller.getEscrowTransactions(null, cb))[0];
        assertEquals("o-unpaid", orders.get(0).uuid);
        assertEquals(3, orders.size());
        OrderModel held = (OrderModel) call(cb -> controller.getEscrowDetail("o-held", cb))[0];
        assertTrue(held.is_shop_owner);
        assertEquals("Pending", held.escrow_status_text);

        // issueToken gives a token for user 3003, and the calls that follow act as that buyer.
        JsonObject buyerToken = JsonParser.parseString(server.issueToken(3003)).getAsJsonObject();
        signIn(0, buyerToken.get("access").getAsString(), buyerToken.get("refresh").getAsString());
        // Releasing an order (processEscrow with false) is refused while the order is unpaid.
        assertEquals("The order is not paid.", ((APIError) call(cb -> controller.processEscrow(false, "o-unpaid", cb))[1]).message());
        for (JsonElement e : server.table("escrow_orders")) {
            if (e.getAsJsonObject().get("uuid").getAsString().equals("o-unpaid")) {
                e.getAsJsonObject().addProperty("payment_status", "paid");
            }
        }
        assertNull(call(cb -> controller.processEscrow(false, "o-unpaid", cb))[1]);

        // Back as the seeded user, the balance has risen from 500 to 1400, a gain of 900, while
        // the escrowed 250 is unchanged.
        signIn(server);
        balance = (ServicesModel.EscrowBalance) call(controller::loadEscrowBalance)[0];
        assertEquals(1400, balance.balance, 0);
        assertEquals(250, balance.escrowed_balance, 0);
    }

    @Test
    public void premiumPurchaseAnswersACheckoutAndStaysUnpaid() throws Exception {
        // Calls the Retrofit service directly and synchronously, without the controller, and
        // parses each body as JSON.
        plus.net.api.ServicesApi api = ApiClient.getInstance(0).getServicesRequest();
        JsonObject packages = JsonParser.parseString(api.getTelegramPremiumPackages().execute().body().string()).getAsJsonObject();
        assertEquals(3, packages.getAsJsonArray("results").size());

        // A lookup with the @ handle and 3 months returns found, a display name and a recipient
        // value that the purchase body reuses.
        JsonObject recipient = JsonParser.parseString(api.searchTelegramPremiumRecipient("@abebe", 3).execute().body().string()).getAsJsonObject();
        assertTrue(recipient.get("found").getAsBoolean());
        assertEquals("Abebe Kebede", recipient.get("display_name").getAsString());

        Map<String, Object> body = new HashMap<>();
        body.put("username", "abebe");
        body.put("months", 3);
        body.put("recipient", recipient.get("recipient").getAsString());
        JsonObject purchase = JsonParser.parseString(api.purchaseTelegramPremium(body).execute().body().string()).getAsJsonObject();
        assertTrue(purchase.get("payment_url").getAsString().startsWith(server.address() + "/pay/premium/"));
        // The 3-month package costs 1500 ETB, and the new purchase row stays unpaid.
        assertEquals(1500, purchase.get("amount_etb").getAsDouble(), 0);
        assertEquals("unpaid", server.table("premium_purchases").get(0).getAsJsonObject().get("status").getAsString());

        // 12 months has no package here, so the purchase answers 400 with the message in its error
        // body.
        body.put("months", 12);
        Response<ResponseBody> inactive = api.purchaseTelegramPremium(body).execute();
        assertEquals(400, inactive.code());
        assertEquals("There is no 12-month package.", JsonParser.parseString(inactive.errorBody().string()).getAsJsonObject().get("message").getAsString());
    }

    @Test
    public void gptReplyStreamsToItsCellThenShowsInTheHistory() throws Exception {
        String prompt = "What is the capital?";
        // The stream key is the prompt's hashCode as a string; the same hash later marks the
        // user's message in the history.
        String key = "" + prompt.hashCode();
        StringBuilder shown = new StringBuilder();
        AtomicReference<Integer> session = new AtomicReference<>();
        AiModel.AssistantChat reply = new AiModel.AssistantChat();
        // Progress chunks are appended to shown, success records the session id, and the
        // listener's tag is 1.
        TextStreamController.getInstance(0).addLoadingTextStreamObserver(key, reply, new TextStreamController.TextLoadProgressListener() {
            @Override
            public void onFailedStream(String uri, boolean isCancel) {
            }

            @Override
            public void onSuccessStream(String uri, AiModel.TextStream stream) {
                session.set(stream.session_id);
            }

            @Override
            public void onProgressStream(String uri, AiModel.TextStream stream) {
                shown.append(stream.content);
            }

            @Override
            public int getObserverTag() {
                return 1;
            }
        });
        AIManager.AIMChatMenu menu = new AIManager.AIMChatMenu();
        menu.slug = "chat";
        controller.askGpt(prompt, 0, menu, true, key);

        // Waiting for the session means the stream succeeded; the chunks joined together equal the
        // full reply, and the reply object is marked loaded.
        assertTrue(await(session) > 0);
        assertEquals("Addis Ababa is the capital.", shown.toString());
        assertTrue(reply.loaded);
        Object[] delivered = awaitPosted(NotificationCenter.textMessageStatusUpdated);
        assertEquals(AiModel.MessageObject.SentState.DILIVERED, delivered[0]);
        assertEquals(key, delivered[1]);

        // The page arrives under didChatSessionsMessageLoaded and echoes 42 first. Its history
        // lists the reply before the user message, which carries the prompt hash and the streamed
        // session.
        controller.loadMessage(1, null, 42);
        Object[] page = awaitPosted(NotificationCenter.didChatSessionsMessageLoaded);
        assertEquals(42, page[0]);
        assertEquals(true, page[1]);
        ArrayList<AiModel.MessageObject> history = (ArrayList<AiModel.MessageObject>) page[2];
        assertEquals("Addis Ababa is the capital.", ((AiModel.AssistantChat) history.get(0)).message.content);
        assertTrue(((AiModel.AssistantChat) history.get(0)).loaded);
        assertEquals(prompt.hashCode(), history.get(1).hash);
        assertEquals((int) session.get(), history.get(1).chat_gpt_session);
        assertNull(page[3]);

        // After one answered question, the wallet shows 0 non-transferable coins and 1
        // transferable coin.
        AiModel.Wallet wallet = (AiModel.Wallet) call(controller::getCoinDetails)[0];
        assertEquals(0, wallet.non_transferable_coin_balance);
        assertEquals(1, wallet.transferable_coin_balance);
    }

    @Test
    public void gptOffersCoinsWhenTheyRunOut() throws Exception {
        // The first two questions are delivered. The third, with no coins left, posts a PromoChat
        // whose text contains PURCHASE.
        controller.askGpt("The capital?", 0, null, true, "1");
        awaitPosted(NotificationCenter.textMessageStatusUpdated);
        controller.askGpt("The capital?", 0, null, true, "1");
        awaitPosted(NotificationCenter.textMessageStatusUpdated);
        controller.askGpt("The capital?", 0, null, true, "1");

        AiModel.PromoChat promo = (AiModel.PromoChat) awaitPosted(NotificationCenter.didPromoBuyCoinLoaded)[0];
        assertTrue(promo.message.content.contains("PURCHASE"));
        AtomicReference<Object[]> offers = new AtomicReference<>();
        // getCoinOffers takes an (error, args) lambda; the first offer is 50 coins.
        controller.getCoinOffers((error, args) -> offers.set(new Object[]{error, args[0]}));
        assertEquals(50, ((ArrayList<AiModel.CoinOffer>) await(offers)[1]).get(0).coins);
    }

    @Test
    public void serverErrorsMissingSignInAndNoConnectionComeBackAsApiError() throws Exception {
        // A completed row whose created_at cannot be read makes the summary fail with 500, which
        // maps to the generic server message.
        JsonObject broken = new JsonObject();
        broken.addProperty("sender_id", 1001);
        broken.addProperty("status", "completed");
        broken.addProperty("created_at", "yesterday");
        server.table("airtime_transactions").add(broken);
        APIError error = (APIError) call(cb -> controller.getTransactionSummary(7, null, cb))[1];
        assertEquals(500, error.statusCode);
        assertEquals("Server Error!Try again later!", error.message);

        // After logout, the account is no longer active and the balance call comes back as 401.
        PlusUserConfig.getInstance(0).logout();
        assertFalse(PlusUserConfig.getInstance(0).isUserActivated(null));
        assertEquals(401, ((APIError) call(controller::loadEscrowBalance)[1]).statusCode);

        // With the server stopped, the connection fails; this maps to statusCode -200 with a
        // message that is not null.
        BackendServer.stop();
        error = (APIError) call(controller::loadEscrowBalance)[1];
        assertEquals(-200, error.statusCode);
        assertNotNull(error.message());
    }
}
