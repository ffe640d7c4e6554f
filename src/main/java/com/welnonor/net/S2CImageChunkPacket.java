/*
 * Pairs with C2SRequestImagePacket, which cuts an image into slices of CHUNK_BYTES and sends each
 * one as this packet with its index and total. The hash is capped at 32 characters on both write
 * and read.
 */
package com.welnonor.net;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server -> client: one chunk of an image file, sent in answer to an image request. Images
 * travel as slices of at most {@link #CHUNK_BYTES} bytes that the client reassembles by
 * (hash, index).
 */
public class S2CImageChunkPacket implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<S2CImageChunkPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("dossier", "s2cimagechunkpacket"));

    /**
     * Both the sender's slice size and the decoder's byte-array limit are derived from this value,
     * so changing it changes both.
     */
    public static final int CHUNK_BYTES = 24_000;

    public static final StreamCodec<FriendlyByteBuf, S2CImageChunkPacket> STREAM_CODEC = CustomPacketPayload.codec(
            (packet, buf) -> packet.encode(buf), S2CImageChunkPacket::new);
    public final String hash;
    public final int index;
    public final int total;
    public final byte[] data;

    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public S2CImageChunkPacket(String hash, int index, int total, byte[] data) {
        this.hash = hash;
        this.index = index;
        this.total = total;
        this.data = data;
    }

    public S2CImageChunkPacket(FriendlyByteBuf buf) {
        this.hash = buf.readUtf(32);
        this.index = buf.readVarInt();
        this.total = buf.readVarInt();
        // The read limit allows 64 bytes more than a full slice, so a 24,000-byte slice decodes
        // while a longer array is refused by readByteArray.
        this.data = buf.readByteArray(CHUNK_BYTES + 64);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUtf(this.hash, 32);
        buf.writeVarInt(this.index);
        buf.writeVarInt(this.total);
        buf.writeByteArray(this.data);
    }
}
