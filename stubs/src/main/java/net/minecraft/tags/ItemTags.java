// Stand-in for the game's net.minecraft.tags.ItemTags: only what villagerbrain calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

/** Item tags; their members are added by Items. */
public final class ItemTags {
	public static final TagKey<Item> FISHES = TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace("fishes"));
}
