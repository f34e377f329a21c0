/*
 * Translates text by posting a JSON request to a remote translation service and joining the
 * translated pieces it returns. translateImpl splits the source text with a string-table separator
 * and wraps the pieces in SourceText with the source language. It pairs that with a TargetLang
 * inside a TranslateRequest, which adds fixed type, model and domain fields and a RequestHeader.
 * RequestHeader builds a client key from instanceId and startTime, two static values fixed when
 * the class loads, so every request from one process carries the same key. The reply's
 * auto_translation list is joined back into one string, and src_lang is reported as the source
 * language.
 */
package app.syvador.translator;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.lsposed.lsparanoid.DeobfuscatorHelper;

@SuppressWarnings({"SpellCheckingInspection", "ConstantConditions"})
public class TranSmartTranslator extends BaseTranslator {

    // Random identifier generated once at class load and reused by every RequestHeader built in
    // this process.
    private static final String instanceId = UUID.randomUUID().toString();
    // Class-load time in milliseconds; it goes into each client key and is never refreshed per
    // request.
    private static final long startTime = System.currentTimeMillis();
    // Fixed-size list of 19 target-language codes, returned as is by getTargetLanguages.
    private final List targetLanguages = Arrays.asList(DeobfuscatorHelper.getString(-19534242583862L, ObfuscatedStrings.chunks), DeobfuscatorHelper.getString(-19547127485750L, ObfuscatedStrings.chunks), DeobfuscatorHelper.getString(-19560012387638L, ObfuscatedStrings.chunks), DeobfuscatorHelper.getString(-19577192256822L, ObfuscatedStrings.chunks), DeobfuscatorHelper.getString(-19590077158710L, ObfuscatedStrings.chunks), DeobfuscatorHelper.getString(-19602962060598L, ObfuscatedStrings.chunks), DeobfuscatorHelper.getString(-19615846962486L, ObfuscatedStrings.chunks), DeobfuscatorHelper.getString(-19628731864374L, ObfuscatedStrings.chunks), DeobfuscatorHelper.getString(-19641616766262L, ObfuscatedStrings.chunks), DeobfuscatorHelper.getString(-19654501668150L, ObfuscatedStrings.chunks), DeobfuscatorHelper.getString(-19667386570038L, ObfuscatedStrings.chunks), DeobfuscatorHelper.getString(-19680271471926L, ObfuscatedStrings.chunks), DeobfuscatorHelper.getString(-19693156373814L, ObfuscatedStrings.chunks), DeobfuscatorHelper.getString(-19706041275702L, ObfuscatedStrings.chunks), DeobfuscatorHelper.getString(-19718926177590L, ObfuscatedStrings.chunks), DeobfuscatorHelper.getString(-19731811079478L, ObfuscatedStrings.chunks), DeobfuscatorHelper.getString(-19744695981366L, ObfuscatedStrings.chunks), DeobfuscatorHelper.getString(-19757580883254L, ObfuscatedStrings.chunks), DeobfuscatorHelper.getString(-19770465785142L, ObfuscatedStrings.chunks));

    public TranSmartTranslator() {
    }

    @NonNull
    @Override
    public List getTargetLanguages() {
        return targetLanguages;
    }

    // Returns the joined translation with the reported source language, or throws IOException when
    // the reply lacks auto_translation.
    @NonNull
    @Override
    protected final Result translateImpl(@NonNull String sourceText, @NonNull String sourceLanguage, @NonNull String targetLanguage) throws IOException {
        // An empty source language is replaced by a fixed string-table code before it is placed in
        // SourceText.
        if (TextUtils.isEmpty(sourceLanguage)) {
            sourceLanguage = DeobfuscatorHelper.getString(-19791940621622L, ObfuscatedStrings.chunks);
        }

        // split treats its argument as a regular expression and drops trailing empty pieces: with
        // separator S, the text aSbSS gives [a, b], while an empty text gives a single empty
        // piece.
        var requestJson = gson.toJson(new TranslateRequest(new SourceText(sourceLanguage, List.of(sourceText.split(DeobfuscatorHelper.getString(-19813415458102L, ObfuscatedStrings.chunks)))), new TargetLang(targetLanguage)));

        var requestSender = new RequestSender(DeobfuscatorHelper.getString(-19822005392694L, ObfuscatedStrings.chunks));
        // Both headers use fixed names and values from the string table; nothing here depends on
        // the time or the request content.
        requestSender.requestBuilder.header(DeobfuscatorHelper.getString(-19963739313462L, ObfuscatedStrings.chunks), DeobfuscatorHelper.getString(-19998099051830L, ObfuscatedStrings.chunks));
        requestSender.requestBuilder.header(DeobfuscatorHelper.getString(-20105473234230L, ObfuscatedStrings.chunks), DeobfuscatorHelper.getString(-20152717874486L, ObfuscatedStrings.chunks));

        // The JSON is sent as is, not URL-encoded, under a media type taken from the string table.
        var requestBody = RequestBody.create(requestJson, MediaType.get(DeobfuscatorHelper.getString(-20633754211638L, ObfuscatedStrings.chunks)));

        requestSender.requestBuilder.post(requestBody);

        // The raw reply text is kept because it becomes the exception message when the reply
        // carries neither the translation list nor a message.
        var responseJson = requestSender.execute2(false);

        var response = gson.fromJson(responseJson, Response2.class);

        // A missing translation list marks failure; the service's message is preferred, otherwise
        // the whole reply text is thrown.
        if (response.autoTranslation == null) {
            if (response.message != null) {
                throw new IOException(response.message);
            }
            throw new IOException(responseJson);
        }

        // Each translated piece is followed by a string-table separator; for pieces [x, y] the
        // builder holds x, sep, y, sep, and trim() then removes only leading or trailing
        // characters at or below a space, so a final separator is dropped only if it is
        // whitespace.
        StringBuilder result = new StringBuilder();
        for (var s : response.autoTranslation) {
            result.append(s).append(DeobfuscatorHelper.getString(-19783350687030L, ObfuscatedStrings.chunks));
        }

        return new Result(result.toString().trim(), response.srcLang);
    }

    public static TranSmartTranslator getInstance() {
        return TranSmartTranslatorHolder.translator;
    }

    // Reply fields: auto_translation holds the translated pieces in order, src_lang the language
    // the service reports, message the error text used when the list is absent.
    @SuppressWarnings({
            "DefaultAnnotationParam",
            "unused"
    })
    public class Response2 {
        @Expose
        @SerializedName("auto_translation")
        public List<String> autoTranslation;
        @Expose
        @SerializedName("src_lang")
        public String srcLang;
        @Expose
        @SerializedName("message")
        public String message;

    }

    // Request body; a fresh RequestHeader is built for each request, while type, model_category
    // and text_domain are fixed string-table values set by the constructor.
    @SuppressWarnings("unused")
    public static class TranslateRequest {
        @Expose
        @SerializedName("header")
        private final RequestHeader header = new RequestHeader();
        @Expose
        @SerializedName("type")
        private final String type;
        @Expose
        @SerializedName("model_category")
        private final String modelCategory;
        @Expose
        @SerializedName("text_domain")
        private final String textDomain;
        @Expose
        @SerializedName("source")
        private final SourceText source;
        @Expose
        @SerializedName("target")
        private final TargetLang target;

        public TranslateRequest(SourceText source, TargetLang target) {
            this.type = DeobfuscatorHelper.getString(-19444048270646L, ObfuscatedStrings.chunks);
            this.modelCategory = DeobfuscatorHelper.getString(-19469818074422L, ObfuscatedStrings.chunks);
            this.textDomain = DeobfuscatorHelper.getString(-19499882845494L, ObfuscatedStrings.chunks);
            this.source = source;
            this.target = target;
        }
    }

    // fn, session and user are fixed values, and client_key joins a string-table prefix,
    // instanceId, another string-table piece and startTime, so it stays the same for the whole
    // process.
    @SuppressWarnings("DefaultAnnotationParam")
    public static class RequestHeader {
        @Expose
        @SerializedName("fn")
        private final String fn;
        @Expose
        @SerializedName("session")
        private final String session;
        @Expose
        @SerializedName("client_key")
        private final String clientKey;
        @Expose
        @SerializedName("user")
        private final String user;

        public RequestHeader() {
            this.fn = DeobfuscatorHelper.getString(-19203530102070L, ObfuscatedStrings.chunks);
            this.session = DeobfuscatorHelper.getString(-19276544546102L, ObfuscatedStrings.chunks);
            this.clientKey = DeobfuscatorHelper.getString(-19280839513398L, ObfuscatedStrings.chunks) + instanceId + DeobfuscatorHelper.getString(-19431163368758L, ObfuscatedStrings.chunks) + startTime;
            this.user = DeobfuscatorHelper.getString(-19439753303350L, ObfuscatedStrings.chunks);
        }

    }

    // Wraps the target code under the name lang, as the request's target object.
    @SuppressWarnings("unused")
    public static class TargetLang {
        @Expose
        @SerializedName("lang")
        private final String lang;

        public TargetLang(String lang) {
            this.lang = lang;
        }
    }

    // Holds the source language and the pieces produced by splitting the text, sent under lang and
    // text_list.
    public static class SourceText {
        @Expose
        @SerializedName("lang")
        private final String lang;
        @Expose
        @SerializedName("text_list")
        private final List<String> textList;

        public SourceText(String lang, List textList) {
            this.lang = lang;
            this.textList = textList;
        }
    }
}
