/*
 * Wires the mod into NeoForge when it loads. Items, creative-tab contents and packet registration
 * go on the mod bus, and the server and client config specs go on the container. GameManager's
 * handlers are subscribed on the game bus. Client-only setup is added only when the physical side
 * is the client.
 */
package com.welnonor;

import com.welnonor.client.DossierClient;
import com.welnonor.config.ClientConfig;
import com.welnonor.config.SpyConfig;
import com.welnonor.game.GameManager;
import com.welnonor.item.ModItems;
import com.welnonor.net.Net;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The mod's entry point, constructed by NeoForge with the mod bus and the mod's container. */
@Mod(Dossier.MODID)
public final class Dossier {
    /**
     * The same namespace appears in resource locations such as the HUD layer id, and the packet
     * type ids spell it out literally.
     */
    public static final String MODID = "dossier";
    public static final Logger LOGGER = LoggerFactory.getLogger("Dossier");

    public Dossier(IEventBus modBus, ModContainer container) {
        ModItems.ITEMS.register(modBus);
        modBus.addListener(BuildCreativeModeTabContentsEvent.class, ModItems::onBuildCreativeTabs);
        modBus.addListener(RegisterPayloadHandlersEvent.class, Net::register);
        container.registerConfig(ModConfig.Type.SERVER, SpyConfig.SPEC);
        container.registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);
        NeoForge.EVENT_BUS.register(GameManager.class);
        // DossierClient and everything it touches are client-only classes, so a dedicated server
        // never reaches them.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            DossierClient.init(modBus);
        }
    }
}
