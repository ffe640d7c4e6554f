// Stand-in for Minecraft's GuiGraphics. Nothing is rasterised: each string is kept with its place
// after the pose transform, an item or picture as a short token, so a frame can be read as text.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import org.joml.Vector3f;

public class GuiGraphics {
    private record Drawn(int x, int y, int end, String text) {
    }

    private final PoseStack pose = new PoseStack();
    private final List<Drawn> drawn = new ArrayList<>();
    private final int width;

    public GuiGraphics(int width) {
        this.width = width;
    }

    public PoseStack pose() {
        return pose;
    }

    public int guiWidth() {
        return width;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        token(x, y, font.width(text), text);
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color, true);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        token(x, y, 16, "[item " + stack.getItem().getId() + "]");
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
        token(x, y, width, "[picture " + texture + "]");
    }

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
        token(x, y, width, "[picture " + texture + "]");
    }

    /** Keeps a piece of text drawn at (x, y), with its width, through the current pose. */
    public void token(float x, float y, float width, String text) {
        Vector3f at = pose.matrix().transformPosition(new Vector3f(x, y, 0));
        Vector3f end = pose.matrix().transformPosition(new Vector3f(x + width, y, 0));
        drawn.add(new Drawn(Math.round(at.x), Math.round(at.y), Math.round(end.x), text));
    }

    /**
     * The frame as lines of text, top to bottom: pieces on the same row (within 2 px) are joined
     * left to right, with a gap where they stand apart, and each line starts with its position.
     */
    public List<String> lines() {
        List<Drawn> sorted = new ArrayList<>(drawn);
        sorted.sort(Comparator.comparingInt(Drawn::y));
        List<String> out = new ArrayList<>();
        for (int from = 0; from < sorted.size(); ) {
            int to = from;
            while (to < sorted.size() && sorted.get(to).y() - sorted.get(from).y() <= 2) to++;
            List<Drawn> row = new ArrayList<>(sorted.subList(from, to));
            row.sort(Comparator.comparingInt(Drawn::x));
            StringBuilder line = new StringBuilder(String.format("%4d,%-4d ", row.get(0).x(), row.get(0).y()));
            for (int i = 0; i < row.size(); i++) {
                if (i > 0 && row.get(i).x() - row.get(i - 1).end() > 2 * Font.CHAR_WIDTH) line.append("   ");
                line.append(row.get(i).text());
            }
            out.add(line.toString());
            from = to;
        }
        return out;
    }
}
