// Stand-in for FML's FMLPaths (NeoForge is not served by any registry).
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    private static Path gameDir = Path.of("run");

    /** Sets the game directory that the config directory is in (default run/). */
    public static void loadAbsolutePaths(Path gameDir) { FMLPaths.gameDir = gameDir; }
    public Path get() { return gameDir.resolve("config").toAbsolutePath().normalize(); }
}
