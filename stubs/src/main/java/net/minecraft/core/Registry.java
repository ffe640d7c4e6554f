// Stand-in for one of Minecraft's registries. The game's own entries (the minecraft namespace)
// stand ready under any id; a mod's entries are there once registered. Like the game's item and
// entity-type registries it is defaulted: get answers an id with nothing there by the default entry.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<ResourceLocation, T> entries = new HashMap<>();
    private final Function<ResourceLocation, T> vanilla;
    private final ResourceLocation defaultId;

    public Registry(String defaultPath, Function<ResourceLocation, T> vanilla) {
        this.vanilla = vanilla;
        this.defaultId = ResourceLocation.withDefaultNamespace(defaultPath);
    }

    /** The entry under this id, or the default entry when nothing is registered there. */
    public synchronized T get(ResourceLocation id) {
        return getOptional(id).orElseGet(() -> get(defaultId));
    }

    /** The entry under this id, if one is registered there. */
    public synchronized Optional<T> getOptional(ResourceLocation id) {
        T entry = entries.get(id);
        if (entry == null && id.getNamespace().equals("minecraft")) {
            entry = vanilla.apply(id);
            entries.put(id, entry);
        }
        return Optional.ofNullable(entry);
    }

    public synchronized T register(ResourceLocation id, T entry) {
        entries.put(id, entry);
        return entry;
    }
}
