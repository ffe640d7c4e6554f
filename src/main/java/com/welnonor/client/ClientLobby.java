package com.welnonor.client;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/** The last lobby and table list the server sent. */
@OnlyIn(Dist.CLIENT)
public final class ClientLobby {
    public static List<UUID> playerIds = List.of();
    public static List<String> playerNames = List.of();
    public static UUID hostId = new UUID(0, 0);
    public static String hostName = "";
    public static String selectedCategory = "random";
    public static int minPlayers;
    public static boolean canUseBots;
    public static int botCount;
    public static List<String> packIds = List.of();
    /** Translation keys (or plain names) of the packs. */
    public static List<String> packNames = List.of();
    public static List<String> packIcons = List.of();
    public static List<Integer> packSizes = List.of();

    public static List<UUID> tableHostIds = List.of();
    public static List<String> tableHostNames = List.of();
    public static List<Integer> tablePlayerCounts = List.of();

    private ClientLobby() {
    }

    /** The icon of pack i. */
    public static ItemStack iconAt(int i) {
        return ClientState.iconStack(packIcons.get(i));
    }

    /** The chosen theme's name, or the random label. */
    public static String selectedLabel() {
        int i = packIds.indexOf(selectedCategory);
        return I18n.get(i >= 0 ? packNames.get(i) : "dossier.lobby.random");
    }
}
