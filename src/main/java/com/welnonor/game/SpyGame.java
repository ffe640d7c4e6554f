/*
 * Runs one social-deduction match on a Minecraft server as a tick-driven state machine. A lobby
 * gathers humans and bots. begin picks a word pack and a secret word, draws spies, and then the
 * match moves through REVEAL, ORDER, TURN, VOTE and VOTE_RESULT, sometimes through OFFER and
 * GUESS, then ENDED and back to the lobby. tick turns every 20 server ticks into one second,
 * lowers the shared timer, and acts for the phase when it reaches zero. Player actions such as
 * castVote, passTurn, leave or a guess can move the phase sooner. Every change is pushed as
 * packets to participants who are online, and sendHud follows nearly every step.
 */
package com.welnonor.game;

import com.welnonor.Lang;
import com.welnonor.config.SpyConfig;
import com.welnonor.net.Net;
import com.welnonor.net.S2CEndPacket;
import com.welnonor.net.S2CHudPacket;
import com.welnonor.net.S2CImageManifestPacket;
import com.welnonor.net.S2CLobbyPacket;
import com.welnonor.net.S2COfferPacket;
import com.welnonor.net.S2COpenGuessPacket;
import com.welnonor.net.S2COpenVotePacket;
import com.welnonor.net.S2COrderPacket;
import com.welnonor.net.S2CResetPacket;
import com.welnonor.net.S2CRolePacket;
import com.welnonor.net.S2CVoteResultPacket;
import com.welnonor.words.ServerImages;
import com.welnonor.words.WordPack;
import com.welnonor.words.WordPacks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * The match state machine.
 *
 * <p>Driven by game ticks: every phase has a countdown measured in seconds, and {@link #tick}
 * decrements it once per second, then moves the phase on when it runs out.
 *
 * <p>Players are kept as {@link UUID}s and resolved to a {@link ServerPlayer} on each use.
 *
 * <p><b>Bots.</b> Lobby players can be flagged as bots. They are {@link Participant}s like anyone
 * else, but they never have a {@link ServerPlayer}, so every send goes through {@link #online}
 * which is null for them — broadcasts just skip them. Bots vote (see {@link #castBotVotes}) and
 * post a canned line when their turn comes.
 */
public class SpyGame {

    /** Reserved vote target meaning "vote to skip". */
    public static final UUID SKIP = new UUID(0, 0);

    /**
     * Bounds the suffix of a bot's chat line: 1 + nextInt(12) yields dossier.bot.fact.1 through
     * dossier.bot.fact.12.
     */
    private static final int BOT_FACT_COUNT = 12;

    private final MinecraftServer server;
    /**
     * One generator is shared by the word pick, the spy draw, the order shuffle, bot turn lengths
     * and bot votes.
     */
    private final Random random = new Random();

    /**
     * Insertion order is join order, so lobby lists, vote rows and the host fallback all follow
     * the order in which participants joined. Bots added by setBots come after the humans who were
     * already in.
     */
    private final Map<UUID, Participant> players = new LinkedHashMap<>();
    private Phase phase = Phase.LOBBY;
    private UUID host;
    private String hostName;
    /**
     * Changes together with selectedCategory in setCategory. begin uses this pack if it is set,
     * and otherwise draws one from WordPacks.random().
     */
    private WordPack pinnedPack; // null = random topic at start
    /**
     * Holds the pack id or "random", and is echoed to every lobby card. returnToLobby keeps it, so
     * the next match reuses the same choice.
     */
    private String selectedCategory = "random";

    // --- round state ---
    private WordPack activePack;
    /**
     * Empty outside a match. returnToLobby clears it together with activePack.
     */
    private String word = "";
    private int round;             // 1-based, set when the round begins
    private int maxRounds;
    /**
     * orderIndex indexes this list. Whenever an entry before orderIndex is removed, the index must
     * drop by one, or the turn skips a player (see dropOut).
     */
    private final List<UUID> order = new ArrayList<>(); // asking order, alive players only
    private int orderIndex;
    private int timer;             // seconds left in the current phase
    /**
     * Counts server ticks from 0 to 20. At Minecraft's usual 20 ticks per second, each wrap is one
     * second of timer.
     */
    private int tickAccumulator;
    /**
     * Only this player's submitGuess is accepted during GUESS.
     */
    private UUID guessingSpy;
    /**
     * resolveVote writes the four pending fields, and tick reads them when the VOTE_RESULT timer
     * runs out. This lets players see the result screen before the end screen.
     */
    private boolean pendingEnd;    // VOTE_RESULT resolves to an ending instead of the next round
    private boolean pendingSpyWon;
    private String pendingReason = "";
    private String pendingReasonArg = "";
    /**
     * Makes castBotVotes run at most once per vote phase. startVote resets it.
     */
    private boolean botsVoted;

    /** Match counter and the last match each player served as spy in — feeds the drawings. */
    private int matchNumber;
    /**
     * Players who have never been spy carry matchNumber - 1 from their first draw. Each time they
     * are passed over, their waiting count in drawSpy grows by one.
     */
    private final Map<UUID, Integer> lastSpyMatch = new HashMap<>();
    /** Consecutive matches each player has been a spy. */
    private final Map<UUID, Integer> spyStreak = new HashMap<>();
    /** Who opened the previous round. */
    private UUID lastOpener;

    /**
     * The host must be a connected player. They become the first participant, and so the first in
     * join order.
     */
    public SpyGame(MinecraftServer server, ServerPlayer host) {
        this.server = server;
        this.host = host.getUUID();
        hostName = host.getGameProfile().getName();
        players.put(host.getUUID(), new Participant(host.getUUID(), hostName));
    }

    public Phase phase() {
        return phase;
    }

    public UUID hostId() {
        return host;
    }

    public String hostName() {
        return hostName;
    }

    public int playerCount() {
        return players.size();
    }

    public int botCount() {
        int n = 0;
        for (Participant p : players.values()) {
            if (p.bot) n++;
        }
        return n;
    }

    public boolean isParticipant(UUID id) {
        return players.containsKey(id);
    }

    public boolean isEliminated(UUID id) {
        Participant p = players.get(id);
        return p != null && !p.alive;
    }

    /** True when no human participant is online any more. */
    public boolean isAbandoned() {
        // Returns false as soon as an online human is found. With only bots, or an empty map, it
        // returns true.
        for (Participant p : players.values()) {
            if (!p.bot && server.getPlayerList().getPlayer(p.id) != null) return false;
        }
        return true;
    }

    // --- membership ---

    /** Joins newcomers, reopens the lobby card in the lobby, and lets the current asker end
     * their turn. */
    public void openInterface(ServerPlayer player) {
        // Checks in order: a non-member joins, a member in the lobby gets the card reopened, and
        // the current asker in TURN ends their turn. Any other case does nothing.
        if (!players.containsKey(player.getUUID())) {
            join(player);
            return;
        }
        if (phase == Phase.LOBBY) {
            sendLobbyStateTo(player, true);
            return;
        }
        if (phase == Phase.TURN && player.getUUID().equals(currentAskerId())) {
            nextTurn();
        }
    }

    public void join(ServerPlayer player) {
        // Mid-match joins are refused with a message. Newcomers can only enter in the lobby.
        if (phase != Phase.LOBBY) {
            tell(player, Lang.tr("dossier.msg.match_running", hostName).withStyle(ChatFormatting.RED));
            return;
        }
        // A repeated join adds no duplicate and only reopens the card.
        if (players.containsKey(player.getUUID())) {
            sendLobbyStateTo(player, true);
            return;
        }
        players.put(player.getUUID(), new Participant(player.getUUID(), player.getGameProfile().getName()));
        // Refreshes everyone with open=false first, then sends the joiner a copy with open=true.
        // Only the joiner's card pops open.
        sendLobbyState();
        sendLobbyStateTo(player, true); // open the card for the joiner
    }

    public void leave(ServerPlayer player) {
        Participant p = players.get(player.getUUID());
        if (p == null) return;
        // In the lobby the player simply disappears from the map. Mid-match, dropOut runs first
        // while the participant is still in the map, so its win checks see the correct alive
        // counts.
        if (phase == Phase.LOBBY) {
            players.remove(player.getUUID());
            promoteHostIfNeeded(player.getUUID());
            sendLobbyState();
            Net.toPlayer(player, new S2CResetPacket());
        } else {
            dropOut(p, "dossier.msg.left");
            players.remove(player.getUUID());
            // dropOut already removes a living player from order. This removal covers players who
            // were eliminated before leaving.
            order.remove(player.getUUID());
            promoteHostIfNeeded(player.getUUID());
            // With only bots left, the match ends with spyWon false. endMatch sends nothing to
            // bots, so this mostly stops the timers.
            if (phase.isRunning() && !hasHumans()) endMatch(false, "dossier.reason.everyone_left", "");
            // The leaver's client gets a reset packet so their match screens close.
            Net.toPlayer(player, new S2CResetPacket());
        }
    }

    private boolean hasHumans() {
        for (Participant p : players.values()) {
            if (!p.bot) return true;
        }
        return false;
    }

    /** In the lobby the player is removed; mid-match they drop out of play. */
    public void handleDisconnect(ServerPlayer player) {
        Participant p = players.get(player.getUUID());
        if (p == null) return;
        if (phase == Phase.LOBBY) {
            players.remove(player.getUUID());
            promoteHostIfNeeded(player.getUUID());
            sendLobbyState();
        } else {
            dropOut(p, "dossier.msg.disconnected");
        }
    }

    /** If the host is gone, the next human takes over. Bots are never hosts. */
    private void promoteHostIfNeeded(UUID gone) {
        // Picks the first human in join order. If no human is left, host keeps the departed id.
        if (!gone.equals(host)) return;
        for (Participant p : players.values()) {
            if (p.bot) continue;
            host = p.id;
            hostName = p.name;
            return;
        }
    }

    /** Takes a player out of the running match (leaving or disconnecting). */
    private void dropOut(Participant p, String messageKey) {
        // A player who is already eliminated, or whose match has ended, leaves without a message
        // and without any win check, so an ended match keeps its result.
        if (!p.alive || !phase.isRunning()) return;
        // Clearing the vote keeps votedCount consistent with aliveCount, so an early vote
        // resolution is not blocked or forced by a dead player's ballot.
        p.alive = false;
        p.vote = null;
        banner(Lang.tr(messageKey, p.name).withStyle(ChatFormatting.GRAY));

        // When the last living spy leaves, the match ends at once with spyWon false, and no turn
        // or vote continues.
        if (p.spy && aliveSpies() == 0) {
            endMatch(false, "dossier.reason.spy_left", "");
            return;
        }

        // Example: order [A,B,C,D] with orderIndex 2 (C asking). If B leaves, idx 1 < 2, so the
        // index drops to 1 and still points at C. If C leaves, idx equals orderIndex. After the
        // removal, index 2 points at D, and beginTurn starts D's turn without advancing.
        int idx = order.indexOf(p.id);
        boolean wasAsking = idx == orderIndex;
        if (idx >= 0) {
            order.remove(idx);
            if (idx < orderIndex) orderIndex--;
        }

        // Losing a civilian can leave spies no fewer than civilians, which is a spy win (see
        // spyWinsNow).
        String spyWin = spyWinsNow();
        if (spyWin != null) {
            endMatch(true, spyWin, "");
            return;
        }

        // In VOTE, the leaver's missing ballot may be the last one outstanding, so the vote is
        // checked for early resolution.
        if (phase == Phase.TURN && wasAsking) {
            beginTurn(); // the next one in line takes over immediately
        } else if (phase == Phase.VOTE) {
            tryResolveVoteEarly();
        }
    }

    public void setCategory(ServerPlayer sender, String id) {
        if (phase != Phase.LOBBY) return;
        // "random" is matched case-insensitively and clears the pinned pack. An unknown id tells
        // the sender and leaves the current selection unchanged.
        if (id.equalsIgnoreCase("random")) {
            pinnedPack = null;
            selectedCategory = "random";
        } else {
            Optional<WordPack> pack = WordPacks.byId(id);
            if (pack.isEmpty()) {
                tell(sender, Lang.tr("dossier.msg.no_theme", id).withStyle(ChatFormatting.RED));
                return;
            }
            pinnedPack = pack.get();
            selectedCategory = pinnedPack.id;
        }
        sendLobbyState();
    }

    /** Lobby tool: replace the bot roster with {@code count} fresh bots. */
    public void setBots(ServerPlayer sender, int count) {
        if (phase != Phase.LOBBY) {
            tell(sender, Lang.tr("dossier.msg.bots_locked").withStyle(ChatFormatting.RED));
            return;
        }
        // Removes every existing bot and adds count new ones with fresh random UUIDs. Old bots'
        // spy history is never reused. A count of zero or less just removes all bots.
        players.values().removeIf(p -> p.bot);
        for (int i = 1; i <= count; i++) {
            Participant bot = new Participant(UUID.randomUUID(), "Bot " + i);
            bot.bot = true;
            players.put(bot.id, bot);
        }
        sendLobbyState();
        // The sender gets an extra copy with open=true so their card reopens. The broadcast above
        // does not open cards.
        sendLobbyStateTo(sender, true);
    }

    // --- match flow ---

    public void begin(ServerPlayer starter) {
        if (phase != Phase.LOBBY) return;

        // Players who went offline shouldn't block the start.
        // Bots never have a ServerPlayer, so the online check would sweep them out too.
        players.values().removeIf(p -> !p.bot && server.getPlayerList().getPlayer(p.id) == null);

        int min = SpyConfig.C.minPlayers.get();
        if (players.size() < min) {
            tell(starter, Lang.tr("dossier.msg.need_players", min).withStyle(ChatFormatting.RED));
            return;
        }

        Optional<WordPack> chosen = pinnedPack != null ? Optional.of(pinnedPack) : WordPacks.random();
        if (chosen.isEmpty()) {
            tell(starter, Lang.tr("dossier.msg.no_themes").withStyle(ChatFormatting.RED));
            return;
        }
        activePack = chosen.get();
        // Assumes the pack has at least one word. Random.nextInt(0) would throw
        // IllegalArgumentException.
        word = activePack.words.get(random.nextInt(activePack.words.size()));
        assignSpies();

        // The first startRound, when REVEAL expires, makes round 1.
        round = 0;
        maxRounds = SpyConfig.C.maxRounds.get();
        phase = Phase.REVEAL;
        timer = SpyConfig.C.revealSeconds.get();
        tickAccumulator = 0;
        guessingSpy = null;
        pendingEnd = false;

        // The image manifest goes out before the role packet.
        List<String> imageWords = new ArrayList<>();
        List<String> imageHashes = new ArrayList<>();
        ServerImages.manifest(activePack, imageWords, imageHashes);
        // A null manifest means the pack has no server images, and nothing is sent for it.
        S2CImageManifestPacket manifest = imageWords.isEmpty() ? null
                : new S2CImageManifestPacket(activePack.id, imageWords, imageHashes);

        for (Participant p : players.values()) {
            ServerPlayer sp = online(p);
            if (sp == null) continue; // bots have no connection to send to
            if (manifest != null) Net.toPlayer(sp, manifest);
            // Spies receive empty word, label, icon and entity fields. They see the category only
            // if spySeesCategory is on, and "???" otherwise.
            boolean showCategory = !p.spy || SpyConfig.C.spySeesCategory.get();
            Net.toPlayer(sp, new S2CRolePacket(
                    p.spy, p.spy ? "" : word,
                    p.spy ? "" : activePack.labelFor(word),
                    p.spy ? "" : activePack.iconFor(word),
                    p.spy ? "" : activePack.entityFor(word),
                    showCategory ? activePack.displayKey() : "???",
                    activePack.id,
                    timer));
        }
        // Sends the first HUD of the REVEAL phase. Its timer then counts down in tick.
        sendHud();
    }

    private void assignSpies() {
        // Resets each participant's per-match flags before any spy is chosen.
        for (Participant p : players.values()) {
            p.spy = false;
            p.alive = true;
            p.asked = false;
            p.vote = null;
            p.usedGuess = false;
        }

        // With auto scaling, there is one spy per six players, at least one. For example, 13
        // players gives 13 / 6 = 2.
        int spies = SpyConfig.C.autoSpyScaling.get()
                ? Math.max(1, players.size() / 6)
                : SpyConfig.C.spyCount.get();
        // Leave at least two civilians where possible, so the win condition doesn't fire instantly.
        spies = Math.max(1, Math.min(spies, players.size() - 2));

        // Weighted drawing: fairness sets how much extra weight long-waiting players get;
        // 0 is a plain dice roll.
        matchNumber++;
        for (Participant p : players.values()) {
            // Joiners wait in line like everyone else: they have not served yet.
            lastSpyMatch.putIfAbsent(p.id, matchNumber - 1);
        }

        List<Participant> pool = new ArrayList<>();
        for (Participant p : players.values()) {
            // A pinned role of "spy" makes the player a spy and uses up one slot, and "civil"
            // keeps them out of the draw. Anything else puts them in the pool. Many pinned spies
            // can push spies below zero, and then nothing is drawn.
            String pinnedRole = GameManager.testRole(p.id);
            if ("spy".equals(pinnedRole)) {
                p.spy = true;
                spies--;
            } else if (!"civil".equals(pinnedRole)) {
                pool.add(p);
            }
        }
        Collections.shuffle(pool, random);

        int cap = SpyConfig.C.maxSpyStreak.get();
        List<Participant> rested = new ArrayList<>();
        for (Participant p : pool) {
            // Example with maxSpyStreak 2: a player who was spy in the last two matches has streak
            // 2, is not under the cap, and is left out of the rested list.
            if (spyStreak.getOrDefault(p.id, 0) < cap) rested.add(p);
        }
        // If the rested players cannot fill every slot, the streak cap is ignored and the whole
        // pool is used.
        List<Participant> eligible = rested.size() >= spies ? rested : pool; // too few rested: use the whole pool

        // The loop also stops when the candidates run out, so fewer spies than planned may be
        // chosen.
        for (int i = 0; i < spies && !eligible.isEmpty(); i++) {
            Participant pick = drawSpy(eligible);
            eligible.remove(pick);
            pick.spy = true;
        }
        // If everyone was pinned "civil" and no one "spy", one participant is still made spy at
        // random, ignoring the pins.
        if (aliveSpies() == 0) {
            // No spy was drawn or pinned: somebody has to play.
            List<Participant> anyone = new ArrayList<>(players.values());
            if (!anyone.isEmpty()) anyone.get(random.nextInt(anyone.size())).spy = true;
        }

        // Fold this match into the streaks.
        for (Participant p : players.values()) {
            if (p.spy) {
                spyStreak.merge(p.id, 1, Integer::sum);
                lastSpyMatch.put(p.id, matchNumber);
            } else {
                spyStreak.put(p.id, 0);
            }
        }
    }

    /** Weighted draw: one candidate drawn from {@code candidates}, favouring the long-waiting. */
    private Participant drawSpy(List<Participant> candidates) {
        // Example: fairness 100 gives bias 3. A has waited 1 match (weight 4), B has waited 3
        // (weight 10), and the total is 14. A roll in [0, 4] picks A, a chance of 4/14. At
        // fairness 0, every weight is 1.
        double bias = SpyConfig.C.spyFairness.get() / 100.0 * 3.0; // 0 = flat lottery, 3 = strong pull to debutants
        double[] weights = new double[candidates.size()];
        double total = 0;
        for (int i = 0; i < candidates.size(); i++) {
            // The wait is capped at the participant count, so a long absence cannot outweigh
            // everyone else without bound.
            int waited = Math.min(players.size(),
                    matchNumber - lastSpyMatch.getOrDefault(candidates.get(i).id, matchNumber - 1));
            weights[i] = 1.0 + bias * waited;
            total += weights[i];
        }
        double roll = random.nextDouble() * total;
        for (int i = 0; i < weights.length; i++) {
            roll -= weights[i];
            if (roll <= 0) return candidates.get(i);
        }
        // Reached only if floating-point rounding leaves the roll just above zero after the last
        // weight.
        return candidates.get(candidates.size() - 1);
    }

    // --- tick ---

    public void tick() {
        // The lobby has no timers, so nothing advances there.
        if (phase == Phase.LOBBY) return;
        if (++tickAccumulator < 20) return;
        tickAccumulator = 0;

        if (timer > 0) {
            timer--;
            // Plays a click on each of the last five seconds (5 down to 1) of a vote or turn.
            if (timer <= 5 && timer > 0 && (phase == Phase.VOTE || phase == Phase.TURN)) {
                playAll(SoundEvents.EXPERIENCE_ORB_PICKUP, 1.6f); // ticking clock in the final seconds
            }
        }
        sendHud();

        // Bots place their vote a few seconds in (a dramatic pause, not instant).
        if (phase == Phase.VOTE && !botsVoted
                && timer <= SpyConfig.C.voteSeconds.get() - 3) {
            botsVoted = true;
            castBotVotes();
            // castBotVotes may have completed the vote and moved to VOTE_RESULT with a fresh
            // timer. Returning here keeps the switch below from acting on that new phase in the
            // same second.
            if (phase != Phase.VOTE) return; // the vote already resolved
        }

        // The timer is lowered before this check, so a phase given N seconds acts on expiry at the
        // N-th one-second step.
        if (timer > 0) return;

        switch (phase) {
            case REVEAL -> startRound();
            case ORDER -> {
                // orderIndex was set to 0 in startRound, so the first name in the shown order asks
                // first.
                phase = Phase.TURN;
                beginTurn();
            }
            case TURN -> nextTurn();
            // On expiry the vote resolves with whatever ballots are in. Players who did not vote
            // count for nobody.
            case VOTE -> resolveVote();
            case VOTE_RESULT -> {
                if (pendingEnd) {
                    endMatch(pendingSpyWon, pendingReason, pendingReasonArg);
                } else if (!offerGuess()) {
                    startRound();
                }
            }
            // OFFER expiring means no spy accepted, so play continues with the next round.
            case OFFER -> startRound(); // spy passed
            // A spy who accepted but did not submit in time loses.
            case GUESS -> endMatch(false, "dossier.reason.guess_timeout", "");
            case ENDED -> returnToLobby();
            default -> {}
        }
    }

    // --- rounds ---

    private void startRound() {
        // After the last round's result, round becomes maxRounds + 1 and the spies win by
        // surviving. With maxRounds 3, that happens when round becomes 4.
        round++;
        if (round > maxRounds) {
            endMatch(true, "dossier.reason.survived", String.valueOf(maxRounds));
            return;
        }

        for (Participant p : players.values()) {
            p.asked = false;
            p.vote = null;
        }
        order.clear();
        // Only living players get a turn. The order is rebuilt fresh every round.
        for (Participant p : players.values()) {
            if (p.alive) order.add(p.id);
        }
        Collections.shuffle(order, random);
        // Don't let the same player open two rounds in a row.
        if (order.size() > 2 && order.get(0).equals(lastOpener)) {
            Collections.swap(order, 0, 1 + random.nextInt(order.size() - 1));
        }
        lastOpener = order.isEmpty() ? null : order.get(0);
        orderIndex = 0;

        phase = Phase.ORDER;
        timer = SpyConfig.C.orderSeconds.get();

        List<UUID> ids = new ArrayList<>(order);
        List<String> names = new ArrayList<>();
        for (UUID id : order) {
            Participant p = players.get(id);
            // "?" stands in for a participant no longer in the map, so ids and names stay the same
            // length.
            names.add(p != null ? p.name : "?");
        }

        // Round one: a human spy who opens gets a hint, sent to them only.
        UUID hinted = null;
        String hint = "";
        // Only in round one, only if hints are enabled, and only if the opener is a human spy. An
        // empty hint from the pack means no one is hinted.
        if (round == 1 && SpyConfig.C.spyHint.get() && !order.isEmpty()) {
            Participant opener = players.get(order.get(0));
            if (opener != null && opener.spy && !opener.bot) {
                hint = activePack.hintFor(word, random);
                if (!hint.isEmpty()) hinted = opener.id;
            }
        }

        for (Participant p : players.values()) {
            ServerPlayer sp = online(p);
            if (sp == null) continue;
            // Every online player gets the same order, but the hint field is filled only for the
            // hinted spy.
            Net.toPlayer(sp, new S2COrderPacket(ids, names, round, maxRounds, timer,
                    p.id.equals(hinted) ? hint : ""));
        }
        sendHud();
    }

    private void beginTurn() {
        // Once orderIndex passes the end of the order, every turn is done and voting starts.
        if (orderIndex >= order.size()) {
            startVote();
            return;
        }
        Participant asker = players.get(order.get(orderIndex));
        // Skips dead or missing entries by recursion. Each call advances the index, so it ends at
        // the vote.
        if (asker == null || !asker.alive) {
            orderIndex++; // skip eliminated slots instantly
            beginTurn();
            return;
        }
        asker.asked = true;
        // Bots "ask" on a short beat instead of burning the whole turn timer in silence.
        timer = asker.bot
                ? 2 + random.nextInt(3)
                : SpyConfig.C.turnSeconds.get();

        for (Participant p : players.values()) {
            ServerPlayer sp = online(p);
            if (sp == null) continue;
            // The asker gets a title and a sound, and everyone else sees who is speaking on the
            // action bar.
            if (p.id.equals(asker.id)) {
                title(sp, Lang.tr("dossier.title.your_turn").withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD),
                        Lang.tr("dossier.title.your_turn_sub"));
                sp.playNotifySound(SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 1.0f, 1.0f);
            } else {
                actionBar(sp, Lang.tr("dossier.actionbar.speaking", asker.name).withStyle(ChatFormatting.GRAY));
            }
        }
        // A bot's turn posts a random canned line through banner. It appears only when chatLog is
        // enabled.
        if (asker.bot) {
            banner(Component.literal("<" + asker.name + "> ")
                    .append(Lang.tr("dossier.bot.fact." + (1 + random.nextInt(BOT_FACT_COUNT)))).withStyle(ChatFormatting.GRAY));
        }
        sendHud();
    }

    private void nextTurn() {
        orderIndex++;
        beginTurn();
    }

    /** The asker ends their turn early. */
    public void passTurn(ServerPlayer player) {
        if (phase != Phase.TURN) return;
        // currentAskerId is null when the index is out of range, so nobody can pass then.
        if (!player.getUUID().equals(currentAskerId())) {
            tell(player, Lang.tr("dossier.msg.not_your_turn").withStyle(ChatFormatting.RED));
            return;
        }
        nextTurn();
    }

    private UUID currentAskerId() {
        // Returns null when orderIndex is out of range, for example after the last turn or in the
        // lobby.
        return orderIndex >= 0 && orderIndex < order.size() ? order.get(orderIndex) : null;
    }

    private void startVote() {
        phase = Phase.VOTE;
        timer = SpyConfig.C.voteSeconds.get();
        botsVoted = false;
        // Clears ballots so nothing from the previous round carries over.
        for (Participant p : players.values()) p.vote = null;

        List<UUID> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (Participant p : players.values()) {
            if (p.alive) {
                ids.add(p.id);
                names.add(p.name);
            }
        }
        for (Participant p : players.values()) {
            ServerPlayer sp = online(p);
            // Only living players get the vote screen. castVote also rejects dead voters.
            if (sp != null && p.alive) {
                Net.toPlayer(sp, new S2COpenVotePacket(ids, names, timer));
            }
        }
        sendHud();
    }

    public void castVote(ServerPlayer player, UUID target) {
        if (phase != Phase.VOTE) return;
        Participant voter = players.get(player.getUUID());
        if (voter == null || !voter.alive) return;
        // SKIP is always a valid target. Any other target must be a living participant. A later
        // call overwrites an earlier vote.
        if (!SKIP.equals(target)) {
            Participant t = players.get(target);
            if (t == null || !t.alive) return;
        }
        voter.vote = target;
        sendHud();
        tryResolveVoteEarly();
    }

    private void castBotVotes() {
        List<Participant> alive = new ArrayList<>();
        for (Participant p : players.values()) {
            if (p.alive) alive.add(p);
        }
        for (Participant bot : alive) {
            if (!bot.bot || bot.vote != null) continue;
            List<Participant> candidates = new ArrayList<>(alive);
            candidates.remove(bot);
            // Each bot that has not voted skips if nextInt(10) is 0, 1 or 2, a 30% chance.
            // Otherwise it votes for a random other living participant, bot or human, spy or not.
            if (candidates.isEmpty() || random.nextInt(10) < 3) {
                bot.vote = SKIP;
            } else {
                bot.vote = candidates.get(random.nextInt(candidates.size())).id;
            }
        }
        tryResolveVoteEarly();
    }

    /** Resolve the vote as soon as every living player has voted. */
    private void tryResolveVoteEarly() {
        // votedCount counts only living voters, so reaching aliveCount means every living player
        // has a ballot in.
        if (phase == Phase.VOTE && votedCount() >= aliveCount()) resolveVote();
    }

    private void resolveVote() {
        Map<UUID, Integer> tally = new LinkedHashMap<>();
        int skips = 0;
        for (Participant p : players.values()) {
            if (!p.alive || p.vote == null) continue;
            // Any vote that is neither SKIP nor for a living participant counts as neither a skip
            // nor a tally.
            if (SKIP.equals(p.vote)) skips++;
            // A vote at a player who has since dropped out counts for neither side.
            else if (players.containsKey(p.vote) && players.get(p.vote).alive) tally.merge(p.vote, 1, Integer::sum);
        }

        UUID top = null;
        int topVotes = 0;
        boolean tie = false;
        for (Map.Entry<UUID, Integer> e : tally.entrySet()) {
            // A later entry equal to the current top sets tie. A later, strictly higher entry
            // clears it. The result does not depend on the order of the entries.
            if (e.getValue() > topVotes) {
                top = e.getKey();
                topVotes = e.getValue();
                tie = false;
            } else if (e.getValue() == topVotes) {
                tie = true;
            }
        }

        Participant ejected = null;
        // A player is ejected only with a unique top that beats the skips. With A 3, B 2 and 3
        // skips, 3 > 3 fails and no one goes. With A 2 and B 2, the tie means no one goes either.
        if (top != null && !tie && topVotes > skips) {
            ejected = players.get(top);
        }

        // One row per living player, with their tally.
        List<UUID> rowIds = new ArrayList<>();
        List<String> rowNames = new ArrayList<>();
        List<Integer> rowVotes = new ArrayList<>();
        // The rows are built before the ejected player is marked dead, so they still appear with
        // their tally.
        for (Participant p : players.values()) {
            if (!p.alive) continue;
            rowIds.add(p.id);
            rowNames.add(p.name);
            rowVotes.add(tally.getOrDefault(p.id, 0));
        }

        pendingEnd = false;
        pendingSpyWon = false;
        pendingReason = "";
        pendingReasonArg = "";
        if (ejected != null) {
            ejected.alive = false;
            order.remove(ejected.id);
            playAll(SoundEvents.ANVIL_LAND, 0.9f);
            // If the ejected player was the last living spy, the match is set to end with spyWon
            // false.
            if (ejected.spy && aliveSpies() == 0) {
                pendingEnd = true;
                pendingReason = "dossier.reason.civilians_found";
            } else if (!ejected.spy && SpyConfig.C.wrongEjectEndsGame.get()) {
                pendingEnd = true;
                pendingSpyWon = true;
                pendingReason = "dossier.reason.wrong_eject";
            } else {
                String spyWin = spyWinsNow();
                if (spyWin != null) {
                    pendingEnd = true;
                    pendingSpyWon = true;
                    pendingReason = spyWin;
                }
            }
        }

        phase = Phase.VOTE_RESULT;
        timer = SpyConfig.C.resultSeconds.get();
        // SKIP as the ejected id with an empty name tells clients that no one was ejected.
        S2CVoteResultPacket packet = new S2CVoteResultPacket(rowIds, rowNames, rowVotes, skips,
                ejected != null ? ejected.id : SKIP,
                ejected != null ? ejected.name : "",
                ejected != null && ejected.spy,
                round, maxRounds, timer);
        for (Participant p : players.values()) {
            ServerPlayer sp = online(p);
            if (sp != null) Net.toPlayer(sp, packet);
        }
        sendHud();
    }

    /** Spy-win reason key once living spies are no fewer than living civilians, else null. */
    private String spyWinsNow() {
        // Example: 2 living spies and 2 living civilians means a spy win, while 1 spy and 2
        // civilians returns null.
        int spies = aliveSpies();
        if (spies == 0) return null; // civilians' win: handled elsewhere
        int civilians = aliveCount() - spies;
        return civilians <= spies ? "dossier.reason.spies_equal" : null;
    }

    /** @return true if an offer screen was opened (callers must not start the next round). */
    private boolean offerGuess() {
        if (!SpyConfig.C.spyGuessEnabled.get()) return false;
        // Offers come after the configured middle round and after the last round. Example: with
        // guessOfferRound 2 and maxRounds 4, offers follow rounds 2 and 4. A value of 0 or less
        // keeps only the final offer.
        int mid = SpyConfig.C.guessOfferRound.get();
        boolean last = round >= maxRounds;
        if (!last && (mid <= 0 || round != mid)) return false;
        // Only if a living, unused spy still exists and there is a human behind them.
        boolean anyone = false;
        for (Participant p : players.values()) {
            // Only human spies count here. A match whose spies are all bots or have used their
            // guess goes straight to the next round.
            if (p.spy && p.alive && !p.usedGuess && !p.bot) anyone = true;
        }
        if (!anyone) return false;

        phase = Phase.OFFER;
        timer = SpyConfig.C.offerSeconds.get();
        for (Participant p : players.values()) {
            ServerPlayer sp = online(p);
            if (sp == null) continue;
            // Each online player learns whether the offer is theirs. Others still get the packet
            // and know an offer is open.
            boolean yours = p.spy && p.alive && !p.usedGuess;
            Net.toPlayer(sp, new S2COfferPacket(yours, last, round, maxRounds, timer));
        }
        sendHud();
        return true;
    }

    public void acceptGuess(ServerPlayer player) {
        if (phase != Phase.OFFER) return;
        Participant p = players.get(player.getUUID());
        if (p == null || !p.spy || !p.alive || p.usedGuess) return;
        // Marking the guess used stops this spy from another offer or a typed guess.
        p.usedGuess = true;
        guessingSpy = p.id;
        phase = Phase.GUESS;
        timer = SpyConfig.C.guessSeconds.get();

        // Accepting reveals the spy's name to everyone before the guess is made.
        titleAll(Lang.tr("dossier.title.spy_revealed").withStyle(ChatFormatting.RED, ChatFormatting.BOLD),
                Lang.tr("dossier.title.spy_revealed_sub", p.name));
        playAll(SoundEvents.ANVIL_LAND, 1.2f);

        List<String> guessIcons = new ArrayList<>(activePack.words.size());
        List<String> guessEntities = new ArrayList<>(activePack.words.size());
        // Labels too, for the guess screen.
        List<String> guessLabels = new ArrayList<>(activePack.words.size());
        for (String w : activePack.words) {
            guessIcons.add(activePack.iconFor(w));
            guessEntities.add(activePack.entityFor(w));
            guessLabels.add(activePack.labelFor(w));
        }
        // Only the guessing spy gets the picker. It lists every word in the pack with its label,
        // icon and entity, in the same order.
        Net.toPlayer(player, new S2COpenGuessPacket(activePack.id, activePack.words, guessLabels, guessIcons, guessEntities, timer));
        sendHud();
    }

    public void submitGuess(ServerPlayer player, String guess) {
        if (phase != Phase.GUESS || !player.getUUID().equals(guessingSpy)) return;
        // Trims and compares the word case-insensitively, without the normalisation used for typed
        // guesses. The spy wins only if the word matches.
        boolean correct = guess.trim().equalsIgnoreCase(word);
        endMatch(correct, correct ? "dossier.reason.guessed" : "dossier.reason.missed", "");
    }

    /** Free-form guess typed by a living spy.
     *
     * <p>Needs spy guesses enabled and a positive start round, only works in a running phase
     * other than REVEAL and GUESS, not before the configured round, and once per spy. */
    public void submitTypedGuess(ServerPlayer player, String guess) {
        // Checks run in order: feature enabled, running phase, living spy, round reached, guess
        // unused. Each failure sends its own message, and only the first failing check is
        // reported.
        int from = SpyConfig.C.typedGuessRound.get();
        if (from <= 0 || !SpyConfig.C.spyGuessEnabled.get()) {
            tell(player, Lang.tr("dossier.msg.guess_disabled").withStyle(ChatFormatting.RED));
            return;
        }
        if (!phase.isRunning() || phase == Phase.GUESS || phase == Phase.REVEAL) {
            tell(player, Lang.tr("dossier.msg.guess_wrong_phase").withStyle(ChatFormatting.RED));
            return;
        }
        Participant p = players.get(player.getUUID());
        if (p == null || !p.spy || !p.alive) {
            tell(player, Lang.tr("dossier.msg.guess_only_spy").withStyle(ChatFormatting.RED));
            return;
        }
        if (round < from) {
            tell(player, Lang.tr("dossier.msg.word_too_early", from).withStyle(ChatFormatting.RED));
            return;
        }
        if (p.usedGuess) {
            tell(player, Lang.tr("dossier.msg.guess_used").withStyle(ChatFormatting.RED));
            return;
        }
        // The guess is used up before it is checked. Right or wrong, the match ends, and the spy's
        // name is passed as the reason argument.
        p.usedGuess = true;
        boolean correct = matchesWord(guess);
        endMatch(correct, correct ? "dossier.reason.typed" : "dossier.reason.typed_missed", p.name);
    }

    /** A typed guess counts if it normalises to the word or, failing that, to one of the pack's
     * alias lines for it. */
    private boolean matchesWord(String guess) {
        String needle = ServerImages.normalize(guess);
        // A guess that normalises to nothing never matches, even if the word normalises to nothing
        // too.
        if (needle.isEmpty()) return false;
        if (needle.equals(ServerImages.normalize(word))) return true;
        if (activePack == null) return false;
        for (String alias : activePack.aliasesFor(word)) {
            if (needle.equals(ServerImages.normalize(alias))) return true;
        }
        return false;
    }

    public void abort(ServerPlayer by) {
        // Clears every online client's screens, announces who stopped the match and returns to the
        // lobby with no end screen and no winner.
        if (phase == Phase.LOBBY) return;
        for (Participant p : players.values()) {
            ServerPlayer sp = online(p);
            if (sp != null) Net.toPlayer(sp, new S2CResetPacket());
        }
        banner(Lang.tr("dossier.msg.stopped", by.getGameProfile().getName()).withStyle(ChatFormatting.RED));
        returnToLobby();
    }

    // --- ending ---

    private void endMatch(boolean spyWon, String reasonKey, String reasonArg) {
        phase = Phase.ENDED;
        // ENDED holds the end screen for endSeconds. tick then calls returnToLobby.
        timer = SpyConfig.C.endSeconds.get();

        boolean reveal = SpyConfig.C.revealWordOnEnd.get();
        List<UUID> spyIds = new ArrayList<>();
        List<String> spyNames = new ArrayList<>();
        // The spy list and the word label are sent only when revealWordOnEnd is set. Otherwise
        // they are empty.
        if (reveal) {
            for (Participant p : players.values()) {
                if (!p.spy) continue;
                spyIds.add(p.id);
                spyNames.add(p.name);
            }
        }
        for (Participant p : players.values()) {
            ServerPlayer sp = online(p);
            if (sp == null) continue;
            // The second flag is true for players on the winning side. Example: spyWon true and
            // p.spy true gives true, while a civilian gets false.
            Net.toPlayer(sp, new S2CEndPacket(spyWon, spyWon == p.spy,
                    reveal ? activePack.labelFor(word) : "",
                    reasonKey, reasonArg, spyIds, spyNames));
        }
        playAll(spyWon ? SoundEvents.WITHER_SPAWN : SoundEvents.PLAYER_LEVELUP, 1.0f);
    }

    private void returnToLobby() {
        phase = Phase.LOBBY;
        // Drop humans who went offline during the match; bots stay.
        players.values().removeIf(p -> !p.bot && server.getPlayerList().getPlayer(p.id) == null);
        // host always equals itself, so this always makes the first remaining human in join order
        // the host. If no human remains, the host is unchanged.
        promoteHostIfNeeded(host);
        // matchNumber, lastSpyMatch, spyStreak, lastOpener and the chosen category survive this
        // reset. Spy fairness and the opener rule therefore carry across matches.
        for (Participant p : players.values()) {
            p.spy = false;
            p.alive = true;
            p.asked = false;
            p.vote = null;
            p.usedGuess = false;
        }
        order.clear();
        orderIndex = 0;
        round = 0;
        timer = 0;
        word = "";
        activePack = null;
        guessingSpy = null;
        pendingEnd = false;
        botsVoted = false;
        sendLobbyState();
    }

    // --- sync ---

    private void sendLobbyState() {
        // Sends to every online member with open=false, refreshing cards that are already showing
        // without opening closed ones.
        if (phase != Phase.LOBBY) return; // lobby state only matters in the lobby
        for (Participant p : players.values()) {
            ServerPlayer sp = online(p);
            if (sp != null) sendLobbyStateTo(sp, false);
        }
    }

    private void sendLobbyStateTo(ServerPlayer player, boolean open) {
        if (phase != Phase.LOBBY) return;
        List<UUID> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (Participant p : players.values()) {
            ids.add(p.id);
            names.add(p.name);
        }
        List<String> packIds = new ArrayList<>();
        List<String> packNames = new ArrayList<>();
        List<String> packIcons = new ArrayList<>();
        List<Integer> packSizes = new ArrayList<>();
        for (WordPack pack : WordPacks.all()) {
            packIds.add(pack.id);
            packNames.add(pack.displayKey());
            // Packs with no icon fall back to "minecraft:paper", so the icon list stays the same
            // length as the id list.
            packIcons.add(pack.icon == null ? "minecraft:paper" : pack.icon);
            packSizes.add(pack.words.size());
        }
        // The packet tells the receiver whether they are host and whether they hold permission
        // level 2. The bot count and each pack's word count are included too.
        Net.toPlayer(player, new S2CLobbyPacket(ids, names, host, hostName,
                player.getUUID().equals(host), selectedCategory,
                SpyConfig.C.minPlayers.get(), open, player.hasPermissions(2), botCount(),
                packIds, packNames, packIcons, packSizes));
    }

    private void sendHud() {
        Participant askerP = currentAskerId() != null ? players.get(currentAskerId()) : null;
        String asker = askerP != null ? askerP.name : "";
        // The turn number is 1-based and sent only during TURN. It is 0 in every other phase.
        int turnIndex = phase == Phase.TURN ? orderIndex + 1 : 0;
        int voted = votedCount();
        for (Participant p : players.values()) {
            ServerPlayer sp = online(p);
            if (sp == null) continue;
            // Clients receive the phase as its ordinal, so reordering the Phase constants changes
            // the numbers they read.
            Net.toPlayer(sp, new S2CHudPacket(phase.ordinal(), timer, round, maxRounds,
                    aliveCount(), voted, p.alive, asker, turnIndex, order.size(), nameWordFrom(p)));
        }
    }

    /** The round from which this viewer may name the word (0 = not for them). */
    private int nameWordFrom(Participant p) {
        int from = SpyConfig.C.typedGuessRound.get();
        // The result is 0 unless typed guesses are enabled and the viewer is a living spy with the
        // guess unused. Otherwise it is the round from which they may type.
        if (from <= 0 || !SpyConfig.C.spyGuessEnabled.get()) return 0;
        return p.spy && p.alive && !p.usedGuess ? from : 0;
    }

    // --- helpers ---

    private int aliveCount() {
        int n = 0;
        for (Participant p : players.values()) if (p.alive) n++;
        return n;
    }

    private int aliveSpies() {
        int n = 0;
        for (Participant p : players.values()) if (p.alive && p.spy) n++;
        return n;
    }

    private int votedCount() {
        int n = 0;
        for (Participant p : players.values()) if (p.alive && p.vote != null) n++;
        return n;
    }

    private ServerPlayer online(Participant p) {
        // Returns null for bots and offline humans. Every send checks for null, so both are
        // skipped.
        return server.getPlayerList().getPlayer(p.id);
    }

    private void banner(Component text) {
        // When chatLog is off, banners are dropped entirely. This includes drop-out notices and
        // bot lines, while tell still reaches its player.
        if (!SpyConfig.C.chatLog.get()) return;
        Component message = Lang.tr("dossier.msg.prefix").withStyle(ChatFormatting.DARK_AQUA).append(text);
        for (Participant p : players.values()) {
            ServerPlayer sp = online(p);
            if (sp != null) sp.sendSystemMessage(message);
        }
    }

    private void tell(ServerPlayer player, Component message) {
        player.sendSystemMessage(Lang.tr("dossier.msg.prefix").withStyle(ChatFormatting.DARK_AQUA).append(message));
    }

    private void title(ServerPlayer player, Component title, Component subtitle) {
        // The fade-in, stay and fade-out times are in ticks: 3, 30 and 8. The subtitle is set
        // before the title, and the title packet is what makes the client show the pair.
        player.connection.send(new ClientboundSetTitlesAnimationPacket(3, 30, 8));
        player.connection.send(new ClientboundSetSubtitleTextPacket(subtitle));
        player.connection.send(new ClientboundSetTitleTextPacket(title));
    }

    private void titleAll(Component title, Component subtitle) {
        for (Participant p : players.values()) {
            ServerPlayer sp = online(p);
            if (sp != null) title(sp, title, subtitle);
        }
    }

    private void actionBar(ServerPlayer player, Component message) {
        player.connection.send(new ClientboundSetActionBarTextPacket(message));
    }

    private void playAll(SoundEvent sound, float pitch) {
        for (Participant p : players.values()) {
            ServerPlayer sp = online(p);
            // Every participant sound plays at volume 0.8 on the players channel. Only the pitch
            // varies by caller.
            if (sp != null) sp.playNotifySound(sound, SoundSource.PLAYERS, 0.8f, pitch);
        }
    }

    public static List<String> categorySuggestions() {
        // "random" comes first, then each pack id lowercased with Locale.ROOT, so the result does
        // not depend on the server's default locale.
        List<String> out = new ArrayList<>();
        out.add("random");
        for (String id : WordPacks.ids()) {
            out.add(id.toLowerCase(Locale.ROOT));
        }
        return out;
    }
}
