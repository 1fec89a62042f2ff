// Stand-in for the game's net.minecraft.world.level.block.entity.BlockEntity: only what villagerbrain calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Extra data kept at a block's position; the level makes it when the block is set. */
public abstract class BlockEntity {
	private final BlockPos worldPosition;
	private BlockState blockState;

	protected BlockEntity(BlockPos pos, BlockState state) {
		this.worldPosition = pos.immutable();
		this.blockState = state;
	}

	public BlockPos getBlockPos() {
		return worldPosition;
	}

	public BlockState getBlockState() {
		return blockState;
	}

	/** Called by the level when the block here changes state but stays the same block. */
	public void setBlockState(BlockState state) {
		this.blockState = state;
	}

	/** One server tick of this block's work; most blocks have none. */
	public void serverTick() {
	}

	public void setChanged() {
		// Nothing is saved to disk here, so there is no dirty flag to raise.
	}
}
