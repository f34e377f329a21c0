// Stand-in for the host's BottomPagerTabs: a row of labelled tabs from createTabs(); a tap
// reports the tab's index, the progress marks the selected one.
package org.telegram.ui.Components;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.Utilities;
import org.telegram.ui.ActionBar.Theme;

public abstract class BottomPagerTabs extends LinearLayout {

    public static class Tab {
        public final int i;
        public final int resId;
        public final CharSequence text;

        /**
         * The startFrame and endFrame arguments are dropped and resId is only stored, so no tab
         * icon is drawn, unlike the host's animated tab icons.
         */
        public Tab(int i, int resId, int startFrame, int endFrame, CharSequence text) {
            this.i = i;
            this.resId = resId;
            this.text = text;
        }
    }

    private final Tab[] tabs;
    private final TextView[] tabViews;
    private Utilities.Callback<Integer> onTabClick;
    private boolean scrolling;

    public BottomPagerTabs(Context context, Theme.ResourcesProvider resourcesProvider) {
        super(context);
        setOrientation(HORIZONTAL);
        tabs = createTabs();
        tabViews = new TextView[tabs.length];
        for (int a = 0; a < tabs.length; a++) {
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            textView.setText(tabs[a].text);
            final int index = tabs[a].i;
            textView.setOnClickListener(v -> {
                if (onTabClick != null) {
                    onTabClick.run(index);
                }
            });
            addView(textView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            tabViews[a] = textView;
        }
        setProgress(0);
    }

    public abstract Tab[] createTabs();

    public void setOnTabClick(Utilities.Callback<Integer> listener) {
        onTabClick = listener;
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    public void setProgress(float progress) {
        for (int a = 0; a < tabViews.length; a++) {
            tabViews[a].setTextColor(Theme.getColor(Math.round(progress) == a ? Theme.key_profile_tabSelectedText : Theme.key_profile_tabText));
        }
    }
}
