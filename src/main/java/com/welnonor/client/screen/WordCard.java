/*
 * Draws a clickable word tile whose art comes from WordIcon, using the pack, word, item id and
 * entity id it was built with, and places the label according to whether that art was drawn. One
 * hover level, eased each frame, drives the ground colour, a centre-out 2px accent underline, a
 * 2px lift of the art and the text tint.
 */
package com.welnonor.client.screen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * A word tile: the word's icon on top, the word on the bottom. Flat fill with
 * an accent underline that grows on hover.
 */
@OnlyIn(Dist.CLIENT)
public class WordCard extends Button {

    /**
     * Side of the square art area, centred horizontally 4px below the top edge.
     */
    private static final int ART = 38;

    private final String pack;
    private final String word;
    private final String label;
    private final String itemId;
    private final String entityId;
    private final int accent;
    private float hover;
    private long lastFrame = Anim.now();

    public WordCard(int x, int y, int w, int h, String pack, String word, String label,
            String itemId, String entityId, int accent, OnPress onPress) {
        super(x, y, w, h, Component.literal(label), onPress, DEFAULT_NARRATION);
        this.pack = pack;
        this.word = word;
        this.label = label;
        this.itemId = itemId;
        this.entityId = entityId;
        this.accent = accent;
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x1 = getX();
        int y1 = getY();
        boolean on = isHoveredOrFocused();
        hover = Anim.toward(hover, on ? 1f : 0f, 14f, lastFrame);
        // Taken after the ease so the next frame's Anim.toward measures from this frame.
        lastFrame = Anim.now();

        g.fill(x1, y1, x1 + width, y1 + height, Anim.mix(Theme.SURFACE, Theme.SURFACE_HOVER, hover));
        if (hover > 0.01f) {
            int reach = Math.round(width / 2f * hover);
            int cx = x1 + width / 2;
            g.fill(cx - reach, y1 + height - 2, cx + reach, y1 + height, Anim.withAlpha(accent, hover));
        }

        g.pose().pushPose();
        g.pose().translate(0, -2f * hover, 0);
        // The return value tells whether any art was drawn; the label position below depends on
        // it.
        boolean drawn = WordIcon.render(g, pack, word, itemId, entityId, x1 + width / 2 - ART / 2, y1 + 4, ART);
        g.pose().popPose();

        // The word at the foot when there is art, else centred; tinted toward the accent on hover.
        Minecraft mc = Minecraft.getInstance();
        // With art the label sits 14px above the bottom edge; without it, it is centred
        // vertically.
        int textY = drawn ? y1 + height - 14 : y1 + (height - 8) / 2;
        // A label that fits in width - 8 is kept as is; a longer one is cut to width - 14 pixels
        // plus an ellipsis.
        String shown = mc.font.width(label) <= width - 8 ? label
                : mc.font.plainSubstrByWidth(label, width - 14) + "…";
        g.drawCenteredString(mc.font, Component.literal(shown), x1 + width / 2, textY,
                Anim.mix(Theme.TEXT, accent, hover));
    }
}
