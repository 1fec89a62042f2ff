// Stand-in for the game's net.minecraft.world.Container: only what villagerbrain calls.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

/** A fixed number of item slots. */
public interface Container {
	int getContainerSize();

	boolean isEmpty();

	ItemStack getItem(int slot);

	/** Takes up to {@code amount} items out of the slot. */
	ItemStack removeItem(int slot, int amount);

	void setItem(int slot, ItemStack stack);

	void setChanged();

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
