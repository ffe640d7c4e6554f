/*
 * Shows one clickable card per candidate plus a skip button, and sends the chosen id to the server
 * as a vote packet before closing. The constructor starts the shared client clock with the given
 * seconds. init sizes the panel around the card grid and stores its edges in fields that
 * renderPanel reads for the sheet, tally, time bar and chosen label.
 */
package com.welnonor.client.screen;

import com.welnonor.client.ClientState;
import com.welnonor.game.SpyGame;
import com.welnonor.net.C2SVotePacket;
import com.welnonor.net.Net;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * The vote: a grid of player cards. Click one to vote; skip vote below. Shows a
 * tally of votes cast so far. Closes itself once you cast.
 */
@OnlyIn(Dist.CLIENT)
public class VoteScreen extends SpyScreen {

    private static final int CARD_WIDTH = 74;
    private static final int CARD_HEIGHT = 62;
    private static final int CARD_GAP = 6;
    private static final int GRID_OFFSET = 64;
    private static final int PANEL_PADDING = 122;
    /**
     * Index i of ids and names is the same player; the card loop runs over names and reads ids at
     * that index.
     */
    private final List<UUID> ids;
    private final List<String> names;
    /**
     * Label of the cast vote; null until vote runs.
     */
    private String chosen;
    private int panelLeft;
    private int panelRight;
    private int panelTop;
    private int panelBottom;

    public VoteScreen(List<UUID> ids, List<String> names, int seconds) {
        super(Component.translatable("dossier.phase.vote"));
        this.ids = ids;
        this.names = names;
        ClientState.startClock(seconds);
    }

    @Override
    protected void init() {
        // At most five columns and at least one, even for an empty list; rows round up, so 7 names
        // give 5 columns and 2 rows.
        int cols = Math.min(5, Math.max(1, names.size()));
        int rows = Math.max(1, (names.size() + cols - 1) / cols);
        int gridW = cols * CARD_WIDTH + (cols - 1) * CARD_GAP;
        // For 7 names the grid is 5*74 + 4*6 = 394 wide and 2*62 + 6 = 130 tall; the panel adds
        // 20px per side and 122px of header and footer.
        int gridH = rows * CARD_HEIGHT + (rows - 1) * CARD_GAP;
        panelLeft = width / 2 - gridW / 2 - 20;
        panelRight = width / 2 + gridW / 2 + 20;
        panelTop = Math.max(4, height / 2 - (gridH + PANEL_PADDING) / 2);
        panelBottom = panelTop + gridH + PANEL_PADDING;

        int gx = width / 2 - gridW / 2;
        // Cards fill row by row from 64px below the panel top, below the title, tally and time
        // bar.
        int gy = panelTop + GRID_OFFSET;
        for (int i = 0; i < names.size(); i++) {
            int c = i % cols;
            int r = i / cols;
            UUID id = ids.get(i);
            String name = names.get(i);
            addRenderableWidget(new PlayerCard(gx + c * (CARD_WIDTH + CARD_GAP), gy + r * (CARD_HEIGHT + CARD_GAP),
                    CARD_WIDTH, CARD_HEIGHT, id, name, Theme.RED, b -> vote(id, name)));
        }
        // Skip sends SpyGame.SKIP in place of a player id and records a translated label as the
        // choice.
        addRenderableWidget(new ThemeButton(width / 2 - 90, panelBottom - 34, 180, 22,
                Component.translatable("dossier.vote.skip"),
                b -> vote(SpyGame.SKIP, I18n.get("dossier.vote.skip_label")), Theme.MUTED));
    }

    private void vote(UUID id, String label) {
        // Sends first, then records the label, then closes.
        Net.toServer(new C2SVotePacket(id));
        chosen = label;
        onClose();
    }

    @Override
    protected void renderPanel(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        Theme.panel(g, panelLeft, panelTop, panelRight, panelBottom, Theme.ACCENT);
        Theme.tracked(g, font, I18n.get("dossier.vote.title"), width / 2, panelTop + 16, 1.8f, 3, Theme.TITLE);
        Theme.fit(g, font, Component.translatable("dossier.vote.progress",
                ClientState.votedCount, ClientState.aliveCount), width / 2, panelTop + 38, panelRight - panelLeft - 40, Theme.MUTED);
        Theme.timeBar(g, panelLeft + 20, panelTop + 52, panelRight - panelLeft - 40, 3, ClientState.clockFraction(), Theme.ACCENT);
        if (chosen != null) {
            Theme.fit(g, font, Component.translatable("dossier.vote.your_vote", chosen),
                    width / 2, panelBottom + 8, panelRight - panelLeft, Theme.GREEN);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
