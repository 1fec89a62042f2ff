// Stand-in for the game's net.minecraft.world.level.block.Block: only what villagerbrain calls.
package net.minecraft.world.level.block;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;

/** A kind of block: its shape traits, map colour, state properties and optional block entity. */
public class Block {
	private final Properties properties;
	private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new HashMap<>();
	private final BlockState defaultState;

	public Block(Properties properties) {
		this(properties, List.of());
	}

	/** Each state property starts at its first possible value. */
	protected Block(Properties properties, List<Property<?>> stateProperties) {
		this.properties = properties;
		Map<Property<?>, Comparable<?>> defaults = new HashMap<>();
		for (Property<?> p : stateProperties) {
			defaults.put(p, p.getPossibleValues().getFirst());
		}
		this.defaultState = stateWith(defaults);
	}

	public BlockState defaultBlockState() {
		return defaultState;
	}

	/** The one state of this block with exactly these property values. */
	public BlockState stateWith(Map<Property<?>, Comparable<?>> values) {
		return states.computeIfAbsent(Map.copyOf(values), v -> new BlockState(this, v));
	}

	public MapColor defaultMapColor() {
		return properties.mapColor;
	}

	public boolean isAir() {
		return properties.air;
	}

	public boolean isReplaceable() {
		return properties.replaceable;
	}

	/**
	 * The game reads the state's collision shape; here each block has one fixed set of faces.
	 */
	public boolean isFaceSturdy(BlockState state, Direction face) {
		return properties.sturdyFaces.contains(face);
	}

	public boolean blocksMotion(BlockState state) {
		return properties.collision;
	}

	/**
	 * Any state of a water block is a source here; the game reads its level.
	 */
	public FluidState getFluidState(BlockState state) {
		return properties.water ? FluidState.WATER_SOURCE : FluidState.EMPTY;
	}

	/** The block entity a freshly set block of this kind gets, or null when it has none. */
	public BlockEntity newBlockEntity(BlockPos pos) {
		return properties.blockEntity == null ? null : properties.blockEntity.apply(pos);
	}

	@Override
	public String toString() {
		Identifier id = BuiltInRegistries.BLOCK.getKey(this);
		return "Block{" + (id == null ? "?" : id) + "}";
	}

	/** Block traits; by default a full solid cube. */
	public static final class Properties {
		MapColor mapColor = MapColor.NONE;
		Set<Direction> sturdyFaces = EnumSet.allOf(Direction.class);
		boolean collision = true;
		boolean replaceable;
		boolean air;
		boolean water;
		Function<BlockPos, BlockEntity> blockEntity;

		private Properties() {
		}

		public static Properties of() {
			return new Properties();
		}

		public Properties mapColor(MapColor color) {
			this.mapColor = color;
			return this;
		}

		/** Not a full cube: only the given faces are sturdy. */
		public Properties sturdyFaces(Direction... faces) {
			this.sturdyFaces = faces.length == 0 ? EnumSet.noneOf(Direction.class) : EnumSet.copyOf(Arrays.asList(faces));
			return this;
		}

		/** Walk-through, with no sturdy face. */
		public Properties noCollision() {
			this.collision = false;
			return sturdyFaces();
		}

		public Properties replaceable() {
			this.replaceable = true;
			return this;
		}

		public Properties air() {
			this.air = true;
			return noCollision().replaceable();
		}

		/** A water source block. */
		public Properties water() {
			this.water = true;
			return noCollision().replaceable();
		}

		public Properties blockEntity(Function<BlockPos, BlockEntity> factory) {
			this.blockEntity = factory;
			return this;
		}
	}
}
