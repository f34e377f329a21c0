/*
 * Translates text through one HTTP POST to a remote translation service. translateImpl fills in a
 * default source language when none is given and serializes a Request2 with Gson. It URL-encodes
 * that JSON into the body and adds headers carrying the current time and an md5 value taken over a
 * fixed prefix, that same time and the JSON. The reply is parsed into Response2, whose nested Data
 * and Translation hold the translated text and the source language the service reports.
 * convertLanguageCode rewrites one specific code in each direction, and getInstance returns the
 * instance kept by SogouTranslatorHolder.
 */
package app.syvador.translator;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.lsposed.lsparanoid.DeobfuscatorHelper;

@SuppressWarnings("ConstantConditions")
public class SogouTranslator extends BaseTranslator {

    static {
        // Decodes an entry of the string table; the result is not used.
        DeobfuscatorHelper.getString(-19061796181302L, ObfuscatedStrings.chunks);
    }

    /**
     * Fixed-size list of 22 target-language codes read from the string table once per instance;
     * getTargetLanguages hands out this same list object, so callers can't add or remove entries.
     */
    private final List targetLanguages = Arrays.asList(DeobfuscatorHelper.getString(-17919334880566L, ObfuscatedStrings.chunks), DeobfuscatorHelper.getString(-17932219782454L, ObfuscatedStrings.chunks), DeobfuscatorHelper.getString(-17945104684342L, ObfuscatedStrings.chunks), DeobfuscatorHelper.getString(-17957989586230L, ObfuscatedStrings.chunks), DeobfuscatorHelper.getString(-17970874488118L, ObfuscatedStrings.chunks), DeobfuscatorHelper.getString(-17983759390006L, ObfuscatedStrings.chunks), DeobfuscatorHelper.getString(-17996644291894L, ObfuscatedStrings.chunks), DeobfuscatorHelper.getString(-18009529193782L, ObfuscatedStrings.chunks), DeobfuscatorHelper.getString(-18022414095670L, ObfuscatedStrings.chunks), DeobfuscatorHelper.getString(-18035298997558L, ObfuscatedStrings.chunks), DeobfuscatorHelper.getString(-18048183899446L, ObfuscatedStrings.chunks), DeobfuscatorHelper.getString(-18061068801334L, ObfuscatedStrings.chunks), DeobfuscatorHelper.getString(-18073953703222L, ObfuscatedStrings.chunks), DeobfuscatorHelper.getString(-18086838605110L, ObfuscatedStrings.chunks), DeobfuscatorHelper.getString(-18099723506998L, ObfuscatedStrings.chunks), DeobfuscatorHelper.getString(-18112608408886L, ObfuscatedStrings.chunks), DeobfuscatorHelper.getString(-18125493310774L, ObfuscatedStrings.chunks), DeobfuscatorHelper.getString(-18138378212662L, ObfuscatedStrings.chunks), DeobfuscatorHelper.getString(-18151263114550L, ObfuscatedStrings.chunks), DeobfuscatorHelper.getString(-18164148016438L, ObfuscatedStrings.chunks), DeobfuscatorHelper.getString(-18177032918326L, ObfuscatedStrings.chunks), DeobfuscatorHelper.getString(-18189917820214L, ObfuscatedStrings.chunks));

    public SogouTranslator() {
    }

    /**
     * Maps a caller's code to the form sent to the service: null stays null, one code per
     * direction is swapped for another string-table value, and every other code passes through
     * unchanged.
     */
    @Nullable
    @Override
    protected final String convertLanguageCode(@Nullable String language, boolean isTarget) {
        if (language == null) {
            return null;
        }

        // Target and source use different mappings, so the same input code can be rewritten in one
        // direction and left alone in the other.
        if (isTarget) {
            if (language.equals(DeobfuscatorHelper.getString(-18202802722102L, ObfuscatedStrings.chunks))) {
                language = DeobfuscatorHelper.getString(-18232867493174L, ObfuscatedStrings.chunks);
            }
        } else {
            if (language.equals(DeobfuscatorHelper.getString(-18245752395062L, ObfuscatedStrings.chunks))) {
                language = DeobfuscatorHelper.getString(-18258637296950L, ObfuscatedStrings.chunks);
            }
        }

        return language;
    }

    @NonNull
    @Override
    public List getTargetLanguages() {
        return targetLanguages;
    }

    /**
     * Sends one request and returns the translated text with the reported source language, or
     * throws IOException when the reply has no data block.
     */
    @NonNull
    @Override
    protected final Result translateImpl(@NonNull String sourceText, @NonNull String sourceLanguage, @NonNull String targetLanguage) throws IOException {
        // An empty source language is replaced by a fixed string-table code before it goes into
        // both the JSON body and the md5 input.
        if (TextUtils.isEmpty(sourceLanguage)) {
            sourceLanguage = DeobfuscatorHelper.getString(-18288702068022L, ObfuscatedStrings.chunks);
        }

        // The time is read once so the time header and the md5 input carry the identical value.
        var time = System.currentTimeMillis();

        // This one JSON string feeds both the md5 header and the body, so editing one path without
        // the other makes the hashed text differ from the sent text.
        var requestJson = gson.toJson(new Request2(sourceText, sourceLanguage, targetLanguage));

        var requestSender = new RequestSender(DeobfuscatorHelper.getString(-18310176904502L, ObfuscatedStrings.chunks));
        requestSender.requestBuilder.header(DeobfuscatorHelper.getString(-18554990040374L, ObfuscatedStrings.chunks), String.valueOf(103453253));
        requestSender.requestBuilder.header(DeobfuscatorHelper.getString(-18589349778742L, ObfuscatedStrings.chunks), DeobfuscatorHelper.getString(-18628004484406L, ObfuscatedStrings.chunks));
        requestSender.requestBuilder.header(DeobfuscatorHelper.getString(-18769738405174L, ObfuscatedStrings.chunks), String.valueOf(time));
        // The md5 input is a fixed string-table prefix, then the decimal time, then the JSON; with
        // time 12345 it is the prefix followed by 12345 and the JSON text.
        requestSender.requestBuilder.header(DeobfuscatorHelper.getString(-18812688078134L, ObfuscatedStrings.chunks), md5(DeobfuscatorHelper.getString(-18881407554870L, ObfuscatedStrings.chunks) + time + requestJson));

        // The body is a string-table prefix plus the URL-encoded JSON, using a charset named in
        // the string table; URLEncoder turns {"query":"a b"} into %7B%22query%22%3A%22a+b%22%7D.
        var requestBody = DeobfuscatorHelper.getString(-18842752849206L, ObfuscatedStrings.chunks) + URLEncoder.encode(requestJson, DeobfuscatorHelper.getString(-4342943257910L, ObfuscatedStrings.chunks));

        requestSender.requestBuilder.post(RequestBody.create(requestBody, MediaType.get(DeobfuscatorHelper.getString(-4196914369846L, ObfuscatedStrings.chunks))));

        // The raw reply text is kept because it becomes the exception message when the reply
        // carries neither data nor message.
        var responseJson = requestSender.execute2(false);

        var response = gson.fromJson(responseJson, Response2.class);

        // A missing data block marks failure; the service's message is preferred, and otherwise
        // the whole reply text is thrown so the caller still sees what came back.
        if (response.data == null) {
            if (response.message != null) {
                throw new IOException(response.message);
            }
            throw new IOException(responseJson);
        }

        // Both parts of the Result come from the nested data.translation object of the reply.
        return new Result(response.data.translation.transText, response.data.translation.from);
    }

    /**
     * Returns the instance held by SogouTranslatorHolder instead of constructing a new translator
     * on each call.
     */
    public static SogouTranslator getInstance() {
        return SogouTranslatorHolder.translator;
    }

    /**
     * Request payload that Gson writes under the names query, from and to.
     */
    public static class Request2 {
        @SerializedName("query")
        public String query;

        @SerializedName("from")
        public String from;

        @SerializedName("to")
        public String to;

        public Request2(String query, String from, String to) {
            this.query = query;
            this.from = from;
            this.to = to;
        }
    }

    /**
     * Reply envelope: data is absent on failure, and message then holds the service's error text.
     */
    @SuppressWarnings({
            "DefaultAnnotationParam",
            "unused"
    })
    public static class Response2 {
        @Expose
        @SerializedName("message")
        public String message;

        @Expose
        @SerializedName("data")
        public Data data;

        private Response2() {
        }
    }

    @SuppressWarnings({
            "DefaultAnnotationParam",
            "unused"
    })
    public static class Data {
        @Expose
        @SerializedName("translation")
        public Translation translation;

        private Data() {
        }
    }

    /**
     * from is the language the service reports and trans_text the translated string; both pass
     * unchanged into Result.
     */
    @SuppressWarnings({
            "DefaultAnnotationParam",
            "unused"
    })
    public static class Translation {
        @Expose
        @SerializedName("from")
        public String from;
        @Expose
        @SerializedName("trans_text")
        public String transText;

        private Translation() {
        }
    }
}
