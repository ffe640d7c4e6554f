/*
 * Asks the server for the bytes of one image, named by a hash of at most 32 characters. The server
 * answers on its main thread by splitting the bytes held in ServerImages into S2CImageChunkPacket
 * slices, which go back to the requester only. An unknown hash gets no reply.
 */
package com.welnonor.net;

import com.welnonor.words.ServerImages;

import java.util.Arrays;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client -> server: "send me image <hash>". */
public class C2SRequestImagePacket implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<C2SRequestImagePacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("dossier", "c2srequestimagepacket"));

    public static final StreamCodec<FriendlyByteBuf, C2SRequestImagePacket> STREAM_CODEC = CustomPacketPayload.codec(
            (packet, buf) -> packet.encode(buf), C2SRequestImagePacket::new);
    public final String hash;

    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public C2SRequestImagePacket(String hash) {
        this.hash = hash;
    }

    public C2SRequestImagePacket(FriendlyByteBuf buf) {
        this.hash = buf.readUtf(32);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUtf(this.hash, 32);
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer sender = ctx.player() instanceof ServerPlayer sp ? sp : null;
            if (sender == null) {
                return;
            }
            byte[] data = ServerImages.byHash(this.hash);
            if (data == null) {
                return; // unknown image
            }
            // Ceiling division by CHUNK_BYTES, floored at one so an empty image still sends one
            // empty chunk. For 50,000 bytes, (50,000 + 23,999) / 24,000 = 3 chunks, covering
            // 0..23,999, 24,000..47,999 and a last slice of 2,000 bytes.
            int total = Math.max(1, (data.length + S2CImageChunkPacket.CHUNK_BYTES - 1) / S2CImageChunkPacket.CHUNK_BYTES);
            for (int i = 0; i < total; i++) {
                int from = i * S2CImageChunkPacket.CHUNK_BYTES;
                int to = Math.min(data.length, from + S2CImageChunkPacket.CHUNK_BYTES);
                // Every chunk repeats the hash and the total alongside its own index, and gets its
                // own copy of its slice.
                Net.toPlayer(sender, new S2CImageChunkPacket(this.hash, i, total, Arrays.copyOfRange(data, from, to)));
            }
        });
    }
}
