// Stand-in for Minecraft's Player (Minecraft is not served by any registry).
// The server player and the local player share one Inventory, UUID and Pose (position and look).
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class Player {
    /** Feet position and look angles in degrees (yRot 0 faces south, xRot 90 looks down). */
    private static final class Pose {
        double x;
        double y = 64;
        double z;
        float yRot;
        float xRot;
    }

    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    public int tickCount;
    private final Inventory inventory;
    private final UUID uuid;
    private final Pose pose;
    private final Level level;

    protected Player(Level level, UUID uuid) {
        this.level = level;
        this.uuid = uuid;
        this.inventory = new Inventory();
        this.pose = new Pose();
        this.inventoryMenu = new InventoryMenu(inventory);
        this.containerMenu = inventoryMenu;
    }

    /** A player on another side of the same game, sharing inventory, UUID, pose and the inventory menu. */
    protected Player(Level level, Player shared) {
        this.level = level;
        this.uuid = shared.uuid;
        this.inventory = shared.inventory;
        this.pose = shared.pose;
        this.inventoryMenu = shared.inventoryMenu;
        this.containerMenu = shared.containerMenu;
    }

    public Level level() { return level; }
    public Inventory getInventory() { return inventory; }
    public UUID getUUID() { return uuid; }

    public void setPos(double x, double y, double z) {
        pose.x = x;
        pose.y = y;
        pose.z = z;
    }

    public BlockPos blockPosition() { return BlockPos.containing(pose.x, pose.y, pose.z); }
    public Vec3 getEyePosition() { return new Vec3(pose.x, pose.y + 1.62, pose.z); }

    public Vec3 getLookAngle() {
        double pitch = Math.toRadians(pose.xRot);
        double yaw = Math.toRadians(-pose.yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public void lookAt(Vec3 target) {
        Vec3 d = target.subtract(getEyePosition());
        pose.yRot = (float) Math.toDegrees(Math.atan2(d.z, d.x)) - 90.0F;
        pose.xRot = (float) -Math.toDegrees(Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z)));
    }

    public double distanceToSqr(Vec3 point) { return point.distanceToSqr(new Vec3(pose.x, pose.y, pose.z)); }

    /** The block hit within the distance along the look, or a miss. */
    public HitResult pick(double distance, float partialTicks, boolean fluids) {
        Vec3 eye = getEyePosition();
        return level.clip(new ClipContext(eye, eye.add(getLookAngle().scale(distance)), ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE, this));
    }
}
