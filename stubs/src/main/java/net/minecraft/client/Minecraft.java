// Stand-in for the Minecraft client: one local player on the integrated server, the open screen,
// the HUD layers, key presses, and work queued for the client thread. Screens and the HUD are
// drawn into a GuiGraphics that keeps text, so a frame can be read.
package net.minecraft.client;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.thread.BlockableEventLoop;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft extends BlockableEventLoop {
    /** The GUI-scaled window: 1920x1080 at GUI scale 3. */
    public static final int WIDTH = 640;
    public static final int HEIGHT = 360;

    private static final Minecraft INSTANCE = new Minecraft();

    public final Font font = new Font();
    public final Options options = new Options();
    public LocalPlayer player;
    public Level level;
    public Screen screen;
    private final DebugScreenOverlay debugOverlay = new DebugScreenOverlay();
    private final TextureManager textureManager = new TextureManager();
    private final Map<ResourceLocation, LayeredDraw.Layer> guiLayers = new LinkedHashMap<>();
    private ClientPacketListener connection;
    private MinecraftServer singleplayerServer;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public DebugScreenOverlay getDebugOverlay() {
        return debugOverlay;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public void addGuiLayer(ResourceLocation id, LayeredDraw.Layer layer) {
        guiLayers.put(id, layer);
    }

    public void setScreen(Screen next) {
        screen = next;
        if (next != null) next.init(this, WIDTH, HEIGHT);
    }

    /** Plays the given server player on this client. */
    public void joinWorld(MinecraftServer server, ServerPlayer self) {
        singleplayerServer = server;
        level = new Level(true);
        player = new LocalPlayer(level, self.getGameProfile());
        connection = new ClientPacketListener(this, server);
    }

    /** Leaves the world: ClientPlayerNetworkEvent.LoggingOut, then nothing is left open. */
    public void leaveWorld() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        setScreen(null);
        player = null;
        level = null;
        connection = null;
        singleplayerServer = null;
    }

    /** One client tick: queued work, then ClientTickEvent.Post. */
    public void tick() {
        runAllTasks();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** A key goes to the open screen; with none open, it clicks the key mappings bound to it. */
    public void keyPress(int key) {
        if (screen != null) {
            screen.keyPressed(key, 0, 0);
            return;
        }
        for (KeyMapping mapping : options.keyMappings) {
            if (mapping.getKey() == key) mapping.click();
        }
    }

    /** The open screen as lines of text, or nothing when none is open. */
    public List<String> renderScreen() {
        if (screen == null) return List.of();
        GuiGraphics graphics = new GuiGraphics(WIDTH);
        screen.render(graphics, -1, -1, 0f);
        return graphics.lines();
    }

    /** The HUD layers as lines of text. */
    public List<String> renderGui() {
        GuiGraphics graphics = new GuiGraphics(WIDTH);
        for (LayeredDraw.Layer layer : guiLayers.values()) layer.render(graphics, DeltaTracker.ZERO);
        return graphics.lines();
    }
}
