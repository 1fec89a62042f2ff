// Stand-in for the game's net.minecraft.world.level.block.entity.BarrelBlockEntity: only what villagerbrain calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** A barrel: 27 slots. */
public class BarrelBlockEntity extends BaseContainerBlockEntity {
	public BarrelBlockEntity(BlockPos pos, BlockState state) {
		super(pos, state, 27);
	}
}
