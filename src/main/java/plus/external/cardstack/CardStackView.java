/*
 * A RecyclerListView that passes the end of every touch, and the swipe and rewind requests, to its
 * CardStackLayoutManager. Where the card should settle is left to that manager. When another
 * layout manager is set, these calls do nothing.
 */
package plus.external.cardstack;

import android.content.Context;
import android.view.MotionEvent;

import org.telegram.ui.Components.RecyclerListView;

/** The list that shows a CardStackLayoutManager's stack and hands it the user's drags. */
public class CardStackView extends RecyclerListView {

    public CardStackView(Context context) {
        super(context);
        // A released drag is settled by the layout manager, never flung.
        setOnFlingListener(new OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                // Returning true consumes the fling, so RecyclerView never scrolls on by itself
                // after a release.
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // super runs first, so the last move is already in dx and dy when onRelease reads them.
        boolean handled = super.onTouchEvent(e);
        int action = e.getActionMasked();
        // A cancelled gesture settles the card too, so a card is never left half-dragged.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && getLayoutManager() instanceof CardStackLayoutManager) {
            ((CardStackLayoutManager) getLayoutManager()).onRelease();
        }
        return handled;
    }

    public void swipe() {
        if (getLayoutManager() instanceof CardStackLayoutManager) {
            ((CardStackLayoutManager) getLayoutManager()).swipe();
        }
    }

    public void rewind() {
        if (getLayoutManager() instanceof CardStackLayoutManager) {
            ((CardStackLayoutManager) getLayoutManager()).rewind();
        }
    }
}
