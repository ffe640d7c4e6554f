// Stand-in for NeoForge's DeferredRegister: entries made when the mod bus posts RegisterEvent.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;

public abstract class DeferredRegister<T> {
    protected final String namespace;
    protected final Map<ResourceLocation, Supplier<? extends T>> entries = new LinkedHashMap<>();

    protected DeferredRegister(String namespace) {
        this.namespace = namespace;
    }

    public static Items createItems(String namespace) {
        return new Items(namespace);
    }

    public void register(IEventBus bus) {
        // A second call adds a second listener here, where NeoForge throws, and this listener runs
        // on every RegisterEvent, not only the item registry's.
        bus.addListener(RegisterEvent.class, event -> entries.forEach(this::registerEntry));
    }

    protected abstract void registerEntry(ResourceLocation id, Supplier<? extends T> factory);

    public static class Items extends DeferredRegister<Item> {
        protected Items(String namespace) {
            super(namespace);
        }

        public <I extends Item> DeferredItem<I> register(String name, Supplier<? extends I> factory) {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, name);
            entries.put(id, factory);
            return new DeferredItem<>(id);
        }

        @Override
        protected void registerEntry(ResourceLocation id, Supplier<? extends Item> factory) {
            Item item = factory.get();
            item.setId(id);
            BuiltInRegistries.ITEM.register(id, item);
        }
    }
}
