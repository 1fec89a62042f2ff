// Stand-in for the game's net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity: only what villagerbrain calls.
package net.minecraft.world.level.block.entity;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** A furnace's slots: input in 0, fuel in 1, result in 2. It cooks one input every 100 ticks while fuel burns. */
public abstract class AbstractFurnaceBlockEntity extends BaseContainerBlockEntity {
	private static final int COOK_TICKS = 100;
	/** Burn ticks per fuel item, already at this furnace kind's double speed. */
	private static final Map<Item, Integer> FUEL_TICKS = Map.of(
		Items.COAL, 800, Items.CHARCOAL, 800, Items.BLAZE_ROD, 1200, Items.LAVA_BUCKET, 10000,
		Items.BAMBOO, 25, Items.OAK_LOG, 150);
	private final Map<Item, Item> recipes;
	private int litTicks;
	private int cookTicks;

	protected AbstractFurnaceBlockEntity(BlockPos pos, Map<Item, Item> recipes) {
		super(pos, 3);
		this.recipes = recipes;
	}

	@Override
	public void serverTick() {
		if (litTicks > 0) {
			litTicks--;
		}
		ItemStack input = getItem(0);
		ItemStack out = getItem(2);
		Item result = input.isEmpty() ? null : recipes.get(input.getItem());
		if (result == null || !out.isEmpty() && (!out.is(result) || out.getCount() >= out.getMaxStackSize())) {
			cookTicks = 0;
			return;
		}
		if (litTicks == 0) {
			ItemStack fuel = getItem(1);
			Integer burn = fuel.isEmpty() ? null : FUEL_TICKS.get(fuel.getItem());
			if (burn == null) {
				// With no fuel, progress resets to 0 here. The game instead winds it back by 2 per
				// tick.
				cookTicks = 0;
				return;
			}
			litTicks = burn;
			// A burnt lava bucket leaves its empty bucket behind.
			setItem(1, fuel.is(Items.LAVA_BUCKET) ? new ItemStack(Items.BUCKET) : fuel.copyWithCount(fuel.getCount() - 1));
		}
		if (++cookTicks >= COOK_TICKS) {
			cookTicks = 0;
			setItem(0, input.copyWithCount(input.getCount() - 1));
			setItem(2, out.isEmpty() ? new ItemStack(result) : out.copyWithCount(out.getCount() + 1));
		}
	}
}
