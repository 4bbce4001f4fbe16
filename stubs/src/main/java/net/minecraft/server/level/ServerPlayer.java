// Stand-in for Minecraft's ServerPlayer (Minecraft is not served by any registry).
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl();
    private final ServerLevel level;
    private int containerCounter;

    /** Joins the level (standing at 0 64 0). */
    public ServerPlayer(ServerLevel level, UUID uuid) {
        super(level, uuid);
        this.level = level;
        level.players().add(this);
    }

    public ServerLevel serverLevel() { return level; }
    public MinecraftServer getServer() { return level.getServer(); }

    /** Opens the menu of the block at pos, if it has one, and returns it (else null). */
    public AbstractContainerMenu openMenu(BlockPos pos) {
        int id = containerCounter % 100 + 1;
        AbstractContainerMenu menu = level.getBlockState(pos).getBlock().createMenu(id, getInventory(), level, pos);
        if (menu != null) {
            containerCounter = id;
            containerMenu = menu;
        }
        return menu;
    }

    /** Posts PlayerContainerEvent.Close for the open menu and returns to the inventory menu. */
    public void closeContainer() {
        NeoForge.EVENT_BUS.post(new PlayerContainerEvent.Close(this, containerMenu));
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }
}
