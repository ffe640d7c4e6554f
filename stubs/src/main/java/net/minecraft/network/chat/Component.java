// Stand-in for Minecraft's Component: chat and GUI text, literal or translated.
package net.minecraft.network.chat;

public interface Component {
    /** The text as the player reads it, with translations and arguments filled in. */
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }
}
