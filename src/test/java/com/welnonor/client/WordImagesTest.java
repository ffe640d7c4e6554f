/*
 * Tests WordImages on Steve's client, the side that maps pack and word to a picture hash from a
 * manifest, assembles pictures from chunks keyed by hash and caches them as files named by hash.
 * One test sends chunks out of order and checks that the cache file appears only when all have
 * arrived. Another sends hashes containing path steps and checks that no file anywhere under the
 * config folder changes. The last puts a local picture for one word beside a server picture for
 * another and checks that the local one is used without a request, while the other word is fetched
 * through the server.
 */
package com.welnonor.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.welnonor.TestHost;
import com.welnonor.net.S2CImageChunkPacket;
import com.welnonor.net.S2CImageManifestPacket;
import com.welnonor.words.ServerImages;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** Word pictures on Steve's client: assembled from chunks, cached safely, local files first. */
class WordImagesTest {

    /**
     * Sends a manifest that maps one word of one pack to one hash.
     */
    private static void manifest(String pack, String word, String hash) {
        WordImages.applyManifest(new S2CImageManifestPacket(pack, List.of(word), List.of(hash)));
    }

    /** Every regular file under the folder, or none when it does not exist. */
    private static List<Path> files(Path dir) {
        // A missing folder yields an empty list, so the before and after comparisons work before
        // the cache folder exists.
        if (!Files.exists(dir)) return List.of();
        try (Stream<Path> walk = Files.walk(dir)) {
            return walk.filter(Files::isRegularFile).toList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    void chunksOutOfOrderAssembleIntoACachedPicture() throws IOException {
        try (TestHost host = TestHost.start()) {
            byte[] data = TestHost.png(5, 3);
            String hash = "0123456789abcdef";
            manifest("Zoo", "Sea Lion", hash);
            // Splits the PNG into three chunks; for a length of 70 the cuts would be 0, 23, 46 and
            // 70, with the last chunk taking the remainder.
            int third = data.length / 3;
            int[] cuts = {0, third, 2 * third, data.length};
            // Chunks arrive as 2, 1, 0, and the cache file must not exist until index 0 completes
            // the set.
            for (int i = 2; i >= 0; i--) {
                WordImages.receiveChunk(new S2CImageChunkPacket(hash, i, 3, Arrays.copyOfRange(data, cuts[i], cuts[i + 1])));
                if (i > 0) assertFalse(Files.exists(WordImages.cacheDirectory().resolve(hash + ".png")));
            }
            // The manifest said "Zoo" and "Sea Lion", so the lookup by "zoo" and "sea-lion" must
            // still find the picture.
            WordImages.Picture picture = WordImages.get("zoo", "sea-lion");
            assertNotNull(picture);
            assertEquals(5, picture.width());
            assertEquals(3, picture.height());
            assertNotNull(host.mc.getTextureManager().getTexture(picture.id()));
            assertArrayEquals(data, Files.readAllBytes(WordImages.cacheDirectory().resolve(hash + ".png")));
        }
    }

    @Test
    void aHashThatLeavesTheCacheFolderIsNotWritten() {
        try (TestHost host = TestHost.start()) {
            // Two levels above the cache folder is the config folder, which the test snapshots
            // whole.
            Path config = WordImages.cacheDirectory().getParent().getParent();
            List<Path> before = files(config);
            // Both hashes step out of the cache folder; afterwards no evil.png may exist in either
            // place, and the set of files under config must be unchanged.
            WordImages.receiveChunk(new S2CImageChunkPacket("../evil", 0, 1, TestHost.png(2, 2)));
            WordImages.receiveChunk(new S2CImageChunkPacket("../../evil", 0, 1, TestHost.png(2, 3)));
            assertFalse(Files.exists(WordImages.cacheDirectory().resolveSibling("evil.png")));
            assertFalse(Files.exists(config.resolve("evil.png")));
            assertEquals(Set.copyOf(before), Set.copyOf(files(config)));
        }
    }

    @Test
    void aLocalPictureWinsWithoutAskingTheServer() throws IOException {
        try (TestHost host = TestHost.start()) {
            // The server can serve a 7x2 picture, from a folder the client does not look in for
            // this pack; padded to 50,000 bytes, it travels as three chunks.
            byte[] served = Arrays.copyOf(TestHost.png(7, 2), 50_000);
            TestHost.write(WordImages.directory().resolve("elsewhere/x.png"), served);
            // TestHost.start() emptied the images folder, so the served picture is the only one
            // and hashes().get(0) is its hash.
            ServerImages.load();
            String hash = ServerImages.hashes().get(0);
            // The local file is Lion.png under zoo, which the later lookup by "LION" must find.
            TestHost.write(WordImages.directory().resolve("zoo/Lion.png"), TestHost.png(5, 3));
            manifest("zoo", "lion", hash);
            // Both words point to the same hash, so only tiger lacks a local file.
            manifest("zoo", "tiger", hash);

            WordImages.Picture lion = WordImages.get("zoo", "LION");
            // Settling would deliver any request's chunks; an empty cache afterwards shows that
            // lion asked for nothing.
            host.settle();
            assertNotNull(lion);
            assertEquals(5, lion.width());
            assertEquals(3, lion.height());
            // Had the client asked for the hash, the server's picture would be in the cache now.
            assertEquals(List.of(), files(WordImages.cacheDirectory()));

            // tiger has no local file, so the same hash is fetched: the request path does work.
            assertNull(WordImages.get("zoo", "tiger"));
            // The first get for tiger returns null and starts the fetch; settling delivers the
            // chunks, the 7-pixel-wide picture loads, and the cache holds the full padded bytes.
            host.settle();
            WordImages.Picture tiger = WordImages.get("zoo", "tiger");
            assertNotNull(tiger);
            assertEquals(7, tiger.width());
            assertArrayEquals(served, Files.readAllBytes(WordImages.cacheDirectory().resolve(hash + ".png")));
            // After the same hash is fetched, lion must still resolve to its local picture.
            assertEquals(lion, WordImages.get("zoo", "lion"));
        }
    }
}
