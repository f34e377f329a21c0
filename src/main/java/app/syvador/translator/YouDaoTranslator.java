/*
 * Translates text by posting a signed form body to a fixed URL. The body carries the URL-encoded
 * query, a timestamp, an MD5 signature over fixed strings plus the query and timestamp, and the
 * language codes. The JSON reply's nested translation object supplies the text, and its lang field
 * passes through as the detected source. Language codes can be rewritten by convertLanguageCode,
 * and requests use RequestSender's shared plain client.
 */
package app.syvador.translator;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.lsposed.lsparanoid.DeobfuscatorHelper;

public class YouDaoTranslator extends BaseTranslator {

    public YouDaoTranslator() {
        targetLanguages = Arrays.asList(
                DeobfuscatorHelper.getString(-22953036551478L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-22965921453366L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-22978806355254L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-22991691257142L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-23004576159030L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-23017461060918L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-23030345962806L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-23043230864694L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-23056115766582L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-23069000668470L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-23081885570358L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-23094770472246L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-23107655374134L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-23120540276022L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-23133425177910L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-23159194981686L, EncodedStrings.encodedStrings),
                DeobfuscatorHelper.getString(-23184964785462L, EncodedStrings.encodedStrings)
        );
    }

    /**
     * Fixed-size list from Arrays.asList, set only in the constructor.
     */
    private final List targetLanguages;

    /**
     * Returns the shared holder instance, not a new object.
     */
    public static YouDaoTranslator getInstance() {
        return YouDaoTranslatorHolder.translator;
    }

    /**
     * A null code stays null. For RTL, one fixed substring is replaced and the case is left as is.
     * Otherwise another replacement is made and the whole code is upper-cased with
     * String.toUpperCase, which uses the default locale.
     */
    @Override
    protected final String convertLanguageCode(String lang, boolean isRTL) {
        if (lang == null) {
            return null;
        }
        if (isRTL) {
            return lang.replace(DeobfuscatorHelper.getString(-23197849687350L, EncodedStrings.encodedStrings), DeobfuscatorHelper.getString(-23206439621942L, EncodedStrings.encodedStrings));
        } else {
            return lang.replace(DeobfuscatorHelper.getString(-23215029556534L, EncodedStrings.encodedStrings), DeobfuscatorHelper.getString(-23223619491126L, EncodedStrings.encodedStrings)).toUpperCase();
        }
    }

    @Override
    public List getTargetLanguages() {
        return targetLanguages;
    }

    @Override
    protected final Result translateImpl(String query, String sl, String tl) throws IOException {
        // Null or empty source falls back to a fixed code.
        if (TextUtils.isEmpty(sl)) {
            sl = DeobfuscatorHelper.getString(-23232209425718L, EncodedStrings.encodedStrings);
        }

        // The timestamp is the current time in milliseconds plus a rounded random offset from 0 to
        // 10. For a clock reading of 1000 and a random value of 0.47, the offset is round(4.7) =
        // 5, giving 1005.
        long ts = System.currentTimeMillis();
        ts += Math.round(Math.random() * 10);

        // The signature input is a fixed prefix, the raw (unencoded) query, the timestamp as a
        // decimal string, and a fixed suffix. The same ts value also goes into the body, so the
        // two must not diverge.
        String sign = DeobfuscatorHelper.getString(-24469160006966L, EncodedStrings.encodedStrings) + query + ts + DeobfuscatorHelper.getString(-24512109679926L, EncodedStrings.encodedStrings);
        // md5 is not declared in this class; its result replaces the input string.
        sign = md5(sign);

        final String URL_TRANSL = DeobfuscatorHelper.getString(-23253684262198L, EncodedStrings.encodedStrings);

        RequestSender requestSender = new RequestSender(URL_TRANSL);
        requestSender.requestBuilder.header(DeobfuscatorHelper.getString(-23781965239606L, EncodedStrings.encodedStrings), DeobfuscatorHelper.getString(-23829209879862L, EncodedStrings.encodedStrings));

        // Only the query is URL-encoded. The timestamp, signature, sl and tl are appended
        // unchanged between fixed separators.
        String requestBody = DeobfuscatorHelper.getString(-23885044454710L, EncodedStrings.encodedStrings) + URLEncoder.encode(query, DeobfuscatorHelper.getString(-4342943257910L, EncodedStrings.encodedStrings))
                + DeobfuscatorHelper.getString(-23897929356598L, EncodedStrings.encodedStrings) + ts + DeobfuscatorHelper.getString(-23927994127670L, EncodedStrings.encodedStrings) + sign
                + DeobfuscatorHelper.getString(-23958058898742L, EncodedStrings.encodedStrings) + sl
                + DeobfuscatorHelper.getString(-24116972688694L, EncodedStrings.encodedStrings) + tl + DeobfuscatorHelper.getString(-24125562623286L, EncodedStrings.encodedStrings);
        requestSender.requestBuilder.post(RequestBody.create(requestBody, MediaType.get(DeobfuscatorHelper.getString(-4196914369846L, EncodedStrings.encodedStrings))));

        // Plain client; a 429 reply raises Http429Exception before parsing.
        String response = requestSender.execute2(false);
        YouDaoResponse youDaoResponse = gson.fromJson(response, YouDaoResponse.class);
        YouDaoTranslation youDaoTranslation = youDaoResponse.translation;

        // A reply without the nested translation object fails with the raw body as the message.
        // Its translated text and lang are passed through as they are, even when null.
        if (youDaoTranslation == null) {
            throw new IOException(response);
        }

        return new Result(youDaoTranslation.translatedText, youDaoResponse.lang);
    }

    /**
     * Gson target for the top-level reply; fields stay null when their keys are missing.
     */
    public static class YouDaoResponse {

        @Expose
        @SerializedName("fanyi")
        public YouDaoTranslation translation;

        @Expose
        @SerializedName("lang")
        public String lang;

        private YouDaoResponse() {}
    }

    /**
     * Gson target for the nested object that carries the translated text.
     */
    public static class YouDaoTranslation {

        @Expose
        @SerializedName("trans")
        public String translatedText;

        private YouDaoTranslation() {}
    }

}
