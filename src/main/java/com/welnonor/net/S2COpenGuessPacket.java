/*
 * Opens a guessing screen on the client for one pack, listing candidate words plus a time limit.
 * Each word carries a label, an icon and an entity string. Encode writes the pack id, a VarInt
 * count and one four-string group per word, and ends with seconds. The buffer constructor reads
 * the same sequence back into four lists of equal length.
 */
package com.welnonor.net;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server -> client: open the guess screen with the pack's word choices. */
public class S2COpenGuessPacket implements CustomPacketPayload {
    public static final Type<S2COpenGuessPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("dossier", "s2copenguesspacket"));
    public static final StreamCodec<FriendlyByteBuf, S2COpenGuessPacket> STREAM_CODEC = CustomPacketPayload.codec(S2COpenGuessPacket::encode, S2COpenGuessPacket::new);

    public final String packId;
    /** The candidate words; labels, icons and entities are parallel to it. A
     *  missing label falls back to the word, a missing icon or entity to "". */
    public final List<String> words;
    public final List<String> labels;
    public final List<String> icons;
    public final List<String> entities;
    public final int seconds;

    public S2COpenGuessPacket(String packId, List<String> words, List<String> labels, List<String> icons, List<String> entities, int seconds) {
        this.packId = packId;
        this.words = words;
        this.labels = labels;
        this.icons = icons;
        this.entities = entities;
        this.seconds = seconds;
    }

    /**
     * Decoded lists always match the count in length, so the receiver sees the filled-in values
     * and cannot tell which ones encode supplied as fallbacks.
     */
    public S2COpenGuessPacket(FriendlyByteBuf buf) {
        this.packId = buf.readUtf();
        int size = buf.readVarInt();
        List<String> words = new ArrayList<>(size);
        List<String> labels = new ArrayList<>(size);
        List<String> icons = new ArrayList<>(size);
        List<String> entities = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            words.add(buf.readUtf());
            labels.add(buf.readUtf());
            icons.add(buf.readUtf());
            entities.add(buf.readUtf());
        }
        this.words = words;
        this.labels = labels;
        this.icons = icons;
        this.entities = entities;
        this.seconds = buf.readVarInt();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUtf(this.packId);
        // Only words.size() decides the count. The other three lists may be shorter, and longer
        // ones are cut to this length. For example, 3 words with 1 label sends the second and
        // third words as their own labels.
        buf.writeVarInt(this.words.size());
        for (int i = 0; i < this.words.size(); i++) {
            buf.writeUtf(this.words.get(i));
            buf.writeUtf(i < this.labels.size() ? this.labels.get(i) : this.words.get(i));
            buf.writeUtf(i < this.icons.size() ? this.icons.get(i) : "");
            buf.writeUtf(i < this.entities.size() ? this.entities.get(i) : "");
        }
        // seconds comes after the whole word list, so the reader must consume every group before
        // it reaches this value.
        buf.writeVarInt(this.seconds);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
