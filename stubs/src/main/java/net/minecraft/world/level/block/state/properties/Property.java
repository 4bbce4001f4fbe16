// Stand-in for Minecraft's block state Property: a name and its possible values, the first the default (Minecraft is not served by any registry).
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

public record Property<T extends Comparable<T>>(String getName, List<T> getPossibleValues) {
    /** Values are named in lower case: true/false, north, upper... */
    @SafeVarargs
    public static <T extends Comparable<T>> Property<T> create(String name, T... values) {
        return new Property<>(name, List.of(values));
    }

    public String getName(T value) {
        return (value instanceof Enum<?> constant ? constant.name() : value.toString()).toLowerCase(Locale.ROOT);
    }

    public Optional<T> getValue(String text) {
        return getPossibleValues.stream().filter(value -> getName(value).equals(text)).findFirst();
    }

    @Override
    public String toString() { return getName; }
}
