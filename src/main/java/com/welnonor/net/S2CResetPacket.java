package com.welnonor.net;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server -> client: you are out of the match or table; forget it and close its screens. */
public class S2CResetPacket implements CustomPacketPayload {
    public static final Type<S2CResetPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("dossier", "s2cresetpacket"));
    /** The packet carries no data. */
    public static final StreamCodec<FriendlyByteBuf, S2CResetPacket> STREAM_CODEC = StreamCodec.unit(new S2CResetPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
