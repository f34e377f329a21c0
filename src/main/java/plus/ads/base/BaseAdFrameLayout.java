/*
 * Adds no behaviour to FrameLayout; subclasses must call its single Context constructor.
 */
package plus.ads.base;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Common base of the ad cells, so a list can tell an ad row from the others by its type.
 */
public class BaseAdFrameLayout extends FrameLayout {

    public BaseAdFrameLayout(Context context) {
        super(context);
    }
}
