// Stand-in for NeoForge's BuildCreativeModeTabContentsEvent (mod bus): fills one creative tab.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemLike;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;

public class BuildCreativeModeTabContentsEvent extends Event {
    private final ResourceLocation tabKey;
    private final List<ItemStack> contents = new ArrayList<>();

    public BuildCreativeModeTabContentsEvent(ResourceLocation tabKey) {
        this.tabKey = tabKey;
    }

    /**
     * NeoForge returns a ResourceKey of the tab; here a ResourceLocation.
     */
    public ResourceLocation getTabKey() {
        return tabKey;
    }

    public void accept(ItemLike item) {
        contents.add(new ItemStack(item));
    }

    public List<ItemStack> getContents() {
        return contents;
    }
}
