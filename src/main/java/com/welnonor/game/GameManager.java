package com.welnonor.game;

import com.welnonor.command.SpyCommand;
import com.welnonor.config.SpyConfig;
import com.welnonor.net.Net;
import com.welnonor.net.S2CLobbyListPacket;
import com.welnonor.words.ServerImages;
import com.welnonor.words.WordPacks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class GameManager {

    /**
     * Each table under a key of its own, insertion-ordered, so lookups and the lobby list follow
     * creation order. Not synchronized.
     */
    private static final Map<UUID, SpyGame> GAMES = new LinkedHashMap<>();

    /**
     * Solo-test role overrides, keyed by player. Kept outside SpyGame so they
     * survive from one game to the next; cleared when the server starts or stops.
     */
    private static final Map<UUID, String> TEST_ROLES = new LinkedHashMap<>();

    /**
     * An empty string means no override is set.
     */
    public static String testRole(UUID player) {
        return TEST_ROLES.getOrDefault(player, "");
    }

    /**
     * An empty role clears the entry rather than storing it, so the map never holds empty values.
     */
    public static void setTestRole(UUID player, String role) {
        if (role.isEmpty()) {
            TEST_ROLES.remove(player);
        } else {
            TEST_ROLES.put(player, role);
        }
    }

    private GameManager() {
    }

    /**
     * Linear scan that returns the first game the player takes part in. This assumes a player is
     * in at most one game.
     */
    public static SpyGame of(ServerPlayer player) {
        for (SpyGame g : GAMES.values()) {
            if (g.isParticipant(player.getUUID())) return g;
        }
        return null;
    }

    /**
     * Matches only the current host, not other participants. A promoted host is found too.
     */
    public static SpyGame byHost(UUID host) {
        for (SpyGame g : GAMES.values()) {
            if (g.hostId().equals(host)) return g;
        }
        return null;
    }

    /** Finds a game by its host's name, ignoring case. */
    public static SpyGame byHostName(String name) {
        for (SpyGame g : GAMES.values()) {
            if (g.hostName().equalsIgnoreCase(name)) return g;
        }
        return null;
    }

    public static List<SpyGame> openLobbies() {
        List<SpyGame> out = new ArrayList<>();
        for (SpyGame g : GAMES.values()) {
            if (g.phase() == Phase.LOBBY) out.add(g);
        }
        return out;
    }

    public static List<SpyGame> all() {
        return new ArrayList<>(GAMES.values());
    }

    /**
     * A fresh key, so a table its creator has left goes on beside his new one.
     */
    public static SpyGame create(ServerPlayer host) {
        SpyGame g = new SpyGame(host.server, host);
        GAMES.put(UUID.randomUUID(), g);
        return g;
    }

    /**
     * Reopens the player's current game, joins the only open lobby, or hosts a
     * new one if there are none. Returns null when two or more are open and the
     * player has to choose.
     */
    public static SpyGame joinBest(ServerPlayer player) {
        SpyGame existing = of(player);
        if (existing != null) {
            existing.openInterface(player);
            return existing;
        }
        List<SpyGame> open = openLobbies();
        if (open.isEmpty()) {
            SpyGame g = create(player);
            g.openInterface(player);
            return g;
        }
        // Joins an existing lobby directly; only the new-lobby path opens the interface
        // explicitly.
        if (open.size() == 1) {
            SpyGame g = open.get(0);
            g.join(player);
            return g;
        }
        // Reached only when two or more lobbies are open.
        return null;
    }

    /**
     * Joins straight away where possible, otherwise sends the lobby list.
     */
    public static void openFor(ServerPlayer player) {
        SpyGame target = joinBest(player);
        if (target == null) {
            sendLobbyList(player);
        }
    }

    public static void sendLobbyList(ServerPlayer player) {
        List<UUID> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        List<Integer> counts = new ArrayList<>();
        for (SpyGame g : openLobbies()) {
            ids.add(g.hostId());
            names.add(g.hostName());
            counts.add(g.playerCount());
        }
        // These are parallel lists: each index describes the same lobby in all three.
        Net.toPlayer(player, new S2CLobbyListPacket(ids, names, counts));
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        SpyCommand.register(event.getDispatcher());
    }

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        WordPacks.load();
        ServerImages.load();
        // The maps are static and outlive a server, for example when reopening a world in the same
        // process, so old games and overrides are wiped here.
        GAMES.clear();
        TEST_ROLES.clear();
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        GAMES.clear();
        TEST_ROLES.clear();
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (GAMES.isEmpty()) return;
        // Iterates over a copy so a tick can change GAMES without a
        // ConcurrentModificationException.
        for (SpyGame g : new ArrayList<>(GAMES.values())) {
            g.tick();
        }
        // Pruning happens only after every game has ticked once.
        GAMES.values().removeIf(SpyGame::isAbandoned);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        SpyGame g = of(player);
        if (g != null) g.handleDisconnect(player);
        // Pruning right away drops an abandoned lobby from lists without waiting for the next
        // tick.
        GAMES.values().removeIf(SpyGame::isAbandoned);
        // Test overrides also end on logout, so they do not survive a reconnect.
        TEST_ROLES.remove(player.getUUID());
    }

    /** Mutes eliminated players while their match is running. */
    @SubscribeEvent
    public static void onChat(ServerChatEvent event) {
        if (!SpyConfig.C.muteEliminated.get()) return;
        ServerPlayer player = event.getPlayer();
        SpyGame g = of(player);
        // Outside a running phase, eliminated players may chat.
        if (g == null || !g.phase().isRunning()) return;
        if (g.isEliminated(player.getUUID())) {
            event.setCanceled(true);
            player.sendSystemMessage(Component.translatable("dossier.msg.muted").withStyle(ChatFormatting.RED));
        }
    }
}
