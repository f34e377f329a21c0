/*
 * Holds an empty static string array, so reading any index throws ArrayIndexOutOfBoundsException.
 */
package app.syvador.translator;

/**
 * The pool that hidden strings are read from. Its text is not part of this project, so it is
 * empty.
 */
final class StringChunks {

    static String[] chunks = {};
}
