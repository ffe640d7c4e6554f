/*
 * Registers the mod's single item, a spy dossier that stacks to one per slot and shows as
 * uncommon, under the dossier namespace. It also adds that item to the Tools and Utilities
 * creative tab when the tab's contents are built.
 */
package com.welnonor.item;

import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Registered items. */
public final class ModItems {
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("dossier");

    public static final DeferredItem<Item> SPY_DOSSIER =
            ITEMS.register("spy_dossier", () -> new SpyDossierItem(
                    new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));

    private ModItems() {
    }

    /**
     * Event handler for creative tab contents; every other tab passes through untouched.
     */
    public static void onBuildCreativeTabs(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) {
            event.accept(SPY_DOSSIER);
        }
    }
}
