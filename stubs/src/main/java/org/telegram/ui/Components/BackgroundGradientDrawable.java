// Stand-in for the host's BackgroundGradientDrawable: a gradient. The host dithers it off the UI
// thread for each screen size; here it is drawn as is and the listener hears at once that all
// sizes are ready.
package org.telegram.ui.Components;

import android.graphics.drawable.GradientDrawable;

public class BackgroundGradientDrawable extends GradientDrawable {

    public static class Sizes {

        public enum Orientation {
            PORTRAIT,
            LANDSCAPE,
            BOTH
        }

        public final Orientation orientation;

        private Sizes(Orientation orientation) {
            this.orientation = orientation;
        }

        public static Sizes ofDeviceScreen(Orientation orientation) {
            return new Sizes(orientation);
        }
    }

    public interface Listener {
        void onSizeReady(int width, int height);

        void onAllSizesReady();
    }

    public static class ListenerAdapter implements Listener {
        @Override
        public void onSizeReady(int width, int height) {
        }

        @Override
        public void onAllSizesReady() {
        }
    }

    public BackgroundGradientDrawable(Orientation orientation, int[] colors) {
        super(orientation, colors);
    }

    public void startDithering(Sizes sizes, Listener listener) {
        // onSizeReady is never called by this stub; the listener hears only onAllSizesReady, at
        // once and on the calling thread.
        if (listener != null) {
            listener.onAllSizesReady();
        }
    }
}
