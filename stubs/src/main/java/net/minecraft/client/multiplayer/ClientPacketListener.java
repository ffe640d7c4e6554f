// Stand-in for Minecraft's ClientPacketListener: the client's connection to the integrated
// server. It knows who is online, sends chat, and runs a command on the client when a client
// command has that name (as NeoForge's client command handler does), else on the server.
package net.minecraft.client.multiplayer;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.common.NeoForge;

public class ClientPacketListener {
    private final Minecraft minecraft;
    private final MinecraftServer server;
    private final CommandDispatcher<CommandSourceStack> clientCommands = new CommandDispatcher<>();

    public ClientPacketListener(Minecraft minecraft, MinecraftServer server) {
        this.minecraft = minecraft;
        this.server = server;
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(clientCommands));
    }

    public PlayerInfo getPlayerInfo(UUID id) {
        ServerPlayer player = server.getPlayerList().getPlayer(id);
        return player == null ? null : new PlayerInfo(player.getGameProfile());
    }

    private ServerPlayer self() {
        return server.getPlayerList().getPlayer(minecraft.player.getUUID());
    }

    public void sendChat(String message) {
        self().connection.handleChat(message);
    }

    /** A command without its slash. */
    public void sendCommand(String command) {
        String name = command.split(" ", 2)[0];
        if (clientCommands.getRoot().getChild(name) == null) {
            self().connection.handleChatCommand(command);
            return;
        }
        CommandSourceStack source = new CommandSourceStack(
                message -> minecraft.player.displayClientMessage(message, false), null, null, 0);
        try {
            clientCommands.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()).withStyle(ChatFormatting.RED));
        }
    }
}
