/*
 * Wraps ServicesApi for one account. Each request method builds a body and hands the Retrofit call
 * to send, together with a Parser that turns the raw body into the result, and gets back an id.
 * send keeps the call in calls under that id. On completion, the body is parsed, or turned into an
 * APIError through ErrorUtils, on OkHttp's thread. finish then removes the entry and posts the
 * callback to the UI thread unless the call was cancelled. Some methods wrap the callback to post
 * NotificationCenter events or cache results. askGpt bypasses send and keeps its call in
 * gptStream, which stopGenerating cancels.
 */
package plus.net;

import android.content.Context;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.ResponseBody;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;

import plus.PlusConfig;
import plus.ai.AICharacterManager;
import plus.ai.AIManager;
import plus.gpt.TextStreamController;
import plus.gpt.data.AiModel;
import plus.hgnet.ErrorUtils;
import plus.marketplace.escrow.EscrowStatisticsModel;
import plus.marketplace.escrow.InvoiceModel;
import plus.marketplace.escrow.OrderModel;
import plus.net.api.ServicesApi;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The app's services back end (escrow, airtime top-up, AI chat) for one account. Each call returns
 * a request id for cancelRequest, and its result or APIError reaches the callback, and any
 * notification is posted, on the UI thread. A cancelled request calls nothing back.
 */
public class ServicesDataController {

    private static final ServicesDataController[] instances = new ServicesDataController[UserConfig.MAX_ACCOUNT_COUNT];

    /**
     * onResponse receives a result or an error. onResult has an empty default, so an implementer
     * overrides only the method it is used with.
     */
    public interface ResponseCallback {
        void onResponse(Object response, APIError error);

        /** The configuration and payment processor loads answer here, with the result as args[0]. */
        default void onResult(APIError error, Object... args) {
        }
    }

    /** getCoinOffers answers here, with the offers as args[0]. */
    public interface ResultCallback {
        void onResult(APIError error, Object... args);
    }

    /**
     * Runs on OkHttp's thread inside send's try block. Any exception it throws becomes the
     * callback's APIError.
     */
    private interface Parser {
        Object parse(String body) throws Exception;
    }

    private final int currentAccount;
    private final Gson gson = new Gson();
    /**
     * Starts at 1, so ids are positive. getAndIncrement hands concurrent callers distinct ids.
     */
    private final AtomicInteger lastRequestId = new AtomicInteger(1);
    /**
     * Calls in flight, by request id. Every access synchronizes on this map, because calls are
     * added on the caller's thread and removed on OkHttp's.
     */
    private final SparseArray<Call<ResponseBody>> calls = new SparseArray<>();
    /**
     * Holds only the latest askGpt call; stopGenerating cancels this one.
     */
    private Call<ResponseBody> gptStream;

    private ServicesDataController(int account) {
        currentAccount = account;
    }

    public static synchronized ServicesDataController getInstance(int account) {
        if (instances[account] == null) {
            instances[account] = new ServicesDataController(account);
        }
        return instances[account];
    }

    private ServicesApi api() {
        return ApiClient.getInstance(currentAccount).getServicesRequest();
    }

    private int send(Call<ResponseBody> call, Parser parser, ResponseCallback callback) {
        // The id is taken and the call stored before enqueue, so cancelRequest can reach the call
        // even before any response arrives.
        final int requestId = lastRequestId.getAndIncrement();
        synchronized (calls) {
            calls.put(requestId, call);
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Object result = null;
                APIError error = null;
                try {
                    if (response.isSuccessful()) {
                        // A successful response without a body is parsed as "", so parsers that
                        // ignore the body (body1 -> null) still succeed with a null result.
                        result = parser.parse(response.body() != null ? response.body().string() : "");
                    } else {
                        // For a non-2xx status, ErrorUtils builds the error from the error body
                        // and the status code.
                        error = ErrorUtils.createError(response.errorBody(), response.code());
                    }
                } catch (Exception e) {
                    // Read and parse failures also become an APIError, so the callback always gets
                    // either a result or an error.
                    error = ErrorUtils.createErrorFromException(e);
                }
                finish(requestId, call, result, error, callback);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // onFailure gets a Throwable. Non-Exception throwables are wrapped so that
                // ErrorUtils always receives an Exception.
                finish(requestId, call, null, ErrorUtils.createErrorFromException(t instanceof Exception ? (Exception) t : new Exception(t)), callback);
            }
        });
        return requestId;
    }

    private void finish(int requestId, Call<ResponseBody> call, Object result, APIError error, ResponseCallback callback) {
        synchronized (calls) {
            // Removed in every outcome, so calls holds only requests that are still running.
            calls.remove(requestId);
        }
        // A cancelled call is dropped without a callback, and a null callback makes the request
        // fire-and-forget.
        if (!call.isCanceled() && callback != null) {
            AndroidUtilities.runOnUIThread(() -> callback.onResponse(result, error));
        }
    }

    public void cancelRequest(int requestId) {
        Call<ResponseBody> call;
        synchronized (calls) {
            // The lookup and removal happen under one lock, so cancelling an id twice, or an id
            // that has already finished, finds nothing and does nothing.
            call = calls.get(requestId);
            calls.remove(requestId);
        }
        if (call != null) {
            // After cancel, Retrofit completes the call with isCanceled() true, so finish
            // suppresses the callback.
            call.cancel();
        }
    }

    public void cancelRequests(ArrayList<Integer> requestIds) {
        for (int requestId : requestIds) {
            cancelRequest(requestId);
        }
    }

    private Parser as(Type type) {
        // Gson reads the body into the given type; an empty body yields null.
        return body -> gson.fromJson(body, type);
    }

    /** The results of one page {count, next, previous, results} as a list of the given element type. */
    private Parser results(Type listType) {
        // Example: {"count":2,"next":null,"results":[{…},{…}]} gives a two-element list. The
        // paging fields are ignored by this parser.
        return body -> gson.fromJson(JsonParser.parseString(body).getAsJsonObject().get("results"), listType);
    }

    private static void postNotification(int account, int id, Object... args) {
        // Runs on the calling thread. From a callback passed to send, that is the UI thread.
        NotificationCenter.getInstance(account).postNotificationName(id, args);
    }

    // Escrow

    /**
     * Places an escrow order for the product, paid through the provider. The outcome is posted:
     * openWithWebView(checkout url) or didOTPEndPointReceived(message, status code) for the buyer
     * to pay, serviceSuccess(title, message, details) when the order comes back paid,
     * serviceFailure(title, message, details) when it is refused. Whether a payment made later
     * went through comes by push.
     */
    public int createEscrowOrderForProduct(int productId, int providerId, ResponseCallback callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("product_id", productId);
        body.put("payment_provider", providerId);
        // The result is the order's raw JsonObject. The wrapping callback picks the notification
        // to post before the caller's own callback runs.
        return send(api().createEscrowOrder(body), body1 -> JsonParser.parseString(body1).getAsJsonObject(), (response, error) -> {
            if (error != null) {
                // A failure is reported as serviceFailure, with a single detail row carrying the
                // error message.
                ArrayList<ServicesModel.ExtraResponse> details = new ArrayList<>();
                ServicesModel.ExtraResponse detail = new ServicesModel.ExtraResponse();
                detail.label = LocaleController.getString(R.string.EscrowOrderError);
                detail.value = error.message();
                details.add(detail);
                postNotification(currentAccount, NotificationCenter.serviceFailure, LocaleController.getString(R.string.EscrowOrder), error.message(), details);
            } else {
                JsonObject order = (JsonObject) response;
                JsonObject payment = order.getAsJsonObject("payment");
                // payment.type selects the outcome. "paid" posts success with amount and status
                // rows, and "otp" posts the message and status_code for the code step. Any other
                // type is taken as a checkout page whose address is in payment.url.
                if ("paid".equals(payment.get("type").getAsString())) {
                    ArrayList<ServicesModel.ExtraResponse> details = new ArrayList<>();
                    ServicesModel.ExtraResponse amount = new ServicesModel.ExtraResponse();
                    amount.label = LocaleController.getString(R.string.EscrowOrderAmount);
                    amount.value = order.get("amount").getAsString();
                    details.add(amount);
                    ServicesModel.ExtraResponse status = new ServicesModel.ExtraResponse();
                    status.label = LocaleController.getString(R.string.EscrowOrderStatus);
                    status.value = order.get("escrow_status_text").getAsString();
                    details.add(status);
                    postNotification(currentAccount, NotificationCenter.serviceSuccess, LocaleController.getString(R.string.EscrowOrder), LocaleController.getString(R.string.EscrowOrderPaid), details);
                } else if ("otp".equals(payment.get("type").getAsString())) {
                    postNotification(currentAccount, NotificationCenter.didOTPEndPointReceived, payment.get("message").getAsString(), payment.get("status_code").getAsInt());
                } else {
                    postNotification(currentAccount, NotificationCenter.openWithWebView, payment.get("url").getAsString());
                }
            }
            // The caller's callback runs after the notification, receiving the raw JsonObject or
            // the error.
            if (callback != null) {
                callback.onResponse(response, error);
            }
        });
    }

    /** What one unit of the product costs through escrow, fees included: an InvoiceModel. */
    public int getProductOrderDetail(int productId, ResponseCallback callback) {
        return send(api().getEscrowQuote(productId), as(InvoiceModel.class), callback);
    }

    /** The order as its buyer sees it, to confirm receipt: an OrderModel. */
    public int getEscrowConfirmDetail(String uuid, ResponseCallback callback) {
        return send(api().getEscrowConfirmOrder(uuid), as(OrderModel.class), callback);
    }

    /** The order as its shop owner sees it: an OrderModel. */
    public int getEscrowDetail(String uuid, ResponseCallback callback) {
        return send(api().getEscrowOrder(uuid), as(OrderModel.class), callback);
    }

    /** One page of the account's orders, newest first: ArrayList<OrderModel> (next: null for the first). */
    public int getEscrowTransactions(String next, ResponseCallback callback) {
        // The first page comes from the list endpoint. Later pages fetch the server's "next" URL
        // as given through api().get, and ApiClient's interceptor still maps it to the server
        // address.
        return send(next == null ? api().getEscrowOrders() : api().get(next), results(new TypeToken<ArrayList<OrderModel>>() {
        }.getType()), callback);
    }

    /**
     * One page of the orders the account bought, newest first: Object[]{ArrayList<OrderModel>, the
     * next page's URL or null} (next: null for the first).
     */
    public int getEscrowPurchases(String next, ResponseCallback callback) {
        Parser orders = results(new TypeToken<ArrayList<OrderModel>>() {
        }.getType());
        // The first page asks for the "buyer" list. The parser returns the page's orders together
        // with its next URL.
        return send(next == null ? api().getEscrowOrders("buyer") : api().get(next), body -> {
            JsonElement link = JsonParser.parseString(body).getAsJsonObject().get("next");
            // A missing or JSON-null "next" gives null in the second slot.
            return new Object[]{orders.parse(body), link == null || link.isJsonNull() ? null : link.getAsString()};
        }, callback);
    }

    /**
     * Sends the code of the OTP payment step (didOTPEndPointReceived's status code) to the payment
     * provider; the answer only says the code was taken, the payment's outcome comes by push.
     */
    public int sendEscrowOtp(String code, int statusCode, String phoneNumber, ResponseCallback callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("code", code);
        body.put("status_code", statusCode);
        body.put("phone_number", phoneNumber);
        // The parser ignores the body, so success answers a null result; only the error matters to
        // the caller.
        return send(api().sendEscrowOtp(body), body1 -> null, callback);
    }

    /** Asks for the amount of the balance to be paid out through the provider to the account. */
    public int withdrawBalance(int providerId, double amount, String account, ResponseCallback callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("payment_provider", providerId);
        body.put("amount", amount);
        body.put("account", account);
        return send(api().withdrawBalance(body), body1 -> null, callback);
    }

    /** The providers of one kind of payment, e.g. "escrow_payment_providers": ArrayList<PaymentProvider>. */
    public int getPaymentProviders(String type, ResponseCallback callback) {
        return send(api().getPaymentProviders(type), results(new TypeToken<ArrayList<ServicesModel.PaymentProvider>>() {
        }.getType()), callback);
    }

    /** Releases the escrowed money to the shop, or with reject returns it to the buyer. */
    public int processEscrow(boolean reject, String uuid, ResponseCallback callback) {
        // reject selects the "reject" action; otherwise "release". Success answers a null result.
        return send(api().processEscrowOrder(uuid, reject ? "reject" : "release"), body -> null, callback);
    }

    public int loadEscrowBalance(ResponseCallback callback) {
        return send(api().getEscrowBalance(), as(ServicesModel.EscrowBalance.class), callback);
    }

    public int getEscrowStatistics(ResponseCallback callback) {
        return send(api().getEscrowStatistics(), as(EscrowStatisticsModel.class), callback);
    }

    /** Asks the back end's bot to post the product in the channel (chatId in bot form). */
    public int sendRequestToBot(int productId, long chatId, ResponseCallback callback, boolean silent, boolean pin) {
        Map<String, Object> body = new HashMap<>();
        body.put("product_id", productId);
        body.put("chat_id", chatId);
        body.put("silent", silent);
        body.put("pin", pin);
        // Success answers a null result; silent and pin are sent as given.
        return send(api().sendProductToChannel(body), body1 -> null, callback);
    }

    // Airtime

    /** Answers onResult(error, TopUpConfiguration) and keeps it for PlusConfig.getTopUpConfiguration(). */
    public int getTopUpConfigurations(ResponseCallback callback) {
        // Parsing and caching run on the network thread inside the parser, so the preference is
        // written only for a response that parsed.
        return send(api().getTopUpConfiguration(), body -> {
            TopUpConfiguration configuration = gson.fromJson(body, TopUpConfiguration.class);
            cache("topUpConfiguration", configuration);
            return configuration;
        }, (response, error) -> callback.onResult(error, response));
    }

    /** Answers onResult(error, ArrayList<PaymentProcessor>) and keeps it for PlusConfig.getPaymentProviders(). */
    public int getPaymentProcessors(ResponseCallback callback) {
        Parser parser = results(new TypeToken<ArrayList<PaymentProcessor>>() {
        }.getType());
        return send(api().getPaymentProcessors(), body -> {
            Object processors = parser.parse(body);
            // Cached only after the results list parsed; the adapter below then hands the same
            // list to onResult as args[0].
            cache("paymentProviders", processors);
            return processors;
        }, (response, error) -> callback.onResult(error, response));
    }

    private void cache(String key, Object value) {
        // Stored as JSON in the "plusconfig2" preferences under the given key. apply() writes
        // asynchronously.
        ApplicationLoader.applicationContext.getSharedPreferences("plusconfig2", Context.MODE_PRIVATE).edit().putString(key, gson.toJson(value)).apply();
    }

    /** One page of the account's top-ups, newest first (next: a next-page URL, null for the first). */
    public int getAirTimeTimeTransaction(String next, ResponseCallback callback) {
        // The first page comes from the top-ups list; later pages fetch the given next URL. Each
        // page answers an ArrayList<Transaction>.
        return send(next == null ? api().getAirtimeTransactions() : api().get(next), results(new TypeToken<ArrayList<Transaction>>() {
        }.getType()), callback);
    }

    public int getTransactionSummary(int days, TLRPC.User user, ResponseCallback callback) {
        // A null user sends 0 as the user id.
        return send(api().getTransactionSummary(days, user != null ? user.id : 0), as(ServicesModel.TransactionSummaryModel.class), callback);
    }

    /**
     * Asks for airtime for the phone ("+251..."). The answer only says whether the request was
     * accepted; the top-up is done once it is paid.
     */
    public int createTopUp(String phoneNumber, int configurationId, long amount, long userId, int processorId, ResponseCallback callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("phone_number", phoneNumber);
        body.put("configuration", configurationId);
        body.put("amount", amount);
        body.put("telegram_id", userId);
        body.put("payment_processor", processorId);
        // The answer is read as a Transaction.
        return send(api().createTopUp(body), as(Transaction.class), callback);
    }

    // AI chat

    /**
     * Sends the prompt and streams the reply to TextStreamController under key (the prompt's
     * hash as text). Posts textMessageStatusUpdated(DILIVERED, key) once the prompt is taken,
     * didPromoBuyCoinLoaded(PromoChat) when the coins have run out, and textStreamLoadFailed(key)
     * and regenerateStream when the reply breaks off.
     */
    public void askGpt(String prompt, int sessionId, AIManager.AIMChatMenu menu, boolean stream, String key) {
        Map<String, Object> body = new HashMap<>();
        body.put("prompt", prompt);
        body.put("session_id", sessionId);
        body.put("menu", menu != null ? menu.slug : null);
        body.put("stream", stream);
        // response_size is read from PlusConfig at call time.
        body.put("response_size", PlusConfig.responseSize);
        Call<ResponseBody> call = api().askGpt(body);
        synchronized (this) {
            // Stored under this object's lock, the same lock that stopGenerating holds.
            gptStream = call;
        }
        TextStreamController streams = TextStreamController.getInstance(currentAccount);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A 402 answer means the coins have run out. Its error body is read as a
                    // PromoChat, and the stream is marked failed as not cancelled. Unlike
                    // streamFailed, this path posts no textStreamLoadFailed or regenerateStream.
                    if (response.code() == 402) {
                        AiModel.PromoChat promo = gson.fromJson(response.errorBody().string(), AiModel.PromoChat.class);
                        AndroidUtilities.runOnUIThread(() -> streams.onFailed(key, false));
                        postNotification(currentAccount, NotificationCenter.didPromoBuyCoinLoaded, promo);
                        return;
                    } else if (!response.isSuccessful()) {
                        // Other non-2xx answers go through streamFailed, which also posts
                        // textStreamLoadFailed and regenerateStream.
                        streamFailed(key, false);
                        return;
                    }
                    // DILIVERED is posted once the server has accepted the prompt, before any of
                    // the reply is read.
                    postNotification(currentAccount, NotificationCenter.textMessageStatusUpdated, AiModel.MessageObject.SentState.DILIVERED, key);
                    BufferedReader reader = new BufferedReader(response.body().charStream());
                    AiModel.TextStream last = null;
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Reads the body as server-sent events: only "data:" lines count, and
                        // blank lines and other fields are skipped.
                        if (!line.startsWith("data:")) {
                            continue;
                        }
                        // Cuts the five-character prefix and trims, so "data: {…}" becomes "{…}".
                        // The payload "[DONE]" ends the loop.
                        String data = line.substring(5).trim();
                        if (data.equals("[DONE]")) {
                            break;
                        }
                        // Each chunk goes to onProgress on the UI thread. last keeps the final
                        // chunk for onSuccess, which receives null if the body had no data lines.
                        AiModel.TextStream chunk = gson.fromJson(data, AiModel.TextStream.class);
                        last = chunk;
                        AndroidUtilities.runOnUIThread(() -> streams.onProgress(key, chunk));
                    }
                    AiModel.TextStream end = last;
                    // onSuccess also runs when the body simply ends without "[DONE]".
                    AndroidUtilities.runOnUIThread(() -> streams.onSuccess(key, end));
                } catch (Exception e) {
                    // Read errors land here, including the one caused when stopGenerating cancels
                    // mid-stream. isCanceled() tells streamFailed whether the stop was requested.
                    streamFailed(key, call.isCanceled());
                } finally {
                    // The body is closed on every path, which releases the connection.
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                streamFailed(key, call.isCanceled());
            }
        });
    }

    private void streamFailed(String key, boolean cancelled) {
        AndroidUtilities.runOnUIThread(() -> {
            TextStreamController.getInstance(currentAccount).onFailed(key, cancelled);
            // A cancelled stream skips textStreamLoadFailed, while regenerateStream is posted
            // either way.
            if (!cancelled) {
                postNotification(currentAccount, NotificationCenter.textStreamLoadFailed, key);
            }
            postNotification(currentAccount, NotificationCenter.regenerateStream);
        });
    }

    /** Stops the reply being streamed (type 1: a text reply, the only kind streamed). */
    public synchronized void stopGenerating(int type) {
        if (gptStream != null) {
            // Cancelling makes the reader in askGpt throw, so the stream ends through streamFailed
            // with cancelled true.
            gptStream.cancel();
            // Cleared, so a second stop does nothing until the next askGpt.
            gptStream = null;
        }
    }

    /**
     * One page of the chat history, newest first (next: a next-page URL, null for the first).
     * Posts didChatSessionsMessageLoaded(guid, true, ArrayList<MessageObject>, next) or (guid,
     * false, APIError, null).
     */
    public int loadMessage(int type, String next, int guid) {
        // Parsed into messages plus the next URL on the network thread. The wrapper below posts
        // didChatSessionsMessageLoaded rather than calling back a caller.
        return send(next == null ? api().getGptMessages(type) : api().get(next), body -> {
            JsonObject page = JsonParser.parseString(body).getAsJsonObject();
            ArrayList<AiModel.MessageObject> messages = new ArrayList<>();
            for (JsonElement item : page.getAsJsonArray("results")) {
                messages.add(parseMessage(item.getAsJsonObject()));
            }
            // The page must have a "next" key, since get("next") is dereferenced directly. A JSON
            // null becomes a null URL.
            return new Object[]{messages, page.get("next").isJsonNull() ? null : page.get("next").getAsString()};
        }, (response, error) -> {
            if (error == null) {
                Object[] page = (Object[]) response;
                postNotification(currentAccount, NotificationCenter.didChatSessionsMessageLoaded, guid, true, page[0], page[1]);
            } else {
                postNotification(currentAccount, NotificationCenter.didChatSessionsMessageLoaded, guid, false, error, null);
            }
        });
    }

    /** A history item: a prompt {prompt}, a photo {message: {content: {image...}}} or a reply. */
    private AiModel.MessageObject parseMessage(JsonObject item) {
        // Items are told apart by shape. A "prompt" key means the user's message; otherwise an
        // object in message.content means a photo, and any other content means an assistant reply.
        if (item.has("prompt")) {
            AiModel.UserChat chat = gson.fromJson(item, AiModel.UserChat.class);
            // hash is set to the prompt text's hashCode, the value askGpt's key is described as
            // carrying in text form.
            chat.hash = chat.prompt.content.hashCode();
            // Prompts from history are already delivered.
            chat.sentState = AiModel.MessageObject.SentState.DILIVERED;
            return chat;
        }
        if (item.getAsJsonObject("message").get("content").isJsonObject()) {
            return gson.fromJson(item, AiModel.PhotoMessageObject.class);
        }
        AiModel.AssistantChat chat = gson.fromJson(item, AiModel.AssistantChat.class);
        // Marked loaded, since a reply from history is complete rather than still streaming.
        chat.loaded = true;
        return chat;
    }

    /** Answers an AiModel.PhotoMessageObject. */
    public int generatePhoto(String prompt, int sessionId, ResponseCallback callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("prompt", prompt);
        body.put("session_id", sessionId);
        return send(api().generatePhoto(body), as(AiModel.PhotoMessageObject.class), callback);
    }

    /** Answers the account's AiModel.Wallet. */
    public int getCoinDetails(ResponseCallback callback) {
        return send(api().getCoinDetails(), as(AiModel.Wallet.class), callback);
    }

    /** Answers onResult(error, ArrayList<AiModel.CoinOffer>). */
    public int getCoinOffers(ResultCallback callback) {
        return send(api().getCoinOffers(), results(new TypeToken<ArrayList<AiModel.CoinOffer>>() {
        }.getType()), (response, error) -> callback.onResult(error, response));
    }

    /** Answers the AI characters, an ArrayList<AICharacterManager.AICharacter>. */
    public int getAICharacters(ResponseCallback callback) {
        return send(api().getAICharacters(), results(new TypeToken<ArrayList<AICharacterManager.AICharacter>>() {
        }.getType()), callback);
    }

    /** Buys the coin offer: answers the account's AiModel.Wallet, or an APIError when unpaid. */
    public int buyCoins(int offerId, ResponseCallback callback) {
        return send(api().buyCoins(offerId), as(AiModel.Wallet.class), callback);
    }

    /**
     * Gson target of the top-up configuration. With no renaming shown, each field's name as
     * written, such as bonus_available or minimumPurchase, is the JSON key it is read from.
     */
    public static class TopUpConfiguration {
        public int id;
        public double bonus;
        public boolean bonus_available;
        public String bonus_starts_on;
        public String bonus_ends_on;
        public int minimumPurchase;
        public int maximumPurchase;
        public AvailableAmounts availableAmounts;
        public BonusRanges bonus_ranges;

        public static class AvailableAmounts {
            public List<Integer> conf;
        }

        public static class BonusRanges {
            public List<BonusRange> ranges;
        }

        /**
         * One bonus band, with integer bounds min and max and an integer bonus.
         */
        public static class BonusRange {
            public int min;
            public int max;
            public int bonus;
        }
    }

    public static class PaymentProcessor {
        public int id;
        public String name;
    }

    /** A top-up: telegram_id is the user whose phone got the airtime. */
    public static class Transaction {
        /**
         * Gson reads snake_case keys such as applied_bonus and created_at into these fields by
         * their exact names.
         */
        public int id;
        public double amount;
        public double applied_bonus;
        public long telegram_id;
        public String created_at;
    }
}
