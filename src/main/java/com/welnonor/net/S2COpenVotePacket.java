/*
 * Asks a client to open voting over a set of candidates, followed by the time limit in seconds.
 * The candidates are sent as UUID-and-name pairs after a VarInt count. The buffer constructor
 * reads the pairs and then seconds, in the same order encode writes them.
 */
package com.welnonor.net;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server -> client: open the vote for the given candidates. */
public class S2COpenVotePacket implements CustomPacketPayload {
    public static final Type<S2COpenVotePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("dossier", "s2copenvotepacket"));
    public static final StreamCodec<FriendlyByteBuf, S2COpenVotePacket> STREAM_CODEC = CustomPacketPayload.codec(S2COpenVotePacket::encode, S2COpenVotePacket::new);

    /**
     * Parallel to names: index i of each refers to the same candidate.
     */
    public final List<UUID> ids;
    public final List<String> names;
    public final int seconds;

    public S2COpenVotePacket(List<UUID> ids, List<String> names, int seconds) {
        this.ids = ids;
        this.names = names;
        this.seconds = seconds;
    }

    public S2COpenVotePacket(FriendlyByteBuf buf) {
        int size = buf.readVarInt();
        List<UUID> ids = new ArrayList<>(size);
        List<String> names = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            ids.add(buf.readUUID());
            names.add(buf.readUtf());
        }
        this.ids = ids;
        this.names = names;
        this.seconds = buf.readVarInt();
    }

    /**
     * The count is ids.size(), and names needs at least that many entries or get throws. An empty
     * ids list sends only a zero count followed by seconds.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.writeVarInt(this.ids.size());
        for (int i = 0; i < this.ids.size(); i++) {
            buf.writeUUID(this.ids.get(i));
            buf.writeUtf(this.names.get(i));
        }
        buf.writeVarInt(this.seconds);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
