/*
 * Carries one snapshot of the game HUD from server to client. The snapshot holds the phase,
 * remaining seconds, round and round limit, alive and voted counts, whether the receiver is still
 * in, who holds the floor, turn position and nameWordFrom. Every number travels as a VarInt, and
 * the buffer constructor reads fields in exactly the order encode writes them. Adding or moving a
 * field therefore means changing both together.
 */
package com.welnonor.net;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server -> client: the state shown on the game HUD. */
public class S2CHudPacket implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<S2CHudPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("dossier", "s2chudpacket"));

    public static final StreamCodec<FriendlyByteBuf, S2CHudPacket> STREAM_CODEC = CustomPacketPayload.codec(
            (packet, buf) -> packet.encode(buf), S2CHudPacket::new);
    /**
     * The phase travels as a plain number, so sender and receiver must agree on what each value
     * means.
     */
    public final int phase;
    public final int seconds;       // remaining phase time
    public final int round;
    public final int maxRounds;
    public final int aliveCount;
    public final int votedCount;    // players who have voted
    public final boolean alive;     // the receiving player is not out
    public final String asker;      // whoever currently holds the floor
    public final int turnIndex;     // the asker's place in the order (1 = first, 0 outside TURN)
    public final int turnTotal;     // how many players take a turn this round
    public final int nameWordFrom;

    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public S2CHudPacket(int phase, int seconds, int round, int maxRounds, int aliveCount, int votedCount,
                        boolean alive, String asker, int turnIndex, int turnTotal, int nameWordFrom) {
        this.phase = phase;
        this.seconds = seconds;
        this.round = round;
        this.maxRounds = maxRounds;
        this.aliveCount = aliveCount;
        this.votedCount = votedCount;
        this.alive = alive;
        this.asker = asker;
        this.turnIndex = turnIndex;
        this.turnTotal = turnTotal;
        this.nameWordFrom = nameWordFrom;
    }

    public S2CHudPacket(FriendlyByteBuf buf) {
        // Decode order mirrors encode field for field; reading one field out of place would shift
        // every later value.
        this.phase = buf.readVarInt();
        this.seconds = buf.readVarInt();
        this.round = buf.readVarInt();
        this.maxRounds = buf.readVarInt();
        this.aliveCount = buf.readVarInt();
        this.votedCount = buf.readVarInt();
        this.alive = buf.readBoolean();
        this.asker = buf.readUtf();
        this.turnIndex = buf.readVarInt();
        this.turnTotal = buf.readVarInt();
        this.nameWordFrom = buf.readVarInt();
    }

    public void encode(FriendlyByteBuf buf) {
        // VarInt writes values from 0 to 127 in a single byte, while negative values take five
        // bytes.
        buf.writeVarInt(this.phase);
        buf.writeVarInt(this.seconds);
        buf.writeVarInt(this.round);
        buf.writeVarInt(this.maxRounds);
        buf.writeVarInt(this.aliveCount);
        buf.writeVarInt(this.votedCount);
        buf.writeBoolean(this.alive);
        // The asker name is read back with readUtf's default length limit.
        buf.writeUtf(this.asker);
        buf.writeVarInt(this.turnIndex);
        buf.writeVarInt(this.turnTotal);
        buf.writeVarInt(this.nameWordFrom);
    }
}
