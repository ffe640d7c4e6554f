package com.welnonor;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** The mod's text by lang key, translated where it is shown. */
public final class Lang {
    private Lang() {
    }

    public static MutableComponent tr(String key, Object... args) {
        return Component.translatable(key, args);
    }
}
