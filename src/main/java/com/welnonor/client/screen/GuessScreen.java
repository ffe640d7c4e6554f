/*
 * Builds a guess picker over the category's word list. init filters word indices by a
 * case-insensitive substring match on their translated labels, pages the matches into a grid of
 * three or four rows of four cards, and adds a search box plus previous and next buttons. Typing,
 * paging and resizing all go through rebuildWidgets, which reruns init, so filter and page are the
 * state that survives each rebuild. Choosing a card sends a guess packet to the server and closes
 * the screen, while renderPanel draws the frame, page readout and round clock around the widgets.
 */
package com.welnonor.client.screen;

import com.welnonor.client.ClientState;
import com.welnonor.net.C2SGuessPacket;
import com.welnonor.net.Net;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * The guess picker: a searchable, paged grid of word cards from the round's
 * category. Picking one sends the guess and closes the screen.
 */
@OnlyIn(Dist.CLIENT)
public class GuessScreen extends SpyScreen {
    private static final int COLUMNS = 4;
    private static final int CARD_WIDTH = 96;
    private static final int CARD_HEIGHT = 58;
    private static final int CARD_GAP = 4;
    private static final int GRID_TOP = 60;

    private final String packId;
    /**
     * The four lists are read by the same index, with allWords deciding the count; labels, icons
     * and entities may be shorter, and lookups past their end fall back to the word itself or an
     * empty string.
     */
    private final List<String> allWords;
    private final List<String> allLabels;
    private final List<String> allIcons;
    private final List<String> allEntities;

    /**
     * filter and page persist across rebuildWidgets calls; rows is recomputed from the screen
     * height on every init.
     */
    private String filter = "";
    private int rows;
    private int page;
    /**
     * Word most recently chosen; renderPanel draws an acknowledgement once it is non-null.
     */
    private String pending;

    public GuessScreen(String packId, List<String> words, List<String> labels, List<String> icons,
                       List<String> entities) {
        super(Component.translatable("dossier.guess.title"));
        this.packId = packId;
        this.allWords = words;
        this.allLabels = labels;
        this.allIcons = icons;
        this.allEntities = entities;
    }

    private int perPage() {
        // Four columns in as many rows as fit.
        return COLUMNS * rows;
    }

    /**
     * Returns indices into allWords rather than words, so each card can fetch its matching label,
     * icon and entity. A blank filter, empty or whitespace only, keeps every index; otherwise a
     * filter of "cat" keeps a label such as "Black Cat".
     */
    private List<Integer> filtered() {
        List<Integer> out = new ArrayList<>();
        String needle = filter.toLowerCase(Locale.ROOT);
        for (int i = 0; i < allWords.size(); i++) {
            if (filter.isBlank() || label(i).toLowerCase(Locale.ROOT).contains(needle)) {
                out.add(i);
            }
        }
        return out;
    }

    private String label(int index) {
        // A word without a label entry is itself used as the translation key.
        String key = index < allLabels.size() ? allLabels.get(index) : allWords.get(index);
        return I18n.get(key);
    }

    @Override
    protected void init() {
        // Fill the screen: as many rows of cards as fit under the grid.
        rows = height >= 330 ? 4 : 3;
        List<Integer> shown = filtered();
        // Ceiling division with a floor of one page: 17 matches at 16 per page give (17 + 15) / 16
        // = 2 pages, and zero matches still give 1. The clamp below stops a shorter match list or
        // a drop from four rows to three from leaving page past the end.
        int pages = Math.max(1, (shown.size() + perPage() - 1) / perPage());
        page = Math.max(0, Math.min(page, pages - 1));

        EditBox box = new EditBox(
                font, width / 2 - 100, 32, 200, 18, Component.translatable("dossier.guess.title"));
        box.setValue(filter);
        box.setHint(Component.translatable("dossier.guess.search"));
        // Only a changed value updates filter, returns to the first page and rebuilds; the new box
        // is seeded with filter above so the text carries over.
        box.setResponder(value -> {
            if (!value.equals(filter)) {
                filter = value;
                page = 0;
                rebuildWidgets();
            }
        });
        addRenderableWidget(box);
        setInitialFocus(box);

        // Four 96-pixel cards with three 4-pixel gaps: 4 * 100 - 4 = 396 pixels, centred on the
        // screen.
        int gridWidth = COLUMNS * (CARD_WIDTH + CARD_GAP) - CARD_GAP;
        int startX = width / 2 - gridWidth / 2;
        for (int k = 0; k < perPage(); k++) {
            // cell is a position in the filtered list: with 12 per page, slot 0 on zero-based page
            // 1 is match 12. The loop stops early on a partly filled last page.
            int cell = page * perPage() + k;
            if (cell >= shown.size()) {
                break;
            }
            int idx = shown.get(cell);
            String word = allWords.get(idx);
            int col = k % COLUMNS;
            int row = k / COLUMNS;
            // The click lambda captures the word id rather than the index, so the guess sent is
            // the raw word.
            addRenderableWidget(new WordCard(
                    startX + col * (CARD_WIDTH + CARD_GAP),
                    GRID_TOP + row * (CARD_HEIGHT + CARD_GAP),
                    CARD_WIDTH,
                    CARD_HEIGHT,
                    packId,
                    word,
                    label(idx),
                    idx < allIcons.size() ? allIcons.get(idx) : "",
                    idx < allEntities.size() ? allEntities.get(idx) : "",
                    Theme.RED,
                    btn -> choose(word)));
        }

        // Placed below the full row count even when the last page has fewer cards, so the buttons
        // don't move between pages.
        int buttonsY = GRID_TOP + rows * (CARD_HEIGHT + CARD_GAP) + 4;
        ThemeButton prev = new ThemeButton(
                startX, buttonsY, 40, 20, Component.literal("<"), btn -> {
                    page--;
                    rebuildWidgets();
                },
                Theme.ACCENT);
        ThemeButton next = new ThemeButton(
                startX + gridWidth - 40, buttonsY, 40, 20, Component.literal(">"), btn -> {
                    page++;
                    rebuildWidgets();
                },
                Theme.ACCENT);
        prev.active = page > 0;
        // With 16 per page and 20 matches, page 0 gives 16 < 20 and stays enabled; page 1 gives 32
        // < 20 and is disabled.
        next.active = (page + 1) * perPage() < shown.size();
        addRenderableWidget(prev);
        addRenderableWidget(next);
    }

    private void choose(String word) {
        pending = word;
        // The packet goes out before the screen closes; nothing here waits for a reply.
        Net.toServer(new C2SGuessPacket(word, false));
        onClose();
    }

    @Override
    protected void renderPanel(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        int gridWidth = COLUMNS * (CARD_WIDTH + CARD_GAP) - CARD_GAP;
        int left = width / 2 - gridWidth / 2 - 14;
        int right = width / 2 + gridWidth / 2 + 14;
        // Mirrors buttonsY from init plus the 20-pixel button height and a 10-pixel margin, so the
        // panel encloses the page buttons; both formulas must change together.
        int bottom = GRID_TOP + rows * (CARD_HEIGHT + CARD_GAP) + 4 + 20 + 10;
        Theme.panel(gfx, left, 4, right, bottom, Theme.RED);
        Theme.tracked(gfx, font, I18n.get("dossier.guess.title"), width / 2, 10,
                1.4f, 3, Theme.RED);

        // Page readout.
        int pages = Math.max(1, (filtered().size() + perPage() - 1) / perPage());
        // The readout is one-based, so zero-based page 0 of 2 reads "1 of 2"; the page count is
        // recomputed from filtered() each frame with the same ceiling division as init.
        Theme.fit(gfx, font, Component.translatable("dossier.guess.page", page + 1, pages),
                width / 2, 24, right - left - 32, Theme.MUTED);
        Theme.timeBar(gfx, left + 16, bottom - 8, right - left - 32, 3, ClientState.clockFraction(), Theme.RED);

        if (pending != null) {
            // Acknowledgement of the guess that was sent.
            Component wait = Component.translatable("dossier.guess.sent", pending);
            Theme.fit(gfx, font, wait, width / 2, bottom + 8, right - left, Theme.GREEN);
        }
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // Esc does not dismiss the picker.
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        // Guessing must not pause the single-player world.
        return false;
    }
}
