// Stand-in for the game's net.minecraft.world.level.block.entity.BaseContainerBlockEntity: only what villagerbrain calls.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** A block entity with item slots. */
public abstract class BaseContainerBlockEntity extends BlockEntity implements Container {
	private final ItemStack[] items;

	protected BaseContainerBlockEntity(BlockPos pos, int size) {
		super(pos);
		this.items = new ItemStack[size];
		Arrays.fill(items, ItemStack.EMPTY);
	}

	@Override
	public int getContainerSize() {
		return items.length;
	}

	@Override
	public ItemStack getItem(int slot) {
		// Out-of-range slots give EMPTY in this stub, while the game's list lookup throws.
		return slot >= 0 && slot < items.length ? items[slot] : ItemStack.EMPTY;
	}

	@Override
	public void setItem(int slot, ItemStack stack) {
		items[slot] = stack;
	}
}
