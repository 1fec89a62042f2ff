// Stand-in for the game's net.minecraft.world.level.block.entity.LecternBlockEntity: only what villagerbrain calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** A lectern holding at most one book. */
public class LecternBlockEntity extends BlockEntity {
	private ItemStack book = ItemStack.EMPTY;

	public LecternBlockEntity(BlockPos pos) {
		super(pos);
	}

	public ItemStack getBook() {
		return book;
	}

	public boolean hasBook() {
		return !book.isEmpty();
	}

	/** Puts the book on the lectern; the player (may be null) is who placed it. */
	public void setBook(ItemStack book, Player player) {
		this.book = book;
	}
}
