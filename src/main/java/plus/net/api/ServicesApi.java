/*
 * Retrofit endpoints for the services back end, each answering an undecoded ResponseBody, so
 * parsing and status checks fall to the caller. Relative paths resolve against the base URL of
 * whichever Retrofit instance creates this interface, while get takes an absolute next-page link
 * as is. Path and Query values are filled in per call, and every Map body goes through that
 * instance's converter with whatever keys the caller supplies. The caller owns each returned body
 * and must close it, which matters most for askGpt, whose @Streaming body is read as it arrives
 * instead of buffered whole.
 */
package plus.net.api;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The services back end (premium, escrow, airtime, AI chat), relative to ApiClient's base address.
 * Every call answers raw JSON; list calls answer one page {count, next, previous, results}.
 */
public interface ServicesApi {

    /**
     * Shares its path prefix with the call below, which adds a public segment; both take no
     * arguments.
     */
    @GET("services/premium/packages/")
    Call<ResponseBody> getTelegramPremiumPackages();

    @GET("services/premium/packages/public/")
    Call<ResponseBody> getTelegramPremiumPackagesLegacy();

    /**
     * Both values become query parameters, with username URL-encoded, so a name such as a b is
     * sent as a%20b.
     */
    @GET("services/premium/recipient/")
    Call<ResponseBody> searchTelegramPremiumRecipient(@Query("username") String username, @Query("months") int months);

    /**
     * The map's keys become the JSON object's keys; nothing here checks them.
     */
    @POST("services/premium/purchase/")
    Call<ResponseBody> purchaseTelegramPremium(@Body Map<String, Object> body);

    /** A next-page URL as the server gave it. */
    @GET
    Call<ResponseBody> get(@Url String url);

    @POST("services/push-token/")
    Call<ResponseBody> sendPushToken(@Body Map<String, Object> body);

    @POST("services/bot/product/")
    Call<ResponseBody> sendProductToChannel(@Body Map<String, Object> body);

    /**
     * The int id fills the path segment, so a product 12 asks for
     * services/escrow/products/12/quote/.
     */
    @GET("services/escrow/products/{id}/quote/")
    Call<ResponseBody> getEscrowQuote(@Path("id") int productId);

    @POST("services/escrow/orders/")
    Call<ResponseBody> createEscrowOrder(@Body Map<String, Object> body);

    /**
     * The path value is URL-encoded, so a slash inside type becomes %2F and cannot add a path
     * segment.
     */
    @GET("services/payment-providers/{type}/")
    Call<ResponseBody> getPaymentProviders(@Path("type") String type);

    /** The account's orders, as buyer or shop owner, newest first. */
    @GET("services/escrow/orders/")
    Call<ResponseBody> getEscrowOrders();

    /** role: "buyer" for the orders the account paid for, "seller" for those of its shops. */
    @GET("services/escrow/orders/")
    Call<ResponseBody> getEscrowOrders(@Query("role") String role);

    /** The code of an order's OTP payment step. */
    @POST("services/escrow/otp/")
    Call<ResponseBody> sendEscrowOtp(@Body Map<String, Object> body);

    /**
     * Like the other POSTs, this answers the raw body, success or error alike.
     */
    @POST("services/escrow/withdrawals/")
    Call<ResponseBody> withdrawBalance(@Body Map<String, Object> body);

    /** The order as its shop owner sees it. */
    @GET("services/escrow/orders/{uuid}/")
    Call<ResponseBody> getEscrowOrder(@Path("uuid") String uuid);

    /** The order as its buyer sees it, to confirm receipt. */
    @GET("services/escrow/orders/{uuid}/confirm/")
    Call<ResponseBody> getEscrowConfirmOrder(@Path("uuid") String uuid);

    /** action: "release" or "reject". */
    @POST("services/escrow/orders/{uuid}/{action}/")
    Call<ResponseBody> processEscrowOrder(@Path("uuid") String uuid, @Path("action") String action);

    @GET("services/escrow/balance/")
    Call<ResponseBody> getEscrowBalance();

    @GET("services/escrow/statistics/")
    Call<ResponseBody> getEscrowStatistics();

    @GET("services/airtime/configuration/")
    Call<ResponseBody> getTopUpConfiguration();

    @GET("services/airtime/payment-processors/")
    Call<ResponseBody> getPaymentProcessors();

    @GET("services/airtime/transactions/")
    Call<ResponseBody> getAirtimeTransactions();

    /**
     * telegram_id is a long, so ids beyond the int range pass intact; days gives the length of the
     * summarised period.
     */
    @GET("services/airtime/summary/")
    Call<ResponseBody> getTransactionSummary(@Query("days") int days, @Query("telegram_id") long telegramId);

    @POST("services/airtime/topup/")
    Call<ResponseBody> createTopUp(@Body Map<String, Object> body);

    /** Answers server-sent events: "data: {session_id, content}" lines, then "data: [DONE]". */
    @Streaming
    @POST("services/gpt/ask/")
    Call<ResponseBody> askGpt(@Body Map<String, Object> body);

    /**
     * type is sent as a plain integer query value.
     */
    @GET("services/gpt/messages/")
    Call<ResponseBody> getGptMessages(@Query("type") int type);

    @GET("services/gpt/wallet/")
    Call<ResponseBody> getCoinDetails();

    @GET("services/gpt/coin-offers/")
    Call<ResponseBody> getCoinOffers();

    @POST("services/gpt/photo/")
    Call<ResponseBody> generatePhoto(@Body Map<String, Object> body);

    @GET("services/gpt/characters/")
    Call<ResponseBody> getAICharacters();

    @POST("services/gpt/coin-offers/{id}/purchase/")
    Call<ResponseBody> buyCoins(@Path("id") int offerId);
}
