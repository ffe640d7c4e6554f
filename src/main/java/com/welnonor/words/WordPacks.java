/*
 * Keeps a registry of word packs keyed by lower-cased id, filled by load() from the classpath
 * resources named in BUNDLED and then from each .json file in directory(), read in sorted path
 * order. Gson parses each source into a WordPack, and add() drops null or unusable ones, resolves
 * their word keys and puts the rest into an insertion-ordered map. A later pack whose id matches
 * an earlier one in any case replaces its value but keeps the earlier position. All public
 * accessors are synchronized on the class, as load() is, so none sees the map half refilled; the
 * list-returning ones hand out fresh lists.
 */
package com.welnonor.words;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.welnonor.Dossier;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.stream.Stream;

import net.neoforged.fml.loading.FMLPaths;

/**
 * Every theme the server offers: the packs bundled with the mod, then the JSON packs a server owner
 * drops into {@code <config>/dossier/packs/} (a pack with a bundled id replaces it).
 */
public final class WordPacks {

    /** The packs shipped in {@code data/dossier/packs/}. */
    private static final String[] BUNDLED = {"animals", "food"};

    private static final Gson GSON = new Gson();
    /**
     * Only random() draws from this, and it always runs under the class lock.
     */
    private static final Random RANDOM = new Random();

    /** lower-cased id → pack, in load order. */
    private static final Map<String, WordPack> PACKS = new LinkedHashMap<>();

    private WordPacks() {
    }

    /** The folder for a server owner's packs, beside the image folder. */
    public static Path directory() {
        return FMLPaths.CONFIGDIR.get().resolve("dossier").resolve("packs");
    }

    /** (Re)reads every pack; unusable ones are logged and left out. */
    public static synchronized void load() {
        // Clearing first means a pack whose file was deleted since the last load is gone after a
        // reload.
        PACKS.clear();
        for (String id : BUNDLED) {
            try (InputStream in = WordPacks.class.getResourceAsStream("/data/dossier/packs/" + id + ".json")) {
                // getResourceAsStream returns null rather than throwing when the resource is
                // absent from the classpath.
                if (in == null) {
                    Dossier.LOGGER.error("The bundled pack {} is missing", id);
                    continue;
                }
                add(read(new InputStreamReader(in, StandardCharsets.UTF_8)), "bundled pack " + id);
            } catch (IOException | JsonParseException e) {
                Dossier.LOGGER.error("Could not read the bundled pack {}", id, e);
            }
        }

        Path dir = directory();
        // If the folder cannot be created, load returns with only the bundled packs and without
        // logging the count.
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            Dossier.LOGGER.error("Could not prepare the pack directory", e);
            return;
        }
        try (Stream<Path> files = Files.list(dir)) {
            // The extension test uses Locale.ROOT, so "Pack.JSON" also matches. Files.list is not
            // recursive, so subfolders are ignored, and because the list is sorted, the later of
            // two files with the same id wins.
            for (Path file : files.filter(p -> p.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".json")).sorted().toList()) {
                try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    add(read(in), file.toString());
                } catch (IOException | JsonParseException e) {
                    Dossier.LOGGER.warn("Could not read the pack {}", file, e);
                }
            }
        } catch (IOException e) {
            Dossier.LOGGER.error("Could not list packs in {}", dir, e);
        }
        Dossier.LOGGER.info("Loaded {} word pack(s)", PACKS.size());
    }

    private static WordPack read(Reader in) {
        // Gson returns null for an empty reader, which add() treats as unusable.
        return GSON.fromJson(in, WordPack.class);
    }

    private static void add(WordPack pack, String source) {
        if (pack == null || !pack.isUsable()) {
            Dossier.LOGGER.warn("Skipping {}: a pack needs at least two words", source);
            return;
        }
        // This runs before the pack enters the map, so callers never receive a pack whose keys are
        // unresolved.
        pack.resolveWordKeys();
        PACKS.put(pack.id.toLowerCase(Locale.ROOT), pack);
    }

    public static synchronized List<WordPack> all() {
        return new ArrayList<>(PACKS.values());
    }

    /** The pack with this id, ignoring case. */
    public static synchronized Optional<WordPack> byId(String id) {
        // The key is lower-cased the same way as in add(), so byId("ANIMALS") finds the pack
        // stored under "animals".
        return Optional.ofNullable(PACKS.get(id.toLowerCase(Locale.ROOT)));
    }

    public static synchronized Optional<WordPack> random() {
        List<WordPack> packs = all();
        // The empty check avoids nextInt(0), which throws; otherwise the index runs from 0 to size
        // - 1.
        return packs.isEmpty() ? Optional.empty() : Optional.of(packs.get(RANDOM.nextInt(packs.size())));
    }

    public static synchronized List<String> ids() {
        List<String> out = new ArrayList<>();
        for (WordPack pack : PACKS.values()) {
            // Ids come back as written in the JSON, not as the lower-cased map keys.
            out.add(pack.id);
        }
        return out;
    }
}
