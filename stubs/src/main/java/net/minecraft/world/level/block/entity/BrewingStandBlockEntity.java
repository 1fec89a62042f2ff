// Stand-in for the game's net.minecraft.world.level.block.entity.BrewingStandBlockEntity: only what villagerbrain calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;

/** A brewing stand: bottles in slots 0-2, the ingredient in 3, blaze powder fuel in 4. */
public class BrewingStandBlockEntity extends BaseContainerBlockEntity {
	public BrewingStandBlockEntity(BlockPos pos) {
		super(pos, 5);
	}
}
