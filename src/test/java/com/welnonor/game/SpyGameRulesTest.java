/*
 * Plays whole matches by running chat commands as server players, advancing server time through
 * the host, and reading the outcome from the game's Phase, its SpyGame queries, ClientState and
 * the screen rendered on Steve's client. Each test opens a TestHost in try-with-resources, seats
 * players, pins roles with "spy testrole", then starts through start so that every later wait
 * begins in REVEAL. Most steps wait with until for a phase or screen before acting, because
 * commands take effect at once while timers only move when the host is ticked. assertEnd and again
 * chain matches on one host, so config set in one part carries into the next.
 */
package com.welnonor.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welnonor.TestHost;
import com.welnonor.client.ClientLobby;
import com.welnonor.client.ClientState;
import com.welnonor.client.screen.LobbyScreen;
import com.welnonor.client.screen.OfferScreen;
import com.welnonor.client.screen.OrderScreen;
import com.welnonor.client.screen.ResultScreen;
import com.welnonor.client.screen.TableBrowserScreen;
import com.welnonor.config.SpyConfig;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.FMLPaths;
import org.junit.jupiter.api.Test;

/** The rules of a match, played through commands, server ticks and Steve's client. */
class SpyGameRulesTest {
    /**
     * Short handle for the config entries passed to host.set; each set lasts for the rest of that
     * test's host.
     */
    private static final SpyConfig C = SpyConfig.C;

    /** Both words carry a ё, a space or hyphen and an alias, so a spy can be made to name either. */
    private static final String PACK = """
            {"id": "test", "name": "Test", "words": ["Морской ёж", "Ёлка-палка"],
             "wordAliases": {"Морской ёж": ["sea urchin"], "Ёлка-палка": ["fir stick"]}}""";
    /**
     * One alias per word, matching PACK's wordAliases, so the alias of whichever word was dealt
     * can be looked up from ClientState.word.
     */
    private static final Map<String, String> ALIAS = Map.of("Морской ёж", "sea urchin", "Ёлка-палка", "fir stick");

    /** A row of the speaking order: "x,y   N   Name". */
    private static final Pattern ORDER_ROW = Pattern.compile("^\\s*\\d+,\\d+\\s+\\d+\\s+(\\S+)");

    // --- helpers ------------------------------------------------------------------------------

    private static void until(TestHost host, BooleanSupplier done) {
        // Polls at most 1200 steps of 0.05 s, about 60 simulated seconds, then asserts once more
        // so a stuck match fails with "timed out" instead of hanging.
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) host.seconds(0.05);
        assertTrue(done.getAsBoolean(), "timed out");
    }

    private static Phase phase(TestHost host) {
        return host.game().phase();
    }

    private static void vote(TestHost host, String target, ServerPlayer... voters) {
        // Votes are cast in the order given, which matters where a vote resolves the moment the
        // last living player has voted.
        for (ServerPlayer p : voters) host.run(p, "spy vote " + target);
    }

    /** Waits for the result screen and checks the winning side and the reason on it. */
    private static void assertEnd(TestHost host, String winner, String reason) {
        // The result screen only appears once the match has ended, so waiting for it also waits
        // out any end-of-match delay; both the side and the reason must be in the same screen
        // text.
        until(host, () -> host.mc.screen instanceof ResultScreen);
        String text = host.screenText();
        assertTrue(text.contains(winner) && text.contains(reason), text);
    }

    /** Steve starts a match (the start must take, or the helpers below would wait forever). */
    private static void start(TestHost host) {
        host.run(host.steve, "spy start");
        // Checked straight after the command with no ticks, so a refused start fails here rather
        // than in a later until.
        assertEquals(Phase.REVEAL, phase(host));
    }

    /** Back in the lobby, Steve starts the next match. */
    private static void again(TestHost host) {
        // The previous match must have gone back to LOBBY before another start is accepted.
        until(host, () -> phase(host) == Phase.LOBBY);
        start(host);
    }

    private static void assertSaid(ServerPlayer player, String text) {
        // The whole said text is the failure message, so a wrong reply shows in full.
        String said = TestHost.said(player);
        assertTrue(said.contains(text), said);
    }

    /** The speaking order on Steve's order screen. */
    private static List<String> order(TestHost host) {
        // Parses rendered lines rather than state: ORDER_ROW's group 1 is the first token after
        // the two numbers, so "  3,4   1   Alex" yields "Alex", and a name with a space would be
        // cut at it.
        assertInstanceOf(OrderScreen.class, host.mc.screen);
        List<String> names = new ArrayList<>();
        for (String line : host.mc.renderScreen()) {
            Matcher m = ORDER_ROW.matcher(line);
            if (m.find()) names.add(m.group(1));
        }
        return names;
    }

    /** Upper case, ё written as е, spaces and hyphens turned into ", " and a "!" added. */
    private static String mangle(String word) {
        // Hyphens become spaces before spaces become ", ", so both separators end up alike:
        // "Ёлка-палка" gives "  ЕЛКА, ПАЛКА!" and "sea urchin" gives "  SEA, URCHIN!".
        return "  " + word.toUpperCase(Locale.ROOT).replace('Ё', 'Е').replace("-", " ").replace(" ", ", ") + "!";
    }

    // --- tests --------------------------------------------------------------------------------

    @Test
    void voteNeedsOneClearLeaderAboveTheSkips() {
        try (TestHost host = TestHost.start().fast().set(C.guessOfferRound, 0)) {
            // Six seats with Steve; Steve is pinned as the spy so every vote here is among
            // civilians and the spy's own fate.
            ServerPlayer[] p = host.seat(false, "Alex", "Bob", "Cid", "Dan");
            ServerPlayer steve = host.steve, alex = p[0], bob = p[1], cid = p[2];
            host.run(steve, "spy testrole spy");
            start(host);
            // 3 for Dan, who then logs out, and 1 skip: the votes at him count for neither side
            host.toVote(steve, alex, bob, cid, p[3]);
            // Dan gets three of the four votes, then logs out before Cid's skip, which is the last
            // living vote; the screen shows the result at once, so votes for a departed player
            // count for nobody.
            vote(host, "Dan", steve, alex, bob);
            host.server.logout(p[3]);
            vote(host, "skip", cid);
            assertTrue(host.screenText().contains("Nobody was voted out."), host.screenText());
            // 2 against 2: a tie, resolved the moment the last living player votes
            host.toVote(steve, alex, bob, cid);
            vote(host, "Alex", steve, bob);
            vote(host, "Bob", alex);
            // Three of four votes are in, so the vote stays open; Cid's vote makes it Alex 2
            // (Steve, Bob) against Bob 2 (Alex, Cid) and moves straight to VOTE_RESULT.
            assertEquals(Phase.VOTE, phase(host));
            vote(host, "Bob", cid);
            assertEquals(Phase.VOTE_RESULT, phase(host));
            for (ServerPlayer x : List.of(alex, bob, cid)) assertFalse(host.game().isEliminated(x.getUUID()), x.getGameProfile().getName());
            // 2 for Alex, 2 skips: nobody is out
            host.toVote(steve, alex, bob, cid);
            vote(host, "Alex", steve, bob);
            // Alex has 2 votes and there are 2 skips, so the leader is not above the skips and
            // nobody is eliminated.
            vote(host, "skip", alex, cid);
            assertEquals(Phase.VOTE_RESULT, phase(host));
            assertFalse(host.game().isEliminated(alex.getUUID()));
            // Bob 1, Cid 1 (tied), then Alex 2: the clear leader is out
            host.toVote(steve, alex, bob, cid);
            vote(host, "Bob", steve);
            vote(host, "Cid", alex);
            // Bob and Cid each hold 1, and Alex's 2 then make him the single leader over 0 skips,
            // so he is eliminated.
            vote(host, "Alex", bob, cid);
            assertTrue(host.game().isEliminated(alex.getUUID()));
            // Steve and Bob do not vote: 1 for Bob, no skips, once the timer runs out
            host.toVote(steve, bob, cid);
            vote(host, "Bob", cid);
            // After 4 s the vote is still open, showing that nothing resolves before the timer
            // when living players have not voted.
            host.seconds(4);
            assertEquals(Phase.VOTE, phase(host));
            until(host, () -> phase(host) != Phase.VOTE);
            // Once the timer runs out, Bob's 1 vote against 0 skips makes him the clear leader.
            assertTrue(host.game().isEliminated(bob.getUUID()));
        }
    }

    @Test
    void votedOutEndings() {
        try (TestHost host = TestHost.start().fast()) {
            ServerPlayer[] p = host.seat(false, "Alex", "Bob", "Cid");
            ServerPlayer steve = host.steve, alex = p[0], bob = p[1], cid = p[2];
            host.run(steve, "spy testrole spy");
            start(host);
            // an innocent out, wrongEjectEndsGame off: round 2 begins
            host.toVote(steve, alex, bob, cid);
            // Three votes against Alex and one skip from Alex; with 3 left (1 spy, 2 civilians)
            // and wrongEjectEndsGame off, play goes on to round 2's ORDER.
            vote(host, "Alex", steve, bob, cid);
            vote(host, "skip", alex);
            until(host, () -> phase(host) != Phase.VOTE_RESULT);
            assertEquals(Phase.ORDER, phase(host));
            assertEquals(2, ClientState.round);
            // one spy against one civilian
            host.toVote(steve, bob, cid);
            // Voting Bob out leaves Steve, the spy, against Cid alone, which the game scores as a
            // spy win.
            vote(host, "Bob", steve, cid);
            vote(host, "skip", bob);
            assertEnd(host, "Spies win", "The spies now match the civilians.");
            // an innocent out with wrongEjectEndsGame on (1 spy, 2 civilians would play on)
            host.set(C.wrongEjectEndsGame, true);
            again(host);
            host.toVote(steve, alex, bob, cid);
            vote(host, "Alex", steve, bob, cid);
            vote(host, "skip", alex);
            assertEnd(host, "Spies win", "An innocent was voted out.");
            // the spy out
            again(host);
            host.toVote(steve, alex, bob, cid);
            // Every civilian votes for Steve, the only spy, so no spy remains.
            vote(host, "Steve", alex, bob, cid);
            vote(host, "skip", steve);
            assertEnd(host, "Civilians win", "Every spy was found.");
        }
    }

    @Test
    void timedEndings() {
        // With maxRounds 1, round 1 is the last, so its offer decides the match; offerSeconds 4
        // and guessSeconds 5 keep both timers short.
        try (TestHost host = TestHost.start().fast().set(C.maxRounds, 1).set(C.offerSeconds, 4).set(C.guessSeconds, 5)) {
            ServerPlayer[] p = host.seat(false, "Alex", "Bob");
            ServerPlayer steve = host.steve, alex = p[0], bob = p[1];
            host.run(steve, "spy testrole spy");
            start(host);
            // the spy lets the last offer pass: he survived
            host.toVote(steve, alex, bob);
            // All three skip, so nobody is out and the round-1 offer follows the vote result.
            vote(host, "skip", steve, alex, bob);
            until(host, () -> phase(host) == Phase.OFFER);
            until(host, () -> phase(host) != Phase.OFFER);
            // With the offer ignored until its timer ends, the match goes straight to ENDED.
            assertEquals(Phase.ENDED, phase(host));
            assertEnd(host, "Spies win", "The spy survived 1 rounds.");
            // the spy takes the offer, then lets the guess timer run out
            again(host);
            host.toVote(steve, alex, bob);
            vote(host, "skip", steve, alex, bob);
            until(host, () -> phase(host) == Phase.OFFER);
            // Taking the offer moves to GUESS at once; the spy never answers, so the 5 s guess
            // timer decides.
            host.run(steve, "spy guess");
            assertEquals(Phase.GUESS, phase(host));
            assertEnd(host, "Civilians win", "The spy ran out of time to guess.");
        }
    }

    @Test
    void leavingEndings() {
        // typedGuessRound 1 lets Alex, the pinned spy, name a word from the first round.
        try (TestHost host = TestHost.start().fast().set(C.typedGuessRound, 1)) {
            ServerPlayer[] p = host.seat(true, "Alex", "Bob");
            ServerPlayer steve = host.steve, alex = p[0], bob = p[1];
            host.run(steve, "spy testrole civil");
            host.run(alex, "spy testrole spy");
            start(host);
            // Bob leaving once the match has ended does not leave one spy against one civilian
            until(host, () -> phase(host) == Phase.ORDER);
            // "hedgehog" is not the dealt word, so the match ends before Bob's leave, and the
            // result keeps the wrong-word reason rather than a count of spies against civilians.
            host.run(alex, "spy word hedgehog");
            host.run(bob, "spy leave");
            assertEnd(host, "Civilians win", "Alex named the wrong word.");
            until(host, () -> phase(host) == Phase.LOBBY);
            // Bob rejoins in the lobby so the next match starts with all three seats filled.
            host.run(bob, "spy join");
            start(host);
            // The only spy leaving a running match ends it for the civilians.
            host.run(alex, "spy leave");
            assertEnd(host, "Civilians win", "The spy left the match.");
            // Steve, a civilian, leaves three bots behind
            until(host, () -> phase(host) == Phase.LOBBY);
            host.run(bob, "spy leave");
            host.run(steve, "spy bots 3");
            start(host);
            // Kept before Steve leaves so the match can still be checked once Steve is no longer
            // at it.
            SpyGame game = host.game();
            host.run(steve, "spy leave");
            // With only bots left the match ends within the leave command itself, and Steve's
            // client is out of the game.
            assertEquals(Phase.ENDED, game.phase());
            assertFalse(ClientState.inGame);
            // One 0.05 s tick is enough for the ended table to be dropped from GameManager.
            host.seconds(0.05);
            assertFalse(GameManager.all().contains(game));
        }
    }

    @Test
    void guessOfferComesOnItsRoundAndTheLastToHumanSpiesOnly() {
        // Offers start on round 2 and run to maxRounds 3, so round 1 has none, round 2 has an
        // ordinary offer and round 3 the last one.
        try (TestHost host = TestHost.start().fast().set(C.guessOfferRound, 2).set(C.maxRounds, 3).set(C.offerSeconds, 4)) {
            ServerPlayer[] p = host.seat(true, "Alex", "Bob");
            ServerPlayer[] all = {host.steve, p[0], p[1]};
            host.run(host.steve, "spy testrole spy");
            start(host);
            for (int round = 1; round <= 3; round++) {
                host.toVote(all);
                vote(host, "skip", all);
                // Every round all three skip, so nobody is eliminated and the phase after the vote
                // result shows whether an offer came.
                until(host, () -> phase(host) != Phase.VOTE_RESULT);
                if (round == 1) {
                    assertEquals(Phase.ORDER, phase(host));
                } else {
                    assertEquals(Phase.OFFER, phase(host));
                    assertInstanceOf(OfferScreen.class, host.mc.screen);
                    // "Last chance" appears on round 3, the last round, and not on round 2.
                    assertEquals(round == 3, host.screenText().contains("Last chance"), host.screenText());
                }
            }
            host.run(host.steve, "spy stop");
            // the only spy is a bot: no offer even on the last round
            host.set(C.maxRounds, 1);
            // With every human pinned civil and one bot added, the bot must be the spy.
            for (ServerPlayer x : all) host.run(x, "spy testrole civil");
            host.run(host.steve, "spy bots 1");
            start(host);
            host.toVote(all);
            vote(host, "skip", all);
            until(host, () -> {
                // Checked on every poll, so even a brief OFFER before the end fails the test.
                assertNotEquals(Phase.OFFER, phase(host));
                return phase(host) == Phase.ENDED;
            });
            assertEnd(host, "Spies win", "The spy survived 1 rounds.");
        }
    }

    @Test
    void typedGuesses() {
        try (TestHost host = TestHost.start().fast()) {
            // Writes a two-word pack into the config folder and reloads it, so "spy category test"
            // deals one of the words in PACK.
            TestHost.write(FMLPaths.CONFIGDIR.get().resolve("dossier/packs/test.json"), PACK.getBytes(StandardCharsets.UTF_8));
            host.run(host.steve, "spy reload");
            ServerPlayer[] p = host.seat(true, "Alex", "Bob");
            ServerPlayer steve = host.steve, alex = p[0];
            host.run(steve, "spy category test");
            host.run(steve, "spy testrole civil");
            host.run(alex, "spy testrole spy");
            // The reply is discarded so the following assertSaid calls read what the later
            // commands say.
            TestHost.said(alex);
            host.set(C.typedGuessRound, 0);
            // Naming is refused both with typedGuessRound 0 and with spyGuessEnabled off, and each
            // gives the same reply.
            host.run(alex, "spy word x");
            assertSaid(alex, "Naming the word is turned off.");
            host.set(C.typedGuessRound, 1).set(C.spyGuessEnabled, false);
            host.run(alex, "spy word x");
            assertSaid(alex, "Naming the word is turned off.");
            host.set(C.spyGuessEnabled, true);
            start(host);
            String word = ClientState.word;
            // Right after start the match is in REVEAL, before any turns, so naming the word is
            // refused.
            host.run(alex, "spy word " + word);
            assertSaid(alex, "You can't name the word right now.");
            // Raised to 2 while round 1 runs, so the refusal names the round from which naming
            // opens.
            host.set(C.typedGuessRound, 2);
            until(host, () -> phase(host) == Phase.ORDER);
            host.run(alex, "spy word " + word);
            assertSaid(alex, "You can name the word from round 2.");
            host.set(C.typedGuessRound, 1);
            // Steve is a civilian; his attempt is refused and leaves the match in ORDER.
            host.run(steve, "spy word " + word);
            assertSaid(steve, "Only a spy still in play can name the word.");
            assertEquals(Phase.ORDER, phase(host));
            // case, spaces, punctuation and ё→е do not matter
            host.run(alex, "spy word " + mangle(word));
            assertEnd(host, "Spies win", "Alex named the word.");
            // an alias counts
            again(host);
            until(host, () -> phase(host) == Phase.ORDER);
            // ClientState.word is the word shown to Steve, a civilian, so its alias in mangled
            // form is what Alex names.
            host.run(alex, "spy word " + mangle(ALIAS.get(ClientState.word)));
            assertEnd(host, "Spies win", "Alex named the word.");
            // a wrong word ends the match, and there is no second try
            again(host);
            until(host, () -> phase(host) == Phase.ORDER);
            host.run(alex, "spy word hedgehog");
            assertEnd(host, "Civilians win", "Alex named the wrong word.");
            TestHost.said(alex);
            // After the wrong guess the match has ended, so a second try, even with the right
            // word, is refused and the result keeps the first reason.
            host.run(alex, "spy word " + ClientState.word);
            assertSaid(alex, "You can't name the word right now.");
            assertTrue(host.screenText().contains("Alex named the wrong word."), host.screenText());
        }
    }

    @Test
    void spyDraw() {
        // spyFairness 0 and typedGuessRound 1 are set for all the matches below, so the later spy
        // can end a match by naming a word.
        try (TestHost host = TestHost.start().fast().set(C.spyFairness, 0).set(C.typedGuessRound, 1)) {
            ServerPlayer steve = host.steve;
            host.run(steve, "spy bots 2");
            // maxSpyStreak 2: after two matches as spy Steve sits the next one out
            for (int i = 0; i < 12; i++) {
                host.run(steve, "spy testrole spy");
                for (int m = 0; m < 2; m++) {
                    start(host);
                    assertTrue(ClientState.spy);
                    host.run(steve, "spy stop");
                }
                host.run(steve, "spy testrole off");
                start(host);
                assertFalse(ClientState.spy, "spy a third match running");
                host.run(steve, "spy stop");
            }
            host.run(steve, "spy testrole civil");
            // Ten matches with Steve pinned civil: he is never dealt the spy role.
            for (int i = 0; i < 10; i++) {
                start(host);
                assertFalse(ClientState.spy);
                host.run(steve, "spy stop");
            }
            // every human pinned civil: somebody is made the spy all the same
            host.run(steve, "spy bots 0");
            // Alex and Bob are logged in and joined so the table has three humans and no bots.
            ServerPlayer[] all = {steve, host.server.login("Alex", 4), host.server.login("Bob", 4)};
            for (int i = 1; i < 3; i++) host.run(all[i], "spy join");
            for (ServerPlayer x : all) host.run(x, "spy testrole civil");
            start(host);
            until(host, () -> phase(host) == Phase.ORDER);
            // Each player tries "zzz" until the match ends; the civilians' tries are refused, as
            // typedGuesses shows, and the spy's wrong word ends it, so the loop also proves a spy
            // was chosen.
            for (ServerPlayer x : all) if (phase(host) != Phase.ENDED) host.run(x, "spy word zzz");
            assertEnd(host, "Civilians win", "The spy was");
            // spyCount 8 at three seats: one spy, two civilians
            host.set(C.spyCount, 8);
            for (ServerPlayer x : all) host.run(x, "spy testrole off");
            again(host);
            until(host, () -> phase(host) == Phase.ORDER);
            // If this match had more than one spy, the first wrong word would not leave "The spy
            // was" as the reason checked below.
            for (ServerPlayer x : all) if (phase(host) != Phase.ENDED) host.run(x, "spy word zzz");
            assertEnd(host, "Civilians win", "The spy was");
        }
    }

    @Test
    void turnsSkipTheDeadAndLeaversKeepTheTurnOrder() {
        try (TestHost host = TestHost.start().fast()) {
            ServerPlayer[] p = host.seat(false, "Alex", "Bob", "Cid", "Dan", "Eve");
            // Maps names as they appear on the order screen back to players so commands can follow
            // the turn order.
            Map<String, ServerPlayer> byName = new java.util.HashMap<>();
            byName.put("Steve", host.steve);
            for (ServerPlayer x : p) byName.put(x.getGameProfile().getName(), x);
            host.run(host.steve, "spy testrole spy");
            start(host);
            until(host, () -> phase(host) == Phase.ORDER);
            List<String> order = order(host);
            // Six seats, so the order screen lists all six names.
            assertEquals(6, order.size());
            until(host, () -> phase(host) == Phase.TURN);
            String leaver = null, spokeAndLeft = null;
            List<String> spoke = new ArrayList<>();
            // guard stops the loop with a message if the turn never moves on after ten steps.
            for (int guard = 0; phase(host) == Phase.TURN; guard++) {
                assertTrue(guard < 10, "the turns do not move on");
                String asker = ClientState.asker;
                int index = ClientState.turnIndex;
                // The first civilian already recorded as having spoken, or null if none has.
                String civilianWhoSpoke = spoke.stream().filter(n -> !n.equals("Steve")).findFirst().orElse(null);
                // index below order.size means the leaver is not the last speaker, so there is
                // someone to take over the turn.
                if (leaver == null && !asker.equals("Steve") && index < order.size()) {
                    // a civilian leaves on their own turn: the next in line speaks at once
                    leaver = asker;
                    host.run(byName.get(asker), "spy leave");
                    assertEquals(Phase.TURN, phase(host));
                    // The next in line, order.get(index), speaks at once at the same turnIndex,
                    // with a fresh 10 s timer.
                    assertEquals(order.get(index), ClientState.asker);
                    assertEquals(index, ClientState.turnIndex);
                    assertEquals(10, ClientState.seconds);
                } else if (spokeAndLeft == null && civilianWhoSpoke != null) {
                    // one who has spoken leaves: the asker keeps the turn
                    spokeAndLeft = civilianWhoSpoke;
                    host.run(byName.get(spokeAndLeft), "spy leave");
                    // One second later the asker is the same, and turnIndex drops by one because a
                    // player ahead of them has gone.
                    host.seconds(1);
                    assertEquals(asker, ClientState.asker);
                    assertEquals(index - 1, ClientState.turnIndex);
                } else {
                    spoke.add(asker);
                    host.run(byName.get(asker), "spy done");
                }
            }
            // Everyone in the order spoke except the one who left on their own turn; the one who
            // left after speaking is already in spoke.
            List<String> alive = new ArrayList<>(order);
            alive.remove(leaver);
            assertEquals(alive, spoke);
            // a civilian is voted out; the next round's turns go to the living only
            alive.remove(spokeAndLeft);
            String out = alive.stream().filter(n -> !n.equals("Steve")).findFirst().orElseThrow();
            // Every living player votes for out except out, who skips, so the vote closes at once
            // with out as the clear leader.
            for (String n : alive) host.run(byName.get(n), n.equals(out) ? "spy vote skip" : "spy vote " + out);
            assertTrue(host.game().isEliminated(byName.get(out).getUUID()));
            until(host, () -> phase(host) == Phase.ORDER);
            List<String> next = order(host);
            alive.remove(out);
            // Compared sorted, as the new round may order the living differently; the point is
            // that nobody out or gone is in it.
            assertEquals(alive.stream().sorted().toList(), next.stream().sorted().toList());
            until(host, () -> phase(host) == Phase.TURN);
            List<String> askers = new ArrayList<>();
            // Bounded at one more than the order's length so a turn that never ends cannot loop
            // forever.
            while (phase(host) == Phase.TURN && askers.size() <= next.size()) {
                askers.add(ClientState.asker);
                host.run(byName.get(ClientState.asker), "spy done");
            }
            assertEquals(next, askers);
        }
    }

    @Test
    void hostLeavingTheLobbyHandsTheTableToTheNextHuman() {
        try (TestHost host = TestHost.start()) {
            ServerPlayer alex = host.server.login("Alex", 4);
            // Alex creates and hosts a table with two bots before Bob joins it.
            host.run(alex, "spy bots 2");
            ServerPlayer bob = host.login("Bob");
            host.run(bob, "spy join");
            SpyGame table = GameManager.byHost(alex.getUUID());
            host.run(alex, "spy leave");
            // Bot 1 and Bot 2 sat down before Bob
            assertEquals(bob.getUUID(), table.hostId());
            assertSame(table, GameManager.byHost(bob.getUUID()));
            // Alex's later command does not take Bob off the table he now hosts.
            host.run(alex, "spy bots 1");
            assertSame(table, GameManager.of(bob));
            // with a second table open, Steve picks Bob's from the browser
            host.run(host.server.login("Cid", 4), "spy bots 0");
            host.run(host.steve, "spy join");
            // With two tables open, "spy join" opens the browser instead of seating Steve, and
            // clicking a host's name seats him there.
            assertInstanceOf(TableBrowserScreen.class, host.mc.screen);
            host.click("Bob");
            assertSame(table, host.game());
            assertEquals("Bob", ClientLobby.hostName);
        }
    }

    @Test
    void joinCreatesJoinsOrListsTables() {
        try (TestHost host = TestHost.start()) {
            // With no table open, Steve's join creates a table he hosts and shows him its lobby.
            host.run(host.steve, "spy join");
            SpyGame steves = GameManager.byHost(host.steve.getUUID());
            assertSame(steves, host.game());
            assertInstanceOf(LobbyScreen.class, host.mc.screen);
            ServerPlayer alex = host.login("Alex");
            // With one table open, join seats Alex at it.
            host.run(alex, "spy join");
            assertSame(steves, GameManager.of(alex));
            host.run(host.server.login("Bob", 4), "spy bots 0");
            ServerPlayer cid = host.login("Cid");
            host.run(cid, "spy join");
            // With two tables open, join from chat seats Cid nowhere and lists each table with its
            // host and player count instead.
            assertNull(GameManager.of(cid));
            String told = TestHost.said(cid);
            assertTrue(told.contains("Several tables are open") && told.contains("Steve's table: 2 players")
                    && told.contains("Bob's table: 1 players"), told);
            assertEquals(2, GameManager.all().size());
        }
    }

    @Test
    void commandGatesAndFailures() {
        try (TestHost host = TestHost.start()) {
            ServerPlayer alex = host.login("Alex");
            // Leaving before sitting at any table is refused.
            host.run(alex, "spy leave");
            assertSaid(alex, "You are not at a table.");
            host.run(host.steve, "spy join");
            host.run(alex, "spy join");
            TestHost.said(alex);
            // Each of these commands answers Alex as an unknown command, and the bot count shows
            // the first one changed nothing.
            for (String command : List.of("spy bots 3", "spy testrole spy", "spy reload")) {
                host.run(alex, command);
                String said = TestHost.said(alex);
                assertTrue(said.startsWith("Unknown or incomplete command"), command + ": " + said);
            }
            assertEquals(0, host.game().botCount());
            host.run(host.steve, "spy bots 3");
            assertEquals(3, host.game().botCount());
            List<Component> told = new ArrayList<>();
            // A console source with no entity, collecting every reply into told.
            CommandSourceStack console = new CommandSourceStack(told::add, host.server, null, 4);
            for (String command : List.of("spy leave", "spy bots 1", "spy testrole spy", "spy join", "spy join Steve")) {
                told.clear();
                host.server.getCommands().performPrefixedCommand(console, command);
                // Each player-only command, with or without an argument, gets exactly one reply,
                // and none of them creates a table.
                assertEquals(List.of("Only a player can do that."), told.stream().map(Component::getString).toList(), command);
            }
            assertEquals(1, GameManager.all().size());
        }
    }
}
