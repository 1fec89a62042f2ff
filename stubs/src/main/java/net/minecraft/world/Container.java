// Stand-in for the game's net.minecraft.world.Container: only what villagerbrain calls.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

/** A fixed number of item slots. */
public interface Container {
	int getContainerSize();

	ItemStack getItem(int slot);

	void setItem(int slot, ItemStack stack);

	default int getMaxStackSize() {
		return 99;
	}

	default int getMaxStackSize(ItemStack stack) {
		return Math.min(getMaxStackSize(), stack.getMaxStackSize());
	}

	default boolean canPlaceItem(int slot, ItemStack stack) {
		return true;
	}
}
