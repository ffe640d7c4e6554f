/*
 * Checks the server's store of word pictures: how a word becomes a lookup key, which words of a
 * pack get a picture in the manifest and under which name, and the file size cap. Each file case
 * writes PNGs under the config directory's dossier/images/<pack>/ folder inside a TestHost, runs
 * ServerImages.load() once every file is written, then queries manifest, missing, byHash and
 * hashes.
 */
package com.welnonor.words;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.welnonor.TestHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.neoforged.fml.loading.FMLPaths;
import org.junit.jupiter.api.Test;

/** The server's word pictures: names, the manifest a pack sends, the size cap. */
class ServerImagesTest {
    /**
     * The file name keeps its case, spaces and dashes, so matching it to a word relies on
     * normalize.
     */
    private static void picture(String pack, String name, byte[] data) {
        TestHost.write(FMLPaths.CONFIGDIR.get().resolve("dossier/images/" + pack + "/" + name + ".png"), data);
    }

    private static WordPack pack(String id, String... words) {
        WordPack pack = new WordPack();
        pack.id = id;
        pack.words = List.of(words);
        return pack;
    }

    @Test
    void normalizeKeepsOnlyLowerCaseLettersAndDigits() {
        // Case folds down, every character that is not a letter or digit is dropped, Cyrillic
        // letters stay, and ё or Ё becomes е.
        assertEquals("templarassassin", ServerImages.normalize("Templar-Assassin"));
        assertEquals("морскойкотик", ServerImages.normalize("  Морской котик! "));
        assertEquals("ежик", ServerImages.normalize("Ёжик"));
        assertEquals("ежевика", ServerImages.normalize("ёжевика"));
        assertEquals("r2d2", ServerImages.normalize("R2_D2'"));
        assertEquals("", ServerImages.normalize(" -_.'!? "));
    }

    @Test
    void manifestListsWordsUnderTheirOwnNameAndFindsAliases() {
        try (TestHost host = TestHost.start()) {
            byte[] own = TestHost.png(2, 3);
            byte[] alias = TestHost.png(4, 5);
            byte[] shared = TestHost.png(6, 7);
            picture("zoo", "Sea Lion", own);
            picture("zoo", "omega", alias);
            picture("zoo", "ёж-ик", shared);
            picture("zoo", "stranger", TestHost.png(8, 1));
            picture("elsewhere", "tiger", TestHost.png(1, 9));
            ServerImages.load();

            // The id is "Zoo" while the folder is "zoo", yet pictures are found, so the folder
            // lookup ignores case.
            WordPack pack = pack("Zoo", "sea-lion", "tiger", "hedgehog", "gamma");
            // gamma's only alias has no picture; hedgehog's first alias has none either, but its
            // second, "Ежик", normalizes to "ежик" like the file "ёж-ик".
            pack.wordAliases = Map.of("sea-lion", List.of("omega"),
                    "hedgehog", List.of("nothing here", "Ежик"),
                    "gamma", List.of("delta"));
            List<String> words = new ArrayList<>();
            List<String> hashes = new ArrayList<>();
            // Fills two parallel lists in pack word order: word i's picture has hash i.
            ServerImages.manifest(pack, words, hashes);

            // sea-lion has its own picture and an alias picture: its own wins. hedgehog has one
            // only through its second alias, and is listed under its own name. tiger's picture
            // belongs to another pack.
            assertEquals(List.of("sea-lion", "hedgehog"), words);
            assertEquals(2, hashes.size());
            assertArrayEquals(own, ServerImages.byHash(hashes.get(0)));
            assertArrayEquals(shared, ServerImages.byHash(hashes.get(1)));
            // missing keeps pack order: tiger's file sits in another pack's folder, and gamma has
            // neither a picture nor an alias with one.
            assertEquals(List.of("tiger", "gamma"), ServerImages.missing(pack));
            assertNull(ServerImages.byHash("0000000000000000"));
        }
    }

    @Test
    void picturesOverHalfAMegabyteAreSkipped() {
        try (TestHost host = TestHost.start()) {
            byte[] base = TestHost.png(3, 3);
            // Trailing bytes after the image keep it a PNG; only the file size matters here.
            byte[] edge = Arrays.copyOf(base, 512 * 1024);
            byte[] over = Arrays.copyOf(base, 512 * 1024 + 1);
            over[over.length - 1] = 1;
            picture("big", "edge", edge);
            picture("big", "over", over);
            ServerImages.load();

            WordPack pack = pack("big", "edge", "over");
            assertEquals(List.of("over"), ServerImages.missing(pack));
            // The skipped file adds no entry, so only edge's hash is listed.
            assertEquals(1, ServerImages.hashes().size());
            assertArrayEquals(edge, ServerImages.byHash(ServerImages.hashes().get(0)));
        }
    }
}
