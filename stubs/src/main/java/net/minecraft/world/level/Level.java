// Stand-in for Minecraft's Level (Minecraft is not served by any registry).
// The client and the server level share one store: blocks set by position over a flat ground
// (grass block at y 63, dirt below, air above), block entities, players and the game time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.BlockCapability;

public class Level {
    public static final ResourceKey<Level> OVERWORLD = new ResourceKey<>(ResourceLocation.withDefaultNamespace("overworld"));
    private static final BlockState AIR = ground("air");
    private static final BlockState GRASS = ground("grass_block");
    private static final BlockState DIRT = ground("dirt");

    private static final class Store {
        final Map<BlockPos, BlockState> blocks = new HashMap<>();
        final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
        final List<Player> players = new ArrayList<>();
        long gameTime;
    }

    private final Store store;

    protected Level() { store = new Store(); }
    protected Level(Level shared) { store = shared.store; }
    private static BlockState ground(String id) { return BuiltInRegistries.BLOCK.getOrThrow(id).defaultBlockState(); }
    public ResourceKey<Level> dimension() { return OVERWORLD; }
    public RegistryAccess registryAccess() { return RegistryAccess.BUILTIN; }
    public long getGameTime() { return store.gameTime; }
    public void tickTime() { store.gameTime++; }
    public List<Player> players() { return store.players; }
    public boolean isOutsideBuildHeight(BlockPos pos) { return pos.getY() < -64 || pos.getY() >= 320; }

    /** Loaded: within 8 chunks of some player. */
    public boolean hasChunkAt(BlockPos pos) {
        int chunkX = pos.getX() >> 4;
        int chunkZ = pos.getZ() >> 4;
        return store.players.stream().anyMatch(player -> Math.abs((player.blockPosition().getX() >> 4) - chunkX) <= 8
                && Math.abs((player.blockPosition().getZ() >> 4) - chunkZ) <= 8);
    }

    public boolean mayInteract(Player player, BlockPos pos) {
        return Math.abs(pos.getX()) < 29_999_984 && Math.abs(pos.getZ()) < 29_999_984;
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState set = store.blocks.get(pos);
        return set != null ? set : isOutsideBuildHeight(pos) || pos.getY() > 63 ? AIR : pos.getY() == 63 ? GRASS : DIRT;
    }

    public BlockEntity getBlockEntity(BlockPos pos) { return store.blockEntities.get(pos); }

    /** A block entity of the same block stays; else the old one goes and the block's new one, if any, comes. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored here, so no neighbour updates or client notifications follow,
        // which Minecraft's flags control.
        if (isOutsideBuildHeight(pos)) return false;
        store.blocks.put(pos, state);
        BlockEntity old = store.blockEntities.get(pos);
        if (old != null && old.getBlockState().getBlock() == state.getBlock()) {
            old.setBlockState(state);
            return true;
        }
        if (old != null) {
            old.setRemoved();
            store.blockEntities.remove(pos);
        }
        BlockEntity created = state.getBlock().newBlockEntity(pos, state);
        if (created != null) {
            created.setLevel(this);
            store.blockEntities.put(pos, created);
        }
        return true;
    }

    /**
     * Ignores pos, state and registered providers; NeoForge resolves providers registered for the
     * block, where this stub asks only the block entity.
     */
    public <T> T getCapability(BlockCapability<T, Direction> capability, BlockPos pos, BlockState state,
            BlockEntity blockEntity, Direction side) {
        return blockEntity == null ? null : blockEntity.getCapability(capability, side);
    }

    /** Marches the ray block by block to the first solid or replaceable block, with the face it entered. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.from;
        Vec3 delta = context.to.subtract(from);
        BlockPos pos = BlockPos.containing(from.x, from.y, from.z);
        double[] start = {from.x, from.y, from.z};
        double[] step = {delta.x, delta.y, delta.z};
        int[] cell = {pos.getX(), pos.getY(), pos.getZ()};
        double[] next = new double[3];
        double[] each = new double[3];
        for (int axis = 0; axis < 3; axis++) {
            each[axis] = step[axis] == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / step[axis]);
            double edge = step[axis] > 0 ? cell[axis] + 1 - start[axis] : start[axis] - cell[axis];
            next[axis] = step[axis] == 0 ? Double.POSITIVE_INFINITY : edge * each[axis];
        }
        Direction face = null;
        double travelled = 0;
        while (travelled <= 1) {
            BlockPos here = new BlockPos(cell[0], cell[1], cell[2]);
            Block.Kind kind = getBlockState(here).getBlock().kind;
            // The starting cell is never hit here because face is still null, and whole-block
            // kinds stand in for Minecraft's shapes and the clip's block and fluid modes.
            if ((kind == Block.Kind.SOLID || kind == Block.Kind.REPLACEABLE) && face != null) {
                return new BlockHitResult(face, here, false);
            }
            int axis = next[0] < next[1] ? (next[0] < next[2] ? 0 : 2) : (next[1] < next[2] ? 1 : 2);
            travelled = next[axis];
            next[axis] += each[axis];
            cell[axis] += step[axis] > 0 ? 1 : -1;
            face = new Direction[][] {{Direction.EAST, Direction.WEST}, {Direction.UP, Direction.DOWN},
                    {Direction.SOUTH, Direction.NORTH}}[axis][step[axis] > 0 ? 1 : 0];
        }
        // A miss always reports face UP here, while Minecraft picks the face from the ray's
        // direction.
        return new BlockHitResult(Direction.UP, BlockPos.containing(context.to.x, context.to.y, context.to.z), true);
    }
}
