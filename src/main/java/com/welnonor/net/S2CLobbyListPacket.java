/*
 * Lists the open tables for a client as three parallel lists, each entry giving a host's UUID,
 * name and player count. Tables are keyed by host UUID, the same kind of key that the jointable
 * action parses from its argument and looks up with GameManager.byHost.
 */
package com.welnonor.net;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server -> client: the open tables to join. */
public class S2CLobbyListPacket implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<S2CLobbyListPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("dossier", "s2clobbylistpacket"));

    public static final StreamCodec<FriendlyByteBuf, S2CLobbyListPacket> STREAM_CODEC = CustomPacketPayload.codec(
            (packet, buf) -> packet.encode(buf), S2CLobbyListPacket::new);
    public final List<UUID> hostIds;
    public final List<String> hostNames;
    public final List<Integer> playerCounts;

    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public S2CLobbyListPacket(List<UUID> hostIds, List<String> hostNames, List<Integer> playerCounts) {
        this.hostIds = hostIds;
        this.hostNames = hostNames;
        this.playerCounts = playerCounts;
    }

    public S2CLobbyListPacket(FriendlyByteBuf buf) {
        // A single count comes before the entries, and each entry is read as id, name, count, the
        // order encode writes them; an empty list is just a zero count.
        int size = buf.readVarInt();
        List<UUID> ids = new ArrayList<>(size);
        List<String> names = new ArrayList<>(size);
        List<Integer> counts = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            ids.add(buf.readUUID());
            names.add(buf.readUtf());
            counts.add(buf.readVarInt());
        }
        this.hostIds = ids;
        this.hostNames = names;
        this.playerCounts = counts;
    }

    public void encode(FriendlyByteBuf buf) {
        // hostIds sets the count, so the name and count lists need at least as many entries.
        buf.writeVarInt(this.hostIds.size());
        for (int i = 0; i < this.hostIds.size(); i++) {
            buf.writeUUID(this.hostIds.get(i));
            buf.writeUtf(this.hostNames.get(i));
            buf.writeVarInt(this.playerCounts.get(i));
        }
    }
}
