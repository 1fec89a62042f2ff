// Stand-in for the game's net.minecraft.world.item.enchantment.ItemEnchantments: only what villagerbrain calls.
package net.minecraft.world.item.enchantment;

import java.util.Set;

import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntMaps;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;

/** Immutable enchantment → level map of one item stack. */
public final class ItemEnchantments {
	public static final ItemEnchantments EMPTY = new ItemEnchantments(new Object2IntLinkedOpenHashMap<>());

	private final Object2IntLinkedOpenHashMap<Holder<Enchantment>> levels;

	private ItemEnchantments(Object2IntLinkedOpenHashMap<Holder<Enchantment>> levels) {
		this.levels = levels;
	}

	public Set<Object2IntMap.Entry<Holder<Enchantment>>> entrySet() {
		return Object2IntMaps.unmodifiable(levels).object2IntEntrySet();
	}

	/** Level of the enchantment with this key, 0 when absent. */
	public int getLevel(ResourceKey<Enchantment> key) {
		for (Object2IntMap.Entry<Holder<Enchantment>> e : levels.object2IntEntrySet()) {
			if (e.getKey().is(key)) {
				return e.getIntValue();
			}
		}
		return 0;
	}

	/** A copy with the enchantment at {@code level} or its current level, whichever is higher. */
	public ItemEnchantments withAtLeast(Holder<Enchantment> enchantment, int level) {
		Object2IntLinkedOpenHashMap<Holder<Enchantment>> copy = new Object2IntLinkedOpenHashMap<>(levels);
		copy.put(enchantment, Math.max(level, copy.getInt(enchantment)));
		return new ItemEnchantments(copy);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ItemEnchantments other && levels.equals(other.levels);
	}

	@Override
	public int hashCode() {
		return levels.hashCode();
	}

	@Override
	public String toString() {
		return levels.toString();
	}
}
