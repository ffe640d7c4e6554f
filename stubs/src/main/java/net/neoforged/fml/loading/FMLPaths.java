// Stand-in for FML's FMLPaths: the game folder is the system property game.dir, else run/.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path get() {
        return Path.of(System.getProperty("game.dir", "run")).resolve(relative);
    }
}
