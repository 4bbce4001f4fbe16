/*
 * Reports on the block the player looks at within 6 blocks: its registry id, the largest NeoForge
 * energy storage found on any side, and a status with detail strings. inspect ray-casts from the
 * eyes, and inspectLookedAt runs access checks and reads energy, then either a furnace lit state
 * or, for mekanism blocks, reflective reads of active state, progress and recipe warnings.
 * Failures are returned, not thrown: no target gives status no_target at BlockPos.ZERO, and
 * reflection or capability errors give status error with machine_api_unavailable.
 */
package dev.nextstep.inspection.inventory;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;

public final class MachineInspector {

    /**
     * Ray length in blocks from the eye position.
     */
    private static final double MAX_REACH = 6.0D;
    /**
     * Field names of the RecipeError enum read via getField; each active one becomes a detail such
     * as NOT_ENOUGH_INPUT to mek_not_enough_input, and an unknown name throws
     * NoSuchFieldException, ending as status error.
     */
    private static final String[] RECIPE_ERRORS = {
            "NOT_ENOUGH_ENERGY", "NOT_ENOUGH_ENERGY_REDUCED_RATE", "NOT_ENOUGH_INPUT",
            "NOT_ENOUGH_SECONDARY_INPUT", "NOT_ENOUGH_LEFT_INPUT", "NOT_ENOUGH_RIGHT_INPUT",
            "NOT_ENOUGH_OUTPUT_SPACE", "INPUT_DOESNT_PRODUCE_OUTPUT"
    };

    private MachineInspector() {
    }

    /**
     * Energy and progress fields use -1 for unknown.
     */
    public record MachineObservation(
            String blockId,
            BlockPos pos,
            long energyStored,
            long energyCapacity,
            String status,
            int progress,
            int progressTotal,
            List<String> details) {

        public MachineObservation {
            // Stores an immutable copy, since a mutable BlockPos could change after construction.
            pos = pos.immutable();
            details = List.copyOf(details);
        }
    }

    public static MachineObservation inspect(ServerPlayer player) {
        Vec3 start = player.getEyePosition();
        Vec3 end = start.add(player.getLookAngle().scale(MAX_REACH));
        // Check the swept corridor, not just the endpoint, so the raycast cannot enter an unloaded chunk.
        int minChunkX = Math.floorDiv((int) Math.floor(Math.min(start.x, end.x)), 16);
        int maxChunkX = Math.floorDiv((int) Math.floor(Math.max(start.x, end.x)), 16);
        int minChunkZ = Math.floorDiv((int) Math.floor(Math.min(start.z, end.z)), 16);
        int maxChunkZ = Math.floorDiv((int) Math.floor(Math.max(start.z, end.z)), 16);
        // Example: eye x -2.3 looking along +x ends at 3.7, floors -3 and 3, chunk columns -1 and
        // 0, both checked; y is irrelevant to the column check.
        for (int x = minChunkX; x <= maxChunkX; x++) {
            for (int z = minChunkZ; z <= maxChunkZ; z++) {
                if (!player.serverLevel().hasChunkAt(new BlockPos(x * 16, 0, z * 16))) {
                    return missing("no_target");
                }
            }
        }
        // Stops at block outline shapes and passes through fluids.
        BlockHitResult hit = player.serverLevel().clip(new ClipContext(start, end,
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        if (hit.getType() != HitResult.Type.BLOCK) {
            return missing("no_target");
        }
        return inspectLookedAt(player, hit.getBlockPos());
    }

    /**
     * Only succeeds when the requested position is the block currently looked at; it never
     * inspects an arbitrary position.
     */
    public static MachineObservation inspectAt(ServerPlayer player, BlockPos requested) {
        MachineObservation actual = inspect(player);
        return actual.pos().equals(requested) ? actual : missing("no_target");
    }

    private static MachineObservation inspectLookedAt(ServerPlayer player, BlockPos pos) {
        if (!player.serverLevel().hasChunkAt(pos)) {
            return missing("no_target");
        }
        // On denial even the block id is withheld.
        if (!player.serverLevel().mayInteract(player, pos)) {
            return new MachineObservation("", pos, -1, -1, "access_denied", -1, -1,
                    List.of("block_access_denied"));
        }
        BlockState state = player.serverLevel().getBlockState(pos);
        String id = BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
        BlockEntity entity = player.serverLevel().getBlockEntity(pos);
        List<String> details = new ArrayList<>();
        long stored = -1;
        long capacity = -1;
        try {
            // Mekanism security is checked before any energy or state is read.
            if (id.startsWith("mekanism:") && entity != null && !canAccessMekanism(player, entity)) {
                return new MachineObservation(id, pos, -1, -1, "access_denied", -1, -1,
                        List.of("mekanism_security_denied"));
            }
            // The null side is tried first, then all six directions; the strict comparison keeps
            // the first storage on a capacity tie, and a storage of capacity 0 still beats the
            // starting -1.
            List<Direction> sides = new ArrayList<>();
            sides.add(null);
            sides.addAll(List.of(Direction.values()));
            for (Direction side : sides) {
                IEnergyStorage energy;
                try {
                    energy = player.serverLevel().getCapability(
                            Capabilities.EnergyStorage.BLOCK, pos, state, entity, side);
                } catch (RuntimeException | LinkageError unsupportedSide) {
                    continue;
                }
                if (energy != null && energy.getMaxEnergyStored() > capacity) {
                    // Negative readings are clamped to 0.
                    stored = Math.max(0, energy.getEnergyStored());
                    capacity = Math.max(0, energy.getMaxEnergyStored());
                }
            }
            if (capacity < 0) {
                details.add("fe_unavailable");
            }
            // Only the LIT block state is reported; progress stays -1.
            if (entity instanceof AbstractFurnaceBlockEntity) {
                boolean lit = state.hasProperty(AbstractFurnaceBlock.LIT)
                        && state.getValue(AbstractFurnaceBlock.LIT);
                details.add("furnace_fuel_only");
                return new MachineObservation(id, pos, stored, capacity,
                        lit ? "burning" : "idle", -1, -1, details);
            }
            if (entity != null && id.startsWith("mekanism:")) {
                return readMekanism(entity, id, pos, stored, capacity, details);
            }
            details.add("machine_operation_unsupported");
            // no_energy only when a positive capacity is completely empty.
            return new MachineObservation(id, pos, stored, capacity,
                    capacity > 0 && stored == 0 ? "no_energy" : "unsupported", -1, -1, details);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError failure) {
            details.add("machine_api_unavailable");
            return new MachineObservation(id, pos, stored, capacity, "error", -1, -1, details);
        }
    }

    /**
     * Status precedence: redstone_disabled, then active, then no_energy, then blocked by any mek_
     * warning, then idle.
     */
    private static MachineObservation readMekanism(BlockEntity entity, String id, BlockPos pos,
            long stored, long capacity, List<String> details) throws ReflectiveOperationException {
        Class<?> tileClass = Class.forName("mekanism.common.tile.base.TileEntityMekanism");
        if (!tileClass.isInstance(entity)) {
            return new MachineObservation(id, pos, stored, capacity, "unsupported", -1, -1, details);
        }
        boolean active = (Boolean) tileClass.getMethod("getActive").invoke(entity);
        boolean allowed = (Boolean) tileClass.getMethod("canFunction").invoke(entity);
        int progress = -1;
        int total = -1;
        Class<?> progressClass = Class.forName("mekanism.common.tile.prefab.TileEntityProgressMachine");
        if (progressClass.isInstance(entity)) {
            // Progress and total stay -1 for Mekanism tiles that are not progress machines.
            progress = ((Number) progressClass.getMethod("getOperatingTicks").invoke(entity)).intValue();
            total = ((Number) progressClass.getMethod("getTicksRequired").invoke(entity)).intValue();
        }
        Class<?> recipeMachine = Class.forName("mekanism.common.tile.prefab.TileEntityRecipeMachine");
        if (recipeMachine.isInstance(entity)) {
            Class<?> errorClass = Class.forName(
                    "mekanism.api.recipes.cache.CachedRecipe$OperationTracker$RecipeError");
            Method warning = recipeMachine.getMethod("getWarningCheck", errorClass);
            for (String error : RECIPE_ERRORS) {
                Object key = errorClass.getField(error).get(null);
                Object value = warning.invoke(entity, key);
                // Return values that are not BooleanSupplier are ignored.
                if (value instanceof BooleanSupplier check && check.getAsBoolean()) {
                    details.add("mek_" + error.toLowerCase(Locale.ROOT));
                }
            }
        } else {
            details.add("mekanism_general_active_state");
        }
        String status;
        if (!allowed) {
            status = "redstone_disabled";
        } else if (active) {
            status = "active";
        } else if (details.contains("mek_not_enough_energy") || (capacity > 0 && stored == 0)) {
            status = "no_energy";
        } else if (details.stream().anyMatch(detail -> detail.startsWith("mek_"))) {
            status = "blocked";
        } else {
            status = "idle";
        }
        return new MachineObservation(id, pos, stored, capacity, status, progress, total, details);
    }

    /**
     * Tiles that are not security objects are treated as accessible.
     */
    private static boolean canAccessMekanism(ServerPlayer player, BlockEntity entity)
            throws ReflectiveOperationException {
        Class<?> securityObject = Class.forName("mekanism.api.security.ISecurityObject");
        if (!securityObject.isInstance(entity)) {
            return true;
        }
        Class<?> securityUtils = Class.forName("mekanism.api.security.ISecurityUtils");
        Object service = securityUtils.getField("INSTANCE").get(null);
        return (Boolean) securityUtils.getMethod("canAccessObject", Player.class, securityObject)
                .invoke(service, player, entity);
    }

    private static MachineObservation missing(String status) {
        return new MachineObservation("", BlockPos.ZERO, -1, -1, status, -1, -1, List.of());
    }
}
