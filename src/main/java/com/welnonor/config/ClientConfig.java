/*
 * Defines one client-side NeoForge setting, hudRight under the hud section, read through onRight.
 * The static initializer builds the spec and its single instance together, and reads answer false
 * instead of throwing.
 */
package com.welnonor.config;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Client-only preferences.
 */
public final class ClientConfig {

    public static final ModConfigSpec SPEC;
    public static final ClientConfig C;

    static {
        // configure runs the private constructor with a fresh builder and returns the spec and the
        // instance holding its value handles as one pair.
        final Pair<ClientConfig, ModConfigSpec> p = new ModConfigSpec.Builder().configure(ClientConfig::new);
        C = p.getLeft();
        SPEC = p.getRight();
    }

    public final ModConfigSpec.BooleanValue hudRight;

    private ClientConfig(ModConfigSpec.Builder b) {
        b.comment("The match card in the corner of the screen").push("hud");
        hudRight = b
                .comment("Put the card in the top right instead of the top left, for anyone whose",
                        "other mods already live there. /spyhud left|right flips it in game.")
                .define("hudRight", false);
        b.pop();
    }

    public static boolean onRight() {
        return hudRight();
    }

    /**
     * Falls back to the left side when the config is not loaded yet.
     */
    private static boolean hudRight() {
        try {
            return C.hudRight.get();
        } catch (IllegalStateException e) {
            return false;
        }
    }
}
