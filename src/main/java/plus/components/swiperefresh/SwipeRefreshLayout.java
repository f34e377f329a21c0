/*
 * Adds only a context constructor over the AndroidX layout and leaves all behaviour to the parent.
 */
package plus.components.swiperefresh;

import android.content.Context;

/** The pull-to-refresh layout of the app's lists: AndroidX's SwipeRefreshLayout. */
public class SwipeRefreshLayout extends androidx.swiperefreshlayout.widget.SwipeRefreshLayout {

    public SwipeRefreshLayout(Context context) {
        super(context);
    }
}
