/*
 * Wraps one non-null object in an immutable one-element list; List.of throws on null.
 */
package app.syvador.translator;

import java.util.List;

public abstract class ListBackport {

    public static List singletonList(Object o) {
        return List.of(o);
    }

}
