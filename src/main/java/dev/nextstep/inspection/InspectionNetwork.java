/*
 * Registers an optional payload channel for step inspection. Clients send a Request naming a
 * sequence, step and scope, which the server passes to InspectionService when the sender is a
 * server player. The server answers with a Response carrying JSON, which is handed to the callback
 * installed through receiver. register must be called before payload registration fires, and
 * responses arriving before receiver is called are dropped by the default no-op consumer.
 */
package dev.nextstep.inspection;

import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Registers the inspection request and response payloads. */
public final class InspectionNetwork {
    /**
     * Caps the response JSON length on both encode and decode; a longer report fails to write.
     */
    public static final int MAX_RESPONSE = 131072;
    /**
     * Static and shared by all responses; replacing it affects every later packet.
     */
    private static Consumer<Response> receiver = ignored -> {};

    private InspectionNetwork() {}

    /** Installs the client-side handler for inspection responses. */
    public static void receiver(Consumer<Response> callback) {
        receiver = callback;
    }

    public static void register(IEventBus bus) {
        bus.addListener(InspectionNetwork::payloads);
    }

    private static void payloads(RegisterPayloadHandlersEvent event) {
        // optional() lets a peer without this channel still connect.
        PayloadRegistrar registrar = event.registrar("inspection-1").optional();
        registrar.playToServer(Request.TYPE, Request.CODEC, (Request request, IPayloadContext context) -> {
            Player player = context.player();
            // Requests whose sender is not a server player are ignored.
            if (player instanceof ServerPlayer serverPlayer) {
                InspectionService.request(serverPlayer, request);
            }
        });
        registrar.playToClient(
                Response.TYPE,
                Response.CODEC,
                (response, context) -> receiver.accept(response));
    }

    /** Client request to inspect one guide step within a scope. */
    public record Request(int sequence, String stepId, String scope) implements CustomPacketPayload {
        public static final Type<Request> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("nextstep", "inspect"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Request> CODEC =
                StreamCodec.of(
                        (buffer, value) -> {
                            // Field order must match the decoder below; stepId is limited to 64
                            // characters and scope to 16, on both write and read.
                            buffer.writeVarInt(value.sequence);
                            buffer.writeUtf(value.stepId, 64);
                            buffer.writeUtf(value.scope, 16);
                        },
                        buffer -> new Request(buffer.readVarInt(), buffer.readUtf(64), buffer.readUtf(16)));

        @Override
        public Type<Request> type() {
            return TYPE;
        }
    }

    /** Server reply carrying the inspection report as JSON. */
    public record Response(String json) implements CustomPacketPayload {
        public static final Type<Response> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("nextstep", "inspection"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Response> CODEC =
                StreamCodec.of(
                        (buffer, value) -> buffer.writeUtf(value.json, MAX_RESPONSE),
                        buffer -> new Response(buffer.readUtf(MAX_RESPONSE)));

        @Override
        public Type<Response> type() {
            return TYPE;
        }
    }
}
