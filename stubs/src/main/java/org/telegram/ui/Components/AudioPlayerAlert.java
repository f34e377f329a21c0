// Stand-in for the host's AudioPlayerAlert: only its text switcher, which shows the last text set.
package org.telegram.ui.Components;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AudioPlayerAlert {

    public static abstract class ClippingTextViewSwitcher extends FrameLayout {

        private TextView textView;

        public ClippingTextViewSwitcher(Context context) {
            super(context);
        }

        protected abstract TextView createTextView();

        /**
         * The animated flag is ignored; the text changes at once instead of animating between two
         * views as in the host.
         */
        public void setText(CharSequence text, boolean animated) {
            if (textView == null) {
                textView = createTextView();
                addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
            }
            textView.setText(text);
        }

        public TextView getTextView() {
            return textView;
        }
    }
}
