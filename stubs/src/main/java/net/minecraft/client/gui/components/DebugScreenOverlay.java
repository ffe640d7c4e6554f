// Stand-in for Minecraft's DebugScreenOverlay (F3).
package net.minecraft.client.gui.components;

public class DebugScreenOverlay {
    /** The stand-in never shows the debug screen. */
    public boolean showDebugScreen() {
        return false;
    }
}
