// Stand-in for Minecraft's CommandSourceStack: who runs a command and where its replies go.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final Consumer<Component> output;
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permissionLevel;

    public CommandSourceStack(Consumer<Component> output, MinecraftServer server, ServerPlayer player, int permissionLevel) {
        this.output = output;
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    /** The player behind the command, or null for the console. */
    public ServerPlayer getPlayer() {
        return player;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    /**
     * broadcastToAdmins is ignored; the game's source also tells the message to online operators
     * when it is true.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        output.accept(message.get());
    }

    public void sendFailure(Component message) {
        output.accept(Component.literal("").append(message).withStyle(ChatFormatting.RED));
    }
}
