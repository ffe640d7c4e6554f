package com.welnonor;

import com.welnonor.config.SpyConfig;
import com.welnonor.game.GameManager;
import com.welnonor.game.Phase;
import com.welnonor.game.SpyGame;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The host as the example runs it, for tests: the mod loaded once per JVM in a temporary game
 * folder, a fresh integrated server per test with Steve (an operator) on the client.
 */
public final class TestHost implements AutoCloseable {
    private static ModContainer container;

    public final MinecraftServer server = new MinecraftServer();
    public final Minecraft mc = Minecraft.getInstance();
    public final ServerPlayer steve;

    private TestHost() {
        server.start();
        steve = server.login("Steve", 4);
        mc.joinWorld(server, steve);
    }

    /** A new server with Steve on the client; word pictures and packs of earlier tests are gone. */
    public static TestHost start() {
        try {
            if (container == null) {
                System.setProperty("game.dir", Files.createTempDirectory("dossier-test").toString());
                container = ModLoader.load(Dossier.class);
            }
            Path dossier = FMLPaths.CONFIGDIR.get().resolve("dossier");
            for (String folder : List.of("packs", "imagecache", "images")) delete(dossier.resolve(folder));
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return new TestHost();
    }

    public static ModContainer container() {
        return container;
    }

    private static void delete(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> files = Files.walk(dir)) {
            for (Path p : files.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        }
    }

    public static void write(Path file, byte[] data) {
        try {
            Files.createDirectories(file.getParent());
            Files.write(file, data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A valid PNG of the given size; different sizes give different bytes. */
    public static byte[] png(int width, int height) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Sets config values for a test; close() puts every value back to its default. */
    public <T> TestHost set(ModConfigSpec.ConfigValue<T> value, T to) {
        value.set(to);
        return this;
    }

    /** Short phases: reveal 3 s, order 2 s, turns 10 s, vote 5 s, vote result 2 s, end 3 s. */
    public TestHost fast() {
        SpyConfig c = SpyConfig.C;
        return set(c.revealSeconds, 3).set(c.orderSeconds, 2).set(c.turnSeconds, 10).set(c.voteSeconds, 5)
                .set(c.resultSeconds, 2).set(c.endSeconds, 3);
    }

    /** Reveal and order pass; every human then ends their turn until the vote opens. */
    public void toVote(ServerPlayer... players) {
        while (game().phase() != Phase.TURN) seconds(1);
        while (game().phase() == Phase.TURN) {
            for (ServerPlayer p : players) run(p, "spy done");
            if (game().phase() == Phase.TURN) seconds(1);
        }
    }

    /** Steve opens a table; the named players log in (as operators if asked) and join it. */
    public ServerPlayer[] seat(boolean op, String... names) {
        run(steve, "spy join");
        ServerPlayer[] out = new ServerPlayer[names.length];
        for (int i = 0; i < names.length; i++) {
            out[i] = server.login(names[i], op ? 4 : 0);
            run(out[i], "spy join");
        }
        return out;
    }

    public ServerPlayer login(String name) {
        return server.login(name, 0);
    }

    /** Runs queued packets and the client tick until both sides are idle. */
    public void settle() {
        do {
            mc.tick();
        } while (server.runAllTasks() | mc.runAllTasks());
    }

    /** A command typed by a player. */
    public void run(ServerPlayer player, String command) {
        if (player == steve) mc.getConnection().sendCommand(command);
        else player.connection.handleChatCommand(command);
        settle();
    }

    public void seconds(double seconds) {
        for (int i = 0; i < Math.round(seconds * 20); i++) {
            server.tickServer();
            settle();
        }
    }

    /** Presses the first active widget of the open screen whose label contains the text. */
    public void click(String label) {
        var widget = mc.screen.children().stream()
                .filter(w -> w.active && w.getMessage().getString().contains(label)).findFirst()
                .orElseThrow(() -> new AssertionError("No active \"" + label + "\" on " + mc.screen));
        mc.screen.mouseClicked(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0, 0);
        settle();
    }

    public String screenText() {
        return String.join("\n", mc.renderScreen());
    }

    public SpyGame game() {
        return GameManager.of(steve);
    }

    public static String said(ServerPlayer player) {
        return String.join("\n", player.takeReceived());
    }

    @Override
    public void close() {
        mc.leaveWorld();
        server.stop();
        try {
            for (Field f : SpyConfig.class.getFields()) {
                if (f.get(SpyConfig.C) instanceof ModConfigSpec.ConfigValue<?> v) reset(v);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        com.welnonor.config.ClientConfig.C.hudRight.set(false);
    }

    private static <T> void reset(ModConfigSpec.ConfigValue<T> value) {
        value.set(value.getDefault());
    }
}
