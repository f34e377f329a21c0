package app.syvador.translator;

import com.google.gson.Gson;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.lsposed.lsparanoid.DeobfuscatorHelper;

public abstract class BaseTranslator {

    protected static final Gson gson = new Gson();

    /**
     * Returns 32 lowercase hex characters. OR-ing 0x100 forces three hex digits, and substring(1,
     * 3) keeps the last two. For example, byte 0x0A becomes 0x10A, written "10a", which yields
     * "0a". Returns null for null input or when the algorithm is unavailable. getBytes() uses the
     * platform default charset.
     */
    protected static String md5(String text) {
        if (text == null) {
            return null;
        }

        try {
            MessageDigest md = MessageDigest.getInstance(DeobfuscatorHelper.getString(-4368713061686L, ObfuscatedStrings.chunks));
            byte[] bts = md.digest(text.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte bt : bts) {
                sb.append(Integer.toHexString(bt & 0xFF | 0x100).substring(1, 3));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException ignored) {

        }

        return null;
    }

    public final boolean supportLanguage(String lang) {
        return getTargetLanguages().contains(lang);
    }

    public abstract List<String> getTargetLanguages();

    /**
     * Language codes are converted to the service's codes before the call. The detected source
     * language is converted back, so callers only ever see app codes.
     */
    public final Result translate(String text, String sourceLang, String targetLang) throws IOException, InvalidKeyException, NoSuchAlgorithmException {
        var res = translateImpl(text, convertLanguageCode(sourceLang, false), convertLanguageCode(targetLang, false));
        return Result.of(res.translation, convertLanguageCode(res.sourceLanguage, true));
    }

    /**
     * The default does no mapping. Subclasses with their own codes override this.
     */
    protected String convertLanguageCode(String lang, boolean fromBaiduLang) {
        return lang;
    }

    protected abstract Result translateImpl(String text, String sourceLang, String targetLang) throws IOException, InvalidKeyException, NoSuchAlgorithmException;

}
