package app.syvador.translator;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.lsposed.lsparanoid.DeobfuscatorHelper;

/**
 * Instances keep no per-request state: each translateImpl call builds its own sender, formatter,
 * key and Mac, so the only fields read across calls are the target list and the inherited gson.
 */
public class MicrosoftTranslator extends BaseTranslator {

    /**
     * Built once per instance. Arrays.asList gives a fixed-size list, so callers of
     * getTargetLanguages that try to add or remove entries get an UnsupportedOperationException,
     * while set would still write through to this shared list.
     */
    private final List targetLanguages = Arrays.asList(
            DeobfuscatorHelper.getString(-13998029739318L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-14015209608502L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-14032389477686L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-14049569346870L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-14066749216054L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-14083929085238L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-14109698889014L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-14126878758198L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-14144058627382L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-14178418365750L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-14191303267638L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-14208483136822L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-14242842875190L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-14277202613558L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-14294382482742L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-14311562351926L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-14324447253814L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-14341627122998L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-14354512024886L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-14371691894070L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-14388871763254L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-14414641567030L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-14440411370806L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-14453296272694L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-14466181174582L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-14479066076470L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-14491950978358L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-14504835880246L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-14517720782134L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-14530605684022L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-14543490585910L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-14556375487798L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-14569260389686L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-14582145291574L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-14620799997238L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-14633684899126L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-14650864768310L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-14663749670198L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-14676634572086L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-14689519473974L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-14702404375862L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-14715289277750L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-14728174179638L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-14741059081526L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-14753943983414L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-14766828885302L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-14779713787190L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-14792598689078L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-14805483590966L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-14818368492854L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-14831253394742L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-14844138296630L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-14878498034998L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-14912857773366L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-14925742675254L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-14938627577142L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-14951512479030L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-14968692348214L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-14981577250102L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-14994462151990L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15007347053878L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15020231955766L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15033116857654L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15046001759542L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15063181628726L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15076066530614L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15088951432502L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15101836334390L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15114721236278L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15127606138166L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15140491040054L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15153375941942L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15166260843830L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15179145745718L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15192030647606L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15204915549494L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15217800451382L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15230685353270L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15243570255158L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15256455157046L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15269340058934L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15282224960822L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15295109862710L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15307994764598L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15333764568374L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15346649470262L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15359534372150L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15372419274038L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15385304175926L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15398189077814L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15411073979702L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15423958881590L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15436843783478L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15449728685366L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15462613587254L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15475498489142L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15488383391030L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15501268292918L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15518448162102L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15531333063990L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15544217965878L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15557102867766L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15569987769654L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15582872671542L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15595757573430L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15608642475318L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15621527377206L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15638707246390L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15651592148278L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15664477050166L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15681656919350L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15694541821238L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15707426723126L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15733196526902L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15746081428790L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15758966330678L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15771851232566L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15784736134454L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15801916003638L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15819095872822L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15831980774710L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15844865676598L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15857750578486L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15870635480374L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15883520382262L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15896405284150L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15909290186038L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15922175087926L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15935059989814L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15947944891702L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15960829793590L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15973714695478L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15986599597366L, EncodedStrings.encodedStrings), 
            DeobfuscatorHelper.getString(-15999484499254L, EncodedStrings.encodedStrings)
    );

    /**
     * Returns the static translator field of MicrosoftTranslatorHolder, so every caller gets
     * whatever object that field holds rather than a new instance.
     */
    public static MicrosoftTranslator getInstance() {
        return MicrosoftTranslatorHolder.translator;
    }

    /**
     * Rewrites at most two language codes per direction; a null code comes back as null, and any
     * code not matched below is returned unchanged.
     */
    @Override
    protected final String convertLanguageCode(String language, boolean isTarget) {
        if (language == null) {
            return null;
        }
        if (isTarget) {
            // Only target codes are checked in this branch, so a code that matches here is left
            // alone when it is passed as a source. Matching uses equals, which is exact and
            // case-sensitive.
            if (language.equals(DeobfuscatorHelper.getString(-16012369401142L, EncodedStrings.encodedStrings)))
                return DeobfuscatorHelper.getString(-16046729139510L, EncodedStrings.encodedStrings);
            else if (language.equals(DeobfuscatorHelper.getString(-16072498943286L, EncodedStrings.encodedStrings)))
                return DeobfuscatorHelper.getString(-16106858681654L, EncodedStrings.encodedStrings);
        } else {
            // Source codes have their own pair of rewrites, independent of the target ones above.
            if (language.equals(DeobfuscatorHelper.getString(-16132628485430L, EncodedStrings.encodedStrings)))
                return DeobfuscatorHelper.getString(-16158398289206L, EncodedStrings.encodedStrings);
            else if (language.equals(DeobfuscatorHelper.getString(-16192758027574L, EncodedStrings.encodedStrings)))
                return DeobfuscatorHelper.getString(-16218527831350L, EncodedStrings.encodedStrings);
        }
        // Codes with no special mapping pass through as they are, so the service receives the
        // caller's code unchanged.
        return language;
    }

    /**
     * Returns the same list object on each call, not a copy.
     */
    @Override
    public List getTargetLanguages() {
        return targetLanguages;
    }

    /**
     * InvalidKeyException and NoSuchAlgorithmException come from the Mac setup below. IOException
     * covers network failures, a failing URL encoding and any reply that is not a translation
     * array.
     */
    @Override
    protected final Result translateImpl(String text, String sourceLanguage, String targetLanguage) throws IOException, InvalidKeyException, NoSuchAlgorithmException {
        // A null or empty source is replaced by a fixed code before the path is built, so the path
        // never has an empty segment where the source belongs.
        if (TextUtils.isEmpty(sourceLanguage)) {
            sourceLanguage = DeobfuscatorHelper.getString(-16252887569718L, EncodedStrings.encodedStrings);
        }
        // The path is a fixed prefix, the source code, a fixed separator and the target code. The
        // same string is both appended to the base URL and URL-encoded into the signed data, so
        // changing how one is built without the other makes the signature describe a different
        // path from the one requested.
        String path = DeobfuscatorHelper.getString(-16257182537014L, EncodedStrings.encodedStrings) + sourceLanguage + DeobfuscatorHelper.getString(-16557830247734L, EncodedStrings.encodedStrings) + targetLanguage;
        // The sender's requestBuilder is changed in place by the header and post calls below, and
        // those must all run before execute2 sends the request.
        RequestSender requestSender = new RequestSender(DeobfuscatorHelper.getString(-16579305084214L, EncodedStrings.encodedStrings) + path);
        
        // Name of the header that carries the computed signature.
        String authHeader = DeobfuscatorHelper.getString(-16617959789878L, EncodedStrings.encodedStrings);
        // replaceAll treats its first argument as a regular expression. The resulting id is used
        // both inside the signed data and in the header value, so both places must use this one
        // variable.
        String uuid = UUID.randomUUID().toString().replaceAll(DeobfuscatorHelper.getString(-16922902467894L, EncodedStrings.encodedStrings), DeobfuscatorHelper.getString(-16931492402486L, EncodedStrings.encodedStrings));
        // Locale.US keeps any locale-dependent text the pattern produces the same whatever the
        // device language is.
        DateFormat formatter = new SimpleDateFormat(DeobfuscatorHelper.getString(-17704586515766L, EncodedStrings.encodedStrings), Locale.US);
        // Only this zone affects the formatted text. The Date below is built from epoch
        // milliseconds, which are the same instant whatever zone the Calendar uses.
        formatter.setTimeZone(TimeZone.getTimeZone(DeobfuscatorHelper.getString(-17816255665462L, EncodedStrings.encodedStrings)));
        TimeZone tz = TimeZone.getTimeZone(DeobfuscatorHelper.getString(-17833435534646L, EncodedStrings.encodedStrings));
        Calendar calendar = Calendar.getInstance(tz);
        // The timestamp is lowercased and given a fixed suffix. The same value goes into the
        // signed data and into the header, so they always agree.
        String now = formatter.format(new Date(calendar.getTimeInMillis())).toLowerCase() + DeobfuscatorHelper.getString(-17850615403830L, EncodedStrings.encodedStrings);
        // The format gets four values in order: a fixed string, the URL-encoded path, the
        // timestamp and the id. The whole result is lowercased after formatting, so any uppercase
        // characters in the path or its percent-escapes are lowered before signing.
        // URLEncoder.encode throws UnsupportedEncodingException, an IOException, if the named
        // charset is unknown.
        String data = String.format(DeobfuscatorHelper.getString(-16935787369782L, EncodedStrings.encodedStrings), DeobfuscatorHelper.getString(-16974442075446L, EncodedStrings.encodedStrings), URLEncoder.encode(path, DeobfuscatorHelper.getString(-4342943257910L, EncodedStrings.encodedStrings)), now, uuid).toLowerCase();
        // The key bytes are decoded with NO_PADDING and NO_WRAP flags, and the second argument
        // names the key algorithm that Mac.init checks against.
        SecretKeySpec sk = new SecretKeySpec(Base64.decode(DeobfuscatorHelper.getString(-17073226323254L, EncodedStrings.encodedStrings), Base64.NO_PADDING | Base64.NO_WRAP), DeobfuscatorHelper.getString(-17446888478006L, EncodedStrings.encodedStrings));
        // Mac.getInstance throws NoSuchAlgorithmException if the platform lacks the named
        // algorithm; init must come before doFinal or doFinal throws IllegalStateException.
        Mac m = Mac.getInstance(DeobfuscatorHelper.getString(-17494133118262L, EncodedStrings.encodedStrings));
        m.init(sk);
        // The data is encoded with the platform default charset, which is UTF-8 on Android.
        // NO_WRAP keeps line breaks out of the Base64 text, because a header value cannot contain
        // them.
        String fEnd = Base64.encodeToString(m.doFinal(data.getBytes(Charset.defaultCharset())), Base64.NO_WRAP);
        // Combines a fixed string, the signature, and the same timestamp and id that were signed,
        // so the service can rebuild the signed data from the header.
        String authAuthorizationValue = String.format(DeobfuscatorHelper.getString(-17541377758518L, EncodedStrings.encodedStrings), DeobfuscatorHelper.getString(-17605802267958L, EncodedStrings.encodedStrings), fEnd, now, uuid);
        // OkHttp's header replaces any earlier value with the same name instead of adding a second
        // one.
        requestSender.requestBuilder.header(authHeader, authAuthorizationValue);
        // A fixed client id header is sent with every request, alongside the signature.
        String clientIdHeader = DeobfuscatorHelper.getString(-16682384299318L, EncodedStrings.encodedStrings);
        String clientIdValue = DeobfuscatorHelper.getString(-16729628939574L, EncodedStrings.encodedStrings);
        requestSender.requestBuilder.header(clientIdHeader, clientIdValue);
        // The body is always a JSON array, here with one object whose key is "Text", even though
        // only one text is sent.
        String requestBodyJson = gson.toJson(new SourceText[]{
                new SourceText(text)
        });
        // MediaType.get throws IllegalArgumentException if the decoded string is not a valid media
        // type.
        String contentType = DeobfuscatorHelper.getString(-16785463514422L, EncodedStrings.encodedStrings);
        // Setting the body with post also makes the request a POST.
        requestSender.requestBuilder.post(RequestBody.create(requestBodyJson, MediaType.get(contentType)));
        // The reply body is read as a string so it can be parsed twice below: first as
        // translations, then as an error.
        String response = requestSender.execute2(false);
        TranslationResponse[] translationResponses;
        // A successful reply is parsed as an array of translation entries. Any other JSON shape
        // raises JsonSyntaxException and moves on to the error handling.
        try {
            translationResponses = gson.fromJson(response, TranslationResponse[].class);
        } catch (JsonSyntaxException e) {
            // The IOException thrown inside this try is not a JsonSyntaxException, so it escapes
            // the inner catch and reaches the caller with the service's message.
            try {
                ErrorResponse errorResponse = gson.fromJson(response, ErrorResponse.class);
                if (errorResponse != null && errorResponse.message != null) {
                    throw new IOException(errorResponse.message);
                }
            } catch (JsonSyntaxException e2) {
                // not an error object either; fall through to the raw response
            }
            // Reached when the reply is neither a translation array nor an error object with a
            // message, and the raw text becomes the exception message.
            throw new IOException(response);
        }
        // Only the first entry is read. A reply without a detectedLanguage object gives a Result
        // whose source language is null.
        String detectedLanguage = translationResponses[0].detectedLanguage != null ? translationResponses[0].detectedLanguage.language : null;
        // Of the entry's translations, only the first one's text is returned.
        return new Result(translationResponses[0].translations.get(0).text, detectedLanguage);
    }

    /**
     * Gson fills these fields by their serialized names. It can call the private no-argument
     * constructor through reflection, so code outside this class cannot create instances, yet
     * parsing still works.
     */
    public static class TranslationResponse {
        @SerializedName("detectedLanguage")
        @Expose
        public MicrosoftTranslator.DetectedLanguage detectedLanguage;
        @SerializedName("translations")
        @Expose
        public List<MicrosoftTranslator.Translation> translations;

        private TranslationResponse() {
        }
    }

    /**
     * Holds the code the service reports for the input when it includes one.
     */
    public static class DetectedLanguage {
        @SerializedName("language")
        @Expose
        public String language;

        private DetectedLanguage() {
        }
    }

    /**
     * One translated text from a reply entry.
     */
    public static class Translation {
        @SerializedName("text")
        @Expose
        public String text;

        private Translation() {
        }
    }

    /**
     * Read only when the reply is not a translation array; a missing message leaves the field
     * null, which sends translateImpl to throw with the raw reply instead.
     */
    public static class ErrorResponse {
        @SerializedName("message")
        @Expose
        public String message;

        private ErrorResponse() {
        }
    }

    /**
     * The request key is "Text" with a capital T, unlike the lowercase "text" read from replies.
     * Renaming one does not rename the other.
     */
    public static class SourceText {
        @SerializedName("Text")
        @Expose
        public String text;

        public SourceText(String text) {
            this.text = text;
        }

    }

}
