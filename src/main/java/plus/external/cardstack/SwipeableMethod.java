/*
 * Tells the layout manager which kinds of card movement it allows.
 */
package plus.external.cardstack;

/** Whether cards leave by the user's drag (manual), by swipe() (automatic), both or neither. */
public enum SwipeableMethod {
    AutomaticAndManual,
    Automatic,
    Manual,
    None;

    /**
     * Gates both swipe() and rewind().
     */
    boolean canSwipeAutomatically() {
        return this == AutomaticAndManual || this == Automatic;
    }

    /**
     * Gates dragging, through the layout manager's canScroll checks.
     */
    boolean canSwipeManually() {
        return this == AutomaticAndManual || this == Manual;
    }
}
