// Stand-in for Minecraft's Ingredient: items that may fill a recipe slot, listed or by tag (Minecraft is not served by any registry).
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class Ingredient {
    public static final Ingredient EMPTY = new Ingredient(List.of(), null);
    private final List<Item> items;
    private final TagKey<Item> tag;

    private Ingredient(List<Item> items, TagKey<Item> tag) {
        this.items = items;
        this.tag = tag;
    }

    public static Ingredient of(ItemLike... items) {
        return new Ingredient(List.of(items).stream().map(ItemLike::asItem).toList(), null);
    }

    public static Ingredient of(TagKey<Item> tag) { return new Ingredient(List.of(), tag); }

    /** A blank slot: neither items nor a tag. */
    public boolean isEmpty() { return tag == null && items.isEmpty(); }

    /** True when only the item decides a match (no data components are tested). */
    public boolean isSimple() { return true; }
    public boolean hasNoItems() { return getItems().length == 0; }

    /** The listed items, or every registered item of the tag. */
    public ItemStack[] getItems() {
        List<Item> resolved = tag == null ? items : BuiltInRegistries.ITEM.keySet().stream()
                .map(BuiltInRegistries.ITEM::get).filter(item -> ItemTags.contains(tag, item)).toList();
        return resolved.stream().map(ItemStack::new).toArray(ItemStack[]::new);
    }
}
