/*
 * Carries one vote as a UUID, either a player's id or the SKIP value. On the server thread the
 * sender's table is found and castVote gets the sender and target. A sender with no table is
 * ignored, and judging the target is left to castVote.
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

/** Client -> server: my vote, a player's id or {@link SpyGame#SKIP}. */
public class C2SVotePacket implements CustomPacketPayload {
    public static final Type<C2SVotePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("dossier", "c2svotepacket"));
    public static final StreamCodec<FriendlyByteBuf, C2SVotePacket> STREAM_CODEC = CustomPacketPayload.codec(C2SVotePacket::encode, C2SVotePacket::new);

    public final UUID target;

    public C2SVotePacket(UUID target) {
        this.target = target;
    }

    public C2SVotePacket(FriendlyByteBuf buf) {
        // Read as a single UUID, so skipping travels like any player id and needs no separate
        // flag.
        this.target = buf.readUUID();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUUID(this.target);
    }

    public void handle(IPayloadContext ctx) {
        // As with the lobby actions: on the server thread, on the sender's own table only.
        ctx.enqueueWork(() -> {
            ServerPlayer sender = ctx.player() instanceof ServerPlayer sp ? sp : null;
            SpyGame game = sender == null ? null : GameManager.of(sender);
            // A vote from someone at no table is dropped silently.
            if (game != null) {
                game.castVote(sender, this.target);
            }
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
