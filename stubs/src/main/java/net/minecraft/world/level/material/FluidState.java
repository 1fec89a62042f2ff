// Stand-in for the game's net.minecraft.world.level.material.FluidState: only what villagerbrain calls.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** The fluid in a block: none, or water with an amount of 1..8 (8 = source). */
public final class FluidState {
	public static final FluidState EMPTY = new FluidState(0);
	public static final FluidState WATER_SOURCE = new FluidState(8);

	private final int amount;

	private FluidState(int amount) {
		this.amount = amount;
	}

	public boolean isEmpty() {
		return amount == 0;
	}

	/** Surface height inside the block: full when fluid sits above it, else amount / 9. */
	public float getHeight(Level level, BlockPos pos) {
		if (isEmpty()) {
			return 0.0F;
		}
		return level.getFluidState(pos.above()).isEmpty() ? amount / 9.0F : 1.0F;
	}

	@Override
	public String toString() {
		return isEmpty() ? "FluidState{empty}" : "FluidState{water, amount=" + amount + "}";
	}
}
