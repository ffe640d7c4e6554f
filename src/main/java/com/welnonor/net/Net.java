/*
 * Sets up the mod's payload channel under version "1", binding each packet type to its stream
 * codec and handler, and offers two thin send helpers. Server-bound packets are handed straight to
 * the packet's own handle method. Client-bound packets go through client(): on a physical client
 * it resolves the ClientNetHandler method once and queues each delivery onto the main thread.
 * Elsewhere it installs a handler that ignores the payload.
 */
package com.welnonor.net;

import com.welnonor.client.ClientNetHandler;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** The mod's network channel and every packet on it. */
public final class Net {
    private static final String VERSION = "1";

    private Net() {
    }

    /**
     * Binds each of the thirteen client-bound and four server-bound payload types to its
     * direction, codec and handler.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar r = event.registrar(VERSION);
        // Client-bound packets: inside client(...) so a dedicated server never loads client
        // classes; elsewhere the handler is a no-op.
        r.playToClient(S2CRolePacket.TYPE, S2CRolePacket.STREAM_CODEC, client(() -> ClientNetHandler::role));
        r.playToClient(S2CHudPacket.TYPE, S2CHudPacket.STREAM_CODEC, client(() -> ClientNetHandler::hud));
        r.playToClient(S2COpenVotePacket.TYPE, S2COpenVotePacket.STREAM_CODEC, client(() -> ClientNetHandler::openVote));
        r.playToClient(S2COfferPacket.TYPE, S2COfferPacket.STREAM_CODEC, client(() -> ClientNetHandler::offer));
        r.playToClient(S2COpenGuessPacket.TYPE, S2COpenGuessPacket.STREAM_CODEC,
                client(() -> ClientNetHandler::openGuess));
        r.playToClient(S2CEndPacket.TYPE, S2CEndPacket.STREAM_CODEC, client(() -> ClientNetHandler::end));
        // The reset handler ignores the payload's contents and only calls
        // ClientNetHandler.reset().
        r.playToClient(S2CResetPacket.TYPE, S2CResetPacket.STREAM_CODEC, client(() -> payload -> ClientNetHandler.reset()));
        r.playToClient(S2CLobbyPacket.TYPE, S2CLobbyPacket.STREAM_CODEC, client(() -> ClientNetHandler::lobby));
        r.playToClient(S2CLobbyListPacket.TYPE, S2CLobbyListPacket.STREAM_CODEC, client(() -> ClientNetHandler::lobbyList));
        r.playToClient(S2COrderPacket.TYPE, S2COrderPacket.STREAM_CODEC, client(() -> ClientNetHandler::order));
        r.playToClient(S2CVoteResultPacket.TYPE, S2CVoteResultPacket.STREAM_CODEC, client(() -> ClientNetHandler::voteResult));
        r.playToClient(S2CImageManifestPacket.TYPE, S2CImageManifestPacket.STREAM_CODEC, client(() -> ClientNetHandler::imageManifest));
        r.playToClient(S2CImageChunkPacket.TYPE, S2CImageChunkPacket.STREAM_CODEC, client(() -> ClientNetHandler::imageChunk));
        // Server-bound packets.
        r.playToServer(C2SLobbyActionPacket.TYPE, C2SLobbyActionPacket.STREAM_CODEC, (packet, context) -> packet.handle(context));
        r.playToServer(C2SRequestImagePacket.TYPE, C2SRequestImagePacket.STREAM_CODEC, (packet, context) -> packet.handle(context));
        r.playToServer(C2SVotePacket.TYPE, C2SVotePacket.STREAM_CODEC, (packet, context) -> packet.handle(context));
        r.playToServer(C2SGuessPacket.TYPE, C2SGuessPacket.STREAM_CODEC, (packet, context) -> packet.handle(context));
    }

    /** Wraps a client-side handler resolution so dedicated servers never load client classes. */
    private static <T extends CustomPacketPayload> IPayloadHandler<T> client(
            Supplier<Consumer<T>> handler) {
        // On a dedicated server the supplier is never called, so the ClientNetHandler method
        // reference is never evaluated.
        if (FMLEnvironment.dist != Dist.CLIENT) {
            return (payload, context) -> {};
        }
        Consumer<T> target = handler.get(); // resolved once, at registration time
        // enqueueWork runs the resolved client handler on the main client thread, not on the
        // thread that delivered the payload.
        return (payload, context) -> context.enqueueWork(() -> target.accept(payload));
    }

    // --- sending ---------------------------------------------------------------

    public static void toPlayer(ServerPlayer player, CustomPacketPayload message) {
        PacketDistributor.sendToPlayer(player, message);
    }

    public static void toServer(CustomPacketPayload message) {
        PacketDistributor.sendToServer(message);
    }
}
