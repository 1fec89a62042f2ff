// Stand-in for the game's net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity: only what villagerbrain calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** A furnace's slots: input in 0, fuel in 1, result in 2. */
public abstract class AbstractFurnaceBlockEntity extends BaseContainerBlockEntity {
	protected AbstractFurnaceBlockEntity(BlockPos pos, BlockState state) {
		super(pos, state, 3);
	}
}
