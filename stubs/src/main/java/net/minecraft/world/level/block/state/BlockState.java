// Stand-in for Minecraft's BlockState: a block and one value for each of its properties (Minecraft is not served by any registry).
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.properties.Property;

public record BlockState(Block getBlock, Map<Property<?>, Comparable<?>> values) {
    public BlockState { values = Map.copyOf(values); }

    public boolean is(Block other) { return getBlock == other; }
    public boolean isAir() { return getBlock.kind == Block.Kind.AIR; }
    public boolean canBeReplaced() { return getBlock.kind != Block.Kind.SOLID; }
    public boolean hasProperty(Property<?> property) { return values.containsKey(property); }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this);
        }
        return (T) values.get(property);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property) || !property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + this);
        }
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return new BlockState(getBlock, changed);
    }

    /** Turns every direction value (facing...) and swaps an x/z axis on quarter turns. */
    public BlockState rotate(Rotation rotation) {
        // Minecraft leaves a state unchanged unless its block overrides rotate; here every
        // direction-valued property turns, and a turned value the property does not list keeps its
        // old value.
        Map<Property<?>, Comparable<?>> turned = new LinkedHashMap<>(values);
        turned.replaceAll((property, value) -> {
            Comparable<?> next = value instanceof Direction direction ? rotation.rotate(direction)
                    : property.getName().equals("axis") && rotation.ordinal() % 2 == 1 && !value.equals("y")
                    ? (value.equals("x") ? "z" : "x") : value;
            return property.getPossibleValues().contains(next) ? next : value;
        });
        return new BlockState(getBlock, turned);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(getBlock.toString());
        getBlock.getStateDefinition().getProperties().forEach(property ->
                text.append(text.indexOf("[") < 0 ? "[" : ",").append(property.getName()).append('=').append(values.get(property)));
        return getBlock.getStateDefinition().getProperties().isEmpty() ? text.toString() : text.append(']').toString();
    }
}
