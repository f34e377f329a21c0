/*
 * Builds the HTTP stack for the back end. One shared OkHttpClient has an interceptor that moves
 * every request to the runtime-settable server address. On top of it, each account gets a Retrofit
 * instance that adds the account's bearer token. ServicesApi and HuluAdApi are created once per
 * account from that Retrofit. The token is read from the account's shared preferences on every
 * request, so a token saved after sign-in takes effect without rebuilding anything.
 */
package plus.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.SerializedData;

import plus.PlusConfig;
import plus.ads.hulu.HuluAdApi;
import plus.net.api.ServicesApi;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one HTTP client of the app's back end. Every request goes to the server address setting:
 * the URLs that the app spells out (api.shop.example, api.example, market.example,
 * api.gateway.example) keep their path and query and are sent there.
 */
public class ApiClient {

    /**
     * Starts from the "plus.server" system property, or the local default. It is volatile, so a
     * change made by setServerAddress is seen on OkHttp's threads.
     */
    private static volatile HttpUrl serverAddress = HttpUrl.get(System.getProperty("plus.server", "http://127.0.0.1:8080"));

    private static volatile OkHttpClient httpClient;

    public static void setServerAddress(String address) {
        // HttpUrl.get throws IllegalArgumentException on a malformed address, leaving the old
        // address in place. A valid one applies to the next request, because resolve reads this
        // field every time.
        serverAddress = HttpUrl.get(address);
    }

    public static String getServerAddress() {
        return serverAddress.toString();
    }

    /** The URL as it is sent: the app's URL on the server address. */
    public static HttpUrl resolve(HttpUrl url) {
        return url.newBuilder().scheme(serverAddress.scheme()).host(serverAddress.host()).port(serverAddress.port()).build();
    }

    public static OkHttpClient getHttpClient() {
        // Double-checked lazy creation. The field is volatile, so a thread that skips the lock
        // still sees a fully built client.
        if (httpClient == null) {
            synchronized (ApiClient.class) {
                if (httpClient == null) {
                    // An application interceptor, so the URL is rewritten before OkHttp looks up a
                    // connection.
                    httpClient = new OkHttpClient.Builder().addInterceptor(new ServerInterceptor()).build();
                }
            }
        }
        return httpClient;
    }

    /** The services' base address as the app spells it; the interceptor sends it to the setting. */
    private static final String SERVICES_URL = "https://api.gateway.example/";

    /**
     * One client per account slot. The index must be below UserConfig.MAX_ACCOUNT_COUNT.
     */
    private static final ApiClient[] instances = new ApiClient[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;
    private Retrofit retrofit;
    private ServicesApi servicesApi;
    private HuluAdApi huluAdApi;

    private ApiClient(int account) {
        currentAccount = account;
    }

    public static synchronized ApiClient getInstance(int account) {
        if (instances[account] == null) {
            instances[account] = new ApiClient(account);
        }
        return instances[account];
    }

    /** The tokens that the sign-in bot hands out (Gson target of its answer). */
    public static class TokenSerializer {
        public String access;
        public String refresh;
    }

    /**
     * The account's token as HomeActivity saves it: prefs "request_preference" (account 0) or
     * "request_preference" + account, key "token", Base64 of the access then the refresh string.
     * Never null; the fields are null when nothing is stored.
     */
    public TokenSerializer readTokenFromFile() {
        // Account 0 reads "request_preference"; other accounts append their number, so account 2
        // reads "request_preference2".
        SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences(currentAccount == 0 ? "request_preference" : "request_preference" + currentAccount, Context.MODE_PRIVATE);
        String token = preferences.getString("token", "");
        TokenSerializer data = new TokenSerializer();
        if (!TextUtils.isEmpty(token)) {
            // URL-safe Base64 is decoded, then two strings are read in order, access first and
            // refresh second.
            SerializedData serializedData = new SerializedData(Base64.decode(token, Base64.URL_SAFE));
            data.access = serializedData.readString(false);
            data.refresh = serializedData.readString(false);
        }
        return data;
    }

    private synchronized Retrofit getRetrofit() {
        if (retrofit == null) {
            // newBuilder keeps the shared client's interceptors, ServerInterceptor first, and
            // appends this one. The token is therefore added to a request whose URL has already
            // been moved to the server address.
            OkHttpClient client = getHttpClient().newBuilder().addInterceptor(chain -> {
                // The token is read from preferences on every request, so signing in or out
                // affects the next call without rebuilding Retrofit.
                String access = readTokenFromFile().access;
                Request request = chain.request();
                // With no stored access token, the request goes out without an Authorization
                // header.
                if (!TextUtils.isEmpty(access)) {
                    request = request.newBuilder().header("Authorization", "Bearer " + access).build();
                }
                return chain.proceed(request);
            }).build();
            // The Retrofit base is the gateway address as the app spells it. ServicesApi paths
            // resolve against it, and the interceptor then maps the result to the server address.
            retrofit = new Retrofit.Builder().baseUrl(SERVICES_URL).client(client).addConverterFactory(GsonConverterFactory.create()).build();
        }
        return retrofit;
    }

    public synchronized ServicesApi getServicesRequest() {
        if (servicesApi == null) {
            // Created once per account and cached. The method is synchronized like getRetrofit, so
            // concurrent first calls share one instance.
            servicesApi = getRetrofit().create(ServicesApi.class);
        }
        return servicesApi;
    }

    public synchronized HuluAdApi createHuluAdsApi() {
        if (huluAdApi == null) {
            huluAdApi = getRetrofit().create(HuluAdApi.class);
        }
        return huluAdApi;
    }

    /** Sends the device's push token for the selected account, e.g. right after sign-in. */
    public static void forceSendPushToken() {
        // Nothing is sent until a push token is known.
        if (TextUtils.isEmpty(PlusConfig.pushString)) {
            return;
        }
        Map<String, Object> body = new HashMap<>();
        body.put("token", PlusConfig.pushString);
        body.put("platform", "android");
        // Always uses the selected account's client, and so that account's token.
        getInstance(UserConfig.selectedAccount).getServicesRequest().sendPushToken(body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                // The outcome is only logged; a non-2xx answer is logged with its code and not
                // retried.
                FileLog.d("push token sent: " + response.code());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                FileLog.e(t);
            }
        });
    }

    private static class ServerInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            return chain.proceed(request.newBuilder().url(resolve(request.url())).build());
        }
    }
}
