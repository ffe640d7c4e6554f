// Stand-in for Minecraft's LocalPlayer: the client's own player. Messages shown only on this
// client are kept as lines until the host takes them.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class LocalPlayer extends Player {
    private final List<String> shown = new ArrayList<>();

    public LocalPlayer(Level level, GameProfile profile) {
        super(level, profile);
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        shown.add((actionBar ? "[actionbar] " : "") + message.getString());
    }

    public List<String> takeShown() {
        List<String> out = List.copyOf(shown);
        shown.clear();
        return out;
    }
}
