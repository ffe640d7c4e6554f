/*
 * Delivers one player's private role data: whether they are the spy, and the word with its label,
 * icon and entity strings. It also carries the category, the pack id and a reveal time in seconds.
 * Encode writes one boolean, six strings and a VarInt. The buffer constructor reads them back in
 * that fixed order through STREAM_CODEC.
 */
package com.welnonor.net;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server -> client: your secret. */
public class S2CRolePacket implements CustomPacketPayload {
    public static final Type<S2CRolePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("dossier", "s2crolepacket"));
    public static final StreamCodec<FriendlyByteBuf, S2CRolePacket> STREAM_CODEC = CustomPacketPayload.codec(S2CRolePacket::encode, S2CRolePacket::new);

    /**
     * Comes first on the wire, ahead of all the word fields. Every string below is written
     * whatever this flag holds, so none of them may be null.
     */
    public final boolean spy;
    public final String word;
    public final String wordLabel;
    public final String wordIcon;
    public final String wordEntity;
    public final String category;
    public final String packId;
    public final int revealSeconds;

    public S2CRolePacket(boolean spy, String word, String wordLabel, String wordIcon, String wordEntity,
                         String category, String packId, int revealSeconds) {
        this.spy = spy;
        this.word = word;
        this.wordLabel = wordLabel;
        this.wordIcon = wordIcon;
        this.wordEntity = wordEntity;
        this.category = category;
        this.packId = packId;
        this.revealSeconds = revealSeconds;
    }

    /**
     * The six strings are read purely by position. Reordering them here without doing the same in
     * encode would swap values such as label and icon, and no error would be raised.
     */
    public S2CRolePacket(FriendlyByteBuf buf) {
        this.spy = buf.readBoolean();
        this.word = buf.readUtf();
        this.wordLabel = buf.readUtf();
        this.wordIcon = buf.readUtf();
        this.wordEntity = buf.readUtf();
        this.category = buf.readUtf();
        this.packId = buf.readUtf();
        this.revealSeconds = buf.readVarInt();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(this.spy);
        buf.writeUtf(this.word);
        buf.writeUtf(this.wordLabel);
        buf.writeUtf(this.wordIcon);
        buf.writeUtf(this.wordEntity);
        buf.writeUtf(this.category);
        buf.writeUtf(this.packId);
        buf.writeVarInt(this.revealSeconds);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
