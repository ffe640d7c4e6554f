/*
 * Carries a lobby or table command from a client to the server as two short strings, an action
 * name and an argument, and runs it on the server's main thread through GameManager and the
 * sender's SpyGame. Joining a table and creating one are handled before the sender's current game
 * is looked up, because both work when the sender sits at no table. Every other action needs a
 * current table and is silently dropped without one, and unknown action names do nothing.
 */
package com.welnonor.net;

import com.welnonor.game.GameManager;
import com.welnonor.game.SpyGame;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client -> server: table and lobby controls (join, create, bot count, category, begin, leave). */
public class C2SLobbyActionPacket implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<C2SLobbyActionPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("dossier", "c2slobbyactionpacket"));

    public static final StreamCodec<FriendlyByteBuf, C2SLobbyActionPacket> STREAM_CODEC = CustomPacketPayload.codec(
            (packet, buf) -> packet.encode(buf), C2SLobbyActionPacket::new);
    public final String action; // jointable | newtable | done | begin | bots | category | leave | refresh | guess_yes
    public final String argument;

    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public C2SLobbyActionPacket(String action, String argument) {
        this.action = action;
        this.argument = argument;
    }

    /**
     * Decoding must read the fields in the order encode writes them, with the same 32 and 64
     * character limits.
     */
    public C2SLobbyActionPacket(FriendlyByteBuf buf) {
        this.action = buf.readUtf(32);
        this.argument = buf.readUtf(64);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUtf(this.action, 32);
        buf.writeUtf(this.argument, 64);
    }

    public void handle(IPayloadContext ctx) {
        // The work is queued so that it runs on the server's main thread, where game state lives;
        // a context whose player is not a ServerPlayer ends the command.
        ctx.enqueueWork(() -> {
            ServerPlayer sender = ctx.player() instanceof ServerPlayer sp ? sp : null;
            if (sender == null) {
                return;
            }
            // Join an existing table (leaving the current one first) or start your own one.
            // [newtable] only works while not seated at any table.
            if ("jointable".equals(this.action)) {
                SpyGame target = GameManager.byHost(parseUuid(this.argument));
                if (target == null) {
                    return; // table no longer exists
                }
                SpyGame current = GameManager.of(sender);
                // Joining the table already sat at is a no-op, so the player is not removed and
                // re-added.
                if (current == target) {
                    return;
                }
                // Leaving first keeps the player seated at no more than one table.
                if (current != null) {
                    current.leave(sender);
                }
                target.join(sender);
                return;
            }
            if ("newtable".equals(this.action)) {
                if (GameManager.of(sender) == null) {
                    GameManager.create(sender).openInterface(sender);
                }
                return;
            }

            SpyGame game = GameManager.of(sender);
            if (game == null) {
                return; // not sitting at a table
            }
            switch (this.action) {
                case "done" -> game.passTurn(sender);
                case "begin" -> game.begin(sender);
                case "bots" -> {
                    if (sender.hasPermissions(2)) { // operator only
                        // Any argument other than "-" adds a bot, and the result is clamped to
                        // 0..15: with 15 bots a "+" gives min(15, 16) = 15, and with 0 bots a "-"
                        // gives max(0, -1) = 0.
                        int delta = "-".equals(this.argument) ? -1 : 1;
                        game.setBots(sender, Math.max(0, Math.min(15, game.botCount() + delta)));
                    }
                }
                case "category" -> game.setCategory(sender, this.argument);
                case "leave" -> game.leave(sender);
                case "refresh" -> game.openInterface(sender);
                case "guess_yes" -> game.acceptGuess(sender);
                default -> {
                }
            }
        });
    }

    /**
     * Turns the jointable argument into a host id without letting a malformed string throw out of
     * the queued work.
     */
    private static UUID parseUuid(String raw) {
        try {
            return UUID.fromString(raw);
        } catch (IllegalArgumentException e) {
            return new UUID(0, 0); // nonsense id -> "table gone" branch silently
        }
    }
}
