// Stand-in for the host's action bar menu item: an icon button.
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.widget.ImageView;

public class ActionBarMenuItem extends ImageView {

    public ActionBarMenuItem(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER);
    }

    public void setIcon(int resId) {
        setImageResource(resId);
    }
}
