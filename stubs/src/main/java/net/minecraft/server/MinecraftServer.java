// Stand-in for Minecraft's integrated server: players log in and out, typed commands run, queued
// work runs on the server thread, and each tick posts ServerTickEvent.Post.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.util.thread.BlockableEventLoop;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer extends BlockableEventLoop {
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final Level overworld = new Level(false);

    /** Registers the commands and posts ServerStartingEvent. */
    public void start() {
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(this));
    }

    public void stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public Level overworld() {
        return overworld;
    }

    /** The console: what it is told goes to standard output. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(c -> System.out.println("[console] " + c.getString()), this, null, 4);
    }

    /** Logs a player in with an offline-mode id; level 4 is an operator, 0 a plain player. */
    public ServerPlayer login(String name, int permissionLevel) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(this, new GameProfile(id, name), permissionLevel);
        playerList.add(player);
        return player;
    }

    /** The player leaves the list, then PlayerLoggedOutEvent is posted. */
    public void logout(ServerPlayer player) {
        playerList.remove(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
    }

    /** One game tick: queued work, then ServerTickEvent.Post. */
    public void tickServer() {
        runAllTasks();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /** Sends a line of chat from the server to every player. */
    public void broadcast(Component message) {
        for (ServerPlayer player : playerList.getPlayers()) player.sendSystemMessage(message);
    }
}
