/*
 * Renders the round recap from one vote-result packet: a row per player with head, name and
 * animated vote pips, an optional skip row, and a verdict coloured by the outcome. The panel
 * height follows the row count, and the pip animation is timed from when the screen is
 * constructed. Escape does not close it and it does not pause the game.
 */
package com.welnonor.client.screen;

import com.welnonor.client.ClientState;
import com.welnonor.net.S2CVoteResultPacket;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * The round recap: how many votes each player got, and who dropped. Escape does
 * not close it.
 */
@OnlyIn(Dist.CLIENT)
public class VoteResultScreen extends SpyScreen {

    private static final int PANEL_WIDTH = 320;
    private static final int ROW_HEIGHT = 26;

    private final S2CVoteResultPacket data;
    /**
     * Every pip delay is counted from this moment.
     */
    private final long shownAt = Anim.now();

    public VoteResultScreen(S2CVoteResultPacket data) {
        super(Component.translatable("dossier.round.title"));
        this.data = data;
    }

    private int panelHeight() {
        // 96px of header and footer, 26px per player, and one more row when anyone skipped; four
        // players with two skips give 96 + 104 + 26 = 226.
        return 96 + data.ids.size() * ROW_HEIGHT + (data.skipVotes > 0 ? ROW_HEIGHT : 0);
    }

    private int left() {
        return width / 2 - PANEL_WIDTH / 2;
    }

    private int top() {
        // Centred vertically, but held at least 4px from the top on short windows.
        return Math.max(4, height / 2 - panelHeight() / 2);
    }

    @Override
    protected void renderPanel(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = left();
        int y = top();
        int right = x + PANEL_WIDTH;
        int bottom = y + panelHeight();
        boolean anyEjected = data.somebodyEjected();
        // Gold when nobody dropped, GREEN when the ejected player was the spy, RED otherwise; this
        // colour also tints the panel rule, pips and verdict.
        int accent = !anyEjected ? Theme.ACCENT : (data.ejectedWasSpy ? Theme.GREEN : Theme.RED);

        Theme.panel(g, x, y, right, bottom, accent);
        Theme.tracked(g, font, I18n.get("dossier.round.title"), width / 2, y + 14, 1.6f, 3, Theme.TITLE, 280);
        Theme.fit(g, font, Component.translatable("dossier.round.sub", data.round, data.maxRounds),
                width / 2, y + 34, 280, Theme.MUTED);
        Theme.divider(g, x + 20, right - 20, y + 46);

        int rowY = y + 52;
        // topCount is the highest count. It stays 0 when nobody got votes, and the count > 0 test
        // then keeps every row from being marked as leading.
        int topCount = 0;
        for (int v : data.votes) {
            topCount = Math.max(topCount, v);
        }
        // ids, names and votes are read at the same index, so they must line up and names and
        // votes must be at least as long as ids.
        for (int i = 0; i < data.ids.size(); i++) {
            UUID id = data.ids.get(i);
            String name = data.names.get(i);
            int count = data.votes.get(i);
            boolean ejected = anyEjected && id.equals(data.ejectedId);
            // The ejected row takes the outcome colour; otherwise every row tied at the top count
            // gets the gold edge.
            int edge = ejected ? accent : (count > 0 && count == topCount ? Theme.ACCENT : Theme.BORDER);
            Theme.row(g, x + 16, rowY, right - 16, rowY + ROW_HEIGHT - 4, edge);
            if (ejected) {
                PlayerHeads.drawDead(g, id, x + 24, rowY + 3, 16);
            } else {
                PlayerHeads.draw(g, id, x + 24, rowY + 3, 16);
            }
            g.drawString(font, Component.literal(name), x + 48, rowY + 7,
                    ejected ? Theme.MUTED : Theme.TEXT, false);
            // Vote pips, right edge — they pop in one by one, then hold.
            int px = right - 26;
            for (int v = 0; v < count; v++) {
                // Pip v starts 120 + v * 90 ms after shownAt and runs 240 ms, so the third pip (v
                // = 2) begins at 300 ms.
                float pop = Anim.easeOutBack(Anim.progress(shownAt + 120 + v * 90L, 240));
                if (pop <= 0) {
                    continue;
                }
                // Height grows around the row's centre line at rowY + 11 and is never under 1px
                // once the pip has started.
                int h = Math.max(1, Math.round(6 * pop));
                // Pips run leftward from right - 26, 5px wide on a 7px pitch.
                g.fill(px - v * 7, rowY + 11 - h / 2, px - v * 7 + 5, rowY + 11 + (h + 1) / 2, accent);
            }
            // A dash stands in for pips when a player got no votes.
            if (count == 0) {
                g.drawString(font, Component.literal("—"), right - 28, rowY + 7, Theme.MUTED, false);
            }
            rowY += ROW_HEIGHT;
        }
        if (data.skipVotes > 0) {
            Theme.row(g, x + 16, rowY, right - 16, rowY + ROW_HEIGHT - 4, Theme.BORDER);
            g.drawString(font, Component.translatable("dossier.round.skip"), x + 48, rowY + 7, Theme.MUTED, false);
            int px = right - 26;
            for (int v = 0; v < data.skipVotes; v++) {
                // Skip pips share the spacing but appear at full size at once, in MUTED.
                g.fill(px - v * 7, rowY + 8, px - v * 7 + 5, rowY + 14, Theme.MUTED);
            }
            rowY += ROW_HEIGHT;
        }

        Component verdict;
        if (!anyEjected) {
            verdict = Component.translatable("dossier.round.nobody");
        } else if (data.ejectedWasSpy) {
            verdict = Component.translatable("dossier.round.was_spy", data.ejectedName)
                    .withStyle(ChatFormatting.BOLD);
        } else {
            verdict = Component.translatable("dossier.round.was_civil", data.ejectedName)
                    .withStyle(ChatFormatting.BOLD);
        }
        // Verdict and countdown bar sit at fixed offsets from the bottom, so they move with the
        // panel height.
        Theme.fit(g, font, verdict, width / 2, bottom - 30, 280, accent);
        Theme.timeBar(g, x + 20, bottom - 14, PANEL_WIDTH - 40, 3, ClientState.clockFraction(), accent);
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
