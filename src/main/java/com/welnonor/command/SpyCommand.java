/*
 * Registers a Brigadier command tree under "spy" plus a second literal that redirects into it. It
 * turns each subcommand into a call on the SpyGame the invoker sits at, on GameManager, or on the
 * word-pack and image loaders. Most player subcommands go through inGame, which turns away
 * non-player sources and players with no table, then hands the game and player to a GameAction.
 * "bots <count>" goes through atTable, which first creates a table for an invoker who has none.
 * The listing subcommands (tables, categories, images, help) only send chat lines back to the
 * source.
 */
package com.welnonor.command;

import com.welnonor.Lang;
import com.welnonor.game.GameManager;
import com.welnonor.game.SpyGame;
import com.welnonor.words.ServerImages;
import com.welnonor.words.WordPack;
import com.welnonor.words.WordPacks;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * {@code /spy ...} and the Russian alias {@code /шпион ...}, registered as one Brigadier tree.
 *
 * <p>Every message said back to a player goes through lang keys.
 */
public final class SpyCommand {

    /** Theme ids, suggested for {@code images} and {@code category}. */
    private static final SuggestionProvider<CommandSourceStack> CATEGORIES =
            (ctx, builder) -> SharedSuggestionProvider.suggest(SpyGame.categorySuggestions(), builder);

    /** Open tables, by host name — the argument of {@code /spy join <host>}. */
    private static final SuggestionProvider<CommandSourceStack> HOSTS =
            (ctx, builder) -> {
                // The list is rebuilt on every suggestion request, so tables opened or closed
                // after registration show up in tab completion.
                List<String> names = new ArrayList<>();
                for (SpyGame g : GameManager.openLobbies()) {
                    names.add(g.hostName());
                }
                // Names are matched against what the player has typed so far, so only host names
                // starting with that prefix are offered.
                return SharedSuggestionProvider.suggest(names, builder);
            };

    private SpyCommand() {}

    /**
     * The main tree must be registered before the alias, because the alias redirects to the node
     * that this registration returns.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // A bare "spy" runs help. The sections below mark who is meant to use each part, but only
        // the subcommands carrying a permission-2 requirement are actually hidden. Plain "bots"
        // reports the count through inGame and fails off a table. "bots <count>" uses atTable, and
        // Brigadier rejects any count outside 0 to 15 before the lambda runs.
        LiteralArgumentBuilder<CommandSourceStack> tree = Commands.literal("spy")
                .executes(SpyCommand::help)
                .then(Commands.literal("help").executes(SpyCommand::help))

                // --- player: lobbies ------------------------------------------------------
                .then(Commands.literal("join")
                        .executes(SpyCommand::join)
                        .then(Commands.argument("host", StringArgumentType.word())
                                .suggests(HOSTS)
                                .executes(ctx -> joinHost(ctx, StringArgumentType.getString(ctx, "host")))))
                .then(Commands.literal("tables").executes(SpyCommand::tables))
                .then(Commands.literal("leave").executes(ctx -> inGame(ctx, SpyGame::leave)))

                // --- player: during a game ------------------------------------------------
                .then(Commands.literal("begin").executes(ctx -> inGame(ctx, SpyGame::begin)))
                .then(Commands.literal("start").executes(ctx -> inGame(ctx, SpyGame::begin)))
                .then(Commands.literal("done").executes(ctx -> inGame(ctx, SpyGame::passTurn)))
                .then(Commands.literal("stop").executes(ctx -> inGame(ctx, SpyGame::abort)))
                .then(Commands.literal("guess").executes(ctx -> inGame(ctx, SpyGame::acceptGuess)))
                .then(Commands.literal("word")
                        .then(Commands.argument("text", StringArgumentType.greedyString())
                                .executes(ctx -> inGame(ctx, (g, p) ->
                                        g.submitTypedGuess(p, StringArgumentType.getString(ctx, "text"))))))

                // --- host: table settings -------------------------------------------------
                .then(Commands.literal("categories").executes(SpyCommand::categories))
                .then(Commands.literal("images")
                        .executes(ctx -> images(ctx, null))
                        .then(Commands.argument("id", StringArgumentType.word())
                                .suggests(CATEGORIES)
                                .executes(ctx -> images(ctx, StringArgumentType.getString(ctx, "id")))))
                .then(Commands.literal("category")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .suggests(CATEGORIES)
                                .executes(ctx -> inGame(ctx, (g, p) ->
                                        g.setCategory(p, StringArgumentType.getString(ctx, "id"))))))

                // --- player: voting to eject ---------------------------------------------
                // {@code vote <target>} votes for a player; {@code vote skip} declines
                .then(Commands.literal("vote")
                        .then(Commands.literal("skip")
                                .executes(ctx -> inGame(ctx, (g, p) -> g.castVote(p, SpyGame.SKIP))))
                        .then(Commands.argument("target", EntityArgument.player())
                                .executes(ctx -> {
                                    // The target is resolved before inGame, so an unknown or
                                    // ambiguous selector makes getPlayer throw a
                                    // CommandSyntaxException, which Brigadier reports as a command
                                    // error. Only the UUID reaches the game, so whether the target
                                    // sits at the same table is left to castVote.
                                    ServerPlayer t = EntityArgument.getPlayer(ctx, "target");
                                    return inGame(ctx, (g, p) -> g.castVote(p, t.getUUID()));
                                })))

                .then(Commands.literal("bots")
                        .requires(s -> s.hasPermission(2))
                        .executes(ctx -> inGame(ctx, (g, p) -> p.sendSystemMessage(
                                Lang.tr("dossier.msg.bot_count", g.botCount()).withStyle(ChatFormatting.GRAY))))
                        .then(Commands.argument("count", IntegerArgumentType.integer(0, 15))
                                .executes(ctx -> atTable(ctx, (g, p) ->
                                        g.setBots(p, IntegerArgumentType.getInteger(ctx, "count"))))))

                // --- op: testing ----------------------------------------------------------
                // Pins the invoker's role for testing.
                .then(Commands.literal("testrole")
                        .requires(s -> s.hasPermission(2))
                        .then(Commands.argument("role", StringArgumentType.word())
                                .suggests((ctx, b) -> SharedSuggestionProvider.suggest(
                                        new String[]{"spy", "civil", "off"}, b))
                                .executes(ctx -> testRole(ctx, StringArgumentType.getString(ctx, "role")))))

                .then(Commands.literal("reload")
                        .requires(s -> s.hasPermission(2))
                        .executes(ctx -> {
                            // Packs and images are reloaded one after the other, and the message
                            // sizes are read afterwards, so they reflect the freshly loaded data.
                            // The true flag also sends the success line to other operators.
                            WordPacks.load();
                            ServerImages.load();
                            ctx.getSource().sendSuccess(
                                    () -> Lang.tr("dossier.cmd.reloaded",
                                            WordPacks.all().size(), ServerImages.hashes().size())
                                            .withStyle(ChatFormatting.GREEN), true);
                            // Returns 1 even if a loader found nothing; the counts in the message
                            // are the only sign of that.
                            return 1;
                        }));

        // dispatcher.register returns the built literal node, which is kept so the alias can
        // redirect into the same children.
        LiteralCommandNode<CommandSourceStack> node = dispatcher.register(tree);

        // Same tree, Russian name; the bare alias runs help, like a bare /spy.
        dispatcher.register(Commands.literal("шпион").executes(SpyCommand::help).redirect(node));
    }

    /** Run an action against the game the invoker is sitting in. */
    private interface GameAction {
        /**
         * There is no return value, so the command result cannot tell whether the game accepted
         * the action. inGame reports 1 as soon as the invoker was found at a table.
         */
        void run(SpyGame game, ServerPlayer player);
    }

    /**
     * Shared guard for in-game subcommands: 0 with a failure message for a console or command
     * block source, 0 when the player has no table, otherwise runs the action and returns 1.
     */
    private static int inGame(CommandContext<CommandSourceStack> ctx, GameAction action) {
        ServerPlayer player = ctx.getSource().getPlayer();
        if (player == null) {
            ctx.getSource().sendFailure(Lang.tr("dossier.cmd.player_only"));
            return 0;
        }
        // A null result means the player is not seated at any table; the action never runs in that
        // case.
        SpyGame game = GameManager.of(player);
        if (game == null) {
            ctx.getSource().sendFailure(Lang.tr("dossier.cmd.not_at_table"));
            return 0;
        }
        action.run(game, player);
        return 1;
    }

    /** Pins the invoker's test role: "spy", "civil", or anything else for random. */
    private static int testRole(CommandContext<CommandSourceStack> ctx, String role) {
        // getPlayer yields null when the source is not a player, and the role is keyed by that
        // player's UUID.
        ServerPlayer p = ctx.getSource().getPlayer();
        if (p == null) {
            ctx.getSource().sendFailure(Lang.tr("dossier.cmd.player_only"));
            return 0;
        }
        // Lower-casing with Locale.ROOT lets "SPY" or "Civil" match regardless of the server's
        // default locale.
        switch (role.toLowerCase(Locale.ROOT)) {
            case "spy" -> {
                GameManager.setTestRole(p.getUUID(), "spy");
                say(p, Lang.tr("dossier.msg.role_spy").withStyle(ChatFormatting.RED));
            }
            case "civil" -> {
                GameManager.setTestRole(p.getUUID(), "civil");
                say(p, Lang.tr("dossier.msg.role_civil").withStyle(ChatFormatting.GREEN));
            }
            // "off", typos and any other word all land here and store an empty role, which the
            // message presents as random.
            default -> {
                GameManager.setTestRole(p.getUUID(), "");
                say(p, Lang.tr("dossier.msg.role_random").withStyle(ChatFormatting.GRAY));
            }
        }
        return 1;
    }

    /**
     * Every private message is prefixed with the styled prefix key, followed by the given
     * component.
     */
    private static void say(ServerPlayer p, Component c) {
        p.sendSystemMessage(Lang.tr("dossier.msg.prefix").withStyle(ChatFormatting.DARK_AQUA).append(c));
    }

    /** Create the invoker's own table if they are not in one — or apply the setting to the one they are. */
    private static int atTable(CommandContext<CommandSourceStack> ctx, GameAction action) {
        // Unlike inGame, a player without a table is not refused: a new table is created with them
        // in it, and the action is applied to that table.
        ServerPlayer player = ctx.getSource().getPlayer();
        if (player == null) {
            ctx.getSource().sendFailure(Lang.tr("dossier.cmd.player_only"));
            return 0;
        }
        SpyGame game = GameManager.of(player);
        if (game == null) {
            game = GameManager.create(player);
        }
        action.run(game, player);
        return 1;
    }

    /** Joins the best table; when none is chosen, lists the open tables instead. */
    private static int join(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = ctx.getSource().getPlayer();
        if (player == null) {
            ctx.getSource().sendFailure(Lang.tr("dossier.cmd.player_only"));
            return 0;
        }
        // joinBest returns non-null when it seated the player, and that ends the command with
        // success.
        if (GameManager.joinBest(player) != null) {
            return 1;
        }
        // When no table was chosen, the player gets a failure line, the text list of open tables
        // and the lobby list packet from GameManager, and the command returns 0.
        ctx.getSource().sendFailure(Lang.tr("dossier.cmd.many_tables"));
        listTables(ctx);
        GameManager.sendLobbyList(player);
        return 0;
    }

    /** Join a specific table by its host's name, leaving the current one first. */
    private static int joinHost(CommandContext<CommandSourceStack> ctx, String host) {
        ServerPlayer player = ctx.getSource().getPlayer();
        if (player == null) {
            ctx.getSource().sendFailure(Lang.tr("dossier.cmd.player_only"));
            return 0;
        }
        // The host name from the argument is looked up as typed; a name with no open table
        // produces a failure that quotes it.
        SpyGame game = GameManager.byHostName(host);
        if (game == null) {
            ctx.getSource().sendFailure(Lang.tr("dossier.cmd.no_table_of", host));
            return 0;
        }
        SpyGame current = GameManager.of(player);
        // The player leaves their current table only when it differs from the target, so they are
        // never seated at two tables. Naming the table they already sit at just calls join on it
        // again.
        if (current != null && current != game) {
            current.leave(player);
        }
        game.join(player);
        return 1;
    }

    /** The lobby list, for whoever wants to pick a table rather than take the best. */
    private static int tables(CommandContext<CommandSourceStack> ctx) {
        // An empty lobby list still counts as success and sends one grey line instead of a
        // failure.
        if (GameManager.openLobbies().isEmpty()) {
            ctx.getSource().sendSuccess(
                    () -> Lang.tr("dossier.cmd.no_tables").withStyle(ChatFormatting.GRAY), false);
            return 1;
        }
        listTables(ctx);
        return 1;
    }

    /**
     * Each open table becomes one grey line with its host name and player count; nothing is sent
     * when none are open.
     */
    private static void listTables(CommandContext<CommandSourceStack> ctx) {
        for (SpyGame g : GameManager.openLobbies()) {
            ctx.getSource().sendSuccess(() -> Lang.tr("dossier.cmd.table_line",
                    g.hostName(), g.playerCount()).withStyle(ChatFormatting.GRAY), false);
        }
    }

    /**
     * /spy images [theme] — how many words of each theme have an image, and for a single theme
     * which words are missing one.
     */
    private static int images(CommandContext<CommandSourceStack> ctx, String only) {
        // The filter is matched case-insensitively against pack ids. An unknown id sends no lines
        // and, because only is non-null, no hint either, yet the command still returns 1.
        CommandSourceStack src = ctx.getSource();
        for (WordPack pack : WordPacks.all()) {
            if (only != null && !pack.id.equalsIgnoreCase(only)) {
                continue;
            }
            List<String> missing = ServerImages.missing(pack);
            // For example, a pack of 50 words with 12 missing shows 38 of 50 in yellow. With none
            // missing it is green, and with all 50 missing it is dark grey.
            int have = pack.words.size() - missing.size();
            ChatFormatting color = missing.isEmpty() ? ChatFormatting.GREEN
                    : have == 0 ? ChatFormatting.DARK_GRAY : ChatFormatting.YELLOW;
            src.sendSuccess(() -> Lang.tr("dossier.cmd.images_count",
                    pack.id, have, pack.words.size()).withStyle(color), false);
            // Name the missing words only when asked for one theme, at most 40 of them
            if (only != null && !missing.isEmpty()) {
                // At most 40 names are listed. With 55 missing, the first 40 are joined and a
                // literal suffix gives the remaining 15; this suffix bypasses the lang keys.
                int shown = Math.min(missing.size(), 40);
                String list = String.join(", ", missing.subList(0, shown))
                        + (missing.size() > shown ? " … и ещё " + (missing.size() - shown) : "");
                src.sendSuccess(() -> Lang.tr("dossier.cmd.images_missing", list)
                        .withStyle(ChatFormatting.GRAY), false);
            }
        }
        // The hint follows only the all-packs summary, not a single-theme report.
        if (only == null) {
            src.sendSuccess(() -> Lang.tr("dossier.cmd.images_hint")
                    .withStyle(ChatFormatting.DARK_GRAY), false);
        }
        return 1;
    }

    /** /spy categories — what themes exist (the ids are the arguments of /spy category). */
    private static int categories(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        // An empty pack list is reported as a failure with result 0 instead of an empty header.
        if (WordPacks.all().isEmpty()) {
            // Reported as a failure rather than an empty list.
            src.sendFailure(Lang.tr("dossier.cmd.no_themes"));
            return 0;
        }
        src.sendSuccess(() -> Lang.tr("dossier.cmd.themes_header").withStyle(ChatFormatting.GOLD), false);
        // Each line shows the id used by "category", the translated display name and the word
        // count.
        for (WordPack p : WordPacks.all()) {
            src.sendSuccess(() -> Lang.tr("dossier.cmd.theme_line",
                    p.id, Lang.tr(p.displayKey()), p.words.size()).withStyle(ChatFormatting.GRAY), false);
        }
        return 1;
    }

    /**
     * Help lists the commands the caller can use — the op ones only for an operator.
     */
    private static int help(CommandContext<CommandSourceStack> ctx) {
        // The first line uses a translated string as its command column, so it appears in the
        // reader's language. The permission-2 check mirrors the requires clauses, so non-operators
        // are not shown subcommands they cannot run.
        CommandSourceStack src = ctx.getSource();
        line(src, Lang.tr("dossier.help.dossier").getString(), "dossier.help.dossier_desc");
        line(src, "/spy join [name]", "dossier.help.join");
        line(src, "/spy tables", "dossier.help.tables");
        line(src, "/spy done", "dossier.help.done");
        line(src, "/spyhud <left|right>", "dossier.help.hud");
        line(src, "/spy leave", "dossier.help.leave");
        line(src, "/spy stop", "dossier.help.stop");
        if (src.hasPermission(2)) {
            line(src, "/spy bots <0-15>", "dossier.help.bots");
            line(src, "/spy testrole <spy|civil|off>", "dossier.help.testrole");
            line(src, "/spy images [theme]", "dossier.help.images");
            line(src, "/spy reload", "dossier.help.reload");
        }
        return 1;
    }

    /**
     * The command text is yellow, and the dash and the translated description are grey. The result
     * is never broadcast to operators.
     */
    private static void line(CommandSourceStack src, String command, String descriptionKey) {
        src.sendSuccess(() -> Component.literal(command)
                .withStyle(ChatFormatting.YELLOW)
                .append(Component.literal(" — ").withStyle(ChatFormatting.GRAY))
                .append(Lang.tr(descriptionKey).withStyle(ChatFormatting.GRAY)), false);
    }
}
