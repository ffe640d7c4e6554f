package com.welnonor.client;

import com.welnonor.client.screen.Anim;
import com.welnonor.client.screen.Theme;
import com.welnonor.client.screen.WordIcon;
import com.welnonor.config.ClientConfig;
import com.welnonor.game.Phase;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * In-game status panel rendered in the corner of the screen: your word or role (and word picture
 * for the group), the phase with its timer, the round and whose turn it is.  A thin bar under the
 * panel shows the time left in the current phase.  Drawn as a vanilla HUD layer, hidden with the
 * vanilla "hide GUI" (F1) and the debug screen.
 */
@OnlyIn(Dist.CLIENT)
public final class HudOverlay implements LayeredDraw.Layer {

    /** A content line of the panel. */
    private record Line(String text, int color) {}

    public static final HudOverlay INSTANCE = new HudOverlay();

    private HudOverlay() {}

    @Override
    public void render(GuiGraphics g, DeltaTracker deltaTracker) {
        if (!ClientState.inGame || ClientState.phase == Phase.LOBBY) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.options.hideGui || mc.getDebugOverlay().showDebugScreen()) return;

        Font font = mc.font;
        int accent = ClientState.spy ? Theme.RED : Theme.GREEN;
        List<Line> lines = new ArrayList<>();

        // First line: who you are and your word or role.
        if (!ClientState.alive) {
            lines.add(new Line(I18n.get("dossier.hud.eliminated"), Theme.MUTED));
            // An eliminated player's accent also overrides the spy accent used for the stripe and
            // bar.
            accent = Theme.MUTED;
        } else if (ClientState.spy) {
            lines.add(new Line(I18n.get("dossier.hud.you_spy"), Theme.RED));
        } else {
            lines.add(new Line(I18n.get(ClientState.wordLabel), Theme.TEXT));
        }
        lines.add(new Line(I18n.get(ClientState.category), Theme.ACCENT));

        // The phase with its timer and the vote count.
        String phase = phaseLabel();
        // The timer is shown only while time remains.
        if (ClientState.seconds > 0) phase += " · " + ClientState.formatTime();
        if (ClientState.phase == Phase.VOTE) phase += " · " + ClientState.votedCount + "/" + ClientState.aliveCount;
        lines.add(new Line(phase, Theme.ACCENT));

        if (ClientState.round > 0) {
            lines.add(new Line(I18n.get("dossier.hud.round", ClientState.round, ClientState.maxRounds, ClientState.aliveCount), Theme.MUTED));
        }

        // Whose turn it is to speak.
        if (ClientState.phase == Phase.TURN && !ClientState.asker.isEmpty()) {
            // Without a player the name is empty. It cannot match the asker, which was checked as
            // non-empty.
            String me = mc.player != null ? mc.player.getGameProfile().getName() : "";
            boolean mine = ClientState.asker.equals(me);
            lines.add(new Line(mine
                    ? I18n.get("dossier.hud.your_turn", ClientState.turnIndex, ClientState.turnTotal)
                    : I18n.get("dossier.hud.speaking", ClientState.asker, ClientState.turnIndex, ClientState.turnTotal),
                    mine ? Theme.GREEN : Theme.TEXT));
            if (mine) lines.add(new Line(I18n.get("dossier.hud.end_turn", DossierClient.actionKeyName()), Theme.ACCENT));
        } else if (ClientState.alive && ClientState.phase != Phase.REVEAL) {
            lines.add(new Line(I18n.get("dossier.hud.show_role", DossierClient.actionKeyName()), Theme.MUTED));
        }

        // The word picture for a citizen, if it can be drawn flat.
        int art = 0;
        boolean hasArt = ClientState.alive && !ClientState.spy
                && WordIcon.availableFlat(ClientState.packId, ClientState.word, ClientState.wordIcon);
        // 32 px is reserved: a 28 px picture plus a gap.
        if (hasArt) art = 32;

        int pad = 6;
        int lineH = font.lineHeight + 2;
        int w = 0;
        for (Line line : lines) w = Math.max(w, font.width(line.text));
        // The width adds padding on both sides, the 2 px stripe and the picture column. With 100
        // px of text and a picture, it is 100 + 12 + 2 + 32 = 146.
        w += pad * 2 + 2 + art;
        // The gap under the last line is dropped. With four lines and a lineHeight of 9, the
        // height is 4 * 11 + 12 - 2 = 54.
        int h = lines.size() * lineH + pad * 2 - 2;
        // The height is at least 40, so the 28 px picture fits with padding even with few lines.
        h = Math.max(h, art > 0 ? 40 : 0);

        boolean right = ClientConfig.onRight();
        int x = right ? g.guiWidth() - 6 - w : 6;
        int y = 6;

        g.fill(x, y, x + w, y + h, Theme.PANEL);
        // the accent stripe glows on the asker's own turn
        boolean myTurn = ClientState.phase == Phase.TURN
                && ClientState.asker.equals(mc.player != null ? mc.player.getGameProfile().getName() : "");
        int stripe = myTurn ? Anim.mix(accent, Theme.TITLE, Anim.pulse(1100)) : accent;
        if (right) g.fill(x + w - 2, y, x + w, y + h, stripe);
        else g.fill(x, y, x + 2, y + h, stripe);
        // The bar needs a known total and is hidden once the game has ended.
        if (ClientState.secondsTotal > 0 && ClientState.phase != Phase.ENDED) {
            Theme.timeBar(g, x, y + h, w, 2, ClientState.clockFraction(), accent);
        }

        if (hasArt) {
            int ax = right ? x + w - pad - 28 : x + pad;
            WordIcon.renderFlat(g, ClientState.packId, ClientState.word, ClientState.wordIcon,
                    ax, y + (h - 28) / 2, 28);
        }

        // On the left, text skips the stripe and the picture. On the right, both sit at the far
        // edge, so text starts at the padding.
        int tx = right ? x + pad : x + pad + 2 + art;
        int ty = y + pad;
        for (Line line : lines) {
            g.drawString(font, Component.literal(line.text), tx, ty, line.color, true);
            ty += lineH;
        }
    }

    /**
     * Phases not listed here, LOBBY among them, fall back to the idle label.
     */
    private String phaseLabel() {
        return switch (ClientState.phase) {
            case REVEAL -> I18n.get("dossier.phase.reveal");
            case ORDER -> I18n.get("dossier.phase.order");
            case TURN -> I18n.get("dossier.phase.turn");
            case VOTE -> I18n.get("dossier.phase.vote");
            case VOTE_RESULT -> I18n.get("dossier.phase.vote_result");
            case OFFER -> I18n.get("dossier.phase.offer");
            case GUESS -> I18n.get("dossier.phase.guess");
            case ENDED -> I18n.get("dossier.phase.ended");
            default -> I18n.get("dossier.phase.idle");
        };
    }
}
