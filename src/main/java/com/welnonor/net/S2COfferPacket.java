/*
 * Tells clients that an offer has begun for a round, and whether it belongs to them and is the
 * final one. It also carries the round position and a time allowance in seconds. The buffer
 * constructor reads two booleans and then three VarInts in the same order encode writes them, and
 * STREAM_CODEC depends on that match.
 */
package com.welnonor.net;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server -> clients: start an offer for the given round. */
public class S2COfferPacket implements CustomPacketPayload {
    public static final Type<S2COfferPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("dossier", "s2cofferpacket"));
    public static final StreamCodec<FriendlyByteBuf, S2COfferPacket> STREAM_CODEC = CustomPacketPayload.codec(S2COfferPacket::encode, S2COfferPacket::new);

    /** Whether the offer belongs to the receiving player. */
    public final boolean yours;
    /** Whether this is the final offer. */
    public final boolean last;
    /** Which round this is, out of how many. */
    public final int round;
    /**
     * Sent as a VarInt like round, so any value from 0 to 127 takes a single byte.
     */
    public final int maxRounds;
    public final int seconds;

    public S2COfferPacket(boolean yours, boolean last, int round, int maxRounds, int seconds) {
        this.yours = yours;
        this.last = last;
        this.round = round;
        this.maxRounds = maxRounds;
        this.seconds = seconds;
    }

    /**
     * Field order here must mirror encode. Swapping yours and last would silently exchange the two
     * flags, since both are plain booleans with nothing to tell them apart.
     */
    public S2COfferPacket(FriendlyByteBuf buf) {
        this.yours = buf.readBoolean();
        this.last = buf.readBoolean();
        this.round = buf.readVarInt();
        this.maxRounds = buf.readVarInt();
        this.seconds = buf.readVarInt();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(this.yours);
        buf.writeBoolean(this.last);
        buf.writeVarInt(this.round);
        buf.writeVarInt(this.maxRounds);
        buf.writeVarInt(this.seconds);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
