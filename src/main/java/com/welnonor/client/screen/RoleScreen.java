/*
 * Shows the viewer's role card from ClientState: a spy sees the role and two hint lines, a
 * civilian sees the word with a picture when WordIcon has one, and both see the theme, a spy hint
 * when set and a word-naming area when the game allows it at all. init caches three layout
 * conditions and builds widgets for them; renderPanel compares them with ClientState every frame
 * and rebuilds on any change. A typed guess goes to the server once, and the sent flag survives
 * rebuilds.
 */
package com.welnonor.client.screen;

import com.welnonor.client.ClientState;
import com.welnonor.net.C2SGuessPacket;
import com.welnonor.net.Net;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Role screen: the spy sees the role and hint, a civilian sees the secret word (with a picture
 * when available); both see the theme and, when allowed, a field to name the word.
 */
@OnlyIn(Dist.CLIENT)
public class RoleScreen extends SpyScreen {
    private static final int PANEL_WIDTH = 300;
    private static final int ART = 92;
    private static final int WORD_BLOCK = 46;

    /**
     * When true the close button reads hide, and a time bar is drawn while a phase has a total
     * length.
     */
    public final boolean autoHide;
    private boolean hasArt;
    private final long shownAt = Anim.now();

    /** Word-naming field. */
    private EditBox wordField;
    private ThemeButton wordButton;
    /**
     * wordBlock and wordUnlocked hold canEverNameWord and canNameWord as of the last init, for the
     * rebuild check in renderPanel.
     */
    private boolean wordBlock;
    private boolean wordUnlocked;
    /** The guess is sent only once. */
    private boolean sent;

    public RoleScreen(boolean autoHide) {
        super(Component.translatable("dossier.role.your_role"));
        this.autoHide = autoHide;
    }

    private boolean hasArt() {
        return !ClientState.spy && WordIcon.available(ClientState.packId, ClientState.word,
                ClientState.wordIcon, ClientState.wordEntity);
    }

    private boolean hasHint() {
        return ClientState.spy && !ClientState.hint.isEmpty();
    }

    /** Panel height: picture or plain word, optional hint, optional word-naming block. */
    private int panelHeight() {
        // Base is 240 with a picture (108 + 92 + 40) or 170 without, plus 30 for a spy hint and 46
        // when naming is ever possible; a spy with both gives 170 + 30 + 46 = 246.
        return (this.hasArt ? 108 + ART + 40 : 108 + 62) + (this.hasHint() ? 30 : 0)
                + (ClientState.canEverNameWord() ? WORD_BLOCK : 0);
    }

    private int top() {
        return Math.max(4, this.height / 2 - this.panelHeight() / 2);
    }

    /** Top of the word-naming block. */
    private int wordY() {
        // 28 px above the end of the picture or plain-word part of the panel.
        return this.top() + (this.hasArt ? 108 + ART + 40 : 108 + 62) - 28 + (this.hasHint() ? 30 : 0);
    }

    @Override
    protected void init() {
        this.hasArt = this.hasArt();
        this.wordBlock = ClientState.canEverNameWord();
        this.wordUnlocked = ClientState.canNameWord();
        // The field and button are added only while naming is both possible in this game and
        // unlocked now; otherwise renderPanel draws the locked message in their place.
        if (this.wordBlock && this.wordUnlocked) {
            int left = this.width / 2 - PANEL_WIDTH / 2;
            int y = this.wordY();
            this.wordField = new EditBox(this.font, left + 28, y, 172, 18,
                    Component.translatable("dossier.role.name_word"));
            this.wordField.setMaxLength(64);
            this.wordField.setHint(Component.translatable("dossier.role.name_placeholder"));
            this.addRenderableWidget(this.wordField);
            this.wordButton = new ThemeButton(left + PANEL_WIDTH - 28 - 68, y, 68, 18,
                    Component.translatable("dossier.role.name_word"), b -> this.nameWord(), Theme.RED);
            this.addRenderableWidget(this.wordButton);
            // A guess already sent keeps the rebuilt field and button locked.
            this.wordField.setEditable(!this.sent);
            this.wordButton.active = !this.sent;
        }
        // The close button sits 10 px below the panel's bottom edge.
        this.addRenderableWidget(new ThemeButton(this.width / 2 - 70, this.top() +
                this.panelHeight() + 10, 140, 22, Component.translatable(this.autoHide ?
                "dossier.role.hide" : "dossier.role.close"), b -> this.onClose(),
                ClientState.spy ? Theme.RED : Theme.GREEN));
    }

    /** Sends the typed word as a guess, once, and locks the field. */
    private void nameWord() {
        if (this.sent || this.wordField == null)
            return;
        String guess = this.wordField.getValue().trim();
        // Blank or whitespace-only input is ignored and the field stays editable.
        if (guess.isEmpty())
            return;
        // sent is set before the packet is sent, so repeated presses send a single guess.
        this.sent = true;
        this.wordField.setEditable(false);
        this.wordButton.active = false;
        Net.toServer(new C2SGuessPacket(guess, true));
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        // Enter in the focused word field works like the button.
        if ((key == 257 || key == 335) && this.wordField != null && this.wordField.isFocused()) {
            this.nameWord();
            return true;
        }
        return super.keyPressed(key, scan, modifiers);
    }

    @Override
    protected void renderPanel(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Each of these conditions changes the panel height or which widgets exist, so any change
        // rebuilds them at the new positions.
        if (this.hasArt != this.hasArt() || this.wordBlock != ClientState.canEverNameWord()
                || this.wordUnlocked != ClientState.canNameWord()) {
            this.rebuildWidgets();
        }

        boolean spy = ClientState.spy;
        int accent = spy ? Theme.RED : Theme.GREEN;
        int left = this.width / 2 - PANEL_WIDTH / 2;
        int right = left + PANEL_WIDTH;
        int top = this.top();
        int bottom = top + this.panelHeight();

        Theme.panel(g, left, top, right, bottom, accent);
        g.fill(left, bottom - 2, right, bottom, accent);

        Theme.tracked(g, this.font, I18n.get(spy ? "dossier.role.your_role" :
                "dossier.role.secret_word"), this.width / 2, top + 18, 1.0F, 2, Theme.DIM);

        // y ends as the top of the theme row: top + 108 for a spy, 32 px below the word for a
        // civilian.
        int y;
        if (spy) {
            Theme.tracked(g, this.font, I18n.get("dossier.role.spy"), this.width / 2, top +
                    38, 2.6F, 3, Theme.RED);
            Theme.fit(g, this.font, Component.translatable("dossier.role.spy_hint1"),
                    this.width / 2, top + 74, 260, Theme.TEXT);
            Theme.fit(g, this.font, Component.translatable("dossier.role.spy_hint2"),
                    this.width / 2, top + 86, 260, Theme.MUTED);
            y = top + 108;
        } else {
            int artY;
            if (this.hasArt) {
                int artX = this.width / 2 - ART / 2;
                int artTop = top + 32;
                g.fill(artX - 2, artTop - 2, artX + ART + 2, artTop + ART + 2, Theme.SURFACE);
                boolean drawn = WordIcon.render(g, ClientState.packId, ClientState.word,
                        ClientState.wordIcon, ClientState.wordEntity, artX, artTop, ART);
                if (!drawn) {
                    g.drawCenteredString(this.font, Component.literal("..."), this.width / 2,
                            artTop + ART / 2, Theme.MUTED);
                }
                // With a picture the word sits at top + 140 (32 + 92 + 16); without one, at top +
                // 40.
                artY = artTop + ART + 16;
            } else {
                artY = top + 40;
            }
            // The word grows from 0.7 of its scale to full size over 420 ms from when the screen
            // was built.
            float pop = Anim.easeOutBack(Anim.progress(this.shownAt, 420));
            Theme.scaled(g, this.font, Component.translatable(ClientState.wordLabel).withStyle(ChatFormatting.BOLD), this.width / 2, artY, this.wordScale() * Anim.lerp(0.7F, 1.0F, pop), Theme.TEXT);
            y = artY + 32;
        }

        Theme.row(g, left + 24, y, right - 24, y + 20, Theme.ACCENT);
        Theme.fit(g, this.font, Component.translatable("dossier.role.theme",
                Component.translatable(ClientState.category)), this.width / 2, y + 6, 240, Theme.ACCENT);
        if (this.hasHint()) {
            Theme.row(g, left + 24, y + 26, right - 24, y + 46, Theme.RED);
            Theme.fit(g, this.font, Component.translatable(ClientState.hint), this.width / 2, y + 32, 240, Theme.TEXT);
        }
        if (ClientState.canEverNameWord()) {
            int ny = this.wordY();
            if (ClientState.canNameWord()) {
                // When unlocked a label sits above the field; when locked a message with
                // nameWordFrom takes the field's place.
                Theme.label(g, this.font, I18n.get("dossier.role.name_label"), left + 28, ny - 11);
            } else {
                Theme.fit(g, this.font, Component.translatable("dossier.role.name_locked",
                        ClientState.nameWordFrom), this.width / 2, ny + 5, 244, Theme.DIM);
            }
        }
        Theme.fit(g, this.font, Component.translatable(spy ? "dossier.role.spy_guess_hint"
                : "dossier.role.civil_hint"), this.width / 2, bottom - 20, 260, Theme.MUTED);

        if (this.autoHide && ClientState.secondsTotal > 0) {
            Theme.timeBar(g, left + 24, bottom - 8, PANEL_WIDTH - 48, 3, ClientState.clockFraction(), accent);
        }
    }

    /** Scale of the word so it fits the panel, kept within bounds. */
    private float wordScale() {
        // Measures the translated label, which is what gets drawn, not the key.
        int textWidth = this.font.width(I18n.get(ClientState.wordLabel));
        if (textWidth == 0)
            return 2.0F;
        float fit = 244.0F / textWidth;
        // Fits the word to 244 px, clamped to at least 0.9 and at most 1.9 with a picture or 2.4
        // without: a 100 px word gives 2.44, capped, and a 300 px word gives 0.81, raised to 0.9.
        return Math.max(0.9F, Math.min(this.hasArt ? 1.9F : 2.4F, fit));
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
