// Stand-in for Minecraft's Camera (Minecraft is not served by any registry).
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

/** The point the level is viewed from, the player's eyes, and the way it looks. */
public class Camera {
    private final Vec3 position;
    private final Vec3 look;

    public Camera(Vec3 position, Vec3 look) {
        this.position = position;
        this.look = look;
    }

    public Vec3 getPosition() {
        return position;
    }

    public Vec3 getLookVector() {
        return look;
    }
}
