/*
 * Draws the round's speaking order from an S2COrderPacket as a centred panel: a title, numbered
 * player rows with heads, an optional count of players left out, an optional hint block and the
 * action-key prompt above a phase time bar. panelHeight uses the same visible row count and hint
 * flag as renderPanel, so the size and the drawing stay in step. The Action key swaps this screen
 * for the role card, and Esc leaves it open.
 */
package com.welnonor.client.screen;

import com.welnonor.client.ClientState;
import com.welnonor.client.DossierClient;
import com.welnonor.net.S2COrderPacket;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * The speaking order of the round. The viewer's own row is highlighted and marked "(You)".
 */
@OnlyIn(Dist.CLIENT)
public class OrderScreen extends SpyScreen {
    private static final int PANEL_WIDTH = 300;
    private static final int ROW_HEIGHT = 28;
    private static final int HINT_HEIGHT = 34;
    /**
     * ids and names are read at the same index, so row i pairs ids.get(i) with names.get(i).
     */
    private final S2COrderPacket data;

    public OrderScreen(S2COrderPacket data) {
        super(Component.translatable("dossier.phase.order"));
        this.data = data;
    }

    /**
     * Returns the text whole when it fits; otherwise cuts it to 6 px under maxWidth and appends an
     * ellipsis, leaving room for the added character.
     */
    private String clip(String text, int maxWidth) {
        return this.font.width(text) <= maxWidth ? text : this.font.plainSubstrByWidth(text,
                maxWidth - 6) + "…";
    }

    private int visibleRows() {
        // Rows that fit in the window height minus 130 px of fixed parts, never fewer than two:
        // height 400 gives 270 / 28 = 9, and height 150 gives 0, raised to 2.
        int room = Math.max(2, (this.height - 130) / ROW_HEIGHT);
        return Math.min(this.data.ids.size(), room);
    }

    private boolean hasHint() {
        return !this.data.hint.isEmpty();
    }

    private int panelHeight() {
        // 106 px of fixed parts, plus the rows, plus 10 px for the "more" line only when rows were
        // cut, plus the hint block; 12 players at height 400 with a hint give 106 + 252 + 10 + 34
        // = 402.
        return 106 + this.visibleRows() * ROW_HEIGHT + (this.visibleRows() <
                this.data.ids.size() ? 10 : 0) + (this.hasHint() ? HINT_HEIGHT : 0);
    }

    private int left() {
        return this.width / 2 - PANEL_WIDTH / 2;
    }

    private int top() {
        // Centres the panel vertically but keeps it at least 4 px from the top when it is taller
        // than the window, as in the 402 px case.
        return Math.max(4, this.height / 2 - this.panelHeight() / 2);
    }

    @Override
    protected void renderPanel(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int left = this.left();
        int top = this.top();
        int right = left + PANEL_WIDTH;
        int bottom = top + this.panelHeight();
        Theme.panel(g, left, top, right, bottom, Theme.ACCENT);
        Theme.tracked(g, this.font, I18n.get("dossier.order.round", this.data.round),
                this.width / 2, top + 16, 1.8F, 3, Theme.TITLE, 260);
        Theme.fit(g, this.font, Component.translatable("dossier.order.subtitle"),
                this.width / 2, top + 38, 260, Theme.MUTED);
        Theme.divider(g, left + 20, right - 20, top + 50);
        String me = Minecraft.getInstance().player != null ? Minecraft.getInstance().player
                .getGameProfile().getName() : "";
        int rowY = top + 60;
        int rows = this.visibleRows();
        for (int i = 0; i < rows; i++) {
            UUID id = this.data.ids.get(i);
            String name = this.data.names.get(i);
            // The viewer's row is found by comparing the listed name with the local player's
            // profile name.
            boolean mine = name.equals(me);
            int accent = mine ? Theme.GREEN : Theme.BORDER;
            Theme.row(g, left + 18, rowY, right - 18, rowY + ROW_HEIGHT - 4, accent);
            g.drawString(this.font, Component.literal(String.valueOf(i + 1)), left + 28, rowY +
                    8, mine ? Theme.GREEN : Theme.MUTED, false);
            PlayerHeads.draw(g, id, left + 44, rowY + 3, 18);
            // The name column is 204 px wide, narrowed on the viewer's row by the "(You)" label
            // width plus an 8 px gap so the right-aligned label does not overlap the name.
            int nameRoom = 204 - (mine ? this.font.width(I18n.get("dossier.order.you")) + 8
                    : 0);
            g.drawString(this.font, Component.literal(clip(name, nameRoom)), left + 70, rowY +
                    8, mine ? Theme.GREEN : Theme.TEXT, false);
            if (mine)
                Theme.right(g, this.font, Component.translatable("dossier.order.you"), right -
                        26, rowY + 8, Theme.GREEN);
            rowY += ROW_HEIGHT;
        }
        // Shows how many players were left out; rowY then moves 10 px, matching the extra 10 in
        // panelHeight.
        if (rows < this.data.ids.size()) {
            g.drawCenteredString(this.font, Component.translatable("dossier.order.more",
                    this.data.ids.size() - rows), this.width / 2, rowY + 2, Theme.DIM);
            rowY += 10;
        }
        if (this.hasHint()) {
            Theme.label(g, this.font, I18n.get("dossier.order.hint_label"), left + 20,
                    rowY + 2);
            Theme.row(g, left + 18, rowY + 14, right - 18, rowY + HINT_HEIGHT - 2, Theme.RED);
            Theme.fit(g, this.font, Component.translatable(this.data.hint), this.width / 2,
                    rowY + 19, 240, Theme.TEXT);
        }
        // The hint to open the card names the key the Action is bound to now.
        Theme.fit(g, this.font, Component.translatable("dossier.order.hint",
                DossierClient.actionKeyName()), this.width / 2, bottom - 32,
                260, Theme.ACCENT);
        // The time bar of the current phase.
        Theme.timeBar(g, left + 20, bottom - 14, 260, 3, ClientState.clockFraction(),
                Theme.TITLE);
    }

    /** The Action key opens the role card here, as the hint on this screen says. */
    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        if (DossierClient.ACTION.matches(key, scan)) {
            // Opens the card with autoHide false, so its button reads close and it draws no time
            // bar.
            this.minecraft.setScreen(new RoleScreen(false));
            return true;
        }
        return super.keyPressed(key, scan, modifiers);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
