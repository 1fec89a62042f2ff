// Stand-in for the game's net.minecraft.world.level.block.LecternBlock: only what villagerbrain calls.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** A lectern: its state tells whether a book lies on it, which is what shows the book. */
public class LecternBlock extends Block {
	public static final BooleanProperty HAS_BOOK = BooleanProperty.create("has_book");

	public LecternBlock(Properties properties) {
		super(properties, List.of(HAS_BOOK));
	}
}
