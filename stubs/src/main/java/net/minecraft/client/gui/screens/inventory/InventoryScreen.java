// Stand-in for Minecraft's InventoryScreen: draws a mob as a token with its name key.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.LivingEntity;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class InventoryScreen {
    private InventoryScreen() {
    }

    public static void renderEntityInInventory(GuiGraphics graphics, float x, float y, float scale, Vector3f translation,
                                               Quaternionf pose, Quaternionf cameraOrientation, LivingEntity entity) {
        graphics.token(x, y - entity.getBbHeight() * scale, entity.getBbWidth() * scale,
                "[mob " + entity.getType().getDescriptionId() + "]");
    }
}
