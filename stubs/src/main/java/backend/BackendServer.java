// Stand-in for the app's back end (marketplace, services, premium, AI chat, ads): a small HTTP
// server on 127.0.0.1 that answers from the data a run or test seeds it with and keeps the writes
// it receives, so later reads see them. The routes are in ShopRoutes and ServicesRoutes.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import plus.net.ApiClient;

public class BackendServer {

    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    public static class Request {
        public String method;
        public String path;
        public final Map<String, String> query = new HashMap<>();
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public byte[] body = new byte[0];

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public JsonObject json() {
            String text = bodyText();
            return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        }

        public int intParam(String name) {
            return Integer.parseInt(params.get(name));
        }
    }

    public static class Response {
        public final int status;
        public final String body;
        /** A file's bytes (a picture under /media/), sent in place of body. */
        public byte[] file;

        public Response(int status, String body) {
            this.status = status;
            this.body = body;
        }

        public static Response json(Object value) {
            return new Response(200, value instanceof JsonElement ? value.toString() : new Gson().toJson(value));
        }

        public static Response error(int status, String message) {
            return new Response(status, message == null ? "" : message);
        }

        /** Written after the routes' lock is let go, so other requests are served meanwhile. */
        public Streamer streamer;

        /** A body written bit by bit (server-sent events) until the writer ends or the client leaves. */
        public static Response stream(Streamer streamer) {
            Response response = new Response(200, "");
            response.streamer = streamer;
            return response;
        }
    }

    public interface Streamer {
        void write(OutputStream out) throws Exception;
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.handler = handler;
            // "/products/{id}/" matches "/products/7/" (the trailing slash is optional).
            Matcher m = Pattern.compile("\\{(\\w+)}").matcher(path);
            StringBuilder regex = new StringBuilder();
            int last = 0;
            while (m.find()) {
                regex.append(Pattern.quote(path.substring(last, m.start()))).append("([^/]+)");
                names.add(m.group(1));
                last = m.end();
            }
            String rest = path.substring(last);
            if (rest.endsWith("/")) {
                rest = rest.substring(0, rest.length() - 1);
            }
            regex.append(Pattern.quote(rest)).append("/?");
            pattern = Pattern.compile(regex.toString());
        }
    }

    private static BackendServer running;

    /** The seeded data: named arrays ("products", "shops", ...) that the routes read and write. */
    public final JsonObject data;
    private final List<Route> routes = new ArrayList<>();
    private final HttpServer server;
    public final List<Request> received = new ArrayList<>();
    /** Served under /media/: the pictures that were uploaded, by path, then the files of mediaDir. */
    public final Map<String, byte[]> media = new HashMap<>();
    private static java.nio.file.Path mediaDir;

    private BackendServer(JsonObject data) throws IOException {
        this.data = data;
        ShopRoutes.register(this);
        ServicesRoutes.register(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "backend");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::serve);
        server.start();
    }

    /** Starts the server on a free port of 127.0.0.1 and points the app's server setting at it. */
    public static synchronized BackendServer start(String seedJson) throws IOException {
        stop();
        running = new BackendServer(seedJson == null || seedJson.isEmpty() ? new JsonObject() : JsonParser.parseString(seedJson).getAsJsonObject());
        ApiClient.setServerAddress(running.address());
        return running;
    }

    /** Seeded from the data file; the files of a "media" folder beside it are served under /media/. */
    public static BackendServer startFromFile(String path) throws IOException {
        BackendServer server = start(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        mediaDir = Paths.get(path).toAbsolutePath().resolveSibling("media");
        return server;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
        mediaDir = null;
    }

    public static BackendServer get() {
        return running;
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    /** The named array of the seed, created empty when the data file has none. */
    public synchronized JsonArray table(String name) {
        if (!data.has(name) || !data.get(name).isJsonArray()) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    /**
     * One page of items: {"count", "next", "previous", "results"}, with "next" an absolute URL on
     * this server (the request's path with page+1) or null on the last page.
     */
    public JsonObject page(Request request, List<JsonElement> items, int pageSize) {
        int page = request.query.containsKey("page") ? Integer.parseInt(request.query.get("page")) : 1;
        int from = Math.min((page - 1) * pageSize, items.size());
        int to = Math.min(from + pageSize, items.size());
        JsonArray results = new JsonArray();
        for (JsonElement item : items.subList(from, to)) {
            results.add(item);
        }
        JsonObject result = new JsonObject();
        result.addProperty("count", items.size());
        StringBuilder next = new StringBuilder(address()).append(request.path).append("?page=").append(page + 1);
        for (Map.Entry<String, String> e : request.query.entrySet()) {
            if (!e.getKey().equals("page")) {
                next.append('&').append(e.getKey()).append('=').append(e.getValue());
            }
        }
        result.addProperty("next", to < items.size() ? next.toString() : null);
        result.add("results", results);
        return result;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                request.query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
            request.headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
        }
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            request.body = out.toByteArray();
        }
        Response response = Response.error(404, "Not found");
        synchronized (this) {
            received.add(request);
            if (request.method.equals("GET") && request.path.startsWith("/media/")) {
                response = media(request.path);
            }
            // A route spelled out in full wins over one with {params} that also matches.
            List<Route> ordered = new ArrayList<>(routes);
            ordered.sort((a, b) -> Integer.compare(a.names.size(), b.names.size()));
            for (Route route : ordered) {
                Matcher m = route.pattern.matcher(request.path);
                if (response.file == null && route.method.equals(request.method) && m.matches()) {
                    for (int i = 0; i < route.names.size(); i++) {
                        request.params.put(route.names.get(i), m.group(i + 1));
                    }
                    try {
                        response = route.handler.handle(request);
                    } catch (Exception e) {
                        response = Response.error(500, String.valueOf(e));
                    }
                    break;
                }
            }
        }
        if (response.streamer != null) {
            exchange.getResponseHeaders().set("Content-Type", "text/event-stream; charset=utf-8");
            exchange.sendResponseHeaders(response.status, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                response.streamer.write(out);
            } catch (Exception ignore) {
                // the client stopped reading
            }
            exchange.close();
            return;
        }
        byte[] bytes = response.file != null ? response.file : response.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", response.file != null ? "application/octet-stream" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(response.status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    /** An uploaded picture, or a file of the media folder by its name, or 404. */
    private Response media(String path) throws IOException {
        byte[] bytes = media.get(path);
        java.nio.file.Path file = mediaDir == null ? null : mediaDir.resolve(path.substring(7));
        if (bytes == null && file != null && Files.isRegularFile(file)) {
            bytes = Files.readAllBytes(file);
        }
        if (bytes == null) {
            return Response.error(404, "Not found");
        }
        Response response = new Response(200, "");
        response.file = bytes;
        return response;
    }

    /** The seeded or handed-out token ("tokens": {access, refresh, user_id}) that the request carries. */
    public synchronized JsonObject tokenOf(Request request) {
        String auth = request.headers.get("authorization");
        if (auth == null || !auth.startsWith("Bearer ")) {
            return null;
        }
        for (JsonElement e : table("tokens")) {
            JsonObject token = e.getAsJsonObject();
            if (token.has("access") && token.get("access").getAsString().equals(auth.substring(7))) {
                return token;
            }
        }
        return null;
    }

    /**
     * The sign-in bot's answer for the user: a new token that this server accepts from now on, as
     * the JSON {"access", "refresh"} that the app saves.
     */
    public synchronized String issueToken(long userId) {
        JsonObject token = new JsonObject();
        token.addProperty("access", java.util.UUID.randomUUID().toString());
        token.addProperty("refresh", java.util.UUID.randomUUID().toString());
        token.addProperty("user_id", userId);
        table("tokens").add(token);
        JsonObject answer = token.deepCopy();
        answer.remove("user_id");
        return answer.toString();
    }
}
