/*
 * Maps requested icon ids to replacements; ids without an entry map to themselves.
 */
package plus.icons;

import android.util.SparseIntArray;

public abstract class BaseIconSet {
    public SparseIntArray iconPack = new SparseIntArray();

    public Integer getIcon(Integer requestId) {
        return iconPack.get(requestId, requestId);
    }
}
