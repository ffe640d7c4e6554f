/*
 * Client-only setup, run from the mod's constructor on the client. On the mod bus it makes the
 * image folder at setup, registers the Action key and draws the HUD layer above all others. On the
 * game bus it polls the key each tick, adds the /spyhud client command and cleans up on logout. A
 * key press becomes a lobby packet or a role card, depending on ClientState.
 */
package com.welnonor.client;

import com.mojang.brigadier.context.CommandContext;
import com.welnonor.Dossier;
import com.welnonor.Lang;
import com.welnonor.client.screen.RoleScreen;
import com.welnonor.client.screen.WordIcon;
import com.welnonor.config.ClientConfig;
import com.welnonor.game.Phase;
import com.welnonor.net.C2SLobbyActionPacket;
import com.welnonor.net.Net;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;

/** Client setup: the Action key, the HUD layer, /spyhud, and cleanup on leaving a world. */
@OnlyIn(Dist.CLIENT)
public final class DossierClient {
    /** R by default (GLFW key code 82). */
    public static final KeyMapping ACTION = new KeyMapping("key.dossier.action", 82, "key.categories.dossier");

    private DossierClient() {
    }

    public static void init(IEventBus modBus) {
        modBus.addListener(FMLClientSetupEvent.class, event -> WordImages.ensureFolder());
        modBus.addListener(RegisterKeyMappingsEvent.class, event -> event.register(ACTION));
        modBus.addListener(RegisterGuiLayersEvent.class, event -> event.registerAboveAll(
                ResourceLocation.fromNamespaceAndPath(Dossier.MODID, "hud"), HudOverlay.INSTANCE));
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, event -> {
            // The loop drains every click queued since the last tick, so two quick presses act
            // twice.
            while (ACTION.consumeClick()) {
                pressAction();
            }
        });
        NeoForge.EVENT_BUS.addListener(RegisterClientCommandsEvent.class, DossierClient::registerCommands);
        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingOut.class, event -> {
            // Logging out clears the match state, closes the mod's screens and empties both image
            // caches, so the next world starts blank.
            ClientNetHandler.reset();
            WordImages.clear();
            WordIcon.clear();
        });
    }

    /** The name of the key the Action is bound to. */
    public static String actionKeyName() {
        return ACTION.getTranslatedKeyMessage().getString();
    }

    /** Ends your own turn; in a match otherwise shows your role card; outside one, your table. */
    private static void pressAction() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return;
        }
        // Outside a match the key only sends a refresh request, and what opens comes back from the
        // server as a packet.
        if (!ClientState.inGame) {
            Net.toServer(new C2SLobbyActionPacket("refresh", ""));
        } else if (ClientState.phase == Phase.TURN && ClientState.asker.equals(mc.player.getGameProfile().getName())) {
            Net.toServer(new C2SLobbyActionPacket("done", ""));
        } else {
            // This card is built with false, so phaseOf ties it to no phase and HUD updates leave
            // it open.
            mc.setScreen(new RoleScreen(false));
        }
    }

    private static void registerCommands(RegisterClientCommandsEvent event) {
        // Only /spyhud left and /spyhud right execute; the bare literal has no executes.
        event.getDispatcher().register(Commands.literal("spyhud")
                .then(Commands.literal("left").executes(ctx -> setHudSide(ctx, false)))
                .then(Commands.literal("right").executes(ctx -> setHudSide(ctx, true))));
    }

    private static int setHudSide(CommandContext<CommandSourceStack> ctx, boolean right) {
        // The choice is written to the client config, and 1 is the success count Brigadier
        // expects.
        ClientConfig.C.hudRight.set(right);
        ctx.getSource().sendSuccess(() -> Lang.tr(right ? "dossier.hud.side_right" : "dossier.hud.side_left"), false);
        return 1;
    }
}
