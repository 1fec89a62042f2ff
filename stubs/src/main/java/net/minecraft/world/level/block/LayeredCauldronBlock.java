// Stand-in for the game's net.minecraft.world.level.block.LayeredCauldronBlock: only what villagerbrain calls.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** A cauldron holding 1..3 levels of liquid. */
public class LayeredCauldronBlock extends Block {
	public static final IntegerProperty LEVEL = IntegerProperty.create("level", 1, 3);

	public LayeredCauldronBlock(Properties properties) {
		super(properties, List.of(LEVEL));
	}
}
