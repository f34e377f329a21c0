/*
 * Holds a filter list in a FrameLayout. Given a non-null field list, setFilters resets the stored
 * filters to two blank Filter entries and sorts the given fields in place by ascending order.
 */
package plus.marketplace.component;

import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;

import org.telegram.ui.Components.RecyclerListView;

import plus.marketplace.data.ShopDataSerializer;

public class HorizontalFilterLayout extends FrameLayout {
    public RecyclerListView getListView() {
        return listView;
    }

    private RecyclerListView listView;
    private ArrayList<Filter> filters = new ArrayList<>();

   public interface FilterDelegate {

   }

    public static class Filter {

    }

    protected HorizontalFilterLayout() {
        super(null);
    }

    public void setFilters(ArrayList<ShopDataSerializer.Field> fields) {
        if(fields == null) return;
        filters.clear();
        Filter filter0 = new Filter();
        filters.add(0, filter0);

        Filter filter1 = new Filter();
        filters.add(1, filter1);

        // Sorts the caller's list in place, so the caller sees the new order. Collections.sort is
        // stable, so fields with equal order values keep their relative order.
        Collections.sort(fields, (field, t1) -> Integer.compare(field.order, t1.order));
    }

    public void setDelegate(FilterDelegate delegate) {

    }
}
