// Stand-in for the game's net.minecraft.world.level.block.entity.BarrelBlockEntity: only what villagerbrain calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;

/** A barrel: 27 slots. */
public class BarrelBlockEntity extends BaseContainerBlockEntity {
	public BarrelBlockEntity(BlockPos pos) {
		super(pos, 27);
	}
}
