// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection. Packets sent to
// the player are kept as text; typed chat and commands come in through it.
package net.minecraft.server.network;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ServerChatEvent;

public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Packet packet) {
        String line = packet.describe();
        if (line != null) player.receive(line);
    }

    /** A line of chat from the player: posted as ServerChatEvent, then shown to everyone. */
    public void handleChat(String text) {
        Component message = Component.literal("<" + player.getGameProfile().getName() + "> " + text);
        if (!NeoForge.EVENT_BUS.post(new ServerChatEvent(player)).isCanceled()) {
            player.server.broadcast(message);
        }
    }

    /** A command typed by the player, without the slash. */
    public void handleChatCommand(String command) {
        player.server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }
}
