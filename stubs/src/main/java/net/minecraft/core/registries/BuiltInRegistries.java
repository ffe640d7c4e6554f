// Stand-in for Minecraft's BuiltInRegistries: items and entity types.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    /**
     * Any minecraft id gets a bare Item, unlike the game's fixed set of items.
     */
    public static final Registry<Item> ITEM = new Registry<>("air", id -> {
        Item item = new Item(new Item.Properties());
        item.setId(id);
        return item;
    });
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>("pig", EntityType::new);

    private BuiltInRegistries() {
    }
}
