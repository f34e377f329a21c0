// Stand-in for the host's universal list item: the kinds and fields called.
package org.telegram.ui.Components;

public class UItem {

    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_RADIO = 1;
    public static final int VIEW_TYPE_TEXT = 2;
    public static final int VIEW_TYPE_SHADOW = 3;

    public final int viewType;
    public int id;
    public CharSequence text;
    public CharSequence textValue;
    public boolean checked;

    public UItem(int viewType) {
        this.viewType = viewType;
    }

    public static UItem asHeader(CharSequence text) {
        UItem item = new UItem(VIEW_TYPE_HEADER);
        item.text = text;
        return item;
    }

    public static UItem asRadio(int id, CharSequence text) {
        return asRadio(id, text, null);
    }

    public static UItem asRadio(int id, CharSequence text, CharSequence value) {
        UItem item = new UItem(VIEW_TYPE_RADIO);
        item.id = id;
        item.text = text;
        item.textValue = value;
        return item;
    }

    public static UItem asButton(int id, CharSequence text, CharSequence value) {
        UItem item = new UItem(VIEW_TYPE_TEXT);
        item.id = id;
        item.text = text;
        item.textValue = value;
        return item;
    }

    public static UItem asShadow(CharSequence text) {
        UItem item = new UItem(VIEW_TYPE_SHADOW);
        item.text = text;
        return item;
    }

    public UItem setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    public boolean isClickable() {
        return viewType == VIEW_TYPE_RADIO || viewType == VIEW_TYPE_TEXT;
    }
}
