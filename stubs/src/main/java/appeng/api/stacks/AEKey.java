// Stand-in for AE2's AEKey (AE2 is not served by any registry).
package appeng.api.stacks;

/** Something a grid can store and count. */
public abstract class AEKey {}
