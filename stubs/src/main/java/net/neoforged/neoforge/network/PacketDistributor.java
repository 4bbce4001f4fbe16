// Stand-in for NeoForge's PacketDistributor (NeoForge is not served by any registry).
// A payload is encoded with its codec into bytes when sent and decoded into the receiving side's
// handler on that side's next tick (the server tick calls deliverToServer, the client tick deliverToClient).
package net.neoforged.neoforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private record Packet(ResourceLocation id, byte[] bytes, UUID target) {}

    private static final List<Packet> TO_SERVER = new ArrayList<>();
    private static final List<Packet> TO_CLIENT = new ArrayList<>();

    public static void sendToServer(CustomPacketPayload payload) { TO_SERVER.add(encode(payload, true, null)); }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        TO_CLIENT.add(encode(payload, false, player.getUUID()));
    }

    /** Handles the queued server-bound payloads, sent by that player. */
    public static void deliverToServer(Player sender) { deliver(TO_SERVER, sender, true, null); }

    /** Handles the client-bound payloads for that player, by the handler if not null (a client without the mod). */
    public static void deliverToClient(Player player, IPayloadHandler<CustomPacketPayload> handler) {
        deliver(TO_CLIENT, player, false, handler);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> Packet encode(T payload, boolean toServer, UUID target) {
        PayloadRegistrar.Registration<T> registration = (PayloadRegistrar.Registration<T>) PayloadRegistrar.registration(payload.type().id());
        if (registration == null || registration.toServer() != toServer) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to go to the "
                    + (toServer ? "server" : "client"));
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        registration.codec().encode(buffer, payload);
        return new Packet(payload.type().id(), buffer.toByteArray(), target);
    }

    @SuppressWarnings("unchecked")
    private static void deliver(List<Packet> queue, Player receiver, boolean toServer, IPayloadHandler<CustomPacketPayload> handler) {
        List<Packet> due = List.copyOf(queue);
        queue.clear();
        for (Packet packet : due) {
            if (!toServer && !packet.target().equals(receiver.getUUID())) continue;
            PayloadRegistrar.Registration<CustomPacketPayload> registration =
                    (PayloadRegistrar.Registration<CustomPacketPayload>) PayloadRegistrar.registration(packet.id());
            RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(packet.bytes());
            CustomPacketPayload payload = registration.codec().decode(buffer);
            if (buffer.readableBytes() > 0) {
                throw new IllegalStateException("Payload " + packet.id() + " left " + buffer.readableBytes() + " bytes unread");
            }
            (handler != null ? handler : registration.handler()).handle(payload, () -> receiver);
        }
    }
}
