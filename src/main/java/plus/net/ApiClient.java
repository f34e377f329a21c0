package plus.net;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The one HTTP client of the app's back end. Every request goes to the server address setting:
 * the URLs that the app spells out (api.shop.example, api.example, market.example,
 * api.gateway.example) keep their path and query and are sent there.
 */
public class ApiClient {

    private static volatile HttpUrl serverAddress = HttpUrl.get(System.getProperty("plus.server", "http://127.0.0.1:8080"));

    private static volatile OkHttpClient httpClient;

    public static void setServerAddress(String address) {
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
        if (httpClient == null) {
            synchronized (ApiClient.class) {
                if (httpClient == null) {
                    httpClient = new OkHttpClient.Builder().addInterceptor(new ServerInterceptor()).build();
                }
            }
        }
        return httpClient;
    }

    private static class ServerInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            return chain.proceed(request.newBuilder().url(resolve(request.url())).build());
        }
    }
}
