/*
 * Plain holder passed from the value sheet to its delegate; no logic.
 */
package plus.marketplace.component;

/** Holds the selected tag: a raw value (key) and its label (value). */
public class TagTextLayout {

    public static class TagText {
        public String key;
        public String value;
    }
}
