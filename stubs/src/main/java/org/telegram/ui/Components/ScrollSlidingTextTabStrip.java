// Stand-in for the host's tab strip: a row of text tabs; a tap selects one and tells the delegate.
package org.telegram.ui.Components;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.ui.ActionBar.Theme;

public class ScrollSlidingTextTabStrip extends LinearLayout {

    public interface ScrollSlidingTabStripDelegate {
        void onPageSelected(int page, boolean forward);

        void onPageScrolled(float progress);
    }

    private ScrollSlidingTabStripDelegate delegate;
    private int selectedTabId = -1;
    private int selectedColorKey = Theme.key_profile_tabSelectedText;
    private int textColorKey = Theme.key_profile_tabText;

    public ScrollSlidingTextTabStrip(Context context, Theme.ResourcesProvider resourcesProvider) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public void setUseSameWidth(boolean value) {
    }

    /**
     * Only the two text keys are kept. The line and selector keys are ignored because this strip
     * draws no indicator line or tap ripple.
     */
    public void setColors(int line, int activeText, int unactiveText, int selector) {
        selectedColorKey = activeText;
        textColorKey = unactiveText;
    }

    public void addTextTab(int id, CharSequence text) {
        TextView tab = new TextView(getContext());
        tab.setTag(id);
        tab.setText(text);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        tab.setOnClickListener(v -> selectTab(id));
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    public void setInitialTabId(int id) {
        selectedTabId = id;
    }

    public int getCurrentTabId() {
        return selectedTabId;
    }

    public void finishAddingTabs() {
        updateColors();
    }

    public void setDelegate(ScrollSlidingTabStripDelegate value) {
        delegate = value;
    }

    public void selectTab(int id) {
        boolean forward = id > selectedTabId;
        selectedTabId = id;
        updateColors();
        if (delegate != null) {
            // onPageScrolled is never called here. The switch is reported at once with no sliding,
            // unlike the host's strip.
            delegate.onPageSelected(id, forward);
        }
    }

    private void updateColors() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setTextColor(Theme.getColor((Integer) tab.getTag() == selectedTabId ? selectedColorKey : textColorKey));
        }
    }
}
