/*
 * Checks that every payload on the mod's channel round-trips through the codec registered for it
 * when the mod loads. travel looks up the registration by the payload's type id, checks its
 * direction against the class name's S2C or C2S prefix, encodes into a fresh buffer and decodes
 * back, requiring every byte to be read. assertSameFields compares the public instance fields of
 * what was sent and what was read, and payloadClasses lists the compiled payload classes so a new
 * class without a case fails the test. A second test checks the length limits on lobby actions and
 * image chunks from both the encoding and the decoding side.
 */
package com.welnonor.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welnonor.TestHost;

import io.netty.buffer.Unpooled;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Every payload on the mod's channel, through the codec the mod registered for it. */
class PacketsTest {
    private static final UUID A = new UUID(0x1122334455667788L, 0x99aabbccddeeff00L);
    private static final UUID B = new UUID(-1L, 42L);
    private static final UUID C = UUID.fromString("00000000-0000-0000-0000-000000000001");

    @BeforeAll
    static void loadMod() {
        // Loading the mod runs Net.register; the host itself is not needed afterwards.
        TestHost.start().close();
    }

    /** Encodes with the registered codec and decodes back; every byte must be read. */
    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> T travel(T payload) {
        // Registrations are only filled in by loading the mod, which loadMod does once before any
        // test.
        var registration = (PayloadRegistrar.Registration<T>) PayloadRegistrar.registration(payload.type().id());
        assertNotNull(registration, "not registered: " + payload.type().id());
        String name = payload.getClass().getSimpleName();
        // A class named S2C must be registered toward the client, and any other name toward the
        // server.
        assertEquals(name.startsWith("S2C"), registration.toClient(), name + " is registered the wrong way");
        FriendlyByteBuf wire = new FriendlyByteBuf(Unpooled.buffer());
        registration.codec().encode(wire, payload);
        T read = registration.codec().decode(wire);
        // No bytes left over means the decoder read exactly what the encoder wrote, with nothing
        // dropped or left behind.
        assertEquals(0, wire.readableBytes(), name + " left bytes unread");
        return read;
    }

    private static void assertSameFields(CustomPacketPayload sent, CustomPacketPayload read) {
        assertEquals(sent.getClass(), read.getClass());
        // getFields returns public fields only; statics are skipped, and deepEquals compares
        // arrays such as chunk bytes by content.
        for (Field f : sent.getClass().getFields()) {
            if (Modifier.isStatic(f.getModifiers())) continue;
            try {
                Object a = f.get(sent);
                Object b = f.get(read);
                assertTrue(Objects.deepEquals(a, b), sent.getClass().getSimpleName() + "." + f.getName()
                        + ": sent " + (a instanceof byte[] x ? Arrays.toString(x) : a) + ", read " + (b instanceof byte[] y ? Arrays.toString(y) : b));
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The S2C and C2S classes compiled into the mod's net package. */
    private static Set<String> payloadClasses() throws Exception {
        Path dir = Path.of(Net.class.getProtectionDomain().getCodeSource().getLocation().toURI()).resolve("com/welnonor/net");
        try (Stream<Path> files = Files.list(dir)) {
            // The pattern only matches names made of word characters, so nested classes containing
            // "$" are left out.
            return files.map(p -> p.getFileName().toString())
                    .filter(n -> n.matches("(S2C|C2S)\\w+\\.class"))
                    .map(n -> n.substring(0, n.length() - ".class".length()))
                    .collect(Collectors.toCollection(TreeSet::new));
        }
    }

    @Test
    void everyPayloadSurvivesItsRegisteredCodec() throws Exception {
        byte[] chunk = new byte[S2CImageChunkPacket.CHUNK_BYTES];
        // Fills the chunk with varying bytes, the int wrapping to a byte, so a codec that reorders
        // or drops bytes would show.
        for (int i = 0; i < chunk.length; i++) chunk[i] = (byte) (i * 31 + 7);
        // 32 characters, the longest action the next test shows to be accepted, since 33 is
        // refused.
        String action32 = "a".repeat(31) + "z";
        List<CustomPacketPayload> payloads = List.of(
                new S2CRolePacket(true, "волк", "entity.minecraft.wolf", "minecraft:wolf_spawn_egg", "minecraft:wolf",
                        "dossier.pack.animals", "animals", 9),
                new S2CHudPacket(4, 300, 2, 5, 6, 3, true, "Steve", 1, 7, 8),
                new S2COpenVotePacket(List.of(A, B, C), List.of("Alex", "Bob", "Cid"), 45),
                new S2COfferPacket(false, true, 3, 4, 12),
                new S2COpenGuessPacket("food", List.of("apple", "bread"), List.of("item.minecraft.apple", "Хлеб"),
                        List.of("minecraft:apple", "minecraft:bread"), List.of("", "minecraft:pig"), 30),
                new S2CEndPacket(true, false, "cat", "dossier.end.guessed", "Bob", List.of(B, A), List.of("Bob", "Alex")),
                new S2CResetPacket(),
                new S2CLobbyPacket(List.of(A, C), List.of("Steve", "Bot 1"), A, "Steve", true, "animals", 3, false, true, 1,
                        List.of("animals", "food"), List.of("dossier.pack.animals", "Еда"), List.of("minecraft:wolf_spawn_egg", ""),
                        List.of(12, 300)),
                new S2CLobbyListPacket(List.of(B, A), List.of("Bob", "Alex"), List.of(2, 16)),
                new S2COrderPacket(List.of(C, A, B), List.of("Cid", "Alex", "Bob"), 2, 5, 20, "It lives in the sea"),
                new S2CVoteResultPacket(List.of(A, B), List.of("Alex", "Bob"), List.of(3, 1), 2, B, "Bob", true, 4, 6, 8),
                new S2CImageManifestPacket("animals", List.of("wolf", "морской котик"), List.of("0123456789abcdef", "f".repeat(32))),
                new S2CImageChunkPacket("0123456789abcdef", 2, 3, chunk),
                new C2SLobbyActionPacket(action32, C.toString()),
                new C2SRequestImagePacket("e".repeat(32)),
                new C2SVotePacket(B),
                new C2SGuessPacket("морской котик", true));

        // Must match the compiled classes exactly, so a payload class added without a case here
        // fails this test.
        assertEquals(payloadClasses(), payloads.stream().map(p -> p.getClass().getSimpleName())
                .collect(Collectors.toCollection(TreeSet::new)), "a payload class is not covered");
        assertEquals(17, payloads.size());
        for (CustomPacketPayload sent : payloads) {
            assertSameFields(sent, travel(sent));
        }

        // Shorter parallel lists are padded on the wire: a label falls back to its word, an icon
        // and an entity to "".
        S2COpenGuessPacket guess = travel(new S2COpenGuessPacket("food", List.of("apple", "bread"),
                List.of("Apple"), List.of(), List.of("minecraft:cow"), 5));
        // The missing second label falls back to its word, "bread".
        assertEquals(List.of("Apple", "bread"), guess.labels);
        assertEquals(List.of("", ""), guess.icons);
        assertEquals(List.of("minecraft:cow", ""), guess.entities);
        assertEquals(5, guess.seconds);
    }

    @Test
    void oversizedActionsAndChunksAreRefused() {
        String action33 = "a".repeat(33);
        // The encoder refuses a 33-character action.
        assertThrows(RuntimeException.class, () -> travel(new C2SLobbyActionPacket(action33, "")));
        // A client that skips the encoder's check is still refused by the server's decoder.
        FriendlyByteBuf forged = new FriendlyByteBuf(Unpooled.buffer()).writeUtf(action33).writeUtf("");
        assertThrows(RuntimeException.class, () -> PayloadRegistrar.registration(C2SLobbyActionPacket.TYPE.id()).codec().decode(forged));
        // The largest chunk the client accepts, then one byte more.
        byte[] edge = new byte[S2CImageChunkPacket.CHUNK_BYTES + 64];
        // CHUNK_BYTES plus 64 bytes is still accepted and comes back at full length, while one
        // byte more is refused below.
        assertEquals(edge.length, travel(new S2CImageChunkPacket("h", 0, 1, edge)).data.length);
        assertThrows(RuntimeException.class,
                () -> travel(new S2CImageChunkPacket("h", 0, 1, new byte[S2CImageChunkPacket.CHUNK_BYTES + 65])));
    }
}
