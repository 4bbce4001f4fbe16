// Stand-in for Minecraft's LocalPlayer (Minecraft is not served by any registry).
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

/** The client's view of the player: shares the server player's inventory, UUID and pose. */
public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, Player shared) { super(level, shared); }
}
