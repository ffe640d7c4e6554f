/*
 * Draws a selectable tile with an optional item icon, a trimmed name and a detail line. Each frame
 * it eases two levels: hover, which follows whether the card is hovered or focused, and pick,
 * which follows the fixed selected flag. Both feed the ground colour and the name tint, pick alone
 * grows the gold underline, and hover alone lifts the icon.
 */
package com.welnonor.client.screen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * A picker card: an icon, a name and a detail line, with a gold rule along the
 * bottom when chosen. Hovering lightens the ground and lifts the icon.
 */
@OnlyIn(Dist.CLIENT)
public class ThemeCard extends Button {

    private final ItemStack icon;
    private final String label;
    private final String detail;
    private final boolean selected;
    /**
     * Animation levels between 0 and 1; lastFrame holds the previous render's timestamp that
     * Anim.toward is given.
     */
    private float hover;
    private float pick;
    private long lastFrame = Anim.now();

    public ThemeCard(int x, int y, int w, int h, ItemStack icon, String label, String detail,
            boolean selected, OnPress onPress) {
        super(x, y, w, h, Component.literal(label), onPress, DEFAULT_NARRATION);
        this.icon = icon;
        this.label = label;
        this.detail = detail;
        this.selected = selected;
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        hover = Anim.toward(hover, isHoveredOrFocused() ? 1f : 0f, 14f, lastFrame);
        pick = Anim.toward(pick, selected ? 1f : 0f, 12f, lastFrame);
        // Reset only after both eases, so hover and pick measure from the same previous frame.
        lastFrame = Anim.now();

        int x1 = getX();
        int y1 = getY();
        int x2 = x1 + width;
        int y2 = y1 + height;

        g.fill(x1, y1, x2, y2, Anim.mix(Theme.SURFACE, Theme.SURFACE_HOVER, Math.max(hover, pick)));
        if (pick > 0.01f) {
            // The reach stops 1px short of each half, so on a 74px card the 2px rule spans x1+1 to
            // x1+73.
            int reach = Math.round((width / 2f - 1) * Anim.easeOutCubic(pick));
            int cx = x1 + width / 2;
            g.fill(cx - reach, y2 - 2, cx + reach, y2, Theme.ACCENT);
        }

        Minecraft mc = Minecraft.getInstance();
        if (!icon.isEmpty()) {
            g.pose().pushPose();
            g.pose().translate(0, -2f * hover, 0);
            g.renderItem(icon, x1 + width / 2 - 8, y1 + 6);
            g.pose().popPose();
        }
        int cx = x1 + width / 2;
        // Hover alone tints the name at most 60% toward the accent, while a picked card reaches it
        // fully.
        g.drawCenteredString(mc.font, Component.literal(trim(label, width - 8)), cx, y1 + 27,
                Anim.mix(Theme.TEXT, Theme.ACCENT, Math.max(pick, hover * 0.6f)));
        g.drawCenteredString(mc.font, Component.literal(detail), cx, y1 + 38, Theme.DIM);
    }

    private String trim(String s, int max) {
        Font f = Minecraft.getInstance().font;
        // A label wider than max is cut to max - 6 pixels plus an ellipsis; on a 74px card max is
        // 66, so 60px of text remain.
        return f.width(s) <= max ? s : f.plainSubstrByWidth(s, max - 6) + "…";
    }
}
