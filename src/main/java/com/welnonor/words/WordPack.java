package com.welnonor.words;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

/** A theme of words with their icons, aliases and clues. */
public class WordPack {
    public String id = "unknown";
    public String name = "Без названия";
    /** Translation key shown instead of {@link #name} when set. */
    public String nameKey = "";
    public String icon = "minecraft:paper";
    public int version = 1;
    public List<String> words = List.of();
    /** word -> item id, e.g. "собака" -> "minecraft:wolf_spawn_egg". */
    public Map<String, String> wordIcons = new HashMap<>();
    /**
     * word → entity id ({@code "photo": "minecraft:wolf"}). When set, the entity's translation key
     * takes precedence over the item's in {@link #resolveWordKeys}.
     */
    public Map<String, String> wordEntities = new HashMap<>();
    /** word -> extra accepted spellings/synonyms. */
    public Map<String, List<String>> wordAliases = new HashMap<>();
    /** word -> clues that point at THIS word specifically. */
    public Map<String, List<String>> wordHints = new HashMap<>();
    /** Clues shared by the whole pack, used when no word-specific one exists. */
    public List<String> hints = List.of();

    public boolean isUsable() {
        // A pack with fewer than two words, or no word list at all, is rejected.
        return words != null && words.size() >= 2;
    }

    /**
     * What the player actually looks at: the translation key when the pack ships one, otherwise the
     * plain name.
     */
    public String displayKey() {
        // An empty nameKey counts as unset and falls back to the plain name.
        return nameKey != null && !nameKey.isEmpty() ? nameKey : name;
    }

    /** Item id suggesting this word, or "" if the pack doesn't say. */
    public String iconFor(String word) {
        // A null map is treated as empty, as in entityFor and aliasesFor.
        if (wordIcons == null) return "";
        String id = wordIcons.get(word);
        return id == null ? "" : id;
    }

    /** Entity id whose model should be drawn for this word, or "" if the pack says nothing. */
    public String entityFor(String word) {
        if (wordEntities == null) return "";
        String id = wordEntities.get(word);
        return id == null ? "" : id;
    }

    /** Cached translation keys, filled by {@link #resolveWordKeys}. */
    private transient Map<String, String> wordKeys = new HashMap<>();

    /** What to print for this word: its translation key if known, otherwise the word itself. */
    public String labelFor(String word) {
        // Until resolveWordKeys has run, every word prints as itself.
        String key = wordKeys.get(word);
        return key == null ? word : key;
    }

    /**
     * Works out translation keys from whatever visual the pack names: the entity first, then the
     * item. A word with no entity and no icon keeps its own spelling — there is nothing to
     * translate it from.
     */
    public void resolveWordKeys() {
        Map<String, String> resolved = new HashMap<>();
        for (String word : words) {
            String entity = entityFor(word);
            if (!entity.isEmpty()) {
                EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.parse(entity)).orElse(null);
                // An entity id that isn't registered falls through to the item icon.
                if (type != null) {
                    resolved.put(word, type.getDescriptionId());
                    continue;
                }
            }
            String item = iconFor(word);
            if (!item.isEmpty()) {
                Item found = BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(item)).orElse(null);
                if (found != null) {
                    resolved.put(word, found.getDescriptionId());
                }
            }
        }
        // The finished map is swapped in as a whole, so labelFor never reads a half-filled one.
        this.wordKeys = resolved;
    }

    /**
     * A clue for this word. Prefers content written for it; when pack clues exist too, one of them
     * is picked a quarter of the time instead.
     */
    public String hintFor(String word, Random rng) {
        List<String> own = wordHints == null ? null : wordHints.get(word);
        boolean hasOwn = own != null && !own.isEmpty();
        boolean hasShared = hints != null && !hints.isEmpty();

        // nextInt(4) > 0 holds for 1, 2 or 3, so the word's own clue is chosen 3 times in 4 and a
        // pack clue 1 time in 4. Without pack clues, the word's own clue is always used.
        if (hasOwn && (!hasShared || rng.nextInt(4) > 0)) {
            return own.get(rng.nextInt(own.size()));
        }
        if (hasShared) {
            return hints.get(rng.nextInt(hints.size()));
        }
        // A word with no clue of its own and a pack with no shared clues gives an empty string,
        // not null.
        return "";
    }

    public List<String> aliasesFor(String word) {
        if (wordAliases == null) return List.of();
        List<String> aliases = wordAliases.get(word);
        return aliases == null ? List.of() : aliases;
    }
}
