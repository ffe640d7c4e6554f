// Stand-in for Minecraft's KeyMapping: a named key whose presses are counted until consumed.
package net.minecraft.client;

import net.minecraft.network.chat.Component;

public class KeyMapping {
    private final String name;
    private final int key;
    private int clickCount;

    public KeyMapping(String name, int key, String category) {
        this.name = name;
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public int getKey() {
        return key;
    }

    /** The key's name as the player reads it: a letter or digit, else its code. */
    public Component getTranslatedKeyMessage() {
        boolean printable = key >= '0' && key <= '9' || key >= 'A' && key <= 'Z';
        return Component.literal(printable ? String.valueOf((char) key) : "Key " + key);
    }

    /** Whether a key pressed on a screen is this one. */
    public boolean matches(int keyCode, int scanCode) {
        return keyCode == key;
    }

    public void click() {
        clickCount++;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }
}
