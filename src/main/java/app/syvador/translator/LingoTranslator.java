/*
 * Translates text by sending its pieces to a remote service as JSON and joining the translated
 * pieces back into one string. translateImpl splits the query into a source list, wraps it with a
 * LangPair in a TranslateRequest, sets fixed headers on a RequestSender and posts the request
 * serialized with the inherited gson. The reply text is parsed into a TranslateResponse, and a
 * missing target list becomes an IOException. getTargetLanguages exposes a fixed list built in the
 * constructor, and getInstance returns whatever LingoTranslatorHolder.translator holds.
 */
package app.syvador.translator;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.lsposed.lsparanoid.DeobfuscatorHelper;

public class LingoTranslator extends BaseTranslator {

    /**
     * Raw List of the 18 target language strings set in the constructor. Arrays.asList makes it
     * fixed-size, so add or remove calls on it throw UnsupportedOperationException.
     */
    private final List targetLanguages;

    static {
        // The looked-up string is discarded, so this block only makes the lookup run once when the
        // class is initialized.
        DeobfuscatorHelper.getString(-13907835426102L, StringChunks.chunks);
    }

    public LingoTranslator() {
        targetLanguages = Arrays.asList(
                DeobfuscatorHelper.getString(-12584985498934L, StringChunks.chunks),
                DeobfuscatorHelper.getString(-12597870400822L, StringChunks.chunks),
                DeobfuscatorHelper.getString(-12610755302710L, StringChunks.chunks),
                DeobfuscatorHelper.getString(-12623640204598L, StringChunks.chunks),
                DeobfuscatorHelper.getString(-12636525106486L, StringChunks.chunks),
                DeobfuscatorHelper.getString(-12649410008374L, StringChunks.chunks),
                DeobfuscatorHelper.getString(-12662294910262L, StringChunks.chunks),
                DeobfuscatorHelper.getString(-12675179812150L, StringChunks.chunks),
                DeobfuscatorHelper.getString(-12688064714038L, StringChunks.chunks),
                DeobfuscatorHelper.getString(-12700949615926L, StringChunks.chunks),
                DeobfuscatorHelper.getString(-12713834517814L, StringChunks.chunks),
                DeobfuscatorHelper.getString(-12726719419702L, StringChunks.chunks),
                DeobfuscatorHelper.getString(-12739604321590L, StringChunks.chunks),
                DeobfuscatorHelper.getString(-12752489223478L, StringChunks.chunks),
                DeobfuscatorHelper.getString(-12765374125366L, StringChunks.chunks),
                DeobfuscatorHelper.getString(-12778259027254L, StringChunks.chunks),
                DeobfuscatorHelper.getString(-12791143929142L, StringChunks.chunks),
                DeobfuscatorHelper.getString(-12804028831030L, StringChunks.chunks)
        );
    }

    public static LingoTranslator getInstance() {
        return LingoTranslatorHolder.translator;
    }

    @Override
    public List getTargetLanguages() {
        // The same list object is returned on every call, so callers share it with this instance.
        return targetLanguages;
    }

    @Override
    protected final Result translateImpl(String query, String sourceLang, String targetLang) throws IOException {
        // TextUtils.isEmpty is true for both null and "", so either case gets the fixed default
        // source language and the request always carries a source_lang value.
        if (TextUtils.isEmpty(sourceLang)) {
            sourceLang = DeobfuscatorHelper.getString(-12816913732918L, StringChunks.chunks);
        }
        // String.split treats its argument as a regular expression and drops trailing empty
        // pieces, and each remaining piece becomes its own entry of the JSON source array.
        List<String> l = Arrays.asList(query.split(DeobfuscatorHelper.getString(-12838388569398L, StringChunks.chunks)));
        TranslateRequest request = new TranslateRequest(l, new LangPair(sourceLang, targetLang));
        RequestSender sender = new RequestSender(DeobfuscatorHelper.getString(-12846978503990L, StringChunks.chunks));
        // Five fixed name and value pairs are added as headers before the body is attached.
        sender.requestBuilder.header(DeobfuscatorHelper.getString(-13048841966902L, StringChunks.chunks), DeobfuscatorHelper.getString(-13117561443638L, StringChunks.chunks));
        sender.requestBuilder.header(DeobfuscatorHelper.getString(-13233525560630L, StringChunks.chunks), DeobfuscatorHelper.getString(-13293655102774L, StringChunks.chunks));
        sender.requestBuilder.header(DeobfuscatorHelper.getString(-13409619219766L, StringChunks.chunks), DeobfuscatorHelper.getString(-13443978958134L, StringChunks.chunks));
        sender.requestBuilder.header(DeobfuscatorHelper.getString(-13478338696502L, StringChunks.chunks), DeobfuscatorHelper.getString(-13516993402166L, StringChunks.chunks));
        sender.requestBuilder.header(DeobfuscatorHelper.getString(-13547058173238L, StringChunks.chunks), DeobfuscatorHelper.getString(-13594302813494L, StringChunks.chunks));
        sender.requestBuilder.post(RequestBody.create(gson.toJson(request), MediaType.get(DeobfuscatorHelper.getString(-13761806538038L, StringChunks.chunks))));
        // The raw reply is kept in r so it can serve as the error message when the parsed reply
        // has neither target nor error.
        String r = sender.execute2(false);
        TranslateResponse response = gson.fromJson(r, TranslateResponse.class);
        // A null target marks a failed call, and the service's own error text is preferred over
        // the raw body.
        if (response.target == null) {
            if (response.error != null) {
                throw new IOException(response.error);
            } else {
                throw new IOException(r);
            }
        }
        StringBuilder sb = new StringBuilder();
        // Each piece is followed by the same separator, so for target ["a", "b"] the builder holds
        // a, separator, b, separator. trim then strips only leading and trailing whitespace from
        // that joined text.
        for (String s : response.target) {
            sb.append(s).append(DeobfuscatorHelper.getString(-13899245491510L, StringChunks.chunks));
        }

        // The detected source language is read from the reply's lang object, or is null when the
        // reply has no lang.
        return new Result(sb.toString().trim(), response.lang != null ? response.lang.sourceLang : null);
    }

    /**
     * JSON body of one request. Every field except source, lang and requestId gets a fixed value
     * on construction.
     */
    public static class TranslateRequest {

        @SerializedName("replaced")
        @Expose
        public String replaced = DeobfuscatorHelper.getString(-12477611316534L, StringChunks.chunks);
        @SerializedName("cached")
        @Expose
        public String cached = DeobfuscatorHelper.getString(-12499086153014L, StringChunks.chunks);
        @SerializedName("os_type")
        @Expose
        public String osType = DeobfuscatorHelper.getString(-12520560989494L, StringChunks.chunks);
        @SerializedName("device_id")
        @Expose
        public String deviceId = DeobfuscatorHelper.getString(-12554920727862L, StringChunks.chunks);
        /**
         * Set from the clock when the object is built, so two requests built in the same
         * millisecond carry the same id.
         */
        @SerializedName("request_id")
        @Expose
        public String requestId = String.valueOf(System.currentTimeMillis());
        @SerializedName("media")
        @Expose
        public String media = DeobfuscatorHelper.getString(-12559215695158L, StringChunks.chunks);
        @SerializedName("dict")
        @Expose
        public boolean useDict = true;
        @SerializedName("user_id")
        @Expose
        public String userId = DeobfuscatorHelper.getString(-12580690531638L, StringChunks.chunks);
        @SerializedName("dict_name")
        @Expose
        public DictConfig dictConfig;
        @SerializedName("source")
        @Expose
        public List<String> source;
        @SerializedName("lang")
        @Expose
        public LangPair lang;

        {
            // Gives each request its own DictConfig, whose two empty lists are sent under the
            // dict_name key.
            dictConfig = new DictConfig();
        }

        public TranslateRequest(List<String> source, LangPair lang) {
            this.source = source;
            this.lang = lang;
        }

    }

    /**
     * Used both to send the language pair and to read back the detected one. On the sending side,
     * mode always holds a fixed string.
     */
    public static class LangPair {

        @SerializedName("mode")
        @Expose
        public String mode = DeobfuscatorHelper.getString(-12460431447350L, StringChunks.chunks);
        @SerializedName("source_lang")
        @Expose
        public String sourceLang;
        @SerializedName("target_lang")
        @Expose
        public String targetLang;

        public LangPair(String source, String target) {
            sourceLang = source;
            targetLang = target;
        }

    }

    public static class TranslateResponse {

        @SerializedName("target")
        @Expose
        public List<String> target;
        @SerializedName("lang")
        @Expose
        public LangPair lang;
        @SerializedName("error")
        @Expose
        public String error;

        /**
         * Gson can still create instances through this private no-argument constructor when it
         * parses a reply.
         */
        private TranslateResponse() {
        }

    }

    /**
     * Both lists start empty and nothing here adds to them, so each is serialized as an empty JSON
     * array.
     */
    public static class DictConfig {

        @SerializedName("common_dict")
        @Expose
        public List<String> commonDict = new ArrayList<>();
        @SerializedName("custom_dict")
        @Expose
        public List<String> customDict = new ArrayList<>();

    }

}
