/*
 * A clickable tile that draws a player's head and name and eases a hover value between 0 and 1
 * each frame. That value drives the background colour, an accent underline, a small lift of the
 * head and the name colour.
 */
package com.welnonor.client.screen;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * A player tile: the head and the name, animated on hover.
 */
@OnlyIn(Dist.CLIENT)
public class PlayerCard extends Button {
    private static final int HEAD = 32;

    private final UUID id;
    private final String name;
    private final int accent;
    private float hover;
    /**
     * Previous frame's time, passed to Anim.toward so the easing follows elapsed time rather than
     * frame count.
     */
    private long lastFrame = Anim.now();

    public PlayerCard(int x, int y, int width, int height, UUID id, String name, int accent, OnPress onPress) {
        super(x, y, width, height, Component.literal(name), onPress, DEFAULT_NARRATION);
        this.id = id;
        this.name = name;
        this.accent = accent;
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Focus counts as hover, so keyboard navigation animates the tile too; lastFrame is
        // refreshed right after for the next step.
        hover = Anim.toward(hover, isHoveredOrFocused() ? 1.0F : 0.0F, 14.0F, lastFrame);
        lastFrame = Anim.now();
        int x1 = getX(), y1 = getY(), x2 = x1 + width, y2 = y1 + height;

        g.fill(x1, y1, x2, y2, Anim.mix(Theme.SURFACE, Theme.SURFACE_HOVER, hover));
        if (hover > 0.01F) {
            // The underline grows out from the centre: at width 80 and hover 0.5, grow is 20 and
            // the line covers the middle 40 px.
            int grow = Math.round((width / 2.0F) * hover);
            int center = x1 + width / 2;
            g.fill(center - grow, y2 - 2, center + grow, y2, Anim.withAlpha(accent, hover));
        }

        int headX = x1 + width / 2 - HEAD / 2;
        g.pose().pushPose();
        g.pose().translate(0, -2.0F * hover, 0);
        PlayerHeads.draw(g, id, headX, y1 + 7, HEAD);
        g.pose().popPose();

        Minecraft mc = Minecraft.getInstance();
        // Keeps the name whole when it fits in width minus 8; otherwise cuts it to width minus 14
        // and adds an ellipsis.
        String label = mc.font.width(name) <= width - 8
                ? name : mc.font.plainSubstrByWidth(name, width - 14) + "…";
        g.drawCenteredString(mc.font, Component.literal(label), x1 + width / 2, y1 + HEAD + 12,
                Anim.mix(Theme.TEXT, accent, hover));
    }
}
