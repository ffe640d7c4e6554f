/*
 * Tells a client that a game has ended. It carries whether the spy side won, whether this receiver
 * won, the word, a reason key with one argument, and the spies as parallel id and name lists.
 * Encode and the buffer constructor keep the same field order, and the spies go on the wire as a
 * count followed by id-name pairs.
 */
package com.welnonor.net;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server -> client: the game is over; reveal the word. */
public class S2CEndPacket implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<S2CEndPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("dossier", "s2cendpacket"));

    public static final StreamCodec<FriendlyByteBuf, S2CEndPacket> STREAM_CODEC = CustomPacketPayload.codec(
            (packet, buf) -> packet.encode(buf), S2CEndPacket::new);
    public final boolean spyWon;
    public final boolean youWon;
    public final String word;
    public final String reasonKey;
    public final String reasonArg;
    public final List<UUID> spyIds;
    public final List<String> spyNames;

    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public S2CEndPacket(boolean spyWon, boolean youWon, String word, String reasonKey, String reasonArg,
                        List<UUID> spyIds, List<String> spyNames) {
        this.spyWon = spyWon;
        this.youWon = youWon;
        this.word = word;
        this.reasonKey = reasonKey;
        this.reasonArg = reasonArg;
        this.spyIds = spyIds;
        this.spyNames = spyNames;
    }

    public S2CEndPacket(FriendlyByteBuf buf) {
        this.spyWon = buf.readBoolean();
        this.youWon = buf.readBoolean();
        // These strings use readUtf's default length limit, unlike the capped fields of the
        // client-to-server packets.
        this.word = buf.readUtf();
        this.reasonKey = buf.readUtf();
        this.reasonArg = buf.readUtf();
        // The count comes before the pairs; both lists are pre-sized to it and filled in step, so
        // index i in each refers to the same spy.
        int size = buf.readVarInt();
        List<UUID> ids = new ArrayList<>(size);
        List<String> names = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            ids.add(buf.readUUID());
            names.add(buf.readUtf());
        }
        this.spyIds = ids;
        this.spyNames = names;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(this.spyWon);
        buf.writeBoolean(this.youWon);
        buf.writeUtf(this.word);
        buf.writeUtf(this.reasonKey);
        buf.writeUtf(this.reasonArg);
        // spyIds sets the count, so spyNames needs at least as many entries; each name is written
        // right after its id.
        buf.writeVarInt(this.spyIds.size());
        for (int i = 0; i < this.spyIds.size(); i++) {
            buf.writeUUID(this.spyIds.get(i));
            buf.writeUtf(this.spyNames.get(i));
        }
    }
}
