// Stand-in for Minecraft's integrated MinecraftServer (Minecraft is not served by any registry).
package net.minecraft.server;

import java.nio.file.Path;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public class MinecraftServer {
    private final Thread thread = Thread.currentThread();
    private final Path worldFolder;
    private final RecipeManager recipes = new RecipeManager();
    private final ServerLevel overworld = new ServerLevel(this);

    /** A server on the calling thread for the world in that folder (game dir/saves/NAME). */
    public MinecraftServer(Path worldFolder) { this.worldFolder = worldFolder; }
    public boolean isSameThread() { return Thread.currentThread() == thread; }
    public Path getWorldPath(LevelResource resource) { return worldFolder.resolve(resource.id()); }
    public RecipeManager getRecipeManager() { return recipes; }
    public ServerLevel overworld() { return overworld; }

    /** One server tick: server-bound payloads handled, game time +1, each player ticked (PlayerTickEvent.Post). */
    public void tickServer() {
        if (!overworld.players().isEmpty()) PacketDistributor.deliverToServer(overworld.players().getFirst());
        overworld.tickTime();
        for (Player player : overworld.players()) {
            player.tickCount++;
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        }
    }

    /** Logs every player out, then posts ServerStoppedEvent. */
    public void stopServer() {
        for (Player player : overworld.players()) NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        overworld.players().clear();
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
    }
}
