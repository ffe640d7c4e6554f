// Stand-in for FML's mod loading: constructs a @Mod class with its own event bus and container,
// then posts the mod-bus events the game posts while it starts (registries, payloads, creative
// tabs and, on the client, setup, key mappings and HUD layers).
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    private static final Map<ResourceLocation, List<ItemStack>> TABS = new LinkedHashMap<>();

    private ModLoader() {
    }

    public static ModContainer load(Class<?> modClass) throws ReflectiveOperationException {
        IEventBus bus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(modClass.getAnnotation(Mod.class).value(), bus);
        modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(bus, container);
        bus.post(new RegisterEvent());
        bus.post(new RegisterPayloadHandlersEvent());
        for (ResourceLocation tab : CreativeModeTabs.allTabs()) {
            TABS.put(tab, bus.post(new BuildCreativeModeTabContentsEvent(tab)).getContents());
        }
        if (FMLEnvironment.dist.isClient()) {
            bus.post(new FMLClientSetupEvent());
            bus.post(new RegisterKeyMappingsEvent());
            bus.post(new RegisterGuiLayersEvent());
        }
        return container;
    }

    /** What the loaded mods put in a creative tab. */
    public static List<ItemStack> tabContents(ResourceLocation tab) {
        return TABS.getOrDefault(tab, List.of());
    }
}
