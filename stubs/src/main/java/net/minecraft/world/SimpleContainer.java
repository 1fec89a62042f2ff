// Stand-in for the game's net.minecraft.world.SimpleContainer: only what villagerbrain calls.
package net.minecraft.world;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
	private final ItemStack[] items;

	public SimpleContainer(int size) {
		items = new ItemStack[size];
		Arrays.fill(items, ItemStack.EMPTY);
	}

	@Override
	public int getContainerSize() {
		return items.length;
	}

	@Override
	public ItemStack getItem(int slot) {
		return slot >= 0 && slot < items.length ? items[slot] : ItemStack.EMPTY;
	}

	@Override
	public void setItem(int slot, ItemStack stack) {
		// Stored as given; the game's SimpleContainer also trims the stack to the slot's limit.
		items[slot] = stack;
	}

	/**
	 * Merges a copy of the stack into the slots, topping up matching stacks before taking empty
	 * slots; returns what did not fit (EMPTY when all of it did).
	 */
	public ItemStack addItem(ItemStack stack) {
		if (stack.isEmpty()) {
			return ItemStack.EMPTY;
		}
		ItemStack rest = stack.copy();
		for (int i = 0; i < items.length && !rest.isEmpty(); i++) {
			ItemStack in = items[i];
			if (!in.isEmpty() && ItemStack.isSameItemSameComponents(in, rest)) {
				int move = Math.min(getMaxStackSize(in) - in.getCount(), rest.getCount());
				if (move > 0) {
					in.grow(move);
					rest.shrink(move);
				}
			}
		}
		for (int i = 0; i < items.length && !rest.isEmpty(); i++) {
			if (items[i].isEmpty()) {
				items[i] = rest.split(Math.min(getMaxStackSize(rest), rest.getCount()));
			}
		}
		return rest.isEmpty() ? ItemStack.EMPTY : rest;
	}
}
