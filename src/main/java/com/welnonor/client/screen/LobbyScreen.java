/*
 * Builds the lobby panel from the static data cached in ClientLobby. init lays out a paged grid of
 * theme cards, with a random option first and then each pack, optional bot buttons, and start and
 * leave buttons, each sending a C2SLobbyActionPacket with an action name and argument. renderPanel
 * redraws the frame, the seated players as heads and the selected theme every frame, reading
 * ClientLobby directly. Both call measure() first and derive every vertical position through a
 * chain of helpers, so widgets and drawing stay aligned. refresh() reruns init after the data
 * changes, keeping themePage, which init clamps.
 */
package com.welnonor.client.screen;

import com.welnonor.client.ClientLobby;
import com.welnonor.net.C2SLobbyActionPacket;
import com.welnonor.net.Net;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * The waiting room. Every seat shows as a player head, the host marked in
 * gold, above the theme choice: a paged grid of {@link ThemeCard}s.
 */
@OnlyIn(Dist.CLIENT)
public class LobbyScreen extends SpyScreen {
    // -- Layout. The panel is laid out from the top in fixed steps; only the
    // theme grid changes its row count with the screen height. ---------------
    private static final int PANEL_WIDTH = 400;
    /**
     * Horizontal inset of content from the panel's left and right edges.
     */
    private static final int PAD = 24;

    /**
     * The Y_ offsets are measured from top(), not from the screen edge.
     */
    private static final int Y_TITLE = 18;
    private static final int Y_SUBTITLE = 42;
    private static final int Y_TABLE_LABEL = 58;
    private static final int Y_HEADS = 70;
    private static final int Y_DIVIDER = 120;
    private static final int Y_THEME_LABEL = 128;
    private static final int Y_CARDS = 142;

    private static final int HEAD_SIZE = 30;

    /** Heads shown in the row before it collapses into an overflow count. */
    private static final int HEADS_PER_ROW = 8;

    private static final int CARD_WIDTH = 112;
    private static final int CARD_HEIGHT = 50;
    private static final int CARD_GAP = 6;
    private static final int CARD_COLUMNS = 3;

    // Computed by measure() once the screen height is known.
    private int cardRows;
    /**
     * cardsPerPage follows from cardRows; themePage survives rebuilds and is clamped by init.
     */
    private int cardsPerPage;
    private int themePage;

    public LobbyScreen() {
        super(Component.translatable("dossier.lobby.title"));
    }

    /** Rebuilds the screen after the cached lobby data changes. */
    public void refresh() {
        // rebuildWidgets clears the widgets and runs init again, which rereads every ClientLobby
        // value.
        rebuildWidgets();
    }

    /**
     * Decides how many theme-card rows fit: two on tall screens, one otherwise.
     */
    private void measure() {
        // height is the scaled screen height; at 350 or more the grid grows to two rows.
        cardRows = height >= 350 ? 2 : 1;
        cardsPerPage = CARD_COLUMNS * cardRows;
    }

    /** Pixel height of the theme-card block at the current row count. */
    private int cardsBlockHeight() {
        // Two rows give 2 * 50 + 1 * 6 = 106 pixels; one row gives 50.
        return cardRows * CARD_HEIGHT + (cardRows - 1) * CARD_GAP;
    }

    private int yNav() {
        // Each helper stacks on the previous one, so everything below the cards shifts with
        // cardRows: with one row yNav is 142 + 50 + 6 = 198, yHint 216, yStart 228, yLeave 258 and
        // panelHeight 282; with two rows they are 254, 272, 284, 314 and 338.
        return Y_CARDS + cardsBlockHeight() + 6;
    }

    private int yHint() {
        return yNav() + 18;
    }

    private int yStart() {
        return yHint() + 12;
    }

    private int yLeave() {
        return yStart() + 30;
    }

    private int panelHeight() {
        // 14 for the leave button's height plus a 10-pixel bottom margin.
        return yLeave() + 14 + 10;
    }

    private int left() {
        return width / 2 - PANEL_WIDTH / 2;
    }

    private int top() {
        // Centred vertically, but never closer than 4 pixels to the top when the panel is taller
        // than the screen.
        return Math.max(4, height / 2 - panelHeight() / 2);
    }

    @Override
    protected void init() {
        measure();
        int left = left();
        int top = top();

        // The theme choice: every pack plus the random roll, as a paged
        // grid of cards.
        List<String> themes = ClientLobby.packIds;
        // One extra cell for the random option, which always holds cell 0, so pack i appears at
        // cell i + 1.
        int total = themes.size() + 1;
        // With 7 packs and six cards per page: total 8, pages (8 + 5) / 6 = 2.
        int pages = Math.max(1, (total + cardsPerPage - 1) / cardsPerPage);
        themePage = Math.max(0, Math.min(themePage, pages - 1));
        int gridWidth = CARD_COLUMNS * (CARD_WIDTH + CARD_GAP) - CARD_GAP;
        int gridLeft = width / 2 - gridWidth / 2;
        for (int slot = 0; slot < cardsPerPage; slot++) {
            int cell = themePage * cardsPerPage + slot;
            if (cell >= total) {
                break;
            }
            int column = slot % CARD_COLUMNS;
            int row = slot / CARD_COLUMNS;
            // cell - 1 indexes packIds, packNames, packSizes and iconAt alike, so they are read as
            // parallel lists.
            String id = cell == 0 ? "random" : themes.get(cell - 1);
            String name = I18n.get(cell == 0
                    ? "dossier.lobby.random"
                    : ClientLobby.packNames.get(cell - 1));
            String detail = cell == 0
                    ? I18n.get("dossier.lobby.random_detail")
                    : I18n.get("dossier.lobby.words", ClientLobby.packSizes.get(cell - 1));
            ItemStack icon = cell == 0 ? new ItemStack(Items.ENDER_EYE) : ClientLobby.iconAt(cell - 1);
            // A card shows as selected when its id equals ClientLobby.selectedCategory, so the
            // random card is selected when that value is "random"; a click sends the "category"
            // action with the id.
            addRenderableWidget(new ThemeCard(
                    gridLeft + column * (CARD_WIDTH + CARD_GAP),
                    top + Y_CARDS + row * (CARD_HEIGHT + CARD_GAP),
                    CARD_WIDTH, CARD_HEIGHT,
                    icon, name, detail,
                    id.equals(ClientLobby.selectedCategory),
                    btn -> send("category", id)));
        }
        // Page turns, only when the themes spill over more than one page.
        if (pages > 1) {
            // Page buttons sit 6 pixels below the card block, at yNav relative to the panel top.
            int navY = top + yNav();
            ThemeButton back = new ThemeButton(gridLeft, navY, 34, 14, Component.literal("<"),
                    btn -> {
                        themePage--;
                        rebuildWidgets();
                    },
                    Theme.LAVENDER);
            ThemeButton forward = new ThemeButton(gridLeft + gridWidth - 34, navY, 34, 14, Component.literal(">"),
                    btn -> {
                        themePage++;
                        rebuildWidgets();
                    },
                    Theme.LAVENDER);
            // Disabled at the first and last page respectively; the clamp above keeps themePage
            // within [0, pages - 1].
            back.active = themePage > 0;
            forward.active = themePage < pages - 1;
            addRenderableWidget(back);
            addRenderableWidget(forward);
        }

        // Bot controls sit in the header band, beside the table title.
        if (ClientLobby.canUseBots) {
            // bx is the panel's right edge; minus spans right - 56 to right - 42 and plus right -
            // 38 to right - 24, just right of the bot count text that renderPanel ends at right -
            // 62.
            int bx = left + PANEL_WIDTH;
            int by = top + Y_TABLE_LABEL - 3;
            ThemeButton minus = new ThemeButton(
                    bx - 24 - 32, by, 14, 13, Component.literal("\u2212"),
                    btn -> send("bots", "-"), Theme.LAVENDER);
            // Minus is enabled only above zero bots and plus only below 15; either sends the
            // "bots" action with "-" or "+" as its argument.
            minus.active = ClientLobby.botCount > 0;
            addRenderableWidget(minus);

            ThemeButton plus = new ThemeButton(
                    bx - 24 - 14, by, 14, 13, Component.literal("+"),
                    btn -> send("bots", "+"), Theme.LAVENDER);
            plus.active = ClientLobby.botCount < 15;
            addRenderableWidget(plus);
        }

        // Start is enabled once the seated count reaches minPlayers; the "begin" action carries an
        // empty argument.
        boolean enough = ClientLobby.playerIds.size() >= ClientLobby.minPlayers;
        ThemeButton start =
                new ThemeButton(left + PAD, top + yStart(), PANEL_WIDTH - PAD * 2, 26, Component.translatable("dossier.lobby.start"),
                        btn -> send("begin", ""), Theme.ACCENT)
                        .filled();
        start.active = enough;
        addRenderableWidget(start);

        // Leave sends its action and then closes the screen locally without waiting for a reply.
        addRenderableWidget(new ThemeButton(left + PAD, top + yLeave(), PANEL_WIDTH - PAD * 2, 14, Component.translatable("dossier.lobby.leave"),
                btn -> {
                    send("leave", "");
                    onClose();
                }, Theme.RED));
    }

    private void send(String action, String argument) {
        Net.toServer(new C2SLobbyActionPacket(action, argument));
    }

    /** Shortens text to fit {@code maxWidth}, ending it with an ellipsis. */
    private String trim(String text, int maxWidth) {
        // Overlong text is cut to 4 pixels under maxWidth to leave room for the ellipsis.
        return font.width(text) <= maxWidth
                ? text
                : font.plainSubstrByWidth(text, maxWidth - 4) + "\u2026";
    }

    @Override
    protected void renderPanel(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        // measure() runs again so drawing follows the current height even if it changed since the
        // last init.
        measure();
        int left = left();
        int top = top();
        int right = left + PANEL_WIDTH;
        int bottom = top + panelHeight();
        Theme.panel(gfx, left, top, right, bottom, Theme.ACCENT);
        Theme.tracked(gfx, font, I18n.get("dossier.lobby.title"), width / 2, top + Y_TITLE,
                2.0f, 4, Theme.TITLE);
        Theme.tracked(
                gfx, font, I18n.get("dossier.lobby.subtitle", ClientLobby.hostName).toUpperCase(Locale.ROOT),
                width / 2, top + Y_SUBTITLE, 1.0f, 2, Theme.DIM, PANEL_WIDTH - PAD * 2);

        // --- The table: every seat as a head, host in gold ---------------
        int count = ClientLobby.playerIds.size();
        Theme.label(gfx, font, I18n.get("dossier.lobby.at_table", count), left + PAD, top + Y_TABLE_LABEL);

        if (ClientLobby.canUseBots) {
            // Right-aligned to end at right - 62, clear of the bot buttons placed in init.
            String botTag = I18n.get("dossier.lobby.bots", ClientLobby.botCount);
            gfx.drawString(
                    font, Component.literal(botTag),
                    right - PAD - 28 - 10 - font.width(botTag),
                    top + Y_TABLE_LABEL, Theme.DIM, false);
        }

        // Past eight players, seven heads and a count are shown.
        boolean overflow = count > HEADS_PER_ROW;
        // With 11 players: overflow, 7 heads drawn and an eighth slot reading "+4". With 5
        // players: 5 heads in 5 slots.
        int shown = overflow ? HEADS_PER_ROW - 1 : count;
        int slots = overflow ? HEADS_PER_ROW : count;
        // (400 - 48) / 8 = 44 pixels per seat; each name is trimmed to that width.
        int strideFull = (PANEL_WIDTH - PAD * 2) / HEADS_PER_ROW;
        int labelWidth = strideFull;
        // span runs from the first head's left edge to the last head's right edge, slots strides
        // minus one trailing gap: 5 slots give 5 * 44 - 14 = 206, centred. Zero slots fall back to
        // one head width.
        int span = Math.max(HEAD_SIZE, slots * strideFull - (strideFull - HEAD_SIZE));
        int x0 = width / 2 - span / 2;
        int headY = top + Y_HEADS;
        for (int i = 0; i < shown; i++) {
            // playerIds and playerNames are read as parallel lists by index.
            UUID id = ClientLobby.playerIds.get(i);
            String name = ClientLobby.playerNames.get(i);
            boolean host = id.equals(ClientLobby.hostId);
            int hx = x0 + i * strideFull;
            PlayerHeads.draw(gfx, id, hx, headY, HEAD_SIZE);
            // The host wears a gold underline.
            if (host) {
                gfx.fill(hx, headY + HEAD_SIZE + 1, hx + HEAD_SIZE, headY + HEAD_SIZE + 2, Theme.ACCENT);
            }
            Component nameText = Component.literal(trim(name, labelWidth));
            gfx.drawCenteredString(
                    font, nameText, hx + HEAD_SIZE / 2, headY + HEAD_SIZE + 6,
                    host ? Theme.ACCENT : Theme.MUTED);
        }
        if (overflow) {
            // A dark placeholder head with the number of players not shown.
            int hx = x0 + shown * strideFull;
            gfx.fill(hx, headY, hx + HEAD_SIZE, headY + HEAD_SIZE, Theme.SURFACE);
            gfx.drawCenteredString(
                    font, Component.literal("+" + (count - shown)),
                    hx + HEAD_SIZE / 2, headY + HEAD_SIZE / 2 - 4, Theme.MUTED);
            gfx.drawCenteredString(
                    font, Component.translatable("dossier.lobby.more"),
                    hx + HEAD_SIZE / 2, headY + HEAD_SIZE + 6, Theme.DIM);
        }
        // With no players the loop draws nothing and this text fills the head row.
        if (count == 0) {
            gfx.drawCenteredString(font, Component.translatable("dossier.lobby.empty"),
                    width / 2, headY + 10, Theme.DIM);
        }

        Theme.divider(gfx, left + PAD, right - PAD, top + Y_DIVIDER);
        Theme.label(gfx, font, I18n.get("dossier.lobby.theme"), left + PAD, top + Y_THEME_LABEL);
        String current = ClientLobby.selectedLabel();
        gfx.drawString(
                font, Component.literal(current),
                right - PAD - font.width(current), top + Y_THEME_LABEL, Theme.ACCENT, false);

        // Hint on how many more players are needed to start.
        int missing = ClientLobby.minPlayers - count;
        // Nothing is drawn once count reaches minPlayers, leaving the row at yHint blank.
        if (missing > 0) {
            String waiting = I18n.get("dossier.lobby.need", missing);
            Theme.fit(gfx, font, Component.literal(waiting), width / 2, top + yHint(),
                    PANEL_WIDTH - PAD * 2, Theme.MUTED);
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Single-player must keep running while the lobby is open.
        return false;
    }

    @Override
    public void onClose() {
        // Closing clears the screen entirely instead of returning to any earlier screen.
        Minecraft.getInstance().setScreen(null);
    }
}
