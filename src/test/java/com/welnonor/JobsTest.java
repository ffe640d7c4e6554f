/*
 * End-to-end tests that drive the mod through TestHost: each one starts a fresh server with Steve,
 * an operator, on the client, then acts as players by typing commands, using the dossier item,
 * ticking time and clicking widgets. Assertions read server state from GameManager, client state
 * from ClientState and ClientLobby, the rendered screen or HUD text, and the chat each player
 * received. Every test holds its host in try-with-resources, so config values it set are reset
 * when it ends. TEST_PACK and addTestPack supply a two-word pack whose words share one alias.
 */
package com.welnonor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welnonor.client.ClientLobby;
import com.welnonor.client.ClientState;
import com.welnonor.client.DossierClient;
import com.welnonor.client.screen.GuessScreen;
import com.welnonor.client.screen.LobbyScreen;
import com.welnonor.client.screen.OfferScreen;
import com.welnonor.client.screen.OrderScreen;
import com.welnonor.client.screen.ResultScreen;
import com.welnonor.client.screen.RoleScreen;
import com.welnonor.client.screen.TableBrowserScreen;
import com.welnonor.client.screen.VoteResultScreen;
import com.welnonor.client.screen.VoteScreen;
import com.welnonor.config.ClientConfig;
import com.welnonor.config.SpyConfig;
import com.welnonor.game.GameManager;
import com.welnonor.game.Phase;
import com.welnonor.item.ModItems;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import org.junit.jupiter.api.Test;

/** One test per job of ../shared/JOBS.md, each from its start. */
class JobsTest {
    /** A pack whose two words share the alias "omega", so a test can name the word blind. */
    static final String TEST_PACK = """
            {"id": "test", "name": "Test", "words": ["alpha", "beta"],
             "wordAliases": {"alpha": ["omega"], "beta": ["omega"]}}""";

    /**
     * Invokes the dossier item's use with the main hand, as a right-click by that player would.
     */
    static void use(ServerPlayer player) {
        ModItems.SPY_DOSSIER.get().use(player.level(), player, InteractionHand.MAIN_HAND);
    }

    /**
     * TestHost.start() deletes the packs folder, so each test that needs this pack writes it
     * again; the reload runs as Steve, who is an operator.
     */
    static void addTestPack(TestHost host) {
        TestHost.write(FMLPaths.CONFIGDIR.get().resolve("dossier/packs/test.json"), TEST_PACK.getBytes(StandardCharsets.UTF_8));
        host.run(host.steve, "spy reload");
    }

    @Test
    void job01HelpShowsOperatorLinesOnlyToOperators() {
        try (TestHost host = TestHost.start()) {
            // Steve joined at permission level 4, so his help lists the operator line for reload.
            host.run(host.steve, "spy");
            assertTrue(TestHost.said(host.steve).contains("/spy reload — "));
            ServerPlayer alex = host.login("Alex");
            // Alex logs in at level 0 and calls help through the second command name; the plain
            // help must still show join but hide reload.
            host.run(alex, "шпион help");
            String plain = TestHost.said(alex);
            assertTrue(plain.contains("/spy join [name] — "));
            assertFalse(plain.contains("/spy reload"));
        }
    }

    @Test
    void job02DossierCreatesJoinsOrOffersTheBrowser() {
        try (TestHost host = TestHost.start()) {
            // The dossier item must appear in the tools creative tab.
            assertTrue(ModLoader.tabContents(CreativeModeTabs.TOOLS_AND_UTILITIES).stream()
                    .anyMatch(stack -> stack.getItem() == ModItems.SPY_DOSSIER.get()));
            ServerPlayer alex = host.login("Alex");
            ServerPlayer bob = host.login("Bob");
            // Alex's use opens a table that Alex hosts; Bob's use then joins it rather than
            // opening another.
            use(alex);
            use(bob);
            assertSame(GameManager.byHost(alex.getUUID()), GameManager.of(bob));
            // Cid, an operator, runs a bots command; after it the test expects Steve's use to
            // offer the table browser instead of joining a table directly.
            ServerPlayer cid = host.server.login("Cid", 4);
            host.run(cid, "spy bots 0");
            use(host.steve);
            host.settle();
            assertInstanceOf(TableBrowserScreen.class, host.mc.screen);
            // Clicking the Alex entry must put Steve at Alex's table.
            host.click("Alex");
            assertSame(GameManager.byHost(alex.getUUID()), host.game());
        }
    }

    @Test
    void job03JoinAndListTables() {
        try (TestHost host = TestHost.start()) {
            ServerPlayer alex = host.login("Alex");
            // Alex opens a table by joining with no name; Steve then joins by the lower-cased name
            // "alex", so the name match must ignore case.
            host.run(alex, "spy join");
            host.run(host.steve, "spy tables");
            assertTrue(TestHost.said(host.steve).contains("Alex"));
            host.run(host.steve, "spy join alex");
            assertSame(GameManager.of(alex), host.game());
            assertInstanceOf(LobbyScreen.class, host.mc.screen);
        }
    }

    @Test
    void job04LobbyShowsSeatsAndChoosesThemes() {
        try (TestHost host = TestHost.start()) {
            use(host.steve);
            host.settle();
            // The "+" widget adds one bot; clicking "Food" must store the pack id "food" on the
            // client.
            host.click("+");
            assertEquals(1, host.game().botCount());
            host.click("Food");
            assertEquals("food", ClientLobby.selectedCategory);
            String lobby = host.screenText();
            // The lobby text lists seats and theme with three spaces between label and value.
            assertTrue(lobby.contains("Steve   Bot 1"), lobby);
            assertTrue(lobby.contains("Theme   Food"), lobby);
            // A theme changed by command must also reach the client's lobby state.
            host.run(host.steve, "spy category animals");
            assertEquals("animals", ClientLobby.selectedCategory);
            host.run(host.steve, "spy categories");
            assertTrue(TestHost.said(host.steve).contains("animals"));
        }
    }

    @Test
    void job05TableBrowserStartsANewTable() {
        try (TestHost host = TestHost.start()) {
            // Two operators each run "spy bots 0"; with their tables present, Steve's "spy join"
            // without a name opens the browser.
            for (String name : new String[] {"Alex", "Bob"}) {
                host.run(host.server.login(name, 4), "spy bots 0");
            }
            host.run(host.steve, "spy join");
            assertInstanceOf(TableBrowserScreen.class, host.mc.screen);
            // "new table" must make Steve the host of a new table and show its lobby.
            host.click("new table");
            assertSame(GameManager.byHost(host.steve.getUUID()), host.game());
            assertInstanceOf(LobbyScreen.class, host.mc.screen);
        }
    }

    @Test
    void job06BotsAreSetByOperatorsOnly() {
        try (TestHost host = TestHost.start()) {
            // Steve sets three bots; the bare "spy bots" must leave that count on both server and
            // client.
            host.run(host.steve, "spy bots 3");
            host.run(host.steve, "spy bots");
            assertEquals(3, host.game().botCount());
            assertEquals(3, ClientLobby.botCount);
            ServerPlayer alex = host.login("Alex");
            host.run(alex, "spy join");
            // Alex, logged in at level 0, tries to change bots at the same table; the count must
            // stay 3.
            host.run(alex, "spy bots 1");
            assertEquals(3, host.game().botCount());
        }
    }

    @Test
    void job07StartNeedsPlayersThenDealsRolesAndHud() {
        try (TestHost host = TestHost.start()) {
            // Mobs of a mod that isn't installed: the card falls back to the words' item.
            TestHost.write(FMLPaths.CONFIGDIR.get().resolve("dossier/packs/zoo.json"), """
                    {"id": "zoo", "words": ["yeti", "bigfoot"], "wordEntities": {"yeti": "othermod:yeti", "bigfoot": "othermod:bigfoot"},
                     "wordIcons": {"yeti": "minecraft:snowball", "bigfoot": "minecraft:snowball"}}""".getBytes(StandardCharsets.UTF_8));
            host.run(host.steve, "spy reload");
            // Pins Steve as a civil so the card shows the word rather than a spy card.
            host.run(host.steve, "spy testrole civil");
            host.run(host.steve, "spy bots 1");
            host.run(host.steve, "spy category zoo");
            // Discards Steve's earlier chat so the next check sees only the reply to begin.
            TestHost.said(host.steve);
            // With one bot there are two seats; the game must stay in the lobby and the reply must
            // mention 3.
            host.run(host.steve, "spy begin");
            assertEquals(Phase.LOBBY, host.game().phase());
            assertTrue(TestHost.said(host.steve).contains("3"));
            // Two bots give three seats, enough for start to deal roles and open the role screen
            // in REVEAL.
            host.run(host.steve, "spy bots 2");
            host.run(host.steve, "spy start");
            assertInstanceOf(RoleScreen.class, host.mc.screen);
            assertTrue(ClientState.inGame);
            assertEquals(Phase.REVEAL, ClientState.phase);
            assertEquals("zoo", ClientState.packId);
            // The zoo words name entities that are not registered, so the card must show the
            // snowball item from wordIcons.
            assertTrue(host.screenText().contains("[item minecraft:snowball]"), host.screenText());
        }
    }

    @Test
    void job08TestRolePinsTheRole() {
        try (TestHost host = TestHost.start()) {
            // Pinning the spy role must mark the client as spy and show SPY on the role card.
            host.run(host.steve, "spy testrole spy");
            host.run(host.steve, "spy bots 2");
            host.run(host.steve, "spy start");
            assertTrue(ClientState.spy);
            assertTrue(host.screenText().contains("SPY"), host.screenText());
        }
    }

    @Test
    void job09TurnsAndTheActionKeyEndTheTurn() {
        try (TestHost host = TestHost.start().fast()) {
            host.run(host.steve, "spy bots 2");
            host.run(host.steve, "spy start");
            // fast() gives reveal 3 s, so after three seconds the order screen is open.
            host.seconds(3);
            assertInstanceOf(OrderScreen.class, host.mc.screen);
            // The action key on the order screen must reopen the role card.
            host.mc.keyPress(DossierClient.ACTION.getKey());
            assertInstanceOf(RoleScreen.class, host.mc.screen);
            host.mc.keyPress(256);
            while (ClientState.phase != Phase.TURN || !ClientState.asker.equals("Steve")) host.seconds(0.5);
            // Steve's turn start must appear in his received text as a line with the title marker.
            assertTrue(TestHost.said(host.steve).contains("[title] "));
            // Pressing the action key during his own turn must end it, so after settling Steve is
            // no longer the turn's asker.
            host.mc.keyPress(DossierClient.ACTION.getKey());
            host.settle();
            assertFalse(ClientState.asker.equals("Steve") && ClientState.phase == Phase.TURN);
        }
    }

    @Test
    void job10HudShowsTheMatchOnEitherSide() {
        try (TestHost host = TestHost.start()) {
            host.run(host.steve, "spy testrole civil");
            host.run(host.steve, "spy bots 2");
            host.run(host.steve, "spy category animals");
            host.run(host.steve, "spy start");
            host.seconds(1);
            String left = String.join("\n", host.mc.renderGui());
            // The HUD on its default left side must show the theme name Animals and a 0:0 score.
            assertTrue(left.contains("Animals"), left);
            assertTrue(left.contains("0:0"), left);
            // After "spyhud right" the client config flips, and the first field of the first HUD
            // line must exceed 300, meaning the HUD was drawn further right.
            host.run(host.steve, "spyhud right");
            assertTrue(ClientConfig.C.hudRight.get());
            String right = host.mc.renderGui().get(0);
            assertTrue(Integer.parseInt(right.trim().split(",")[0]) > 300, right);
            // the time bar starts full for each speaker: turnSeconds for Steve, 2-4 s for a bot
            while (host.game().phase() != Phase.TURN) host.seconds(0.05);
            // Each step is 0.05 s, which seconds() rounds to exactly one tick, so the loop sees
            // each new asker on the first tick of its turn, before the clock has moved.
            for (String asker = ""; host.game().phase() == Phase.TURN; host.seconds(0.05)) {
                // continue still runs the loop's step, so time keeps advancing while the asker
                // stays the same.
                if (ClientState.asker.equals(asker)) continue;
                asker = ClientState.asker;
                assertEquals(1f, ClientState.clockFraction(), asker);
                boolean steve = asker.equals("Steve");
                assertTrue(steve ? ClientState.secondsTotal == SpyConfig.C.turnSeconds.get() : ClientState.secondsTotal <= 4, asker);
                // Ending Steve's turn at once keeps the loop from waiting out his full ten-second
                // turn.
                if (steve) host.run(host.steve, "spy done");
            }
        }
    }

    @Test
    void job11VoteEjectsThePlayerMostVotedFor() {
        try (TestHost host = TestHost.start().fast()) {
            // Three non-operators join Steve's table, giving four human seats and no bots.
            ServerPlayer[] seats = host.seat(false, "Alex", "Bob", "Cid");
            ServerPlayer alex = seats[0], bob = seats[1], cid = seats[2];
            host.run(host.steve, "spy start");
            // toVote makes every human end their turn until the vote opens.
            host.toVote(host.steve, alex, bob, cid);
            assertInstanceOf(VoteScreen.class, host.mc.screen);
            // Steve, Bob and Cid vote Alex while Alex skips; after this fourth vote the result
            // screen must already be showing, with Alex eliminated.
            host.click("Alex");
            host.run(bob, "spy vote Alex");
            host.run(cid, "spy vote Alex");
            host.run(alex, "spy vote skip");
            assertInstanceOf(VoteResultScreen.class, host.mc.screen);
            assertTrue(host.game().isEliminated(alex.getUUID()));
            assertTrue(host.screenText().contains("Alex was"), host.screenText());
        }
    }

    @Test
    void job12SpyAcceptsTheOfferAndPicksTheWord() {
        // With maxRounds 1 and Steve pinned as spy, a vote that everyone skips must lead to the
        // spy's offer.
        try (TestHost host = TestHost.start().fast().set(SpyConfig.C.maxRounds, 1)) {
            addTestPack(host);
            ServerPlayer[] seats = host.seat(false, "Alex", "Bob");
            ServerPlayer alex = seats[0], bob = seats[1];
            host.run(host.steve, "spy category test");
            host.run(host.steve, "spy testrole spy");
            host.run(host.steve, "spy start");
            host.toVote(host.steve, alex, bob);
            for (ServerPlayer p : new ServerPlayer[] {host.steve, alex, bob}) host.run(p, "spy vote skip");
            // fast() gives the vote result two seconds, after which the offer screen is open.
            host.seconds(2);
            assertInstanceOf(OfferScreen.class, host.mc.screen);
            host.click("Name the word");
            assertInstanceOf(GuessScreen.class, host.mc.screen);
            // Typing "alp" into the guess screen must leave an active "alpha" button; choosing it
            // ends on the result screen.
            for (char c : "alp".toCharArray()) host.mc.screen.charTyped(c, 0);
            host.click("alpha");
            assertInstanceOf(ResultScreen.class, host.mc.screen);
        }
    }

    @Test
    void job13TypedGuessNamesTheWordOnce() {
        // typedGuessRound 1 lets the spy type a guess in the first round, and two bots fill the
        // table.
        try (TestHost host = TestHost.start().fast().set(SpyConfig.C.typedGuessRound, 1)) {
            addTestPack(host);
            host.run(host.steve, "spy bots 2");
            host.run(host.steve, "spy category test");
            host.run(host.steve, "spy testrole spy");
            host.run(host.steve, "spy start");
            // Three seconds passes the fast reveal.
            host.seconds(3);
            // Both test words share the alias omega, so this guess names the word whichever one
            // was dealt; the extra spaces, capitals and "!" must not stop the match, and the game
            // must end.
            host.run(host.steve, "spy word  OMEGA! ");
            assertEquals(Phase.ENDED, host.game().phase());
            assertTrue(host.screenText().contains("Spies win") || host.screenText().contains("SPY"), host.screenText());
        }
    }

    @Test
    void job14StopLeaveAndLogoutEndTheTable() {
        try (TestHost host = TestHost.start().fast()) {
            ServerPlayer alex = host.login("Alex");
            host.run(host.steve, "spy bots 2");
            host.run(alex, "spy join");
            host.run(host.steve, "spy start");
            // Alex, a non-operator who is not the host, stops the game; the table must return to
            // the lobby and Steve's client must leave the game.
            host.run(alex, "spy stop");
            assertEquals(Phase.LOBBY, host.game().phase());
            assertFalse(ClientState.inGame);
            // After Steve leaves he has no table, and once Alex, its last member, logs out, two
            // ticks later no tables remain.
            host.run(host.steve, "spy leave");
            assertNull(host.game());
            host.server.logout(alex);
            host.seconds(0.1);
            assertTrue(GameManager.all().isEmpty());
        }
    }

    @Test
    void job15EliminatedPlayersAreMuted() {
        try (TestHost host = TestHost.start().fast()) {
            ServerPlayer[] seats = host.seat(false, "Alex", "Bob", "Cid");
            ServerPlayer alex = seats[0], bob = seats[1], cid = seats[2];
            host.run(host.steve, "spy testrole spy");
            host.run(host.steve, "spy start");
            host.toVote(host.steve, alex, bob, cid);
            // Three votes eject Alex, the pinned spy being Steve.
            for (ServerPlayer p : new ServerPlayer[] {host.steve, bob, cid}) host.run(p, "spy vote Alex");
            host.run(alex, "spy vote skip");
            // Clears Bob's received text so the next check sees only what follows.
            TestHost.said(bob);
            // A chat line from the eliminated Alex must not reach Bob, while Bob's chat must still
            // reach Alex.
            alex.connection.handleChat("it was Steve");
            assertFalse(TestHost.said(bob).contains("it was Steve"));
            bob.connection.handleChat("hm");
            assertTrue(TestHost.said(alex).contains("<Bob> hm"));
        }
    }

    @Test
    void job16PacksReloadAndReportPictures() {
        try (TestHost host = TestHost.start()) {
            addTestPack(host);
            // Three themes are the two bundled packs plus the test pack.
            assertTrue(TestHost.said(host.steve).contains("Reloaded 3 themes"));
            host.run(host.steve, "spy categories");
            assertTrue(TestHost.said(host.steve).contains("test"));
            // One picture named after the shared alias is expected to count for both test words,
            // giving 2 of 2.
            TestHost.write(FMLPaths.CONFIGDIR.get().resolve("dossier/images/test/omega.png"), TestHost.png(2, 2));
            host.run(host.steve, "spy reload");
            host.run(host.steve, "spy images test");
            assertTrue(TestHost.said(host.steve).contains("test: 2 of 2"));
        }
    }

    @Test
    void job17PicturesReachTheClientByManifestAndChunks() {
        try (TestHost host = TestHost.start()) {
            addTestPack(host);
            Path images = FMLPaths.CONFIGDIR.get().resolve("dossier/images");
            TestHost.write(images.resolve("test/omega.png"), TestHost.png(2, 2));
            host.run(host.steve, "spy reload");
            host.run(host.steve, "spy bots 2");
            host.run(host.steve, "spy category test");
            host.run(host.steve, "spy testrole civil");
            host.run(host.steve, "spy start");
            // During the game the card must show a picture whose texture id starts with
            // dossier:word/sync_, and exactly one file must sit in the client's image cache.
            assertTrue(host.screenText().contains("[picture dossier:word/sync_"), host.screenText());
            try (var cached = Files.list(FMLPaths.CONFIGDIR.get().resolve("dossier/imagecache"))) {
                assertEquals(1, cached.count());
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
            // Posting the client setup event must create a text file in the images folder.
            TestHost.container().getEventBus().post(new FMLClientSetupEvent());
            assertTrue(Files.exists(images.resolve("КАК ДОБАВИТЬ КАРТИНКИ.txt")));
        }
    }

    @Test
    void job18SettingsAreRegisteredAndRead() throws Exception {
        // minPlayers 2 must be written to the server config file, and hudRight must appear as
        // false in the client one.
        try (TestHost host = TestHost.start().set(SpyConfig.C.minPlayers, 2)) {
            Path config = FMLPaths.CONFIGDIR.get();
            assertTrue(Files.readString(config.resolve("dossier-server.toml")).contains("minPlayers = 2"));
            assertTrue(Files.readString(config.resolve("dossier-client.toml")).contains("hudRight = false"));
            // With minPlayers 2, Steve and one bot are enough for start to reach REVEAL.
            host.run(host.steve, "spy bots 1");
            host.run(host.steve, "spy start");
            assertNotNull(host.mc.screen);
            assertEquals(Phase.REVEAL, host.game().phase());
        }
    }
}
