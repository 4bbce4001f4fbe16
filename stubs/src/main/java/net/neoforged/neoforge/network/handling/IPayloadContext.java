// Stand-in for NeoForge's IPayloadContext (NeoForge is not served by any registry).
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The receiving side's player: the server player on the server, the local player on the client. */
    Player player();
}
