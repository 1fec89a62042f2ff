// Stand-in for the game's net.minecraft.world.level.levelgen.Heightmap: only what villagerbrain calls.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.world.level.block.state.BlockState;

public final class Heightmap {
	/** Which blocks count as the top of a column. */
	public enum Types {
		/** Blocks that stop movement, and fluids. */
		MOTION_BLOCKING(s -> s.blocksMotion() || !s.getFluidState().isEmpty());

		private final Predicate<BlockState> isOpaque;

		Types(Predicate<BlockState> isOpaque) {
			this.isOpaque = isOpaque;
		}

		public Predicate<BlockState> isOpaque() {
			return isOpaque;
		}
	}
}
