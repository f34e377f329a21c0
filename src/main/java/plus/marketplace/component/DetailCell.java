/*
 * Lays out a vertical list of 36dp rows built from Item objects: each row may start with a 20dp
 * icon, then a grey label, with the value pinned to the right edge. setItems removes the old rows
 * and builds new ones on every call, so it can be called again with fresh data.
 */
package plus.marketplace.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;

/** The product's details: one line per item, its icon and label on the left, the value on the right. */
public class DetailCell extends LinearLayout {

    /**
     * Plain holder for one row. icon is an image location passed to BackupImageView; it may be
     * empty, and then the row has no icon.
     */
    public static class Item {
        public String key;
        public String value;
        public String icon;

        public static Item createItem(String key, String value, String icon) {
            Item item = new Item();
            item.key = key;
            item.value = value;
            item.icon = icon;
            return item;
        }
    }

    public DetailCell(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setPadding(0, AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8));
    }

    /**
     * The list is raw, so every element must be an Item or the cast below throws
     * ClassCastException; null leaves the cell empty.
     */
    public void setItems(ArrayList items) {
        removeAllViews();
        if (items == null) {
            return;
        }
        for (Object o : items) {
            Item item = (Item) o;
            FrameLayout row = new FrameLayout(getContext());
            // The label starts 21dp in. With an icon it moves to 51dp: the icon's 21dp margin plus
            // its 20dp width plus 10dp of space.
            int textLeft = 21;
            if (!TextUtils.isEmpty(item.icon)) {
                BackupImageView iconView = new BackupImageView(getContext());
                iconView.setImage(item.icon, "20_20", null);
                row.addView(iconView, LayoutHelper.createFrame(20, 20, Gravity.LEFT | Gravity.CENTER_VERTICAL, 21, 0, 0, 0));
                textLeft = 51;
            }
            TextView keyView = new TextView(getContext());
            keyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            keyView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
            keyView.setText(item.key);
            row.addView(keyView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, textLeft, 0, 0, 0));
            TextView valueView = new TextView(getContext());
            valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            valueView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
            valueView.setGravity(Gravity.RIGHT);
            valueView.setText(item.value);
            // The value is right-aligned and keeps a 120dp margin from the row's left edge, with
            // 21dp on the right.
            row.addView(valueView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 120, 0, 21, 0));
            addView(row, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 36));
        }
    }
}
