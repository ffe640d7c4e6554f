/*
 * Announces the player order for a round, together with the round position, a time limit and a
 * hint text. The order travels as id-name pairs after a VarInt count. The decoder appends them in
 * the sequence received, so a player's position on arrival is the same as on sending. round,
 * maxRounds, seconds and hint follow, and the buffer constructor reads them back in encode's
 * order.
 */
package com.welnonor.net;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server -> clients: the player order for the given round, with a hint. */
public class S2COrderPacket implements CustomPacketPayload {
    public static final Type<S2COrderPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("dossier", "s2corderpacket"));
    public static final StreamCodec<FriendlyByteBuf, S2COrderPacket> STREAM_CODEC = CustomPacketPayload.codec(S2COrderPacket::encode, S2COrderPacket::new);

    /**
     * Position is the payload here: index 0 on the sending side is index 0 on the client, with
     * names aligned by the same index.
     */
    public final List<UUID> ids;
    public final List<String> names;
    /** Which round this is, out of how many. */
    public final int round;
    public final int maxRounds;
    public final int seconds;
    public final String hint;

    public S2COrderPacket(List<UUID> ids, List<String> names, int round, int maxRounds, int seconds, String hint) {
        this.ids = ids;
        this.names = names;
        this.round = round;
        this.maxRounds = maxRounds;
        this.seconds = seconds;
        this.hint = hint;
    }

    public S2COrderPacket(FriendlyByteBuf buf) {
        int size = buf.readVarInt();
        List<UUID> ids = new ArrayList<>(size);
        List<String> names = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            ids.add(buf.readUUID());
            names.add(buf.readUtf());
        }
        this.ids = ids;
        this.names = names;
        this.round = buf.readVarInt();
        this.maxRounds = buf.readVarInt();
        this.seconds = buf.readVarInt();
        this.hint = buf.readUtf();
    }

    /**
     * names must hold at least ids.size() entries. hint must not be null, since writeUtf is called
     * on it unconditionally.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.writeVarInt(this.ids.size());
        for (int i = 0; i < this.ids.size(); i++) {
            buf.writeUUID(this.ids.get(i));
            buf.writeUtf(this.names.get(i));
        }
        buf.writeVarInt(this.round);
        buf.writeVarInt(this.maxRounds);
        buf.writeVarInt(this.seconds);
        buf.writeUtf(this.hint);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
