// Stand-in for NeoForge's DeferredItem: a handle on an item that is registered later.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemLike;

public class DeferredItem<T extends Item> implements Supplier<T>, ItemLike {
    private final ResourceLocation id;

    DeferredItem(ResourceLocation id) {
        this.id = id;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        Item item = BuiltInRegistries.ITEM.get(id);
        if (item == null) throw new NullPointerException("Registry object not present: " + id);
        return (T) item;
    }

    @Override
    public Item asItem() {
        return get();
    }
}
