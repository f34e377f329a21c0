/*
 * The callbacks a CardStackLayoutManager makes as cards are dragged, leave, come back or snap
 * back; it skips them all when it was given no listener.
 */
package plus.external.cardstack;

import android.view.View;

/** What the stack reports while the top card moves. */
public interface CardStackListener {

    /** The top card is dragged; ratio is how far, from 0 to 1 (1 = a full card width or height). */
    void onCardDragging(Direction direction, float ratio);

    /** The top card left the stack; the layout manager's top position already points past it. */
    void onCardSwiped(Direction direction);

    /** The last card that left came back to the top. */
    void onCardRewound();

    /** A drag ended short of the threshold and the card went back. */
    void onCardCanceled();

    /**
     * Called after a layout has put a new card on top: the first layout, after a swipe and after a
     * rewind.
     */
    void onCardAppeared(View view, int position);

    /**
     * Called as a swipe animation starts, with the card that is leaving and its position.
     */
    void onCardDisappeared(View view, int position);
}
