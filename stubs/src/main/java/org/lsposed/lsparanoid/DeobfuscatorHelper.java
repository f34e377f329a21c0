// Stand-in for LSParanoid's org.lsposed.lsparanoid.DeobfuscatorHelper (not served by Maven Central).
package org.lsposed.lsparanoid;

/**
 * Decodes nothing: the pools hold no text, so each hidden string stays hidden. getString answers
 * with the id's own digits, which lets code that only stores, compares or joins hidden strings run;
 * code that needs the real text (a URL, a key, an algorithm name) stops there.
 */
public final class DeobfuscatorHelper {

    public static String getString(long id, String[] chunks) {
        return Long.toString(id);
    }
}
