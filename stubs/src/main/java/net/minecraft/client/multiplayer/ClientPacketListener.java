// Stand-in for Minecraft's ClientPacketListener (Minecraft is not served by any registry).
package net.minecraft.client.multiplayer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class ClientPacketListener {
    private final LocalPlayer player;

    public ClientPacketListener(LocalPlayer player) { this.player = player; }
    public boolean hasChannel(CustomPacketPayload.Type<?> type) { return PayloadRegistrar.hasChannel(type); }
    /**
     * Ticking here calls PacketDistributor.deliverToClient, whereas Minecraft's listener receives
     * packets from its connection.
     */
    public void tick() { PacketDistributor.deliverToClient(player, null); }
}
