/*
 * Carries a spy's guess, of at most 64 characters, and a flag for where it came from. On the
 * server thread it finds the sender's table, sends a typed guess to submitTypedGuess and a picked
 * one to submitGuess. A sender who isn't a server player or has no table is ignored.
 */
package com.welnonor.net;

import com.welnonor.game.GameManager;
import com.welnonor.game.SpyGame;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client -> server: the spy names the word. Typed on the role card ({@code typed}), or picked on
 * the guess screen after accepting the offer.
 */
public class C2SGuessPacket implements CustomPacketPayload {
    public static final Type<C2SGuessPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("dossier", "c2sguesspacket"));
    public static final StreamCodec<FriendlyByteBuf, C2SGuessPacket> STREAM_CODEC = CustomPacketPayload.codec(C2SGuessPacket::encode, C2SGuessPacket::new);

    public final String guess;
    public final boolean typed;

    public C2SGuessPacket(String guess, boolean typed) {
        this.guess = guess;
        this.typed = typed;
    }

    public C2SGuessPacket(FriendlyByteBuf buf) {
        // Up to 64 characters, the role card field's own limit.
        this.guess = buf.readUtf(64);
        this.typed = buf.readBoolean();
    }

    public void encode(FriendlyByteBuf buf) {
        // Both ends cap the text at 64, so a longer guess fails to encode instead of being cut
        // short.
        buf.writeUtf(this.guess, 64);
        buf.writeBoolean(this.typed);
    }

    public void handle(IPayloadContext ctx) {
        // The game is touched only from the server thread, never from the network thread that
        // decoded the packet.
        ctx.enqueueWork(() -> {
            ServerPlayer sender = ctx.player() instanceof ServerPlayer sp ? sp : null;
            SpyGame game = sender == null ? null : GameManager.of(sender);
            // Without a table there is nothing to guess in, so the packet is dropped without an
            // answer.
            if (game == null) {
                return;
            }
            // The flag picks the path: typed text goes to the role card's route, and anything else
            // is treated as a pick from the guess screen's list.
            if (this.typed) {
                game.submitTypedGuess(sender, this.guess);
            } else {
                game.submitGuess(sender, this.guess);
            }
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
