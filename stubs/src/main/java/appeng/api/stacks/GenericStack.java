// Stand-in for AE2's GenericStack (AE2 is not served by any registry).
package appeng.api.stacks;

public record GenericStack(AEKey what, long amount) {}
