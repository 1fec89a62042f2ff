// Stand-in for the game's net.minecraft.world.item.enchantment.EnchantmentHelper: only what villagerbrain calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

/**
 * Both methods ignore level and fisher.
 */
public final class EnchantmentHelper {
	/** Extra fishing luck: the rod's Luck of the Sea level. */
	public static int getFishingLuckBonus(ServerLevel level, ItemStack rod, Entity fisher) {
		return rod.getEnchantments().getLevel(Enchantments.LUCK_OF_THE_SEA);
	}

	/** Seconds taken off the wait for a bite: 5 per Lure level of the rod. */
	public static float getFishingTimeReduction(ServerLevel level, ItemStack rod, Entity fisher) {
		return 5.0F * rod.getEnchantments().getLevel(Enchantments.LURE);
	}
}
