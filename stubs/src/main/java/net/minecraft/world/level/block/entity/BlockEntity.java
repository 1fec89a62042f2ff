// Stand-in for the game's net.minecraft.world.level.block.entity.BlockEntity: only what villagerbrain calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;

/** Extra data kept at a block's position; the level makes it when the block is set. */
public abstract class BlockEntity {
	private final BlockPos worldPosition;

	protected BlockEntity(BlockPos pos) {
		this.worldPosition = pos.immutable();
	}

	public BlockPos getBlockPos() {
		return worldPosition;
	}

	/** One server tick of this block's work; most blocks have none. */
	public void serverTick() {
	}

	public void setChanged() {
		// Nothing is saved to disk here, so there is no dirty flag to raise.
	}
}
