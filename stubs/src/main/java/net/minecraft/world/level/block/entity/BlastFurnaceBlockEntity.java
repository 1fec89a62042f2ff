// Stand-in for the game's net.minecraft.world.level.block.entity.BlastFurnaceBlockEntity: only what villagerbrain calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class BlastFurnaceBlockEntity extends AbstractFurnaceBlockEntity {
	public BlastFurnaceBlockEntity(BlockPos pos, BlockState state) {
		super(pos, state);
	}
}
