package androidx.core.graphics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * D8's backport of List.of(E...): an unmodifiable list of the given elements, none of them null.
 */
public final class TypefaceCompat$$ExternalSyntheticBackport2 {

    public static List m(Object[] elements) {
        ArrayList list = new ArrayList(elements.length);
        for (Object e : elements) {
            list.add(Objects.requireNonNull(e));
        }
        return Collections.unmodifiableList(list);
    }
}
