// Stand-in for the game's net.minecraft.world.level.block.entity.BlastFurnaceBlockEntity: only what villagerbrain calls.
package net.minecraft.world.level.block.entity;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Items;

public class BlastFurnaceBlockEntity extends AbstractFurnaceBlockEntity {
	public BlastFurnaceBlockEntity(BlockPos pos) {
		// Fixed recipe map here; the game looks up blasting recipes in data.
		super(pos, Map.of(
			Items.RAW_IRON, Items.IRON_INGOT, Items.IRON_ORE, Items.IRON_INGOT, Items.DEEPSLATE_IRON_ORE, Items.IRON_INGOT,
			Items.RAW_GOLD, Items.GOLD_INGOT, Items.GOLD_ORE, Items.GOLD_INGOT, Items.DEEPSLATE_GOLD_ORE, Items.GOLD_INGOT,
			Items.RAW_COPPER, Items.COPPER_INGOT));
	}
}
