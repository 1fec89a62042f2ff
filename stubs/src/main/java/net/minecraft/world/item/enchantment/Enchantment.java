// Stand-in for the game's net.minecraft.world.item.enchantment.Enchantment: only what villagerbrain calls.
package net.minecraft.world.item.enchantment;

import java.util.Objects;

import net.minecraft.core.Holder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jspecify.annotations.Nullable;

/**
 * An enchantment: its weight for random picks, level range, and an optional exclusive group (two
 * enchantments of the same group do not go together).
 */
public final class Enchantment {
	private final int weight;
	private final int maxLevel;
	private final @Nullable String exclusiveGroup;

	public Enchantment(int weight, int maxLevel, @Nullable String exclusiveGroup) {
		this.weight = weight;
		this.maxLevel = maxLevel;
		this.exclusiveGroup = exclusiveGroup;
	}

	/** Books carry any enchantment; only books are enchanted from the pool, so no other item fits here. */
	public boolean canEnchant(ItemStack stack) {
		return stack.is(Items.BOOK) || stack.is(Items.ENCHANTED_BOOK);
	}

	public int getWeight() {
		return weight;
	}

	public int getMinLevel() {
		return 1;
	}

	public int getMaxLevel() {
		return maxLevel;
	}

	/** Different enchantments that do not share an exclusive group. */
	public static boolean areCompatible(Holder<Enchantment> a, Holder<Enchantment> b) {
		if (a.equals(b) || a.value() == b.value()) {
			return false;
		}
		String group = a.value().exclusiveGroup;
		return group == null || !Objects.equals(group, b.value().exclusiveGroup);
	}
}
