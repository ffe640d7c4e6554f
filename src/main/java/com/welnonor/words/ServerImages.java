package com.welnonor.words;

import com.welnonor.Dossier;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import net.neoforged.fml.loading.FMLPaths;

/**
 * The server-side image store: the pictures for the words of each pack, kept on the server.
 *
 * <p>An image is {@code <config>/dossier/images/<pack>/<word>.png}, grouped by pack so nothing
 * referenced twice by name is ambiguous. Each picture is identified by a short hash of its bytes:
 * a renamed-but-identical file is the same image and a changed one is not.
 *
 * <p>{@link #manifest} builds a digest (name + hash per word), and {@link #byHash} serves the bytes
 * behind a single hash.
 */
public final class ServerImages {

    /** A picture bigger than this is skipped at load — it is a mistake, not an image. */
    private static final int MAX_BYTES = 512 * 1024;

    /** hash → file, for serving a request without keeping the bytes in memory. */
    private static final Map<String, Path> BY_HASH = new LinkedHashMap<>();
    /** normalised(pack + "/" + word) → hash. */
    private static final Map<String, String> BY_WORD = new LinkedHashMap<>();

    private ServerImages() {
    }

    /**
     * The canonical form of a word: lower case, letters and digits only, with ё folded into е.
     * A picture kept as {@code Ёжик} is then found as {@code ежик} too.
     */
    public static String normalize(String raw) {
        StringBuilder out = new StringBuilder(raw.length());
        for (char c : raw.toLowerCase(Locale.ROOT).toCharArray()) {
            if (Character.isLetterOrDigit(c)) {
                // Lower-casing first turns Ё into ё so the fold catches both cases. Spaces,
                // hyphens and punctuation are dropped, so "Морской котик" and "морской-котик"
                // share the key "морскойкотик".
                out.append(c == 'ё' ? 'е' : c);   // covers 0-9, Latin and Cyrillic
            }
        }
        return out.toString();
    }

    /** The directory holding every word's picture, one sub-folder per pack. */
    public static Path directory() {
        return FMLPaths.CONFIGDIR.get().resolve("dossier").resolve("images");
    }

    /**
     * (Re)reads the store, so a picture added on disk shows up on the next call.
     */
    public static synchronized void load() {
        // Both maps are emptied before anything else, so a file deleted on disk disappears on
        // reload. If the directory can't be created, the store stays empty.
        BY_HASH.clear();
        BY_WORD.clear();

        Path root = directory();
        try {
            Files.createDirectories(root);
        } catch (IOException e) {
            Dossier.LOGGER.error("Could not prepare the image directory", e);
            return;
        }

        try (Stream<Path> packs = Files.list(root)) {
            packs.filter(Files::isDirectory).forEach(ServerImages::loadPack);
        } catch (IOException e) {
            Dossier.LOGGER.error("Could not read images from {}", root, e);
        }

        if (!BY_WORD.isEmpty()) {
            Dossier.LOGGER.info("Loaded {} word picture(s)", BY_WORD.size());
        }
    }

    private static void loadPack(Path dir) {
        // The folder name is the pack id. It is matched case-insensitively because key()
        // lower-cases the pack id as well.
        String pack = dir.getFileName().toString().toLowerCase(Locale.ROOT);
        try (Stream<Path> files = Files.list(dir)) {
            files.filter(p -> p.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".png"))
                    .forEach(file -> {
                        try {
                            long size = Files.size(file);
                            // The size is checked before reading, so an oversized file is never
                            // pulled into memory. The limit is 524288 bytes.
                            if (size > MAX_BYTES) {
                                Dossier.LOGGER.warn("Skipping {}: {} KB is too big for a word picture",
                                        file, size / 1024);
                                return;
                            }
                            byte[] data = Files.readAllBytes(file);
                            String name = file.getFileName().toString();
                            // The extension test ignores case, and ".PNG" has the same length as
                            // ".png", so either is stripped correctly.
                            String word = name.substring(0, name.length() - ".png".length());
                            String hash = hash(data);
                            // Identical files share one hash and one entry, and the last one
                            // listed keeps the path. Two files whose names normalise to the same
                            // word also collide, and the one listed last wins.
                            BY_HASH.put(hash, file);
                            BY_WORD.put(key(pack, word), hash);
                        } catch (IOException readError) {
                            Dossier.LOGGER.warn("Could not read {}", file, readError);
                        }
                    });
        } catch (IOException e) {
            Dossier.LOGGER.warn("Could not list {}", dir, e);
        }
    }

    private static String key(String pack, String word) {
        return pack.toLowerCase(Locale.ROOT) + "/" + normalize(word);
    }

    /**
     * Short version tag for a picture's bytes.
     *
     * <p>SHA-256, and truncated — this is not about security, a hash here is a cache-busting version,
     * so it only has to change when the picture does.
     */
    private static String hash(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data);
            StringBuilder hex = new StringBuilder(16);
            // Only the first 8 digest bytes are used, two hex chars each, giving a 16-character
            // tag.
            for (int i = 0; i < 8; i++) {
                hex.append(String.format("%02x", digest[i]));   // 16 hex chars is plenty w/o security
            }
            return hex.toString();
        } catch (Exception e) {
            // Without SHA-256 the tag falls back to Arrays.hashCode in hex, which is at most 8
            // characters long.
            return Integer.toHexString(Arrays.hashCode(data));
        }
    }

    /**
     * The digest of whatever this pack's words have images for.
     *
     * <p>Words without a picture are simply absent; a word that only matches through an alias gets
     * the picture under <em>its</em> name, which is how alias images are shared with no new content.
     *
     * @param outWords every word that has a picture
     * @param outHashes the matching hashes, index-for-index
     */
    public static synchronized void manifest(WordPack pack, List<String> outWords, List<String> outHashes) {
        // The two lists grow together in pack order, so index i of one always matches index i of
        // the other. The pack's own word is recorded even when its picture was found through an
        // alias.
        for (String word : pack.words) {
            String hash = hashFor(pack, word);
            if (hash == null) {
                continue;
            }
            outWords.add(word);
            outHashes.add(hash);
        }
    }

    /** Words that have no picture under any of their names. */
    public static synchronized List<String> missing(WordPack pack) {
        List<String> out = new ArrayList<>();
        for (String word : pack.words) {
            if (hashFor(pack, word) == null) {
                out.add(word);
            }
        }
        return out;
    }

    private static String hashFor(WordPack pack, String word) {
        String hash = BY_WORD.get(key(pack.id, word));
        if (hash != null) {
            return hash;
        }
        // The word's own name is tried first, then its aliases in listed order. The first alias
        // that has a picture wins.
        for (String alias : pack.aliasesFor(word)) {
            hash = BY_WORD.get(key(pack.id, alias));
            if (hash != null) {
                return hash;
            }
        }
        return null;
    }

    /** True when no pack on this server carries a single picture. */
    public static synchronized boolean isEmpty() {
        return BY_WORD.isEmpty();
    }

    /** The bytes behind a hash, or {@code null} if it is unknown or the file can't be read. */
    public static synchronized byte[] byHash(String hash) {
        Path file = BY_HASH.get(hash);
        if (file == null) {
            return null;
        }
        try {
            // The file is read now rather than at load, so the bytes reflect the file as it is at
            // this moment.
            return Files.readAllBytes(file);
        } catch (IOException e) {
            Dossier.LOGGER.warn("Could not re-read {}", file, e);
            return null;
        }
    }

    /** Every hash this server can serve right now. */
    public static synchronized List<String> hashes() {
        // This is a copy, so the caller can iterate it while load() refills the map.
        return new ArrayList<>(BY_HASH.keySet());
    }
}
