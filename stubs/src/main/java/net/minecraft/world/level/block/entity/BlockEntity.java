// Stand-in for Minecraft's BlockEntity (Minecraft is not served by any registry).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.BlockCapability;

public class BlockEntity {
    protected final BlockPos worldPosition;
    protected Level level;
    private BlockState blockState;
    private boolean removed;

    public BlockEntity(BlockPos pos, BlockState state) {
        this.worldPosition = pos.immutable();
        this.blockState = state;
    }

    public Level getLevel() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public BlockPos getBlockPos() { return worldPosition; }
    public BlockState getBlockState() { return blockState; }
    public void setBlockState(BlockState state) { this.blockState = state; }
    public boolean isRemoved() { return removed; }
    public void setRemoved() { removed = true; }

    /** Answers a capability this block entity implements; override for sided answers. */
    public <T> T getCapability(BlockCapability<T, Direction> capability, Direction side) {
        // NeoForge block entities have no such method; capabilities come from providers registered
        // per block entity type, not from implemented interfaces.
        return capability.typeClass().isInstance(this) ? capability.typeClass().cast(this) : null;
    }
}
