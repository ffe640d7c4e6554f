package com.welnonor.client.screen;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/** Player faces for the screens, from the client's player list; bots get the default skin. */
@OnlyIn(Dist.CLIENT)
public final class PlayerHeads {
    private PlayerHeads() {
    }

    public static void draw(GuiGraphics g, UUID id, int x, int y, int size) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        PlayerInfo info = connection == null ? null : connection.getPlayerInfo(id);
        PlayerFaceRenderer.draw(g, info != null ? info.getSkin() : DefaultPlayerSkin.get(id), x, y, size);
    }

    /** The face inside a 1 px frame of the given colour. */
    public static void drawFramed(GuiGraphics g, UUID id, int x, int y, int size, int color) {
        g.fill(x - 1, y - 1, x + size + 1, y + size + 1, color);
        draw(g, id, x, y, size);
    }

    /** The face darkened and crossed out: the player is out. */
    public static void drawDead(GuiGraphics g, UUID id, int x, int y, int size) {
        draw(g, id, x, y, size);
        g.fill(x, y, x + size, y + size, 0xAA000000);
        g.drawCenteredString(Minecraft.getInstance().font, Component.literal("\u2715"), x + size / 2, y + (size - 8) / 2, Theme.RED);
    }
}
