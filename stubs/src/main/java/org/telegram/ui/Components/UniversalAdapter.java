// Stand-in for the host's UniversalAdapter: rows come from a fill callback, rebuilt on update().
package org.telegram.ui.Components;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.telegram.messenger.Utilities;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.HeaderCell;
import org.telegram.ui.Cells.RadioColorCell;
import org.telegram.ui.Cells.TextInfoPrivacyCell;
import org.telegram.ui.Cells.TextSettingsCell;

public class UniversalAdapter extends RecyclerListView.SelectionAdapter {

    private final Context context;
    private final Utilities.Callback2<ArrayList<UItem>, UniversalAdapter> fillItems;
    private final ArrayList<UItem> items = new ArrayList<>();
    private boolean applyBackground = true;

    public UniversalAdapter(Context context, Utilities.Callback2<ArrayList<UItem>, UniversalAdapter> fillItems) {
        this.context = context;
        this.fillItems = fillItems;
        update(false);
    }

    public void setApplyBackground(boolean value) {
        applyBackground = value;
    }

    /**
     * The animated flag is ignored: every call drops all rows, refills them from the fill callback
     * and redraws the whole list with notifyDataSetChanged, where the host can animate the changes
     * when the flag is true.
     */
    public void update(boolean animated) {
        items.clear();
        if (fillItems != null) {
            fillItems.run(items, this);
        }
        notifyDataSetChanged();
    }

    public UItem getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).viewType;
    }

    @Override
    public boolean isEnabled(RecyclerView.ViewHolder holder) {
        UItem item = getItem(holder.getAdapterPosition());
        return item != null && item.isClickable();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        android.view.View view;
        switch (viewType) {
            case UItem.VIEW_TYPE_HEADER:
                view = new HeaderCell(context);
                break;
            case UItem.VIEW_TYPE_RADIO:
                view = new RadioColorCell(context);
                break;
            case UItem.VIEW_TYPE_TEXT:
                view = new TextSettingsCell(context);
                break;
            default:
                view = new TextInfoPrivacyCell(context);
                break;
        }
        if (viewType != UItem.VIEW_TYPE_SHADOW) {
            view.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        }
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerListView.Holder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UItem item = items.get(position);
        switch (item.viewType) {
            case UItem.VIEW_TYPE_HEADER:
                ((HeaderCell) holder.itemView).setText(item.text == null ? "" : item.text.toString());
                break;
            case UItem.VIEW_TYPE_RADIO:
                ((RadioColorCell) holder.itemView).setTextAndValue(item.text, item.textValue, item.checked);
                break;
            case UItem.VIEW_TYPE_TEXT:
                ((TextSettingsCell) holder.itemView).setTextAndValue(item.text, item.textValue, false);
                break;
            default:
                ((TextInfoPrivacyCell) holder.itemView).setText(item.text);
                break;
        }
    }
}
