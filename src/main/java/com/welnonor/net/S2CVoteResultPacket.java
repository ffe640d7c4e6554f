/*
 * Reports a finished vote: a tally per candidate, the number of skips, the ejected player if any
 * and whether that player was the spy. It also carries the round position and a time value.
 * Candidates travel as id, name and vote-count triples after a VarInt count, and the single fields
 * follow in a fixed order that the buffer constructor repeats. somebodyEjected reads the outcome
 * from the name field alone.
 */
package com.welnonor.net;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server -> clients: who got how many votes, and who, if anyone, was ejected. */
public class S2CVoteResultPacket implements CustomPacketPayload {
    public static final Type<S2CVoteResultPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("dossier", "s2cvoteresultpacket"));
    public static final StreamCodec<FriendlyByteBuf, S2CVoteResultPacket> STREAM_CODEC = CustomPacketPayload.codec(S2CVoteResultPacket::encode, S2CVoteResultPacket::new);

    /**
     * Parallel to names and votes: index i in all three refers to the same candidate.
     */
    public final List<UUID> ids;
    public final List<String> names;
    public final List<Integer> votes;
    /** How many voted to skip. */
    public final int skipVotes;
    /** Who was ejected; an empty name means nobody was. */
    public final UUID ejectedId;
    public final String ejectedName;
    public final boolean ejectedWasSpy;
    /** Which round this is, out of how many. */
    public final int round;
    public final int maxRounds;
    public final int seconds;

    public S2CVoteResultPacket(List<UUID> ids, List<String> names, List<Integer> votes, int skipVotes, UUID ejectedId, String ejectedName, boolean ejectedWasSpy, int round, int maxRounds, int seconds) {
        this.ids = ids;
        this.names = names;
        this.votes = votes;
        this.skipVotes = skipVotes;
        this.ejectedId = ejectedId;
        this.ejectedName = ejectedName;
        this.ejectedWasSpy = ejectedWasSpy;
        this.round = round;
        this.maxRounds = maxRounds;
        this.seconds = seconds;
    }

    /**
     * Each triple is read as id, name, votes, matching encode. With a count of 2 the reader
     * consumes two triples before it reaches skipVotes.
     */
    public S2CVoteResultPacket(FriendlyByteBuf buf) {
        int size = buf.readVarInt();
        List<UUID> ids = new ArrayList<>(size);
        List<String> names = new ArrayList<>(size);
        List<Integer> votes = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            ids.add(buf.readUUID());
            names.add(buf.readUtf());
            votes.add(buf.readVarInt());
        }
        this.ids = ids;
        this.names = names;
        this.votes = votes;
        this.skipVotes = buf.readVarInt();
        this.ejectedId = buf.readUUID();
        this.ejectedName = buf.readUtf();
        this.ejectedWasSpy = buf.readBoolean();
        this.round = buf.readVarInt();
        this.maxRounds = buf.readVarInt();
        this.seconds = buf.readVarInt();
    }

    /**
     * votes and names must hold at least ids.size() entries. ejectedId is written even when nobody
     * was ejected, so the sender must still supply a non-null UUID in that case.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.writeVarInt(this.ids.size());
        for (int i = 0; i < this.ids.size(); i++) {
            buf.writeUUID(this.ids.get(i));
            buf.writeUtf(this.names.get(i));
            buf.writeVarInt(this.votes.get(i));
        }
        buf.writeVarInt(this.skipVotes);
        buf.writeUUID(this.ejectedId);
        buf.writeUtf(this.ejectedName);
        buf.writeBoolean(this.ejectedWasSpy);
        buf.writeVarInt(this.round);
        buf.writeVarInt(this.maxRounds);
        buf.writeVarInt(this.seconds);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Decided by the name only. An ejectedName of "" returns false whatever ejectedId holds, even
     * though ejectedWasSpy is still sent.
     */
    public boolean somebodyEjected() {
        return !this.ejectedName.isEmpty();
    }
}
