package plus.external.cardstack;

/** Where the cards under the top one peek out: nowhere (only scaled), above or below it. */
public enum StackFrom {
    None,
    Top,
    Bottom
}
