// Stand-in for Minecraft's EntityType: a mob kind, named after its registry id.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    private final ResourceLocation id;

    public EntityType(ResourceLocation id) {
        this.id = id;
    }

    public String getDescriptionId() {
        return "entity." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public LivingEntity create(Level level) {
        return new LivingEntity(this, level, UUID.randomUUID());
    }
}
