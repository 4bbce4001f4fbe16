// Stand-in for AE2's ITerminalHost (AE2 is not served by any registry).
package appeng.api.storage;

/** Marks what shows the network's storage: terminals. */
public interface ITerminalHost {}
