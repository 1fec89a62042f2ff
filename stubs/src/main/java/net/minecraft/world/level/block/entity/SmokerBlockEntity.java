// Stand-in for the game's net.minecraft.world.level.block.entity.SmokerBlockEntity: only what villagerbrain calls.
package net.minecraft.world.level.block.entity;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Items;

public class SmokerBlockEntity extends AbstractFurnaceBlockEntity {
	public SmokerBlockEntity(BlockPos pos) {
		// Fixed recipe map here; the game looks up smoking recipes in data.
		super(pos, Map.of(
			Items.BEEF, Items.COOKED_BEEF, Items.PORKCHOP, Items.COOKED_PORKCHOP, Items.CHICKEN, Items.COOKED_CHICKEN,
			Items.MUTTON, Items.COOKED_MUTTON, Items.RABBIT, Items.COOKED_RABBIT, Items.COD, Items.COOKED_COD,
			Items.SALMON, Items.COOKED_SALMON, Items.KELP, Items.DRIED_KELP, Items.POTATO, Items.BAKED_POTATO));
	}
}
