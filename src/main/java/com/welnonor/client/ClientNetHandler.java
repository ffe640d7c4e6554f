/*
 * Turns each server packet into client state (ClientState, ClientLobby) and chooses the screen to
 * show. A role packet starts the match at REVEAL. HUD packets move the phase and clock forward and
 * close the screen of the phase that has ended. The other match packets open their own screen
 * directly, and lobby or reset packets take the client out of the match. A phase's screen packet
 * may come before or after the HUD packet that enters that phase, and phaseOf is what keeps the
 * screen in either order.
 */
package com.welnonor.client;

import com.welnonor.client.screen.GuessScreen;
import com.welnonor.client.screen.LobbyScreen;
import com.welnonor.client.screen.OfferScreen;
import com.welnonor.client.screen.OrderScreen;
import com.welnonor.client.screen.ResultScreen;
import com.welnonor.client.screen.RoleScreen;
import com.welnonor.client.screen.SpyScreen;
import com.welnonor.client.screen.TableBrowserScreen;
import com.welnonor.client.screen.VoteResultScreen;
import com.welnonor.client.screen.VoteScreen;
import com.welnonor.game.Phase;
import com.welnonor.net.S2CEndPacket;
import com.welnonor.net.S2CHudPacket;
import com.welnonor.net.S2CImageChunkPacket;
import com.welnonor.net.S2CImageManifestPacket;
import com.welnonor.net.S2CLobbyListPacket;
import com.welnonor.net.S2CLobbyPacket;
import com.welnonor.net.S2COfferPacket;
import com.welnonor.net.S2COpenGuessPacket;
import com.welnonor.net.S2COpenVotePacket;
import com.welnonor.net.S2COrderPacket;
import com.welnonor.net.S2CRolePacket;
import com.welnonor.net.S2CVoteResultPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/** The client's side of every client-bound packet, run on the client thread. */
@OnlyIn(Dist.CLIENT)
public final class ClientNetHandler {
    private ClientNetHandler() {
    }

    private static void show(Screen screen) {
        Minecraft.getInstance().setScreen(screen);
    }

    /**
     * Starts a match: the hint is cleared, the round goes to 0, and the clock restarts at the
     * reveal length. The card is built with true, unlike the one the Action key opens, so the
     * autoHide rule in phaseOf can apply to it.
     */
    public static void role(S2CRolePacket p) {
        ClientState.inGame = true;
        ClientState.phase = Phase.REVEAL;
        ClientState.spy = p.spy;
        ClientState.alive = true;
        ClientState.word = p.word;
        ClientState.wordLabel = p.wordLabel;
        ClientState.wordIcon = p.wordIcon;
        ClientState.wordEntity = p.wordEntity;
        ClientState.category = p.category;
        ClientState.packId = p.packId;
        ClientState.hint = "";
        ClientState.round = 0;
        ClientState.startClock(p.revealSeconds);
        show(new RoleScreen(true));
    }

    public static void hud(S2CHudPacket p) {
        Phase over = ClientState.phase;
        // The phase travels as an ordinal, so a value outside 0 to 8 throws here.
        Phase next = Phase.values()[p.phase];
        // The server restarts its timer for each speaker, so another asker restarts the clock too.
        boolean newTurn = next == Phase.TURN && !p.asker.equals(ClientState.asker);
        // Only LOBBY clears inGame, so the ENDED phase still counts as in game.
        ClientState.inGame = next != Phase.LOBBY;
        ClientState.phase = next;
        ClientState.round = p.round;
        ClientState.maxRounds = p.maxRounds;
        ClientState.aliveCount = p.aliveCount;
        ClientState.votedCount = p.votedCount;
        ClientState.alive = p.alive;
        ClientState.asker = p.asker;
        ClientState.turnIndex = p.turnIndex;
        ClientState.turnTotal = p.turnTotal;
        ClientState.nameWordFrom = p.nameWordFrom;
        // Within one phase and one speaker, only seconds moves while secondsTotal stays fixed. For
        // example, startClock(60) and then seconds 30 gives clockFraction 0.5.
        if (next == over && !newTurn) {
            ClientState.seconds = p.seconds;
            return;
        }
        ClientState.startClock(p.seconds);
        // The screen of the phase that is over closes; one the new phase opened stays.
        if (phaseOf(Minecraft.getInstance().screen) == over) show(null);
    }

    /** The phase a screen belongs to, or null for one that outlives phases. */
    private static Phase phaseOf(Screen screen) {
        // A role card opened by the Action key has no autoHide, so phase changes never close it.
        if (screen instanceof RoleScreen role) return role.autoHide ? Phase.REVEAL : null;
        if (screen instanceof OrderScreen) return Phase.ORDER;
        if (screen instanceof VoteScreen) return Phase.VOTE;
        if (screen instanceof VoteResultScreen) return Phase.VOTE_RESULT;
        if (screen instanceof OfferScreen) return Phase.OFFER;
        if (screen instanceof GuessScreen) return Phase.GUESS;
        return null;
    }

    public static void openVote(S2COpenVotePacket p) {
        show(new VoteScreen(p.ids, p.names, p.seconds));
    }

    public static void offer(S2COfferPacket p) {
        show(new OfferScreen(p));
    }

    public static void openGuess(S2COpenGuessPacket p) {
        show(new GuessScreen(p.packId, p.words, p.labels, p.icons, p.entities));
    }

    public static void end(S2CEndPacket p) {
        show(new ResultScreen(p));
    }

    /** Out of the match or table: forget it and close the mod's screens. */
    public static void reset() {
        ClientState.reset();
        // Only a screen of the mod is closed, so a menu the player has open stays.
        if (Minecraft.getInstance().screen instanceof SpyScreen) show(null);
    }

    public static void lobby(S2CLobbyPacket p) {
        // A lobby means the match, if any, is over.
        ClientState.inGame = false;
        ClientState.phase = Phase.LOBBY;
        ClientLobby.playerIds = p.playerIds;
        ClientLobby.playerNames = p.playerNames;
        ClientLobby.hostId = p.hostId;
        ClientLobby.hostName = p.hostName;
        ClientLobby.selectedCategory = p.selectedCategory;
        ClientLobby.minPlayers = p.minPlayers;
        ClientLobby.canUseBots = p.canUseBots;
        ClientLobby.botCount = p.botCount;
        ClientLobby.packIds = p.packIds;
        ClientLobby.packNames = p.packNames;
        ClientLobby.packIcons = p.packIcons;
        ClientLobby.packSizes = p.packSizes;
        // Without the open flag, a closed lobby stays closed and only an open one is refreshed.
        if (p.open) {
            show(new LobbyScreen());
        } else if (Minecraft.getInstance().screen instanceof LobbyScreen open) {
            open.refresh();
        }
    }

    public static void lobbyList(S2CLobbyListPacket p) {
        ClientLobby.tableHostIds = p.hostIds;
        ClientLobby.tableHostNames = p.hostNames;
        ClientLobby.tablePlayerCounts = p.playerCounts;
        // Unlike the lobby packet, a table list always opens the browser.
        show(new TableBrowserScreen());
    }

    public static void order(S2COrderPacket p) {
        ClientState.round = p.round;
        ClientState.maxRounds = p.maxRounds;
        // The spy's hint stays on the role card for the rest of the match.
        if (!p.hint.isEmpty()) ClientState.hint = p.hint;
        show(new OrderScreen(p));
    }

    public static void voteResult(S2CVoteResultPacket p) {
        show(new VoteResultScreen(p));
    }

    /**
     * The image packets only feed WordImages; no screen changes here.
     */
    public static void imageManifest(S2CImageManifestPacket p) {
        WordImages.applyManifest(p);
    }

    public static void imageChunk(S2CImageChunkPacket p) {
        WordImages.receiveChunk(p);
    }
}
