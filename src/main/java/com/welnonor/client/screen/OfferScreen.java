/*
 * Shows a guess offer received from the server as an S2COfferPacket. When data.yours is set, the
 * panel is 150 pixels tall and init adds accept and decline buttons; accept sends the "guess_yes"
 * lobby action once, and both paths go through settle(), which marks the offer answered and
 * disables the buttons. Other players get a 108-pixel panel with the round number and no buttons.
 * renderPanel chooses texts and accent colour from the same packet flags and draws the round clock
 * bar along the bottom.
 */
package com.welnonor.client.screen;

import com.welnonor.client.ClientState;
import com.welnonor.net.C2SLobbyActionPacket;
import com.welnonor.net.Net;
import com.welnonor.net.S2COfferPacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * The guess offer. The player it is addressed to can accept or decline it;
 * everyone else sees a waiting panel with the current round.
 */
@OnlyIn(Dist.CLIENT)
public class OfferScreen extends SpyScreen {
    private static final int PANEL_WIDTH = 300;

    private final S2COfferPacket data;
    /**
     * Set by settle(); stops a second acceptance being sent and makes renderPanel show the
     * answered line.
     */
    private boolean answered;

    public OfferScreen(S2COfferPacket data) {
        super(Component.translatable("dossier.offer.title"));
        this.data = data;
    }

    private int panelHeight() {
        // top() and the button positions in init both depend on this height.
        return data.yours ? 150 : 108;
    }

    private int top() {
        return Math.max(4, height / 2 - panelHeight() / 2);
    }

    @Override
    protected void init() {
        // Returning early leaves the waiting view with no widgets at all.
        if (!data.yours) {
            // Only the offered player gets buttons.
            return;
        }
        int left = width / 2 - PANEL_WIDTH / 2;
        // With the 150-pixel panel, yes sits 90 and no 116 pixels below the top, both clear of the
        // time bar at bottom - 12.
        int yes = top() + panelHeight() - 60;
        addRenderableWidget(new ThemeButton(
                left + 24, yes, PANEL_WIDTH - 48, 22, Component.translatable("dossier.offer.yes"),
                btn -> accept(),
                Theme.RED));
        // Declining sends nothing to the server; it only settles the offer on this client.
        addRenderableWidget(new ThemeButton(
                left + 24, yes + 26, PANEL_WIDTH - 48, 22, Component.translatable("dossier.offer.no"),
                btn -> settle(),
                Theme.MUTED));
    }

    private void accept() {
        // Stops a repeat send if accept runs again after the offer is answered.
        if (answered) {
            return;
        }
        Net.toServer(new C2SLobbyActionPacket("guess_yes", ""));
        // Once answered, the buttons are spent.
        settle();
    }

    private void settle() {
        answered = true;
        // Disables each ThemeButton among the screen's children, which init fills with only the
        // two answer buttons.
        for (var child : children()) {
            if (child instanceof ThemeButton button) {
                button.active = false;
            }
        }
    }

    @Override
    protected void renderPanel(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        int left = width / 2 - PANEL_WIDTH / 2;
        int right = left + PANEL_WIDTH;
        int top = top();
        int bottom = top + panelHeight();
        // Red marks an offer addressed to this player and the accent colour the waiting view; the
        // time bar reuses the same colour.
        int accent = data.yours ? Theme.RED : Theme.ACCENT;
        Theme.panel(gfx, left, top, right, bottom, accent);

        if (data.yours) {
            // data.last switches both title and subtitle to the final-offer texts.
            String title = data.last
                    ? I18n.get("dossier.offer.last")
                    : I18n.get("dossier.offer.title");
            Theme.tracked(gfx, font, title, width / 2, top + 16, 1.5f, 3, Theme.TITLE, PANEL_WIDTH - 40);

            Component sub = data.last
                    ? Component.translatable("dossier.offer.last_sub")
                    : Component.translatable("dossier.offer.sub");
            Theme.fit(gfx, font, sub, width / 2, top + 40, PANEL_WIDTH - 40, Theme.TEXT);
            Theme.fit(gfx, font, Component.translatable("dossier.offer.warning"),
                    width / 2, top + 54, PANEL_WIDTH - 40, Theme.MUTED);

            if (answered) {
                Component answer = Component.translatable("dossier.offer.answered");
                Theme.fit(gfx, font, answer, width / 2, top + 72, PANEL_WIDTH - 40, Theme.DIM);
            }
        } else {
            Theme.tracked(gfx, font, I18n.get("dossier.offer.wait"), width / 2, top + 20, 1.5f, 3,
                    Theme.TITLE, PANEL_WIDTH - 40);
            Theme.fit(gfx, font, Component.translatable("dossier.offer.wait_sub"), width / 2, top + 48,
                    PANEL_WIDTH - 40, Theme.MUTED);
            // Current round out of the maximum.
            Component round = Component.translatable("dossier.round.sub", data.round, data.maxRounds);
            // The translation receives the current round first and the maximum second.
            Theme.fit(gfx, font, round, width / 2, top + 64, PANEL_WIDTH - 40, Theme.DIM);
        }

        // Remaining time of the round clock.
        Theme.timeBar(gfx, left + 20, bottom - 12, PANEL_WIDTH - 40, 3, ClientState.clockFraction(), accent);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // The offer cannot be dismissed with Esc.
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the offer is open.
        return false;
    }
}
