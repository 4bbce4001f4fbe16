// Stand-in for AE2's PatternProviderReturnInventory (AE2 is not served by any registry).
package appeng.helpers.patternprovider;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.me.Grid;

import java.util.Arrays;
import java.util.Objects;

/** Nine slots of items coming back from machines, moved into the grid's storage when it can take them. */
public final class PatternProviderReturnInventory {
    private final GenericStack[] slots = new GenericStack[9];

    public int size() { return slots.length; }
    public AEKey getKey(int slot) { return slots[slot] == null ? null : slots[slot].what(); }
    public long getAmount(int slot) { return slots[slot] == null ? 0 : slots[slot].amount(); }
    boolean isEmpty() { return Arrays.stream(slots).allMatch(Objects::isNull); }

    /** Adds to the slot holding that key, else to the first empty one; false when all slots hold other keys. */
    public boolean insert(AEKey key, long amount) {
        int target = -1;
        for (int slot = 0; slot < slots.length; slot++) {
            if (key.equals(getKey(slot))) {
                target = slot;
                break;
            }
            if (slots[slot] == null && target < 0) target = slot;
        }
        if (target < 0) return false;
        slots[target] = new GenericStack(key, getAmount(target) + amount);
        return true;
    }

    public void returnTo(Grid grid) {
        for (int slot = 0; slot < slots.length; slot++) {
            if (slots[slot] != null && grid.insert(slots[slot].what(), slots[slot].amount())) slots[slot] = null;
        }
    }
}
