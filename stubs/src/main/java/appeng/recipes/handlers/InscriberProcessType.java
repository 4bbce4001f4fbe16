// Stand-in for AE2's InscriberProcessType (AE2 is not served by any registry).
package appeng.recipes.handlers;

/** INSCRIBE keeps the presses; PRESS uses up the top and bottom inputs. */
public enum InscriberProcessType {
    INSCRIBE,
    PRESS
}
