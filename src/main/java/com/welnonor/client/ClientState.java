package com.welnonor.client;

import com.welnonor.game.Phase;

import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/** What this client knows of its match: the role packet, the order packet and the HUD packets. */
@OnlyIn(Dist.CLIENT)
public final class ClientState {
    public static boolean inGame;
    public static Phase phase = Phase.LOBBY;
    public static boolean spy;
    public static boolean alive = true;
    public static String word = "";
    /** Translation key (or plain word) to show for the word. */
    public static String wordLabel = "";
    public static String wordIcon = "";
    public static String wordEntity = "";
    public static String category = "";
    public static String packId = "";
    /** The spy's round-one hint, a translation key or plain text; "" for none. */
    public static String hint = "";
    public static int seconds;
    /** The length of the current phase, for the time bars. */
    public static int secondsTotal;
    public static int round;
    public static int maxRounds;
    public static int aliveCount;
    public static int votedCount;
    public static String asker = "";
    public static int turnIndex;
    public static int turnTotal;
    /** The round from which this player may name the word; 0 = never. */
    public static int nameWordFrom;

    private ClientState() {
    }

    /** A phase of {@code total} seconds starts now. */
    public static void startClock(int total) {
        seconds = total;
        secondsTotal = total;
    }

    /** The share of the phase still left, 1 at its start. */
    public static float clockFraction() {
        return secondsTotal > 0 ? Math.min(1f, seconds / (float) secondsTotal) : 0f;
    }

    /** The time left as m:ss. */
    public static String formatTime() {
        return String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
    }

    /** A stack of the item, or EMPTY for "" or an id that doesn't parse or resolve. */
    public static ItemStack iconStack(String itemId) {
        if (itemId == null || itemId.isEmpty()) return ItemStack.EMPTY;
        ResourceLocation id = ResourceLocation.tryParse(itemId);
        Item item = id == null ? null : BuiltInRegistries.ITEM.get(id);
        return item == null ? ItemStack.EMPTY : new ItemStack(item);
    }

    public static boolean canEverNameWord() {
        return nameWordFrom > 0;
    }

    public static boolean canNameWord() {
        return canEverNameWord() && round >= nameWordFrom;
    }

    /** Forgets the match. */
    public static void reset() {
        inGame = false;
        phase = Phase.LOBBY;
        spy = false;
        alive = true;
        word = wordLabel = wordIcon = wordEntity = category = packId = hint = asker = "";
        seconds = secondsTotal = round = maxRounds = aliveCount = votedCount = turnIndex = turnTotal = nameWordFrom = 0;
    }
}
