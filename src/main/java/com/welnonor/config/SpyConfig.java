/*
 * Declares the server's match rules as one NeoForge config spec split into four sections: match,
 * timers, spy and misc. The static initializer runs the private constructor once through
 * Builder.configure. That yields the shared instance C and the SPEC it belongs to together. Each
 * field is a handle whose get() returns the currently loaded value rather than a copy taken at
 * startup. Every number is declared with defineInRange, so the spec bounds it between the minimum
 * and maximum given beside its default.
 */
package com.welnonor.config;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

public final class SpyConfig {

    public static final ModConfigSpec SPEC;
    public static final SpyConfig C;

    static {
        // configure hands a fresh builder to SpyConfig::new, so the define calls in the
        // constructor are what build SPEC.
        final Pair<SpyConfig, ModConfigSpec> p = new ModConfigSpec.Builder().configure(SpyConfig::new);
        C = p.getLeft();
        SPEC = p.getRight();
    }

    public final ModConfigSpec.IntValue minPlayers;
    public final ModConfigSpec.IntValue spyCount;
    public final ModConfigSpec.BooleanValue autoSpyScaling;
    public final ModConfigSpec.IntValue spyFairness;
    public final ModConfigSpec.IntValue maxSpyStreak;
    public final ModConfigSpec.IntValue guessOfferRound;
    public final ModConfigSpec.IntValue offerSeconds;
    public final ModConfigSpec.IntValue typedGuessRound;
    public final ModConfigSpec.BooleanValue spyHint;
    public final ModConfigSpec.IntValue maxRounds;
    public final ModConfigSpec.BooleanValue wrongEjectEndsGame;

    // phase timers, seconds
    public final ModConfigSpec.IntValue revealSeconds;
    public final ModConfigSpec.IntValue orderSeconds;
    public final ModConfigSpec.IntValue turnSeconds;
    public final ModConfigSpec.IntValue voteSeconds;
    public final ModConfigSpec.IntValue guessSeconds;
    public final ModConfigSpec.IntValue resultSeconds;
    public final ModConfigSpec.IntValue endSeconds;

    // spy rules
    public final ModConfigSpec.BooleanValue spyGuessEnabled;
    public final ModConfigSpec.BooleanValue spySeesCategory;

    // quality of life
    public final ModConfigSpec.BooleanValue revealWordOnEnd;
    public final ModConfigSpec.BooleanValue muteEliminated;
    public final ModConfigSpec.BooleanValue chatLog;

    /**
     * Each push opens a section and the matching pop closes it, so minPlayers is stored as
     * match.minPlayers. Dropping a pop would nest every later section inside the previous one.
     */
    private SpyConfig(ModConfigSpec.Builder b) {
        b.comment("Basic match rules").push("match");
        // Default 3, allowed 2 to 64.
        minPlayers = b.comment("Minimum players required to start a match. Bots count towards this.")
                .defineInRange("minPlayers", 3, 2, 64);
        // Allowed 1 to 8, default 1.
        spyCount = b.comment("How many spies to assign. Ignored when autoSpyScaling is true.")
                .defineInRange("spyCount", 1, 1, 8);
        // Under the rule in its comment, 13 players gives 13/6 = 2 spies, and 5 players gives 0,
        // which is raised to 1.
        autoSpyScaling = b.comment("When true, spy count is players/6 rounded down, at least 1.")
                .define("autoSpyScaling", false);
        // A percentage from 0 to 100, default 70.
        spyFairness = b
                .comment("How strongly the draw favours whoever has waited longest to be the spy.",
                        "0   - pure chance; the same player can be picked over and over.",
                        "100 - as even as the table allows.")
                .defineInRange("spyFairness", 70, 0, 100);
        // At the minimum of 1, the same player cannot be the spy in two matches running, unless
        // the exception in its comment applies.
        maxSpyStreak = b
                .comment("Hard cap on being the spy in a row. 2 means never three matches running.",
                        "Ignored when there are not enough other candidates to fill the roles.")
                .defineInRange("maxSpyStreak", 2, 1, 10);
        // Allowed 1 to 20, default 5.
        maxRounds = b.comment("Rounds played before the spy wins by surviving.")
                .defineInRange("maxRounds", 5, 1, 20);
        wrongEjectEndsGame = b
                .comment("true  - ejecting an innocent instantly wins the game for the spy.",
                        "false - the innocent is eliminated and the match continues.")
                .define("wrongEjectEndsGame", false);
        b.pop();

        // Every timer in this section has a minimum above zero, so no phase can be set to last no
        // time at all.
        b.comment("Phase timers, in seconds").push("timers");
        revealSeconds = b.comment("How long the secret word / spy card stays on screen at match start.")
                .defineInRange("revealSeconds", 10, 3, 120);
        orderSeconds = b.comment("How long the speaking order is shown at the start of each round.")
                .defineInRange("orderSeconds", 5, 2, 60);
        // Lowest allowed value is 10 seconds; the highest is 600.
        turnSeconds = b.comment("Time each player gets to name their fact. /spy done ends the turn early.")
                .defineInRange("turnSeconds", 45, 10, 600);
        voteSeconds = b.comment("Time to cast a vote at the end of a round.")
                .defineInRange("voteSeconds", 30, 5, 300);
        guessSeconds = b.comment("Time the spy gets to pick the word once they call a guess.")
                .defineInRange("guessSeconds", 20, 5, 300);
        resultSeconds = b.comment("How long the vote breakdown stays on screen.")
                .defineInRange("resultSeconds", 6, 2, 60);
        endSeconds = b.comment("How long the match results stay up before the lobby reopens.")
                .defineInRange("endSeconds", 10, 3, 120);
        b.pop();

        b.comment("Spy options").push("spy");
        spyGuessEnabled = b.comment("Allow the spy to end the match by guessing the word (/spy guess).")
                .define("spyGuessEnabled", true);
        spySeesCategory = b.comment("Show the spy which category the word came from.")
                .define("spySeesCategory", true);
        // Allowed 0 to 20. 0 is a valid setting here, as the comment explains, not an out-of-range
        // value.
        guessOfferRound = b
                .comment("The round after which the table pauses and any surviving spy is asked",
                        "whether they want to name the word. The last round always offers it too,",
                        "so this is the one mid-match chance. 0 leaves only the final one.")
                .defineInRange("guessOfferRound", 3, 0, 20);
        // Allowed 4 to 120 seconds, default 12.
        offerSeconds = b
                .comment("How long that pause lasts. It runs the full time whatever the spy answers —",
                        "a pause that ended early would announce the answer to the whole table.")
                .defineInRange("offerSeconds", 12, 4, 120);
        // Allowed 0 to 20, with 0 meaning off. With the default of 3, typing is first allowed in
        // round 3.
        typedGuessRound = b
                .comment("From this round on the spy may type the word with /spy word <text> and win",
                        "on the spot, without the table being told they tried. 0 turns it off.")
                .defineInRange("typedGuessRound", 3, 0, 20);
        // A plain on/off switch, on by default.
        spyHint = b
                .comment("Slip the spy a vague hint when the first round opens on them and they have",
                        "nothing to go on yet. Several wordings exist so the line never gives them away.")
                .define("spyHint", true);
        b.pop();

        // This section holds three on/off switches, each read independently.
        b.comment("Quality of life").push("misc");
        revealWordOnEnd = b.comment("Announce the word and the spy when the match ends.")
                .define("revealWordOnEnd", true);
        muteEliminated = b.comment("Block chat messages from eliminated players until the match ends.")
                .define("muteEliminated", true);
        chatLog = b.comment("Echo match events into chat. Off by default — the screens tell the story.")
                .define("chatLog", false);
        b.pop();
    }
}
