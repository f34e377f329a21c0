/*
 * The four ways a card can leave or come back, with ready lists for the layout manager's allowed
 * drag directions.
 */
package plus.external.cardstack;

import java.util.Arrays;
import java.util.List;

/** The way a card leaves the stack. */
public enum Direction {
    Left,
    Right,
    Top,
    Bottom;

    /**
     * HORIZONTAL is the layout manager's default; these lists are fixed-size, as Arrays.asList
     * makes them.
     */
    public static final List<Direction> HORIZONTAL = Arrays.asList(Left, Right);
    public static final List<Direction> VERTICAL = Arrays.asList(Top, Bottom);
    public static final List<Direction> FREEDOM = Arrays.asList(values());
}
