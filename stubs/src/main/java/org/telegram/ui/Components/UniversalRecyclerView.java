// Stand-in for the host's UniversalRecyclerView: a list over a UniversalAdapter whose row taps
// go to the given click callback.
package org.telegram.ui.Components;

import android.view.View;

import java.util.ArrayList;

import org.telegram.messenger.Utilities;
import org.telegram.ui.ActionBar.BaseFragment;

public class UniversalRecyclerView extends RecyclerListView {

    public final UniversalAdapter adapter;

    /**
     * onLongClick is never registered, so a long press on a row reaches no callback in this stub.
     */
    public UniversalRecyclerView(BaseFragment fragment, Utilities.Callback2<ArrayList<UItem>, UniversalAdapter> fillItems, Utilities.Callback5<UItem, View, Integer, Float, Float> onClick, Utilities.Callback5Return<UItem, View, Integer, Float, Float, Boolean> onLongClick) {
        super(fragment.getContext());
        setAdapter(adapter = new UniversalAdapter(fragment.getContext(), fillItems));
        setOnItemClickListener((view, position, x, y) -> {
            UItem item = adapter.getItem(position);
            if (item != null && onClick != null) {
                onClick.run(item, view, position, x, y);
            }
        });
    }

    public void setSections() {
    }
}
