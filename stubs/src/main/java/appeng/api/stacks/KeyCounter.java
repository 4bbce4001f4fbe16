// Stand-in for AE2's KeyCounter (AE2 is not served by any registry).
package appeng.api.stacks;

import it.unimi.dsi.fastutil.objects.Object2LongLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.util.Iterator;

/** Amounts by key; a key whose amount drops to zero or below is removed. */
public final class KeyCounter implements Iterable<Object2LongMap.Entry<AEKey>> {
    private final Object2LongLinkedOpenHashMap<AEKey> amounts = new Object2LongLinkedOpenHashMap<>();

    public long get(AEKey key) { return amounts.getLong(key); }
    public void add(AEKey key, long amount) { if (amounts.addTo(key, amount) + amount <= 0) amounts.removeLong(key); }
    public void addAll(KeyCounter other) { other.forEach(entry -> add(entry.getKey(), entry.getLongValue())); }

    @Override
    public Iterator<Object2LongMap.Entry<AEKey>> iterator() { return amounts.object2LongEntrySet().iterator(); }
}
