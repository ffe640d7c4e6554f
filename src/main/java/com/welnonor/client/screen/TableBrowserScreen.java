/*
 * Lists up to five open tables from ClientLobby as join buttons, each with the host's head beside
 * it, plus a button that starts a new table; every button sends a lobby action to the server and
 * closes the screen. Button labels are built in init, so they show lobby data from when the screen
 * was opened or resized, while renderPanel draws the heads from the current lists.
 */
package com.welnonor.client.screen;

import com.welnonor.client.ClientLobby;
import com.welnonor.net.C2SLobbyActionPacket;
import com.welnonor.net.Net;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Lists open tables to join, or starts a new one.
 */
@OnlyIn(Dist.CLIENT)
public class TableBrowserScreen extends SpyScreen {
    private static final int PANEL_WIDTH = 300;
    private static final int ROW_HEIGHT = 34;
    private static final int MAX_ROWS = 5;

    public TableBrowserScreen() {
        super(Component.translatable("dossier.tables.title"));
    }

    private int rowCount() {
        // Tables past the fifth are not shown.
        return Math.min(ClientLobby.tableHostIds.size(), MAX_ROWS);
    }

    private int panelHeight() {
        // 92 px for the title, divider and new-table button plus 34 px per row; with no tables the
        // panel is 92 px and holds only the new-table button.
        return 92 + this.rowCount() * ROW_HEIGHT;
    }

    private int left() {
        return this.width / 2 - PANEL_WIDTH / 2;
    }

    private int top() {
        return Math.max(4, this.height / 2 - this.panelHeight() / 2);
    }

    @Override
    protected void init() {
        int top = this.top();
        int left = this.left();
        int rowsY = top + 52;
        for (int i = 0; i < this.rowCount(); i++) {
            // The three ClientLobby lists are read at the same index, so they must stay parallel.
            UUID hostId = ClientLobby.tableHostIds.get(i);
            String name = ClientLobby.tableHostNames.get(i);
            int count = ClientLobby.tablePlayerCounts.get(i);
            this.addRenderableWidget(new ThemeButton(left + 60, rowsY + i * ROW_HEIGHT + 4,
                218, 24, Component.translatable("dossier.tables.row", name, count), b -> {
                    // The host's UUID, as text, names the table to join.
                    Net.toServer(new C2SLobbyActionPacket("jointable", hostId.toString()));
                    this.onClose();
                }, Theme.ACCENT));
        }
        this.addRenderableWidget(new ThemeButton(left + 22, top + this.panelHeight() -
                32, PANEL_WIDTH - 44, 24, Component.translatable("dossier.tables.new").withStyle(ChatFormatting.BOLD), b -> {
                    Net.toServer(new C2SLobbyActionPacket("newtable", ""));
                    this.onClose();
                }, Theme.GREEN));
    }

    @Override
    protected void renderPanel(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int left = this.left(), top = this.top();
        int right = left + PANEL_WIDTH, bottom = top + this.panelHeight();
        Theme.panel(g, left, top, right, bottom, Theme.ACCENT);
        Theme.tracked(g, this.font, I18n.get("dossier.tables.title"), this.width / 2, top + 14, 1.6F, 3, Theme.TITLE, 256);
        Theme.fit(g, this.font, Component.translatable("dossier.tables.sub"), this.width / 2, top + 34, 256, Theme.MUTED);
        Theme.divider(g, left + 22, right - 22, top + 46);
        int rowsY = top + 52;
        for (int i = 0; i < this.rowCount(); i++) {
            // Heads use the same row offsets as the buttons in init, one pixel lower, left of each
            // button.
            PlayerHeads.drawFramed(g, ClientLobby.tableHostIds.get(i), left + 26, rowsY + i * ROW_HEIGHT + 5, 22, Theme.ACCENT);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void onClose() {
        // Closes to the game with no screen open rather than returning to an earlier screen.
        Minecraft.getInstance().setScreen(null);
    }
}
