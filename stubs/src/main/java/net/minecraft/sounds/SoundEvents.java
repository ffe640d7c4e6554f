// Stand-in for Minecraft's SoundEvents: the sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent ANVIL_LAND = of("block.anvil.land");
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = of("entity.experience_orb.pickup");
    public static final SoundEvent PLAYER_LEVELUP = of("entity.player.levelup");
    public static final SoundEvent WITHER_SPAWN = of("entity.wither.spawn");

    private SoundEvents() {
    }

    private static SoundEvent of(String name) {
        // Unlike Minecraft, nothing is put in the sound registry.
        return new SoundEvent(ResourceLocation.withDefaultNamespace(name));
    }
}
