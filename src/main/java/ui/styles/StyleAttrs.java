/*
 * Two fixed arrays of attribute resource ids, each in ascending order; values in a TypedArray
 * obtained from either array are indexed by position in that array.
 */
package ui.styles;

public final class StyleAttrs {
    public static final int[] chipAttributes;
    public static final int[] toolbarAttributes;

    static {
        chipAttributes = new int[] {
            2130903656, 2130904057
        };
        toolbarAttributes = new int[] {
            16842931, 2130903668, 2130903669, 2130903670, 2130903719,
            2130903729, 2130903730
        };
    }
}
