// Stand-in for one of Minecraft's registries. The game's own entries (the minecraft namespace)
// stand ready under any id; a mod's entries are there once registered.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<ResourceLocation, T> entries = new HashMap<>();
    private final Function<ResourceLocation, T> vanilla;

    public Registry(Function<ResourceLocation, T> vanilla) {
        this.vanilla = vanilla;
    }

    /** The entry under this id, or null when nothing is registered there. */
    public synchronized T get(ResourceLocation id) {
        T entry = entries.get(id);
        if (entry == null && id.getNamespace().equals("minecraft")) {
            entry = vanilla.apply(id);
            entries.put(id, entry);
        }
        return entry;
    }

    public synchronized T register(ResourceLocation id, T entry) {
        entries.put(id, entry);
        return entry;
    }
}
