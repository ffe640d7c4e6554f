// Stand-in for Minecraft's Items: the vanilla items the mod names.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    /**
     * Looked up here; Minecraft's Items registers these itself.
     */
    public static final Item AIR = BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace("air"));
    public static final Item PAPER = BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace("paper"));
    public static final Item ENDER_EYE = BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace("ender_eye"));

    private Items() {
    }
}
