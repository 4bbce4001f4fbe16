// Stand-in for Mekanism's ISecurityUtils (Mekanism is not served by any registry).
package mekanism.api.security;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;

public interface ISecurityUtils {
    ISecurityUtils INSTANCE = new ISecurityUtils() {};

    default boolean canAccessObject(Player player, ISecurityObject object) {
        UUID owner = object.getOwnerUUID();
        return owner == null || owner.equals(player.getUUID());
    }
}
