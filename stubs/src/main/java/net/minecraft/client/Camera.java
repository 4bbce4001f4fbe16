// Stand-in for Minecraft's Camera (Minecraft is not served by any registry).
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

/** The point the level is viewed from, the player's eyes, and the way it looks. */
public record Camera(Vec3 getPosition, Vec3 getLookVector) {}
