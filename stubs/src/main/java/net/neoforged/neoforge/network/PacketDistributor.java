// Stand-in for NeoForge's PacketDistributor. A payload is written with its registered codec,
// read back, and handed to the other side's handler. Only the player that the local client
// plays receives client-bound payloads; for anyone else they are encoded and dropped.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        CustomPacketPayload received = travel(payload, true);
        if (mc.player == null || !mc.player.getUUID().equals(player.getUUID())) return;
        deliver(received, new Context(mc.player, mc::execute));
    }

    public static void sendToServer(CustomPacketPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.getSingleplayerServer() == null) throw new IllegalStateException("Not connected to a server");
        CustomPacketPayload received = travel(payload, false);
        ServerPlayer sender = mc.getSingleplayerServer().getPlayerList().getPlayer(mc.player.getUUID());
        if (sender == null) return;
        deliver(received, new Context(sender, sender.server::execute));
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> T travel(T payload, boolean toClient) {
        PayloadRegistrar.Registration<T> registration =
                (PayloadRegistrar.Registration<T>) PayloadRegistrar.registration(payload.type().id());
        if (registration == null || registration.toClient() != toClient) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to go that way");
        }
        // Every payload is encoded and decoded, even in single player, where the game's in-memory
        // connection hands the object across without encoding it.
        FriendlyByteBuf wire = new FriendlyByteBuf(Unpooled.buffer());
        registration.codec().encode(wire, payload);
        T read = registration.codec().decode(wire);
        if (wire.readableBytes() > 0) throw new IllegalStateException("Payload " + payload.type().id() + " left unread bytes");
        return read;
    }

    /**
     * Runs the handler at once on the caller's thread; NeoForge by default delivers payloads later
     * on the receiving side's main thread.
     */
    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(T payload, IPayloadContext context) {
        ((PayloadRegistrar.Registration<T>) PayloadRegistrar.registration(payload.type().id())).handler().handle(payload, context);
    }

    private record Context(Player player, java.util.function.Consumer<Runnable> thread) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            CompletableFuture<Void> done = new CompletableFuture<>();
            thread.accept(() -> {
                task.run();
                done.complete(null);
            });
            return done;
        }
    }
}
