// Stand-in for Minecraft's DefaultPlayerSkin: the skin of someone without one.
package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public final class DefaultPlayerSkin {
    private static final PlayerSkin DEFAULT = new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png"));

    private DefaultPlayerSkin() {
    }

    public static PlayerSkin get(UUID id) {
        return DEFAULT;
    }
}
