package app.syvador.translator;

import androidx.core.graphics.TypefaceCompat$$ExternalSyntheticBackport2;

import java.util.List;

public abstract class ListBackport {

    /**
     * Returns a one-element list holding o, used for the single connection spec.
     */
    public static List singletonList(Object o) {
        return TypefaceCompat$$ExternalSyntheticBackport2.m(new Object[]{o});
    }

}
