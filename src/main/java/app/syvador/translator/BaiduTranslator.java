package app.syvador.translator;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.lsposed.lsparanoid.DeobfuscatorHelper;

/**
 * Translator that signs each request from per-instance session values plus the current time, and
 * maps between the app's language codes and the service's codes.
 */
public class BaiduTranslator extends BaseTranslator {

    /**
     * These session values are made once per instance, so every request from one instance reuses
     * the same ids, cookie and launch time.
     */
    private final String deviceId;
    private final String traceId;
    private final String uuid;
    private final String cookie;
    private final String launchTime;

    private final List<String> appLanguageCodes;

    private final List<String> baiduLanguageCodes;

    public BaiduTranslator() {
        String[] strings = ObfuscatedStrings.chunks;
        // Both lists are matched by position: the code at index i here corresponds to the code at
        // index i in baiduLanguageCodes. Both lists must keep the same length and order.
        appLanguageCodes = Arrays.asList(
                DeobfuscatorHelper.getString(-731321654L, strings),
                DeobfuscatorHelper.getString(-13616223542L, strings),
                DeobfuscatorHelper.getString(-26501125430L, strings),
                DeobfuscatorHelper.getString(-39386027318L, strings),
                DeobfuscatorHelper.getString(-52270929206L, strings),
                DeobfuscatorHelper.getString(-65155831094L, strings),
                DeobfuscatorHelper.getString(-78040732982L, strings),
                DeobfuscatorHelper.getString(-90925634870L, strings),
                DeobfuscatorHelper.getString(-103810536758L, strings),
                DeobfuscatorHelper.getString(-116695438646L, strings),
                DeobfuscatorHelper.getString(-129580340534L, strings),
                DeobfuscatorHelper.getString(-142465242422L, strings),
                DeobfuscatorHelper.getString(-155350144310L, strings),
                DeobfuscatorHelper.getString(-168235046198L, strings),
                DeobfuscatorHelper.getString(-181119948086L, strings),
                DeobfuscatorHelper.getString(-194004849974L, strings),
                DeobfuscatorHelper.getString(-206889751862L, strings),
                DeobfuscatorHelper.getString(-219774653750L, strings),
                DeobfuscatorHelper.getString(-232659555638L, strings),
                DeobfuscatorHelper.getString(-245544457526L, strings),
                DeobfuscatorHelper.getString(-258429359414L, strings),
                DeobfuscatorHelper.getString(-271314261302L, strings),
                DeobfuscatorHelper.getString(-284199163190L, strings),
                DeobfuscatorHelper.getString(-297084065078L, strings),
                DeobfuscatorHelper.getString(-309968966966L, strings),
                DeobfuscatorHelper.getString(-335738770742L, strings)
        );

        // Keep this list aligned by index with appLanguageCodes. An entry added to only one list
        // shifts every mapping after it.
        baiduLanguageCodes = Arrays.asList(
                DeobfuscatorHelper.getString(-348623672630L, strings),
                DeobfuscatorHelper.getString(-361508574518L, strings),
                DeobfuscatorHelper.getString(-374393476406L, strings),
                DeobfuscatorHelper.getString(-387278378294L, strings),
                DeobfuscatorHelper.getString(-404458247478L, strings),
                DeobfuscatorHelper.getString(-421638116662L, strings),
                DeobfuscatorHelper.getString(-438817985846L, strings),
                DeobfuscatorHelper.getString(-451702887734L, strings),
                DeobfuscatorHelper.getString(-468882756918L, strings),
                DeobfuscatorHelper.getString(-481767658806L, strings),
                DeobfuscatorHelper.getString(-494652560694L, strings),
                DeobfuscatorHelper.getString(-507537462582L, strings),
                DeobfuscatorHelper.getString(-520422364470L, strings),
                DeobfuscatorHelper.getString(-533307266358L, strings),
                DeobfuscatorHelper.getString(-546192168246L, strings),
                DeobfuscatorHelper.getString(-559077070134L, strings),
                DeobfuscatorHelper.getString(-576256939318L, strings),
                DeobfuscatorHelper.getString(-593436808502L, strings),
                DeobfuscatorHelper.getString(-610616677686L, strings),
                DeobfuscatorHelper.getString(-627796546870L, strings),
                DeobfuscatorHelper.getString(-640681448758L, strings),
                DeobfuscatorHelper.getString(-657861317942L, strings),
                DeobfuscatorHelper.getString(-675041187126L, strings),
                DeobfuscatorHelper.getString(-692221056310L, strings),
                DeobfuscatorHelper.getString(-705105958198L, strings),
                DeobfuscatorHelper.getString(-722285827382L, strings)
        );

        // A random UUID in upper case with one substring replaced, then a fixed separator and 9
        // random characters are appended. It is sent as a token parameter and is also mixed into
        // the signature suffix.
        traceId = UUID
                .randomUUID()
                .toString()
                .toUpperCase()
                .replace(DeobfuscatorHelper.getString(-739465696566L, strings),
                        DeobfuscatorHelper.getString(-748055631158L, strings))
                + DeobfuscatorHelper.getString(-752350598454L, strings)
                + randomString(9);

        // A lower-case random UUID with one substring replaced, sent as a token parameter.
        deviceId = UUID
                .randomUUID()
                .toString()
                .toLowerCase()
                .replace(DeobfuscatorHelper.getString(-760940533046L, strings),
                        DeobfuscatorHelper.getString(-769530467638L, strings));

        // A fixed prefix, 32 random characters, a second fixed part, then 8 random characters.
        cookie = DeobfuscatorHelper.getString(-773825434934L, strings)
                + randomString(32)
                + DeobfuscatorHelper.getString(-795300271414L, strings)
                + randomString(8);

        // These two lookups discard their results and do not affect any field.
        DeobfuscatorHelper.getString(-803890206006L, strings);
        DeobfuscatorHelper.getString(-833954977078L, strings);

        // The launch time is in milliseconds and stays fixed for the life of the instance. The
        // per-request time in translateImpl is in seconds.
        launchTime = String.valueOf(System.currentTimeMillis());

        uuid = UUID
                .randomUUID()
                .toString()
                .toUpperCase()
                .replace(DeobfuscatorHelper.getString(-846839878966L, strings),
                        DeobfuscatorHelper.getString(-855429813558L, strings));

    }

    /**
     * Each character is drawn independently and uniformly from a fixed alphabet. A length of 0
     * returns an empty string.
     */
    private static String randomString(int length) {
        final char[] chars = DeobfuscatorHelper.getString(-4038000579894L, ObfuscatedStrings.chunks).toCharArray();
        char[] buf = new char[length];
        Random random = new Random();
        for (int i = 0; i < length; i++) {
            buf[i] = chars[random.nextInt(chars.length)];
        }
        return new String(buf);

    }

    /**
     * All callers share one lazily held instance, so the session values stay the same across
     * calls.
     */
    public static BaiduTranslator getInstance() {
        return BaiduTranslatorHolder.translator;
    }

    @Override
    public List<String> getTargetLanguages() {
        return appLanguageCodes;
    }

    @Override
    protected final String convertLanguageCode(String lang, boolean fromBaiduLang) {
        if (lang == null) {
            return null;
        }

        List<String> currentList;
        List<String> targetList;
        if (fromBaiduLang) {
            currentList = baiduLanguageCodes;
            targetList = appLanguageCodes;
        } else {
            currentList = appLanguageCodes;
            targetList = baiduLanguageCodes;
        }


        int index = currentList.indexOf(lang);

        if (index < 0) {
            return lang;
        }

        return targetList.get(index);
    }

    @Override
    protected final Result translateImpl(String text, String sourceLanguage, String targetLanguage) throws IOException {
        // An empty or null source language is replaced with a fixed default before signing.
        if (TextUtils.isEmpty(sourceLanguage)) {
            sourceLanguage = DeobfuscatorHelper.getString(-868314715446L, ObfuscatedStrings.chunks);
        }
        // The time is in whole seconds. The same value goes into the signed parameters and the
        // signature suffix, so both must use this one variable.
        String time = String.valueOf(System.currentTimeMillis() / 1000);

        String[] strings = ObfuscatedStrings.chunks;
        // LinkedHashMap keeps insertion order, which sets the parameter order in the URL. Signing
        // sorts the keys separately.
        LinkedHashMap<String, String> paramsTokenField = new LinkedHashMap<>();
        paramsTokenField.put(DeobfuscatorHelper.getString(-889789551926L, strings), DeobfuscatorHelper.getString(-924149290294L, strings));
        paramsTokenField.put(DeobfuscatorHelper.getString(-962803995958L, strings), DeobfuscatorHelper.getString(-1010048636214L, strings));
        paramsTokenField.put(DeobfuscatorHelper.getString(-1040113407286L, strings), traceId);
        paramsTokenField.put(DeobfuscatorHelper.getString(-1061588243766L, strings), DeobfuscatorHelper.getString(-1078768112950L, strings));
        paramsTokenField.put(DeobfuscatorHelper.getString(-1100242949430L, strings), cookie);
        paramsTokenField.put(DeobfuscatorHelper.getString(-1130307720502L, strings), DeobfuscatorHelper.getString(-1164667458870L, strings));
        paramsTokenField.put(DeobfuscatorHelper.getString(-1194732229942L, strings), DeobfuscatorHelper.getString(-1216207066422L, strings));
        paramsTokenField.put(DeobfuscatorHelper.getString(-1237681902902L, strings), DeobfuscatorHelper.getString(-1272041641270L, strings));
        paramsTokenField.put(DeobfuscatorHelper.getString(-1289221510454L, strings), DeobfuscatorHelper.getString(-1349351052598L, strings));
        paramsTokenField.put(DeobfuscatorHelper.getString(-1362235954486L, strings), DeobfuscatorHelper.getString(-1396595692854L, strings));
        paramsTokenField.put(DeobfuscatorHelper.getString(-1400890660150L, strings), DeobfuscatorHelper.getString(-1430955431222L, strings));
        paramsTokenField.put(DeobfuscatorHelper.getString(-1443840333110L, strings), deviceId);
        paramsTokenField.put(DeobfuscatorHelper.getString(-1473905104182L, strings), DeobfuscatorHelper.getString(-1521149744438L, strings));
        paramsTokenField.put(DeobfuscatorHelper.getString(-1529739679030L, strings), DeobfuscatorHelper.getString(-1581279286582L, strings));
        paramsTokenField.put(DeobfuscatorHelper.getString(-1658588697910L, strings), DeobfuscatorHelper.getString(-1692948436278L, strings));
        paramsTokenField.put(DeobfuscatorHelper.getString(-1714423272758L, strings), DeobfuscatorHelper.getString(-1744488043830L, strings));
        paramsTokenField.put(DeobfuscatorHelper.getString(-1770257847606L, strings), DeobfuscatorHelper.getString(-1808912553270L, strings));
        paramsTokenField.put(DeobfuscatorHelper.getString(-1860452160822L, strings), DeobfuscatorHelper.getString(-1894811899190L, strings));
        paramsTokenField.put(DeobfuscatorHelper.getString(-1907696801078L, strings), DeobfuscatorHelper.getString(-1924876670262L, strings));
        paramsTokenField.put(DeobfuscatorHelper.getString(-1946351506742L, strings), DeobfuscatorHelper.getString(-1967826343222L, strings));
        paramsTokenField.put(DeobfuscatorHelper.getString(-1972121310518L, strings), DeobfuscatorHelper.getString(-1993596146998L, strings));
        paramsTokenField.put(DeobfuscatorHelper.getString(-2027955885366L, strings), DeobfuscatorHelper.getString(-2045135754550L, strings));

        // These parameters form the POST body, with the sign inserted by buildQuery. The source
        // and target codes reach here already converted to the service's codes.
        LinkedHashMap<String, String> paramsSignField = new LinkedHashMap<>();
        paramsSignField.put(DeobfuscatorHelper.getString(-2079495492918L, strings), DeobfuscatorHelper.getString(-2148214969654L, strings));
        paramsSignField.put(DeobfuscatorHelper.getString(-2156804904246L, strings), launchTime);
        paramsSignField.put(DeobfuscatorHelper.getString(-2229819348278L, strings), uuid);
        paramsSignField.put(DeobfuscatorHelper.getString(-2268474053942L, strings), DeobfuscatorHelper.getString(-2294243857718L, strings));
        paramsSignField.put(DeobfuscatorHelper.getString(-2302833792310L, strings), DeobfuscatorHelper.getString(-2345783465270L, strings));
        paramsSignField.put(DeobfuscatorHelper.getString(-2354373399862L, strings), DeobfuscatorHelper.getString(-2423092876598L, strings));
        paramsSignField.put(DeobfuscatorHelper.getString(-2521877124406L, strings), DeobfuscatorHelper.getString(-2551941895478L, strings));
        paramsSignField.put(DeobfuscatorHelper.getString(-2560531830070L, strings), DeobfuscatorHelper.getString(-2642136208694L, strings));
        paramsSignField.put(DeobfuscatorHelper.getString(-2650726143286L, strings), sourceLanguage);
        paramsSignField.put(DeobfuscatorHelper.getString(-2672200979766L, strings), time);
        paramsSignField.put(DeobfuscatorHelper.getString(-2715150652726L, strings), DeobfuscatorHelper.getString(-2766690260278L, strings));
        paramsSignField.put(DeobfuscatorHelper.getString(-2775280194870L, strings), text);
        paramsSignField.put(DeobfuscatorHelper.getString(-2801049998646L, strings), DeobfuscatorHelper.getString(-2839704704310L, strings));
        paramsSignField.put(DeobfuscatorHelper.getString(-2848294638902L, strings), DeobfuscatorHelper.getString(-2899834246454L, strings));
        paramsSignField.put(DeobfuscatorHelper.getString(-2908424181046L, strings), DeobfuscatorHelper.getString(-2942783919414L, strings));
        paramsSignField.put(DeobfuscatorHelper.getString(-2951373854006L, strings), DeobfuscatorHelper.getString(-2998618494262L, strings));
        paramsSignField.put(DeobfuscatorHelper.getString(-3007208428854L, strings), DeobfuscatorHelper.getString(-3088812807478L, strings));
        paramsSignField.put(DeobfuscatorHelper.getString(-3097402742070L, strings), DeobfuscatorHelper.getString(-3127467513142L, strings));
        paramsSignField.put(DeobfuscatorHelper.getString(-3131762480438L, strings), DeobfuscatorHelper.getString(-3183302087990L, strings));
        paramsSignField.put(DeobfuscatorHelper.getString(-3217661826358L, strings), targetLanguage);
        paramsSignField.put(DeobfuscatorHelper.getString(-3230546728246L, strings), DeobfuscatorHelper.getString(-3252021564726L, strings));

        // The signature covers all keys of both maps in sorted order, followed by a hashed suffix
        ArrayList<String> signKeys = new ArrayList<>();
        signKeys.addAll(paramsTokenField.keySet());
        signKeys.addAll(paramsSignField.keySet());
        Collections.sort(signKeys);
        StringBuilder signText = new StringBuilder();
        // If a key existed in both maps, the token map's value would be used for each occurrence.
        // Both occurrences are kept, since the key list is not de-duplicated.
        for (String key : signKeys) {
            signText.append(key);
            if (paramsTokenField.containsKey(key)) {
                signText.append(paramsTokenField.get(key));
            } else {
                signText.append(paramsSignField.get(key));
            }
        }

        // The suffix is an MD5 hex digest of fixed parts, traceId and the seconds timestamp.
        // Changing any of these invalidates the signature.
        signText.append(md5(DeobfuscatorHelper.getString(-3294971237686L, strings)
                + traceId
                + DeobfuscatorHelper.getString(-3303561172278L, strings)
                + DeobfuscatorHelper.getString(-3333625943350L, strings)
                + time));

        String requestUrl = DeobfuscatorHelper.getString(-3475359864118L, strings) + buildQuery(paramsTokenField, null);

        // The final sign is the MD5 hex digest of the whole signText, 32 lowercase hex characters.
        String param = buildQuery(paramsSignField, md5(signText.toString()));

        var sender = new RequestSender(requestUrl);
        sender.requestBuilder.header(DeobfuscatorHelper.getString(-3681518294326L, strings), DeobfuscatorHelper.getString(-3728762934582L, strings));
        sender.requestBuilder.post(RequestBody.create(param, MediaType.get(DeobfuscatorHelper.getString(-4196914369846L, strings))));
        // The reply body is parsed as JSON. A missing translation list is turned into an
        // IOException that carries the server message, or the raw body if no message is present.
        String r = sender.execute2(true);
        var resp = gson.fromJson(r, Response2.class);
        if (resp.translations == null) {
            if (resp.errorMessage != null) {
                throw new IOException(resp.errorMessage);
            } else {
                throw new IOException(r);
            }
        }
        StringBuilder res = new StringBuilder();
        // A fixed separator is appended after each segment. trim() then removes leading and
        // trailing whitespace from the joined text.
        for (String s : resp.translations) {
            res.append(s);
            res.append(DeobfuscatorHelper.getString(-859724780854L, ObfuscatedStrings.chunks));
        }
        return new Result(res.toString().trim(), resp.detectedLanguage);
    }

    // Joins the map into a query string; when a sign is given, it is inserted before a fixed key
    private static String buildQuery(LinkedHashMap<String, String> map, String sign) {
        String[] strings = ObfuscatedStrings.chunks;
        StringBuilder params = new StringBuilder();
        for (String key : map.keySet()) {
            // The sign is emitted only once, just before the matching key. If that key is absent,
            // the sign is left out.
            if (sign != null && DeobfuscatorHelper.getString(-3909151561014L, strings).equals(key)) {
                params.append(DeobfuscatorHelper.getString(-3982166005046L, strings));
                params.append(DeobfuscatorHelper.getString(-4003640841526L, strings));
                params.append(sign);
                params.append(DeobfuscatorHelper.getString(-4012230776118L, strings));
            }
            params.append(key);
            params.append(DeobfuscatorHelper.getString(-4020820710710L, strings));
            params.append(Uri.encode(map.get(key)));
            params.append(DeobfuscatorHelper.getString(-4029410645302L, strings));
        }
        params.deleteCharAt(params.length() - 1);
        return params.toString();
    }

    /**
     * Gson target for the reply. Fields missing from the JSON stay null.
     */
    public static class Response2 {

        @Expose
        @SerializedName("fanyi_list")
        public List<String> translations;

        @Expose
        @SerializedName("detect_lang")
        public String detectedLanguage;
        @Expose
        @SerializedName("msg")
        public String errorMessage;

        private Response2() {
        }

    }

}
