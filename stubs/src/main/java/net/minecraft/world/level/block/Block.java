// Stand-in for Minecraft's Block (Minecraft is not served by any registry).
// Stand-in mods subclass it and override the hooks newBlockEntity, setPlacedBy and createMenu.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;

public class Block implements ItemLike {
    /** SOLID and REPLACEABLE (plant) blocks stop a clip; only SOLID ones cannot be replaced. */
    public enum Kind { SOLID, REPLACEABLE, LIQUID, AIR }

    public final Kind kind;
    private final StateDefinition stateDefinition;
    private final BlockState defaultState;

    public Block(Property<?>... properties) { this(Kind.SOLID, properties); }

    public Block(Kind kind, Property<?>... properties) {
        this.kind = kind;
        this.stateDefinition = new StateDefinition(properties);
        Map<Property<?>, Comparable<?>> values = new HashMap<>();
        for (Property<?> property : properties) values.put(property, property.getPossibleValues().getFirst());
        this.defaultState = new BlockState(this, values);
    }

    public BlockState defaultBlockState() { return defaultState; }
    public StateDefinition getStateDefinition() { return stateDefinition; }

    @Override
    public Item asItem() { return Item.BY_BLOCK.getOrDefault(this, Items.AIR); }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return "block." + id.getNamespace() + "." + id.getPath();
    }

    /** The block entity a newly set state of this block gets, or null for none. */
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return null; }
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, Player placer, ItemStack stack) {}

    /** The menu a player opening this block gets, or null when it has none. */
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Level level, BlockPos pos) {
        return null;
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}
