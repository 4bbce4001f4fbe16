// Stand-in for Minecraft's ServerLevel, the integrated server's world (Minecraft is not served by any registry).
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server) { this.server = server; }
    public MinecraftServer getServer() { return server; }
    public RecipeManager getRecipeManager() { return server.getRecipeManager(); }
}
