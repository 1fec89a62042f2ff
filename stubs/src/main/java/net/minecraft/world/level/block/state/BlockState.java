// Stand-in for the game's net.minecraft.world.level.block.state.BlockState: only what villagerbrain calls.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;

/** A block with values for its properties. One instance per combination, so states compare by identity. */
public final class BlockState {
	private final Block block;
	private final Map<Property<?>, Comparable<?>> values;

	/** Only the block makes its states (see {@link Block#stateWith}). */
	public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
		this.block = block;
		this.values = Map.copyOf(values);
	}

	public Block getBlock() {
		return block;
	}

	public boolean is(Block other) {
		return block == other;
	}

	public boolean is(TagKey<Block> tag) {
		return tag.values.contains(block);
	}

	public boolean isAir() {
		return block.isAir();
	}

	public <T extends Comparable<T>> T getValue(Property<T> property) {
		Comparable<?> value = values.get(property);
		if (value == null) {
			throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
		}
		return property.getValueClass().cast(value);
	}

	public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
		if (!values.containsKey(property)) {
			throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
		}
		if (!property.getPossibleValues().contains(value)) {
			throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
		}
		if (values.get(property).equals(value)) {
			return this;
		}
		Map<Property<?>, Comparable<?>> next = new HashMap<>(values);
		next.put(property, value);
		return block.stateWith(next);
	}

	/** True when the face is a full square that can hold things (a frame, a block on top). */
	public boolean isFaceSturdy(Level level, BlockPos pos, Direction face) {
		// Level and pos go unused here. The game checks the block's support shape at that
		// position.
		return block.isFaceSturdy(this, face);
	}

	/** True when placing a block here may simply overwrite it (air, water, grass). */
	public boolean canBeReplaced() {
		return block.isReplaceable();
	}

	/** True when entities cannot walk through it. */
	public boolean blocksMotion() {
		return block.blocksMotion(this);
	}

	public FluidState getFluidState() {
		return block.getFluidState(this);
	}

	public MapColor getMapColor() {
		return block.defaultMapColor();
	}

	@Override
	public String toString() {
		return values.isEmpty() ? block.toString() : block + "" + values;
	}
}
