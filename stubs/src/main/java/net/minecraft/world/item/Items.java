// Stand-in for Minecraft's Items (Minecraft is not served by any registry).
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;

public final class Items {
    public static final Item AIR = get("air");
    public static final Item BARRIER = get("barrier");
    public static final Item BOOK = get("book");
    public static final Item BOOKSHELF = get("bookshelf");
    public static final Item COMPASS = get("compass");
    public static final Item CRAFTING_TABLE = get("crafting_table");
    public static final Item GLASS = get("glass");
    public static final Item REDSTONE = get("redstone");

    /**
     * Looks items up by id, where Minecraft's Items registers them itself.
     */
    private static Item get(String path) { return BuiltInRegistries.ITEM.getOrThrow(path); }
}
