/*
 * Tests the translator support classes. A local HTTP server is started fresh for each test and
 * echoes every request back as its method, X-Key header and body, so a test can check exactly what
 * RequestSender sent. The other tests check shared instances, the Baidu language-code mapping and
 * Result's equality without any network.
 */
package app.syvador.translator;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.UnknownServiceException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class TranslatorTest {

    private HttpServer server;
    private String base;

    /** Answers with the request's method, header and body; /busy answers 429. */
    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is then read back into base, so repeated
        // runs do not collide.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A request without an X-Key header shows up as "null" in the reply.
            byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Key") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            // Every path except /busy gets status 200. The reply length is sent up front as the
            // content length.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/busy") ? 429 : 200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void eachTranslatorHasOneSharedInstance() {
        // Each getInstance must return the very object its holder class keeps, so repeated calls
        // share one instance.
        assertSame(BaiduTranslatorHolder.translator, BaiduTranslator.getInstance());
        assertSame(MicrosoftTranslatorHolder.translator, MicrosoftTranslator.getInstance());
        assertSame(LingoTranslatorHolder.translator, LingoTranslator.getInstance());
        assertSame(SogouTranslatorHolder.translator, SogouTranslator.getInstance());
        assertSame(TranSmartTranslatorHolder.translator, TranSmartTranslator.getInstance());
        assertSame(YandexTranslatorHolder.translator, YandexTranslator.getInstance());
        assertSame(YouDaoTranslatorHolder.translator, YouDaoTranslator.getInstance());
        // The target-language list must be the same object on every call, not rebuilt each time.
        assertSame(YandexTranslator.getInstance().getTargetLanguages(), YandexTranslator.getInstance().getTargetLanguages());
    }

    @Test
    public void baiduMapsCodesByPositionBothWays() {
        BaiduTranslator baidu = BaiduTranslator.getInstance();
        List<String> app = baidu.getTargetLanguages();
        // There are 26 app codes. Each must map to a different service code and then map back to
        // itself, which makes the mapping one-to-one in both directions.
        assertEquals(26, app.size());
        for (String code : app) {
            String service = baidu.convertLanguageCode(code, false);
            assertNotEquals(code, service);
            assertEquals(code, baidu.convertLanguageCode(service, true));
        }
        // A code that is not in the list passes through unchanged.
        assertEquals("xx", baidu.convertLanguageCode("xx", false));
    }

    @Test
    public void resultIsEqualByBothFields() {
        Result result = Result.of("Hallo", "en");
        assertEquals(Result.of("Hallo", "en"), result);
        assertEquals(Result.of("Hallo", "en").hashCode(), result.hashCode());
        // Two results with null fields must compare equal, so equals has to handle nulls.
        assertEquals(Result.of(null, null), Result.of(null, null));
        assertNotEquals(Result.of("Hallo", "de"), result);
        assertNotEquals(Result.of("Hello", "en"), result);
        assertNotEquals(Result.of("Hallo", null), result);
        String text = result.toString();
        // toString must show the text before the last occurrence of the language.
        assertTrue(text, text.indexOf("Hallo") >= 0 && text.indexOf("Hallo") < text.lastIndexOf("en"));
    }

    @Test
    public void requestSenderPostsAndReturnsTheBody() throws Exception {
        RequestSender sender = new RequestSender(base + "/translate");
        // Headers are set on the sender's builder before the request runs, and the server echoes
        // this one back.
        sender.requestBuilder.header("X-Key", "k1");
        sender.postBody("text=Hello", "application/x-www-form-urlencoded");
        // execute2(false) sends a POST carrying the body and returns the response body as text,
        // here "POST k1 text=Hello".
        assertEquals("POST k1 text=Hello", sender.execute2(false));
    }

    @Test
    public void requestSenderRefusesRateLimitsAndCleartextOnTheRestrictedClient() {
        // A 429 status must surface as Http429Exception rather than as a returned body.
        assertThrows(Http429Exception.class, () -> new RequestSender(base + "/busy").execute2(false));
        // With true, the request to a plain http address must fail with UnknownServiceException.
        assertThrows(UnknownServiceException.class, () -> new RequestSender(base + "/translate").execute2(true));
    }
}
