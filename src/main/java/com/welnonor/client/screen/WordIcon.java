package com.welnonor.client.screen;

import com.welnonor.Dossier;
import com.welnonor.client.ClientState;
import com.welnonor.client.WordImages;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Draws a word's icon.
 *
 * <p>Priority, in order:
 * <ol>
 *   <li>the word's picture from {@link WordImages};
 *   <li>the rendered model of the word's mob in the client level;
 *   <li>the word's item stack;
 *   <li>nothing — the caller shows the word itself.
 * </ol>
 *
 * <p>Live mobs are created once per type in the client level and drawn with
 * {@link InventoryScreen#renderEntityInInventory}.
 */
@OnlyIn(Dist.CLIENT)
public final class WordIcon {

    /** type → entity created for the current level. */
    private static final Map<String, LivingEntity> ENTITIES = new HashMap<>();
    /** Types that could not be created or rendered; they fall back to items. */
    private static final Set<String> BROKEN = new HashSet<>();
    /**
     * The level that the cached entities and broken types belong to. When the client level
     * changes, both collections are dropped.
     */
    private static Level cacheLevel;

    private WordIcon() {}

    /**
     * The preferred icon: picture, else the mob, else an item. Returns whether anything was drawn.
     */
    public static boolean render(GuiGraphics g, String pack, String word, String iconItemId,
                                 String mobType, int x, int y, int size) {
        WordImages.Picture pic = WordImages.get(pack, word);
        if (pic != null) {
            drawFitted(g, pic, x, y, size);
            return true;
        }
        if (renderEntity(g, mobType, x, y, size)) {
            return true;
        }
        ItemStack stack = ClientState.iconStack(iconItemId);
        if (stack.isEmpty()) {
            return false;
        }
        // Items are drawn at 16×16 and scaled by k. Since 8·k equals size/2, the centring offset
        // comes to 0: for size 32, k = 2 and x + 16 − 16 = x.
        float k = size / 16f;
        g.pose().pushPose();
        g.pose().translate(x + size / 2.0 - 8 * k, y + size / 2.0 - 8 * k, 0);
        g.pose().scale(k, k, 1f);
        g.renderItem(stack, 0, 0);
        g.pose().popPose();
        return true;
    }

    /** The flat variant: picture or item, no entities. */
    public static boolean renderFlat(GuiGraphics g, String pack, String word, String iconItemId,
                                     int x, int y, int size) {
        WordImages.Picture pic = WordImages.get(pack, word);
        if (pic != null) {
            drawFitted(g, pic, x, y, size);
            return true;
        }
        ItemStack stack = ClientState.iconStack(iconItemId);
        if (stack.isEmpty()) {
            return false;
        }
        float k = size / 16f;
        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        g.pose().scale(k, k, 1f);
        g.renderItem(stack, 0, 0);
        g.pose().popPose();
        return true;
    }

    /** Does this word have <em>anything</em> showable? */
    public static boolean available(String pack, String word, String iconItemId, String mobType) {
        if (WordImages.get(pack, word) != null) {
            return true;
        }
        // This creates and caches the mob entity as a side effect, but it does not render it. A
        // render failure only shows up later, in render().
        if (mobType != null && !mobType.isEmpty() && entity(mobType) != null) {
            return true;
        }
        return !ClientState.iconStack(iconItemId).isEmpty();
    }

    public static boolean availableFlat(String pack, String word, String iconItemId) {
        if (WordImages.get(pack, word) != null) {
            return true;
        }
        return !ClientState.iconStack(iconItemId).isEmpty();
    }

    /** Draws a picture into the size×size slot without stretching. */
    private static void drawFitted(GuiGraphics g, WordImages.Picture pic, int x, int y, int size) {
        // Clamped to 1 so the ratio and scale divisions never divide by zero.
        int w = Math.max(1, pic.width());
        int h = Math.max(1, pic.height());
        // The ratio is always at least 1. For example, 64×16 gives 4, which counts as a strip.
        float ratio = Math.max(w / (float) h, h / (float) w);
        if (ratio > 2.2f) {
            // A wide or tall strip is scaled to fit whole and centred in the slot.
            float s = Math.min(size / (float) w, size / (float) h);
            int dw = Math.max(1, Math.round(w * s));
            int dh = Math.max(1, Math.round(h * s));
            g.blit(pic.id(), x + (size - dw) / 2, y + (size - dh) / 2, 0.0F, 0.0F, dw, dh, dw, dh);
            return;
        }
        // Otherwise a square crop fills the slot: centred horizontally, biased towards the top.
        int crop = Math.min(w, h);
        float sx = (w - crop) / 2f;
        // For a 40×60 picture, crop = 40, sx = 0 and sy = 20 × 0.35 = 7.
        float sy = (h - crop) * 0.35f;
        g.blit(pic.id(), x, y, size, size, sx, sy, crop, crop, w, h);
    }

    private static boolean renderEntity(GuiGraphics g, String mobType, int x, int y, int size) {
        LivingEntity entity = entity(mobType);
        if (entity == null) {
            return false;
        }
        // Scale by the larger bounding-box side so small and large mobs fill the slot alike.
        float extent = Math.max(0.6f, Math.max(entity.getBbHeight(), entity.getBbWidth()));
        int scale = Math.min(160, Math.max(4, Math.round(size * 0.62f / extent)));
        // Anchor so the body is vertically centred in the slot.
        int bodyPx = Math.round(entity.getBbHeight() * scale);
        // With scale 10 and height 2, bodyPx = 20 and drawY = y + 26, so the body spans y+6 to
        // y+26.
        int drawY = y + size / 2 + bodyPx / 2;
        // Slow sway from side to side, driven by Anim.now().
        float spin = (float) Math.sin(Anim.now() / 1400.0) * 22f;
        entity.setYRot(180f + spin);
        // The previous-tick values are set too, so interpolation between old and new rotation
        // cannot pull the model towards a stale angle.
        entity.yRotO = entity.getYRot();
        entity.yBodyRot = entity.getYRot();
        entity.yBodyRotO = entity.getYRot();
        entity.yHeadRot = entity.getYRot();
        entity.yHeadRotO = entity.getYRot();
        // A slight downward tilt, like an inventory view.
        Quaternionf camera = new Quaternionf().rotateX(0.18f);
        // Flipped around Z so the model stands upright in the GUI.
        Quaternionf flip = new Quaternionf().rotateZ((float) Math.PI).mul(camera);
        try {
            InventoryScreen.renderEntityInInventory(g, x + size / 2f, drawY, scale,
                    new Vector3f(), flip, camera.conjugate(new Quaternionf()), entity);
            return true;
        } catch (Exception e) {
            // A mob that fails to render is marked broken and falls back to the item icon.
            BROKEN.add(mobType);
            // Once a type is in BROKEN, entity() returns null for it, so later frames go straight
            // to the item.
            ENTITIES.remove(mobType);
            Dossier.LOGGER.warn("Could not render {} in a GUI, falling back to the item icon", mobType, e);
            return false;
        }
    }

    private static LivingEntity entity(String mobType) {
        if (mobType == null || mobType.isEmpty()) {
            return null;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return null;
        }
        // Entities are created against a specific level. A different level object drops the cache
        // and gives broken types a fresh try.
        if (cacheLevel != mc.level) {
            ENTITIES.clear();
            BROKEN.clear();
            cacheLevel = mc.level;
        }
        if (BROKEN.contains(mobType)) {
            return null;
        }
        LivingEntity cached = ENTITIES.get(mobType);
        if (cached != null) {
            return cached;
        }
        try {
            // A malformed id makes parse throw, which lands in the catch and marks the type
            // broken.
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.parse(mobType)).orElse(null);
            if (type == null) {
                BROKEN.add(mobType);
                return null;
            }
            Entity e = type.create(mc.level);
            // Only living entities can go to renderEntityInInventory. Other types are remembered
            // as broken.
            if (e instanceof LivingEntity le) {
                // Pitch is zeroed both now and for the previous tick, so the model never nods.
                le.setXRot(0f);
                le.xRotO = 0f;
                ENTITIES.put(mobType, le);
                return le;
            }
            BROKEN.add(mobType);
            return null;
        } catch (Exception e) {
            BROKEN.add(mobType);
            Dossier.LOGGER.warn("Could not create {} for a GUI preview", mobType, e);
            return null;
        }
    }

    /** Forgets the cached entities and the level they belong to. */
    public static void clear() {
        ENTITIES.clear();
        BROKEN.clear();
        // A null level forces the next entity() call to rebuild from scratch.
        cacheLevel = null;
    }
}
