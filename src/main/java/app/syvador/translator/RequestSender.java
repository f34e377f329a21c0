/*
 * Builds one HTTP request around a fixed URL and sends it synchronously, returning the response
 * body as text. It sends through one of two process-wide OkHttp clients, each built on first use.
 */
package app.syvador.translator;

import java.io.IOException;

import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class RequestSender {

    /**
     * Both clients start null and are built by execute2 on first need; every later RequestSender
     * reuses them. tlsClient only allows the restricted TLS connection spec.
     */
    public static OkHttpClient plainClient;
    public static OkHttpClient tlsClient;

    public final Request.Builder requestBuilder;

    public RequestSender(String url) {
        this.requestBuilder = new Request.Builder().url(url);
    }

    public final String execute2(boolean restrictedTls) throws IOException {
        OkHttpClient client = restrictedTls ? tlsClient : plainClient;
        // No locking here, so threads that arrive together on the first call may each build a
        // client, and the last assignment is kept.
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            if (restrictedTls) {
                builder.connectionSpecs(ListBackport.singletonList(new ConnectionSpec.Builder(ConnectionSpec.RESTRICTED_TLS).build()));
            }
            client = builder.build();
            if (restrictedTls) {
                tlsClient = client;
            } else {
                plainClient = client;
            }
        }

        // try-with-resources closes the response, which also frees its connection, on every path,
        // including when Http429Exception is thrown. Other non-2xx statuses are not checked, so
        // their bodies are returned like successes.
        try (final Response response = client.newCall(requestBuilder.build()).execute()) {

            if (response.code() == 429) {
                throw new Http429Exception();
            }

            return response.body().string();
        }
    }

    /**
     * Turns the request into a POST and returns this for chaining. The charset argument is passed
     * whole to MediaType.get, so it must be a full media type string.
     */
    public final RequestSender postBody(String body, String charset) {
        requestBuilder.post(RequestBody.create(body, MediaType.get(charset)));
        return this;
    }

}
