/*
 * Translates text by posting the query and language codes to a fixed URL, then reads the JSON
 * reply into a list of text segments and a language field. One random session id is made per
 * instance and goes into every request URL. Source and target codes come from the caller, with a
 * fixed fallback when the source is empty. The result joins the segments and, when the reply's
 * language field holds a fixed marker, adds a detected source code cut from it. Requests go
 * through RequestSender's shared plain client.
 */
package app.syvador.translator;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.lsposed.lsparanoid.DeobfuscatorHelper;

public class YandexTranslator extends BaseTranslator {

    public YandexTranslator() {
        // The fixed list that getTargetLanguages returns. Arrays.asList gives a fixed-size list,
        // so callers that try to add or remove entries get UnsupportedOperationException.
        targetLanguages = Arrays.asList(
                DeobfuscatorHelper.getString(-20706768655670L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-20719653557558L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-20732538459446L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-20745423361334L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-20758308263222L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-20771193165110L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-20784078066998L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-20796962968886L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-20809847870774L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-20822732772662L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-20835617674550L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-20848502576438L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-20861387478326L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-20874272380214L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-20887157282102L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-20904337151286L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-20917222053174L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-20930106955062L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-20942991856950L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-20955876758838L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-20968761660726L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-20981646562614L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-20998826431798L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21016006300982L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21028891202870L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21041776104758L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21054661006646L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21067545908534L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21080430810422L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21093315712310L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21106200614198L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21119085516086L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21131970417974L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21144855319862L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21157740221750L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21170625123638L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21187804992822L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21200689894710L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21213574796598L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21226459698486L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21239344600374L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21252229502262L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21265114404150L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21277999306038L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21290884207926L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21303769109814L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21316654011702L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21346718782774L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21359603684662L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21372488586550L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21385373488438L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21398258390326L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21411143292214L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21424028194102L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21436913095990L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21449797997878L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21462682899766L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21475567801654L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21488452703542L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21501337605430L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21514222507318L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21527107409206L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21539992311094L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21557172180278L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21570057082166L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21582941984054L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21595826885942L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21608711787830L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21625891657014L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21638776558902L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21651661460790L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21664546362678L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21690316166454L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21703201068342L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21716085970230L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21728970872118L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21741855774006L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21754740675894L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21789100414262L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21801985316150L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21814870218038L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21827755119926L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21840640021814L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21853524923702L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21866409825590L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21879294727478L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21892179629366L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21905064531254L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21917949433142L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21930834335030L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21943719236918L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21956604138806L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21969489040694L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21986668909878L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-21999553811766L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-22012438713654L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-22025323615542L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-22055388386614L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-22068273288502L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-22081158190390L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-22094043092278L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-22111222961462L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-22124107863350L, EncodedStrings.encodedStrings)
        );

        // Makes a fresh random UUID string and replaces each occurrence of one fixed substring
        // with another. The result is built once per instance, so every request from the shared
        // holder instance uses the same id.
        sessionId = UUID.randomUUID().toString().replace(DeobfuscatorHelper.getString(-22136992765238L, EncodedStrings.encodedStrings), DeobfuscatorHelper.getString(-22145582699830L, EncodedStrings.encodedStrings));
    }

    /**
     * Set only in the constructor; shared by every caller of getTargetLanguages.
     */
    private final List targetLanguages;

    /**
     * Placed in the request URL by translateImpl; never changes after construction.
     */
    private final String sessionId;

    /**
     * Returns the holder's instance rather than making a new one, so callers share its session id.
     * Calling new YandexTranslator() directly gives a separate instance with its own id.
     */
    public static YandexTranslator getInstance() {
        return YandexTranslatorHolder.translator;
    }

    /**
     * Returns the same fixed-size list on every call, not a copy.
     */
    @Override
    public List getTargetLanguages() {
        return targetLanguages;
    }

    /**
     * Sends one request and turns the reply into a Result. The sequence is: choose the source
     * code, build the URL and headers, build and post the body, then parse and check the reply.
     * The call blocks until the reply arrives, so it should not run on a thread that must stay
     * responsive.
     */
    @Override
    protected final Result translateImpl(String query, String sl, String tl) throws IOException {
        // TextUtils.isEmpty is true for both null and "", so either one falls back to a fixed
        // source code.
        if (TextUtils.isEmpty(sl)) {
            sl = DeobfuscatorHelper.getString(-22175647470902L, EncodedStrings.encodedStrings);
        }

        // The session id sits between a fixed prefix and a fixed suffix, so every request from one
        // instance carries the same id.
        final String URL_TRANSL = DeobfuscatorHelper.getString(-22179942438198L, EncodedStrings.encodedStrings) + sessionId + DeobfuscatorHelper.getString(-22429050541366L, EncodedStrings.encodedStrings);

        // A new RequestSender is made per call, so headers and body never leak between calls,
        // while the HTTP client underneath is shared.
        RequestSender requestSender = new RequestSender(URL_TRANSL);
        requestSender.requestBuilder.header(DeobfuscatorHelper.getString(-22502064985398L, EncodedStrings.encodedStrings), DeobfuscatorHelper.getString(-22549309625654L, EncodedStrings.encodedStrings));

        // Only the query is URL-encoded, using a fixed charset name; sl and tl are inserted
        // unchanged, so they must already be safe in this body. An unknown charset name would make
        // URLEncoder throw UnsupportedEncodingException, which is an IOException and so leaves
        // through this method.
        String requestBody = DeobfuscatorHelper.getString(-22807007663414L, EncodedStrings.encodedStrings) + sl + DeobfuscatorHelper.getString(-22862842238262L, EncodedStrings.encodedStrings) + tl + DeobfuscatorHelper.getString(-22922971780406L, EncodedStrings.encodedStrings) + URLEncoder.encode(query, DeobfuscatorHelper.getString(-4342943257910L, EncodedStrings.encodedStrings));
        // Posts the body with a fixed media type, directly on the builder, with the same effect as
        // RequestSender.postBody.
        requestSender.requestBuilder.post(RequestBody.create(requestBody, MediaType.get(DeobfuscatorHelper.getString(-4196914369846L, EncodedStrings.encodedStrings))));

        // Uses the plain client (false). An HTTP 429 reply raises Http429Exception before any
        // parsing happens.
        String response = requestSender.execute2(false);
        // gson is not declared here. A body that is not valid JSON makes Gson throw
        // JsonSyntaxException, which is unchecked and is not an IOException.
        YandexResponse yandexResponse = gson.fromJson(response, YandexResponse.class);
        // A reply with no text list is treated as failure. The server's message is used as the
        // exception text when present; otherwise the whole raw body is used.
        if (yandexResponse.text == null) {
            if (yandexResponse.message != null) {
                throw new IOException(yandexResponse.message);
            } else {
                throw new IOException(response);
            }
        }

        // Joins the segments in order, appending one fixed separator after each one.
        StringBuilder stringBuilder = new StringBuilder();
        // For text of two segments "a" and "b", the builder holds a, separator, b, separator
        // before trimming. An empty list gives an empty translation rather than an error.
        for (String t : yandexResponse.text) {
            stringBuilder.append(t).append(DeobfuscatorHelper.getString(-22149877667126L, EncodedStrings.encodedStrings));
        }

        // The detected source is set only when lang is non-null and contains a fixed marker. In
        // that case lang is split on a fixed pattern, which split treats as a regular expression,
        // and element 0 is kept. For a lang of the form A, separator, B, the detected code is A;
        // in every other case it is null.
        String sourceLanguageDetect = yandexResponse.lang != null && yandexResponse.lang.contains(DeobfuscatorHelper.getString(-22158467601718L, EncodedStrings.encodedStrings)) ? yandexResponse.lang.split(DeobfuscatorHelper.getString(-22167057536310L, EncodedStrings.encodedStrings))[0] : null;
        // trim() removes leading and trailing whitespace from the joined text before it goes into
        // the Result.
        return new Result(stringBuilder.toString().trim(), sourceLanguageDetect);
    }

    /**
     * Gson target for the reply; a field stays null when its JSON key is missing.
     */
    public static class YandexResponse {

        /**
         * Language field of the reply; translateImpl reads only the part before the separator.
         */
        @Expose
        @SerializedName("lang")
        public String lang;

        /**
         * Translated segments in reply order; null here is the failure signal.
         */
        @Expose
        @SerializedName("text")
        public List<String> text;

        /**
         * Error text from the server, read only when text is null.
         */
        @Expose
        @SerializedName("message")
        public String message;

        /**
         * Private no-arg constructor, so only Gson creates instances, reflectively.
         */
        private YandexResponse() {}
    }
}
