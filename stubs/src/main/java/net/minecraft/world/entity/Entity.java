// Stand-in for Minecraft's Entity: an id, a type and the rotations a GUI preview sets.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;

public class Entity {
    public float yRotO;
    public float xRotO;
    private float yRot;
    private float xRot;
    private final UUID uuid;
    private final EntityType<?> type;
    private final Level level;

    public Entity(EntityType<?> type, Level level, UUID uuid) {
        this.type = type;
        this.level = level;
        this.uuid = uuid;
    }

    public UUID getUUID() {
        return uuid;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public float getBbWidth() {
        // Fixed player-sized box for every entity; Minecraft takes it from the type's dimensions.
        return 0.6f;
    }

    public float getBbHeight() {
        return 1.8f;
    }
}
