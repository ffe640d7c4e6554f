package com.welnonor.client.screen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * One shared look for buttons in the GUI. Three states: idle (quiet surface),
 * hover (lifts + an accent underline), and filled/selected (accent ground, dark ink).
 * Actions read via {@link #filled()}; choices via {@link #selected(boolean)}.
 */
@OnlyIn(Dist.CLIENT)
public class ThemeButton extends Button {

    private final int accent;
    private boolean filled;
    private boolean selected;
    private float hover;
    /**
     * This is seeded at construction so the first easing step measures from creation.
     */
    private long lastFrame = Anim.now();

    public ThemeButton(int x, int y, int w, int h, Component message, OnPress onPress, int accent) {
        super(x, y, w, h, message, onPress, DEFAULT_NARRATION);
        this.accent = accent;
    }

    public ThemeButton filled() {
        this.filled = true;
        return this;
    }

    public ThemeButton selected(boolean selected) {
        this.selected = selected;
        return this;
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // A disabled button eases back to no hover even while hovered or focused.
        float target = (isHoveredOrFocused() && active) ? 1f : 0f;
        // lastFrame is passed before it is refreshed, so each step sees the previous frame's time.
        hover = Anim.toward(hover, target, 14f, lastFrame);
        lastFrame = Anim.now();

        int x2 = getX() + width;
        int y2 = getY() + height;

        int fill;
        int ink;
        if (!active) {
            fill = Theme.SURFACE_DEAD;
            ink = Theme.DIM;
        } else if (filled || selected) {
            // Filled toward brighter, with no border box around it.
            fill = Anim.mix(accent, lighten(accent), hover);
            ink = Theme.ON_ACCENT;
        } else {
            fill = Anim.mix(Theme.SURFACE, Theme.SURFACE_HOVER, hover);
            ink = Anim.mix(Theme.TEXT, accent, hover);
        }
        g.fill(getX(), getY(), x2, y2, fill);

        // Hover is an underline growing from the centre, not a coloured frame.
        if (active && !filled && !selected && hover > 0.01f) {
            int reach = Math.round(width / 2f * hover);
            int cx = getX() + width / 2;
            g.fill(cx - reach, y2 - 1, cx + reach, y2, Anim.withAlpha(accent, hover));
        }

        Minecraft mc = Minecraft.getInstance();
        // (height - 8) / 2 centres an 8px text line. For example, height 22 gives an offset of 7.
        g.drawCenteredString(mc.font, getMessage(), getX() + width / 2, getY() + (height - 8) / 2, ink);
    }

    /**
     * This adds 26 to each channel, caps each at 255 and forces full opacity. For example, GOLD
     * 0xD9B860 becomes 0xF3D27A.
     */
    private static int lighten(int argb) {
        int r = Math.min(255, ((argb >> 16) & 0xFF) + 26);
        int g = Math.min(255, ((argb >> 8) & 0xFF) + 26);
        int b = Math.min(255, (argb & 0xFF) + 26);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }
}
