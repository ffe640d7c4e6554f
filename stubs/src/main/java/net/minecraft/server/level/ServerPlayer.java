// Stand-in for Minecraft's ServerPlayer. What reaches the player (chat, titles, the action bar,
// sounds) is kept as lines of text until the host takes them.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerGamePacketListenerImpl connection;
    private final int permissionLevel;
    private final List<String> received = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, GameProfile profile, int permissionLevel) {
        super(server.overworld(), profile);
        this.server = server;
        this.permissionLevel = permissionLevel;
        this.connection = new ServerGamePacketListenerImpl(this);
    }

    public void sendSystemMessage(Component message) {
        received.add(message.getString());
    }

    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
        received.add("[sound] " + sound.location().getPath());
    }

    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this::sendSystemMessage, server, this, permissionLevel);
    }

    /** Adds a line to what the player has been shown. */
    public void receive(String line) {
        received.add(line);
    }

    /** Takes the lines the player has been shown since the last call. */
    public List<String> takeReceived() {
        List<String> out = List.copyOf(received);
        received.clear();
        return out;
    }
}
