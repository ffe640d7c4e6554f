package com.welnonor.client.screen;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * The Dossier palette and the drawing helpers every screen composes.
 */
@OnlyIn(Dist.CLIENT)
public final class Theme {
    private Theme() {}

    /**
     * Colours are ARGB ints. PANEL's 0xE6 alpha keeps dialogs slightly see-through, and LINE's
     * 0x33 alpha keeps dividers faint.
     */
    public static final int PANEL = 0xE60D0D11;
    public static final int PANEL_SOLID = 0xFF111115;
    public static final int SURFACE = 0xFF1A1A20;
    public static final int SURFACE_HOVER = 0xFF2C2C36;
    public static final int SURFACE_DEAD = 0xFF131317;
    public static final int LINE = 0x33FFFFFF;
    public static final int BORDER = 0xFF31313B;
    public static final int TITLE = 0xFFE8D5A8;
    public static final int TEXT = 0xFFE6E6E8;
    public static final int MUTED = 0xFF8B8B94;
    public static final int DIM = 0xFF5E5E68;
    public static final int GREEN = 0xFFCBB98A;
    public static final int RED = 0xFFC46B6B;
    public static final int GOLD = 0xFFD9B860;
    public static final int LAVENDER = 0xFFB0BBCC;
    public static final int ACCENT = GOLD;

    public static final int ON_ACCENT = 0xFF14140E;

    /** The dialog sheet: a translucent sheet under a coloured top rule. */
    public static void panel(GuiGraphics g, int x1, int y1, int x2, int y2, int accent) {
        g.fill(x1, y1, x2, y2, PANEL);
        g.fill(x1, y1, x2, y1 + 1, accent);
    }

    /** A record row: solid ground, with an accent colour as a 2px leading edge. */
    public static void row(GuiGraphics g, int x1, int y1, int x2, int y2, int accent) {
        g.fill(x1, y1, x2, y2, SURFACE);
        g.fill(x1, y1, x1 + 2, y2, accent);
    }

    /** A thin shrinking timeline that turns red and pulses as it runs out. */
    public static void timeBar(GuiGraphics g, int x, int y, int width, int height, float fraction, int color) {
        // The empty track is drawn first, so it still shows when nothing is left to fill.
        g.fill(x, y, x + width, y + height, SURFACE);
        float f = Anim.clamp(fraction);
        int filled = Math.round(width * f);
        // A small remainder can round to zero pixels and leave only the track. For example, width
        // 280 at f 0.001 gives round(0.28) = 0.
        if (filled <= 0) {
            return;
        }
        // Across the last quarter the mix weight f / 0.25 runs from 0 to 1. For example, f 0.125
        // gives a weight of 0.5.
        int fill = f < 0.25f ? Anim.mix(RED, color, f / 0.25f) : color;
        // Below 15% the fill also pulses toward TEXT, but never more than half-way, since the
        // pulse is scaled by 0.5.
        if (f < 0.15f) {
            float pulse = Anim.pulse(700);
            fill = Anim.mix(fill, TEXT, pulse * 0.5f);
        }
        g.fill(x, y, x + filled, y + height, fill);
    }

    public static void divider(GuiGraphics g, int x1, int x2, int y) {
        g.fill(x1, y, x2, y + 1, LINE);
    }

    /** Tracked (letter-spaced) text, centred and scaled. */
    public static void tracked(GuiGraphics g, Font font, String text, int centerX, int y,
            float scale, int tracking, int color) {
        tracked(g, font, text, centerX, y, scale, tracking, color, 0);
    }

    /**
     * Tracked text auto-shrunk (along with its tracking) to fit {@code maxWidth},
     * so it stays centred however long the string runs. {@code maxWidth <= 0}
     * disables fitting.
     */
    public static void tracked(GuiGraphics g, Font font, String text, int centerX, int y,
            float scale, int tracking, int color, int maxWidth) {
        // This sums each glyph plus its tracking, then drops the trailing gap. For example, two
        // 6px glyphs with tracking 3 give 6+3+6+3-3 = 15.
        int width = 0;
        for (char c : text.toCharArray()) {
            width += font.width(String.valueOf(c)) + tracking;
        }
        width -= tracking;
        // The scale is chosen so width * scale equals maxWidth. For example, width 200 at scale
        // 1.6 is 320, which is over 280, so scale becomes 1.4. Tracking shrinks with it because it
        // is applied inside the scaled pose.
        if (maxWidth > 0 && width * scale > maxWidth) {
            scale = maxWidth / (float) width;
        }
        g.pose().pushPose();
        // This shifts by half the scaled width so the text is centred on centerX.
        g.pose().translate(centerX - width * scale / 2f, y, 0);
        g.pose().scale(scale, scale, 1);
        int x = 0;
        // Characters are drawn one at a time so the tracking gap can go between them.
        for (char c : text.toCharArray()) {
            String ch = String.valueOf(c);
            g.drawString(font, ch, x, 0, color, false);
            x += font.width(ch) + tracking;
        }
        g.pose().popPose();
    }

    /**
     * Centre {@code text} at {@code centerX}, shrinking it (scaled down) when it
     * is wider than {@code maxWidth} so nothing runs off the dialog. Keeps the
     * same baseline {@code y}.
     */
    public static void fit(GuiGraphics g, Font font, Component text, int centerX, int y,
            int maxWidth, int color) {
        int width = font.width(text);
        if (width <= maxWidth || maxWidth <= 0) {
            g.drawCenteredString(font, text, centerX, y, color);
            return;
        }
        float scale = maxWidth / (float) width;
        g.pose().pushPose();
        g.pose().translate(centerX, y, 0);
        g.pose().scale(scale, scale, 1);
        // The offset is in unscaled units because the scale is applied after the translate. Unlike
        // the other helpers, this one draws with a shadow.
        g.drawString(font, text, -width / 2, 0, color, true);
        g.pose().popPose();
    }

    /** Right-aligned text whose right edge ends at {@code rightX}. */
    public static void right(GuiGraphics g, Font font, Component text, int rightX, int y, int color) {
        g.drawString(font, text, rightX - font.width(text), y, color, false);
    }

    /** Centred text drawn at the given scale. */
    public static void scaled(GuiGraphics g, Font font, Component text, int centerX, int y,
            float scale, int color) {
        g.pose().pushPose();
        g.pose().translate(centerX, y, 0);
        g.pose().scale(scale, scale, 1);
        g.drawString(font, text, -font.width(text) / 2, 0, color, false);
        g.pose().popPose();
    }

    /** A quiet tracked label starting at {@code x}. */
    public static void label(GuiGraphics g, Font font, String text, int x, int y) {
        // The centre is derived from the text's own width so its left edge lands on x. This holds
        // only while tracking is 1 and scale is 1 on both calls.
        tracked(g, font, text, x + trackedWidth(font, text, 1) / 2, y, 1f, 1, DIM);
    }

    public static int trackedWidth(Font font, String text, int tracking) {
        int w = 0;
        for (char c : text.toCharArray()) {
            w += font.width(String.valueOf(c)) + tracking;
        }
        // For an empty string this returns 0 rather than -tracking.
        return Math.max(0, w - tracking);
    }
}
