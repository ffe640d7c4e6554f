// Stand-in for Minecraft's PlayerInfo: an online player as the client's player list knows them.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import java.util.Locale;

import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;

public class PlayerInfo {
    private final GameProfile profile;

    public PlayerInfo(GameProfile profile) {
        this.profile = profile;
    }

    public PlayerSkin getSkin() {
        return new PlayerSkin(ResourceLocation.withDefaultNamespace("skins/" + profile.getName().toLowerCase(Locale.ROOT)));
    }
}
