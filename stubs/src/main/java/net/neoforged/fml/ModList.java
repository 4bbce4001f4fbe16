// Stand-in for FML's ModList: the mods the game was started with (NeoForge is not served by any registry).
package net.neoforged.fml;

import java.util.LinkedHashSet;
import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = new LinkedHashSet<>();

    public static ModList get() { return INSTANCE; }
    public void add(String modId) { loaded.add(modId); }
    public boolean isLoaded(String modId) { return loaded.contains(modId); }
}
