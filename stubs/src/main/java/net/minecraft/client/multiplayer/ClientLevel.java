// Stand-in for Minecraft's ClientLevel (Minecraft is not served by any registry).
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

/** The client's view of the level: the same block store as the server level. */
public class ClientLevel extends Level {
    public ClientLevel(Level shared) { super(shared); }
}
