// Stand-in for the game's net.minecraft.world.level.block.entity.SmokerBlockEntity: only what villagerbrain calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class SmokerBlockEntity extends AbstractFurnaceBlockEntity {
	public SmokerBlockEntity(BlockPos pos, BlockState state) {
		super(pos, state);
	}
}
