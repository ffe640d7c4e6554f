/*
 * Checks how a word pack picks a clue for a word, which label key it shows for a word and for
 * itself, and which JSON files WordPacks.load() accepts. Clue choice is random, so draws calls
 * hintFor 400 times on a seeded Random and the checks allow slack in the shares. labelFor gives
 * entity or item keys only after resolveWordKeys has run; the load test writes files into
 * WordPacks.directory() inside a TestHost, then reloads.
 */
package com.welnonor.words;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welnonor.TestHost;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** A pack's clues, labels and name, and which packs the server takes. */
class WordPackTest {
    /**
     * A clue never drawn has no key, so the map's size counts distinct clues.
     */
    private static Map<String, Integer> draws(WordPack pack, String word, long seed) {
        Random rng = new Random(seed);
        Map<String, Integer> seen = new HashMap<>();
        for (int i = 0; i < 400; i++) seen.merge(pack.hintFor(word, rng), 1, Integer::sum);
        return seen;
    }

    @Test
    void hintsPreferTheWordsOwnThenThePacksThenNothing() {
        WordPack pack = new WordPack();
        pack.words = List.of("wolf", "cat", "pig");
        pack.wordHints = new HashMap<>(Map.of("wolf", List.of("howls", "pack"), "cat", List.of()));
        pack.hints = List.of("an animal", "has legs");

        // Own clues three times in four, the pack's the rest; every clue comes up.
        Map<String, Integer> wolf = draws(pack, "wolf", 7);
        // Three in four of 400 is about 300 own and 100 shared; the bounds 250 and 50 leave room
        // for chance, and size 4 means every clue came up.
        int own = wolf.getOrDefault("howls", 0) + wolf.getOrDefault("pack", 0);
        int shared = wolf.getOrDefault("an animal", 0) + wolf.getOrDefault("has legs", 0);
        assertEquals(400, own + shared, wolf.toString());
        assertTrue(own > 250 && shared > 50 && wolf.size() == 4, wolf.toString());
        // An empty list of own clues, like none at all, leaves the pack's.
        assertEquals(Set.of("an animal", "has legs"), draws(pack, "cat", 3).keySet());

        pack.hints = List.of();
        assertEquals(Set.of("howls", "pack"), draws(pack, "wolf", 11).keySet());
        // pig has no own clues and the pack has none, so all 400 draws return the empty string.
        assertEquals(Map.of("", 400), draws(pack, "pig", 5));
    }

    @Test
    void labelsComeFromTheEntityThenTheItemElseTheWord() {
        WordPack pack = new WordPack();
        pack.words = List.of("wolf", "apple", "gadget", "idea");
        pack.wordEntities = Map.of("wolf", "minecraft:wolf", "apple", "othermod:apple_thing");
        pack.wordIcons = Map.of("wolf", "minecraft:wolf_spawn_egg", "apple", "minecraft:apple", "gadget", "othermod:thing");
        // Before resolveWordKeys the entity is ignored and the word itself is the label.
        assertEquals("wolf", pack.labelFor("wolf"));
        pack.resolveWordKeys();
        assertEquals("entity.minecraft.wolf", pack.labelFor("wolf"));
        // apple's entity othermod:apple_thing gives no key, so its icon's item key is used;
        // gadget's icon gives none either, so the word stays.
        assertEquals("item.minecraft.apple", pack.labelFor("apple"));
        assertEquals("gadget", pack.labelFor("gadget"));
        assertEquals("idea", pack.labelFor("idea"));

        pack.name = "Zoo";
        assertEquals("Zoo", pack.displayKey());
        pack.nameKey = "dossier.pack.zoo";
        assertEquals("dossier.pack.zoo", pack.displayKey());
        pack.nameKey = null;
        assertEquals("Zoo", pack.displayKey());
    }

    @Test
    void loadLeavesOutUnusablePacksAndServerPacksReplaceBundledOnes() {
        try (TestHost host = TestHost.start()) {
            assertEquals(List.of("animals", "food"), WordPacks.ids());
            // Only good.json and zz_animals.json count: one word, no words, no word list, broken
            // JSON and a non-.json file are all left out.
            write("one.json", "{\"id\": \"one\", \"words\": [\"alone\"]}");
            write("none.json", "{\"id\": \"none\", \"words\": []}");
            write("nowords.json", "{\"id\": \"nowords\"}");
            write("broken.json", "{\"id\": \"broken\", \"words\": [");
            write("good.json", "{\"id\": \"Good\", \"words\": [\"x\", \"y\"], \"wordIcons\": {\"x\": \"minecraft:stick\"}}");
            write("zz_animals.json", "{\"id\": \"animals\", \"name\": \"Beasts\", \"words\": [\"yak\", \"emu\"]}");
            write("notes.txt", "{\"id\": \"notes\", \"words\": [\"a\", \"b\"]}");
            WordPacks.load();

            // Server packs follow bundled ones and keep their id's case, and zz_animals.json's
            // "animals" takes the bundled pack's place with its own name and words.
            assertEquals(List.of("animals", "food", "Good"), WordPacks.ids());
            // byId ignores case: "ANIMALS" and "good" both resolve.
            WordPack animals = WordPacks.byId("ANIMALS").orElseThrow();
            assertEquals("Beasts", animals.name);
            assertEquals(List.of("yak", "emu"), animals.words);
            // A loaded pack has its labels worked out.
            assertEquals("item.minecraft.stick", WordPacks.byId("good").orElseThrow().labelFor("x"));
        }
    }

    private static void write(String name, String json) {
        TestHost.write(WordPacks.directory().resolve(name), json.getBytes(StandardCharsets.UTF_8));
    }
}
