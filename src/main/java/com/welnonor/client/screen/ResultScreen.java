/*
 * Shows the match result from an S2CEndPacket on a fixed-size panel: the winning side, whether the
 * viewer won, up to five spy heads with names, the word when the packet has one and the translated
 * end reason, above a button that closes the screen. The panel and the button are red when the spy
 * side won and green otherwise.
 */
package com.welnonor.client.screen;

import com.welnonor.net.S2CEndPacket;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/** The end of the match: the winner, the spies, the word and the reason. */
@OnlyIn(Dist.CLIENT)
public class ResultScreen extends SpyScreen {
    private static final int PANEL_WIDTH = 320;
    private static final int PANEL_HEIGHT = 200;
    private static final int HEAD = 36;
    private static final int HEAD_STEP = 46;

    private final S2CEndPacket data;

    public ResultScreen(S2CEndPacket data) {
        super(Component.translatable("dossier.round.title"));
        this.data = data;
    }

    private int left() {
        return this.width / 2 - PANEL_WIDTH / 2;
    }

    private int top() {
        return Math.max(4, this.height / 2 - PANEL_HEIGHT / 2);
    }

    @Override
    protected void init() {
        // The button sits 32 px above the panel's bottom edge, inside the fixed 200 px height that
        // top() also uses.
        this.addRenderableWidget(new ThemeButton(this.width / 2 - 80, this.top() +
                PANEL_HEIGHT - 32, 160, 22, Component.translatable("dossier.end.to_lobby"),
                b -> this.onClose(), this.data.spyWon ? Theme.RED : Theme.GREEN));
    }

    @Override
    protected void renderPanel(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int accent = this.data.spyWon ? Theme.RED : Theme.GREEN;
        int left = this.left();
        int top = this.top();
        int right = left + PANEL_WIDTH;
        int bottom = top + PANEL_HEIGHT;

        Theme.panel(g, left, top, right, bottom, accent);
        Theme.tracked(g, this.font, I18n.get(this.data.spyWon ? "dossier.end.spy_win" :
                "dossier.end.civil_win"), this.width / 2, top + 16, 1.8F, 3, accent, 280);
        Theme.fit(g, this.font, Component.translatable(this.data.youWon ? "dossier.end.you_win"
                : "dossier.end.you_lose"), this.width / 2, top + 42, 280, this.data.youWon ?
                Theme.GREEN : Theme.MUTED);
        Theme.divider(g, left + 20, right - 20, top + 56);

        // The spies' heads.
        List<UUID> spies = this.data.spyIds;
        if (!spies.isEmpty()) {
            // Picks the singular or plural heading from the spy count.
            Theme.fit(g, this.font, Component.translatable(spies.size() > 1 ? "dossier.end.spy_many"
                    : "dossier.end.spy_one"), this.width / 2, top + 62, 280, Theme.MUTED);
            // At most five heads are drawn; spyNames is read at the same index as spyIds, so the
            // two lists are parallel.
            int shown = Math.min(spies.size(), 5);
            // Heads are 36 px wide on a 46 px step, so the row is shown * 46 minus the trailing 10
            // px gap; three spies give 128 px, starting 64 px left of centre.
            int rowWidth = shown * HEAD_STEP - 10;
            int x = this.width / 2 - rowWidth / 2;
            int y = top + 76;
            for (int i = 0; i < shown; i++) {
                PlayerHeads.drawFramed(g, spies.get(i), x + i * HEAD_STEP, y, HEAD, Theme.RED);
                // Each name is centred under its head and fitted to 50 px.
                Theme.fit(g, this.font, Component.literal(this.data.spyNames.get(i)),
                        x + i * HEAD_STEP + HEAD / 2, y + HEAD + 5, HEAD + 14, Theme.RED);
            }
        }

        int infoY = top + 132;
        // The word row is drawn only when the packet has a word; the reason line then moves down
        // 26 px.
        if (!this.data.word.isEmpty()) {
            Theme.row(g, left + 18, infoY, right - 18, infoY + 20, Theme.ACCENT);
            Theme.fit(g, this.font, Component.translatable("dossier.end.word", Component.translatable(this.data.word)), this.width / 2, infoY + 6, 272, Theme.ACCENT);
            infoY += 26;
        }
        // reasonKey is translated with reasonArg as its argument.
        Theme.fit(g, this.font, Component.translatable(this.data.reasonKey, this.data.reasonArg), this.width / 2, infoY, 280, Theme.TEXT);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
