// Stand-in for the host's Switch: the platform switch, coloured by theme keys.
package org.telegram.ui.Components;

import android.content.Context;
import android.content.res.ColorStateList;

import org.telegram.ui.ActionBar.Theme;

public class Switch extends android.widget.Switch {

    public Switch(Context context) {
        super(context);
        setClickable(false);
        setFocusable(false);
    }

    /** Like the host's switch, a tap does not flip it: the owner sets it. */
    @Override
    public void toggle() {
    }

    public void setColors(int track, int trackChecked, int thumb, int thumbChecked) {
        int[][] states = {{android.R.attr.state_checked}, {}};
        setTrackTintList(new ColorStateList(states, new int[]{Theme.getColor(trackChecked), Theme.getColor(track)}));
        setThumbTintList(new ColorStateList(states, new int[]{Theme.getColor(thumbChecked), Theme.getColor(thumb)}));
    }

    /**
     * The type is ignored, so nothing extra is drawn on this stub's thumb; the host's switch draws
     * an icon in its thumb by this type.
     */
    public void setDrawIconType(int type) {
    }
}
