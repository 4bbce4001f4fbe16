// Stand-in for Minecraft's StateDefinition, a block's properties by name (Minecraft is not served by any registry).
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.block.state.properties.Property;

public final class StateDefinition {
    private final Map<String, Property<?>> properties = new LinkedHashMap<>();

    public StateDefinition(Property<?>... properties) {
        for (Property<?> property : properties) this.properties.put(property.getName(), property);
    }

    public Property<?> getProperty(String name) { return properties.get(name); }
    public Collection<Property<?>> getProperties() { return properties.values(); }
}
