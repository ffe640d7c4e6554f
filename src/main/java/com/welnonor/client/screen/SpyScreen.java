package com.welnonor.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * The base of the game's panels: the background, the opening animation, then the panel and its
 * widgets.
 */
@OnlyIn(Dist.CLIENT)
public abstract class SpyScreen extends Screen {
    /**
     * Length of the opening scale-and-slide, in milliseconds.
     */
    private static final int INTRO_MS = 260;

    private final long openedAt = Anim.now();

    protected SpyScreen(Component title) {
        super(title);
    }

    /** From 0 on opening to 1, for the intro animations. */
    protected float intro() {
        return Anim.easeOutCubic(Anim.progress(this.openedAt, INTRO_MS));
    }

    /**
     * Empty so that {@code super.render} does not draw the background a second time;
     * {@link #render} draws it once itself.
     */
    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
    }

    /**
     * Final so every subclass gets the same order: background, then panel, then widgets, and draws
     * only through renderPanel.
     */
    @Override
    public final void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Drawn before pushPose, so the background is never scaled or shifted by the intro.
        super.renderBackground(g, mouseX, mouseY, partialTick); // background
        float t = this.intro();
        g.pose().pushPose();
        // While opening, the panel scales from 95 % about the screen centre and slides up from 14
        // px below. Once t reaches 1 no transform is applied.
        if (t < 1.0F) {
            float scale = Anim.lerp(0.95F, 1.0F, t);
            g.pose().translate(this.width / 2.0F, this.height / 2.0F, 0);
            g.pose().scale(scale, scale, 1.0F);
            g.pose().translate(-this.width / 2.0F, -this.height / 2.0F, 0);
            g.pose().translate(0, Anim.lerp(14.0F, 0.0F, t), 0);
        }
        this.renderPanel(g, mouseX, mouseY, partialTick);
        // Widgets are drawn inside the same pose, so they animate together with the panel.
        super.render(g, mouseX, mouseY, partialTick); // widgets
        g.pose().popPose();
    }

    protected abstract void renderPanel(GuiGraphics g, int mouseX, int mouseY, float partialTick);

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
