// Stand-in for the game's net.minecraft.world.level.block.FenceGateBlock: only what villagerbrain calls.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** A gate in a fence: blocks movement while closed. */
public class FenceGateBlock extends Block {
	public static final BooleanProperty OPEN = BooleanProperty.create("open");

	public FenceGateBlock(Properties properties) {
		super(properties, List.of(OPEN));
	}

	@Override
	public boolean blocksMotion(BlockState state) {
		return !state.getValue(OPEN);
	}
}
