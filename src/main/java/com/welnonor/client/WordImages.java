package com.welnonor.client;

import com.welnonor.Dossier;
import com.welnonor.net.C2SRequestImagePacket;
import com.welnonor.net.Net;
import com.welnonor.net.S2CImageChunkPacket;
import com.welnonor.net.S2CImageManifestPacket;
import com.welnonor.words.ServerImages;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.fml.loading.FMLPaths;

/**
 * The registry of word pictures on the client.  A picture comes from two sources: an image folder
 * on disk ({@code config/dossier/images/<pack>/<word>.png}) and a copy synced from the server for
 * words not present on the disk.  Local wins: if a word has been found on the disk, the server is
 * not contacted at all.
 */
@OnlyIn(Dist.CLIENT)
public final class WordImages {

    /** A registered picture: its texture and its size. */
    public record Picture(ResourceLocation id, int width, int height) {}

    private static final Map<String, Picture> LOCAL = new HashMap<>();
    private static final Set<String> LOCAL_MISSES = new HashSet<>();
    /** Files of each theme's folder: a normalized name to the path. */
    private static final Map<String, Map<String, Path>> LOCAL_INDEX = new HashMap<>();

    private static final Map<String, String> MANIFEST = new HashMap<>();
    private static final Map<String, Picture> SYNCED = new HashMap<>();
    private static final Set<String> REQUESTED = new HashSet<>();
    private static final Set<String> FAILED = new HashSet<>();
    private static final Map<String, byte[][]> PENDING = new HashMap<>();

    private WordImages() {}

    /** The folder where the player puts their PNGs. */
    public static Path directory() {
        return FMLPaths.CONFIGDIR.get().resolve("dossier").resolve("images");
    }

    /** Downloaded pictures, so as not to fetch what was already fetched. */
    public static Path cacheDirectory() {
        return FMLPaths.CONFIGDIR.get().resolve("dossier").resolve("imagecache");
    }

    /** The picture of a word, if it is found locally or has already been fetched from the server. */
    public static Picture get(String pack, String word) {
        // Null or empty input returns null without any lookup or request.
        if (pack == null || pack.isEmpty() || word == null || word.isEmpty()) return null;
        String packId = pack.toLowerCase(Locale.ROOT);
        String key = packId + '/' + ServerImages.normalize(word);

        // A local file always wins. For such words the manifest is not consulted and nothing is
        // requested.
        Picture local = local(key, packId, word);
        if (local != null) return local;

        String hash = MANIFEST.get(key);
        if (hash == null) return null;   // the server does not have an image for the word
        Picture synced = SYNCED.get(hash);
        if (synced != null) return synced;
        if (FAILED.contains(hash)) return null;

        // Is there the file from a previous session?
        if (loadFromCache(hash)) return SYNCED.get(hash);

        // add() returns false for a hash already asked for, so at most one request goes out per
        // hash. Until its chunks arrive this call keeps returning null.
        if (REQUESTED.add(hash)) Net.toServer(new C2SRequestImagePacket(hash));
        return null;
    }

    private static Picture local(String key, String pack, String word) {
        Picture cached = LOCAL.get(key);
        if (cached != null) return cached;
        if (LOCAL_MISSES.contains(key)) return null;

        // The folder is listed once per pack. Files added later are unseen until clear() empties
        // the index.
        Path file = localIndex(pack).get(ServerImages.normalize(word));
        if (file == null) {
            LOCAL_MISSES.add(key);
            return null;
        }
        try (InputStream in = Files.newInputStream(file)) {
            Picture picture = register("local_" + safeId(key), in.readAllBytes());
            LOCAL.put(key, picture);
            return picture;
        } catch (Exception e) {
            Dossier.LOGGER.warn("Could not load word image {}", file, e);
            // A file that fails to decode is remembered as a miss and is not retried until
            // clear().
            LOCAL_MISSES.add(key);
            return null;
        }
    }

    private static Map<String, Path> localIndex(String pack) {
        Map<String, Path> index = LOCAL_INDEX.get(pack);
        if (index != null) return index;
        Map<String, Path> built = new HashMap<>();
        Path dir = directory().resolve(pack);
        if (Files.isDirectory(dir)) {
            try (Stream<Path> files = Files.list(dir)) {
                files.filter(p -> p.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".png"))
                        .forEach(p -> {
                            String name = p.getFileName().toString();
                            // The four characters of ".png" are stripped before normalizing. If
                            // two files normalize to the same name, whichever is listed later
                            // replaces the other.
                            built.put(ServerImages.normalize(name.substring(0, name.length() - 4)), p);
                        });
            } catch (Exception e) {
                Dossier.LOGGER.warn("Could not list {}", dir, e);
            }
        }
        // The index is stored even when the folder is missing or listing failed, so that pack's
        // folder is not listed again.
        LOCAL_INDEX.put(pack, built);
        return built;
    }

    /* ===================== Data from the server ===================== */

    /** The server told what images it has: only the hashes, no data. */
    public static void applyManifest(S2CImageManifestPacket packet) {
        String pack = packet.packId.toLowerCase(Locale.ROOT);
        for (int i = 0; i < packet.words.size(); i++) {
            // The words and hashes are parallel lists read at the same index. The hashes list must
            // be at least as long as the words list.
            MANIFEST.put(pack + '/' + ServerImages.normalize(packet.words.get(i)), packet.hashes.get(i));
        }
    }

    /** A piece of a picture from the server, assembles it once everything has arrived. */
    public static void receiveChunk(S2CImageChunkPacket packet) {
        // Chunks for an already registered hash are ignored, and so is a non-positive total.
        if (SYNCED.containsKey(packet.hash) || packet.total <= 0) return;

        // The array length is fixed by the first chunk's total. Later chunks are bounded by that
        // length even if they carry a different total.
        byte[][] parts = PENDING.computeIfAbsent(packet.hash, h -> new byte[packet.total][]);
        if (packet.index < 0 || packet.index >= parts.length) return;
        // A repeated index overwrites the earlier piece.
        parts[packet.index] = packet.data;

        int size = 0;
        for (byte[] part : parts) {
            if (part == null) return;   // there are not yet all the pieces
            size += part.length;
        }
        // The entry is dropped before decoding, so a broken picture leaves no half-filled entry
        // behind.
        PENDING.remove(packet.hash);

        byte[] full = new byte[size];
        int offset = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, full, offset, part.length);
            offset += part.length;
        }
        try {
            // The bytes are registered before they are cached, so only data that decoded as an
            // image reaches the disk. A failed decode skips saveToCache.
            SYNCED.put(packet.hash, register("sync_" + packet.hash, full));
            saveToCache(packet.hash, full);
        } catch (Exception e) {
            Dossier.LOGGER.warn("Broken picture received for {}", packet.hash, e);
            // A hash that failed to decode is never requested again until clear().
            FAILED.add(packet.hash);
        }
    }

    /* ===================== The cache of downloaded ones ===================== */

    private static boolean loadFromCache(String hash) {
        Path file = cacheFile(hash);
        if (file == null || !Files.isRegularFile(file)) return false;
        try {
            // A cached file that does not decode is deleted, and get() falls through to requesting
            // it from the server.
            SYNCED.put(hash, register("sync_" + hash, Files.readAllBytes(file)));
            return true;
        } catch (Exception e) {
            Dossier.LOGGER.warn("Broken cached picture {}, refetching", file, e);
            try { Files.deleteIfExists(file); } catch (Exception ignored) {}
            return false;
        }
    }

    private static void saveToCache(String hash, byte[] data) {
        try {
            Path file = cacheFile(hash);
            if (file == null) {
                Dossier.LOGGER.warn("Could not cache picture {}: bad name", hash);
                return;
            }
            Path dir = cacheDirectory();
            Files.createDirectories(dir);
            // A write failure is only logged. The texture stays registered for this session.
            Files.write(file, data);
        } catch (Exception e) {
            Dossier.LOGGER.warn("Could not cache picture {}", hash, e);
        }
    }

    /** The cache file of a picture, or null if the name would lead outside the cache folder. */
    private static Path cacheFile(String hash) {
        try {
            Path dir = cacheDirectory().toAbsolutePath().normalize();
            // The hash comes from the server, so the resolved path is normalized and must stay
            // strictly inside the cache folder. A name like "../x" resolves outside and gives
            // null, and so does a name that resolves to the folder itself.
            Path file = dir.resolve(hash + ".png").normalize();
            return file.startsWith(dir) && !file.equals(dir) ? file : null;
        } catch (InvalidPathException e) {
            return null;
        }
    }

    private static Picture register(String name, byte[] data) throws Exception {
        NativeImage image;
        try (InputStream in = new ByteArrayInputStream(data)) {
            image = NativeImage.read(in);
        }
        int width = image.getWidth();
        int height = image.getHeight();
        DynamicTexture texture = new DynamicTexture(image);
        texture.setFilter(true, false);   // linear filtering, no mipmaps

        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("dossier", "word/" + name);
        Minecraft.getInstance().getTextureManager().register(id, texture);
        return new Picture(id, width, height);
    }

    /** A valid part of a texture id. */
    private static String safeId(String key) {
        StringBuilder sb = new StringBuilder();
        for (char c : key.toLowerCase(Locale.ROOT).toCharArray()) {
            // Lowercase is applied first. Any other character becomes '_' plus its code, so "a b"
            // becomes "a_32b".
            if (c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '/' || c == '.' || c == '-') sb.append(c);
            else sb.append('_').append((int) c);
        }
        return sb.toString();
    }

    /** Creates the folder and a memo on how to use it. */
    public static void ensureFolder() {
        try {
            Path dir = directory();
            Files.createDirectories(dir);
            Path readme = dir.resolve("КАК ДОБАВИТЬ КАРТИНКИ.txt");
            // An existing memo is never overwritten.
            if (Files.exists(readme)) return;
            Files.writeString(readme, """
                    Картинки для слов.

                    Клади PNG сюда:
                        config/dossier/images/<id темы>/<любое имя>.png

                    Имя файла сопоставляется со словом свободно: регистр, пробелы, дефисы,
                    подчёркивания и апострофы игнорируются. Для слова "Templar Assassin" подойдут
                    templar_assassin.png, Templar-Assassin.png, templarassassin.png и так далее.

                    Картинку видит мирный на карточке роли и шпион в списке догадки.
                    Пропорции сохраняются, размер подгоняется сам. Больше 512 КБ мод не возьмёт.

                    КАРТИНКИ РАЗДАЁТ СЕРВЕР. Достаточно положить их в эту папку на той машине,
                    где запущен мир или сервер, — остальные скачают сами и запомнят.
                    В одиночной игре это просто твоя папка.

                    Чтобы игра перечитала новые файлы, выполни /spy reload или перезайди в мир.
                    """);
        } catch (Exception e) {
            Dossier.LOGGER.warn("Could not prepare the word image folder", e);
        }
    }

    /** Releases all the textures and forgets everything known. */
    public static void clear() {
        Minecraft mc = Minecraft.getInstance();
        // Textures are released before the maps are cleared, because their ids are only reachable
        // through these maps.
        for (Picture p : LOCAL.values()) mc.getTextureManager().release(p.id());
        for (Picture p : SYNCED.values()) mc.getTextureManager().release(p.id());
        LOCAL.clear();
        LOCAL_MISSES.clear();
        LOCAL_INDEX.clear();
        SYNCED.clear();
        MANIFEST.clear();
        // Forgetting requests and failures lets every hash be fetched again.
        REQUESTED.clear();
        FAILED.clear();
        PENDING.clear();
    }
}
