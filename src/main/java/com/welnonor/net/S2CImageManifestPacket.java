/*
 * Sends a client the word-to-image table of one pack: a pack id and two parallel lists pairing
 * each word with the hash of its picture. The hashes are the same keys, at most 32 characters
 * long, that C2SRequestImagePacket sends to fetch the bytes.
 */
package com.welnonor.net;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server -> client: the picture definitions of a pack (which word shows which image, hashed).
 * The actual image bytes are requested by hash.
 */
public class S2CImageManifestPacket implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<S2CImageManifestPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("dossier", "s2cimagemanifestpacket"));

    public static final StreamCodec<FriendlyByteBuf, S2CImageManifestPacket> STREAM_CODEC = CustomPacketPayload.codec(
            (packet, buf) -> packet.encode(buf), S2CImageManifestPacket::new);
    public final String packId;
    public final List<String> words;
    public final List<String> hashes;

    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public S2CImageManifestPacket(String packId, List<String> words, List<String> hashes) {
        this.packId = packId;
        this.words = words;
        this.hashes = hashes;
    }

    public S2CImageManifestPacket(FriendlyByteBuf buf) {
        // The pack id and the words use readUtf's default length limit; only the hashes are
        // capped.
        this.packId = buf.readUtf();
        // One count covers both lists, and words and hashes are read in alternation, so entry i of
        // each belongs together.
        int size = buf.readVarInt();
        List<String> words = new ArrayList<>(size);
        List<String> hashes = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            words.add(buf.readUtf());
            hashes.add(buf.readUtf(32));
        }
        this.words = words;
        this.hashes = hashes;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUtf(this.packId);
        // words sets the count, so hashes needs at least as many entries, and each hash must fit
        // the 32-character limit the decoder reads with.
        buf.writeVarInt(this.words.size());
        for (int i = 0; i < this.words.size(); i++) {
            buf.writeUtf(this.words.get(i));
            buf.writeUtf(this.hashes.get(i), 32);
        }
    }
}
