/*
 * Carries a snapshot of a lobby from server to client: its players, host, chosen category, start
 * rules, bot settings and the catalogue of packs. The sender builds it with the list constructor,
 * and STREAM_CODEC calls encode to write it. The receiving side rebuilds it through the buffer
 * constructor, which reads the fields back in exactly the order encode writes them. Players travel
 * as id-name pairs and packs as id-name-icon-size groups, each section preceded by a VarInt count,
 * so the parallel lists stay aligned on arrival.
 */
package com.welnonor.net;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server -> client: lobby state, the players in it and the available packs. */
public class S2CLobbyPacket implements CustomPacketPayload {
    /**
     * Registers the payload under the "dossier" namespace; both sides must use the same id for the
     * packet to be routed to this class.
     */
    public static final Type<S2CLobbyPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("dossier", "s2clobbypacket"));
    /**
     * Pairs the instance method encode with the buffer constructor, so a field added to one must
     * be added to the other at the same position, or every later field is read from the wrong
     * bytes.
     */
    public static final StreamCodec<FriendlyByteBuf, S2CLobbyPacket> STREAM_CODEC = CustomPacketPayload.codec(S2CLobbyPacket::encode, S2CLobbyPacket::new);

    /**
     * Parallel to playerNames: index i of each describes the same player.
     */
    public final List<UUID> playerIds;
    public final List<String> playerNames;
    public final UUID hostId;
    public final String hostName;
    /** Whether the receiving client is the host. */
    public final boolean youAreHost;
    public final String selectedCategory;
    // One entry per available pack, spread over parallel lists.
    public final List<String> packIds;
    public final List<String> packNames;
    public final List<String> packIcons;
    public final List<Integer> packSizes;
    /** Minimum number of players needed to start a match. */
    public final int minPlayers;
    public final boolean open;
    /** Whether this room is allowed to use bots. */
    public final boolean canUseBots;
    /** How many of the players currently in the room are bots. */
    public final int botCount;

    /**
     * Keeps references to the given lists rather than copies, so changes the caller makes before
     * encoding are what gets sent.
     */
    public S2CLobbyPacket(List<UUID> playerIds, List<String> playerNames, UUID hostId, String hostName, boolean youAreHost, String selectedCategory, int minPlayers, boolean open, boolean canUseBots, int botCount, List<String> packIds, List<String> packNames, List<String> packIcons, List<Integer> packSizes) {
        this.playerIds = playerIds;
        this.playerNames = playerNames;
        this.hostId = hostId;
        this.hostName = hostName;
        this.youAreHost = youAreHost;
        this.selectedCategory = selectedCategory;
        this.minPlayers = minPlayers;
        this.open = open;
        this.canUseBots = canUseBots;
        this.botCount = botCount;
        this.packIds = packIds;
        this.packNames = packNames;
        this.packIcons = packIcons;
        this.packSizes = packSizes;
    }

    public S2CLobbyPacket(FriendlyByteBuf buf) {
        // A count of 3 means three UUID-then-name pairs follow; both lists are sized to it up
        // front.
        int playerCount = buf.readVarInt();
        List<UUID> ids = new ArrayList<>(playerCount);
        List<String> names = new ArrayList<>(playerCount);
        for (int i = 0; i < playerCount; i++) {
            ids.add(buf.readUUID());
            names.add(buf.readUtf());
        }
        this.playerIds = ids;
        this.playerNames = names;
        this.hostId = buf.readUUID();
        this.hostName = buf.readUtf();
        this.youAreHost = buf.readBoolean();
        this.selectedCategory = buf.readUtf();
        this.minPlayers = buf.readVarInt();
        this.open = buf.readBoolean();
        this.canUseBots = buf.readBoolean();
        this.botCount = buf.readVarInt();
        // The pack section starts right after botCount; with a count of 0 the loop is skipped and
        // all four pack lists stay empty.
        int packCount = buf.readVarInt();
        List<String> pIds = new ArrayList<>(packCount);
        List<String> pNames = new ArrayList<>(packCount);
        List<String> pIcons = new ArrayList<>(packCount);
        List<Integer> pSizes = new ArrayList<>(packCount);
        for (int i = 0; i < packCount; i++) {
            pIds.add(buf.readUtf());
            pNames.add(buf.readUtf());
            pIcons.add(buf.readUtf());
            pSizes.add(buf.readVarInt());
        }
        this.packIds = pIds;
        this.packNames = pNames;
        this.packIcons = pIcons;
        this.packSizes = pSizes;
    }

    /**
     * The count written is playerIds.size(), so playerNames must hold at least as many entries or
     * get throws, and any extra names are not sent. The same holds for the three other pack lists
     * against packIds.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.writeVarInt(this.playerIds.size());
        for (int i = 0; i < this.playerIds.size(); i++) {
            buf.writeUUID(this.playerIds.get(i));
            buf.writeUtf(this.playerNames.get(i));
        }
        // hostId, hostName and selectedCategory are written unconditionally, so none of them may
        // be null when encoding.
        buf.writeUUID(this.hostId);
        buf.writeUtf(this.hostName);
        buf.writeBoolean(this.youAreHost);
        buf.writeUtf(this.selectedCategory);
        buf.writeVarInt(this.minPlayers);
        buf.writeBoolean(this.open);
        buf.writeBoolean(this.canUseBots);
        buf.writeVarInt(this.botCount);
        buf.writeVarInt(this.packIds.size());
        for (int i = 0; i < this.packIds.size(); i++) {
            buf.writeUtf(this.packIds.get(i));
            buf.writeUtf(this.packNames.get(i));
            buf.writeUtf(this.packIcons.get(i));
            buf.writeVarInt(this.packSizes.get(i));
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
