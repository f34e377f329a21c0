/*
 * Immutable pair of translated text and source language returned by translateImpl, with value
 * equality over both fields; either field may be null.
 */
package app.syvador.translator;

import java.util.Objects;

import org.lsposed.lsparanoid.DeobfuscatorHelper;

public final class Result {

    public final String translation;
    public final String sourceLanguage;

    Result(String translation, String sourceLanguage) {
        this.translation = translation;
        this.sourceLanguage = sourceLanguage;
    }

    public static Result of(String translation, String sourceLanguage) {
        return new Result(translation, sourceLanguage);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof Result) {
            Result other = (Result) obj;
            return Objects.equals(other.translation, this.translation) &&
                    Objects.equals(other.sourceLanguage, this.sourceLanguage);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Null fields count as 0 and the two hashes are XORed, which fits equals. Swapping the
        // fields gives the same hash, since XOR is symmetric.
        return (this.translation == null ? 0 : this.translation.hashCode()) ^
                (this.sourceLanguage == null ? 0 : this.sourceLanguage.hashCode());
    }

    @Override
    public final String toString() {
        return DeobfuscatorHelper.getString(-17867795273014L, EncodedStrings.encodedStrings) + translation + DeobfuscatorHelper.getString(-17902155011382L, EncodedStrings.encodedStrings) + sourceLanguage + DeobfuscatorHelper.getString(-17910744945974L, EncodedStrings.encodedStrings);
    }
}
