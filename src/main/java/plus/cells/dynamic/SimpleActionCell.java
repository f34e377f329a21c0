/*
 * Provides a concrete BaseButtonCell that passes a null resources provider and adds nothing else.
 */
package plus.cells.dynamic;

import android.content.Context;

/** A plain dynamic cell: the subclass lays out its own views and reports its shape in getTheme. */
public class SimpleActionCell extends BaseButtonCell {

    public SimpleActionCell(Context context) {
        super(context, null);
    }
}
