// Stand-in for the game's net.minecraft.world.level.Level: only what villagerbrain calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

/**
 * A world held in memory: blocks per column (unset = air; everything counts as loaded), block
 * entities per position, the entities, the game time and the day clock. Particles and sounds go
 * to {@link #effectLog}.
 */
public abstract class Level {
	public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
	private static final int MIN_Y = -64;
	/** Oldest effect lines are dropped past this many. */
	private static final int EFFECT_LOG_LIMIT = 50_000;

	/** One readable line per particle burst or sound. */
	public final List<String> effectLog = new ArrayList<>();
	protected final Map<UUID, Entity> entities = new LinkedHashMap<>();
	protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
	/** Non-air blocks by column (x, z), then by y. */
	private final Map<Long, TreeMap<Integer, BlockState>> columns = new HashMap<>();
	private final ResourceKey<Level> dimension;
	private final RandomSource random = RandomSource.create();
	private final RegistryAccess registryAccess = new RegistryAccess();
	private DamageSources damageSources;
	private long gameTime;
	private long clockTime;

	protected Level(ResourceKey<Level> dimension) {
		this.dimension = dimension;
	}

	public ResourceKey<Level> dimension() {
		return dimension;
	}

	public RandomSource getRandom() {
		return random;
	}

	public RegistryAccess registryAccess() {
		return registryAccess;
	}

	public DamageSources damageSources() {
		if (damageSources == null) {
			damageSources = new DamageSources();
		}
		return damageSources;
	}

	public long getGameTime() {
		return gameTime;
	}

	public void setGameTime(long gameTime) {
		this.gameTime = gameTime;
	}

	/** The day clock: 0..23999 is one day, it keeps counting past that. */
	public long getOverworldClockTime() {
		return clockTime;
	}

	public void setOverworldClockTime(long clockTime) {
		this.clockTime = clockTime;
	}

	// ---- Blocks ----

	private static long columnKey(int x, int z) {
		return (long) x << 32 | (z & 0xFFFFFFFFL);
	}

	/**
	 * Fixed here; in the game the bottom comes from the dimension type.
	 */
	public int getMinY() {
		return MIN_Y;
	}

	/**
	 * Always true here; the game answers from its loaded chunks.
	 */
	public boolean isLoaded(BlockPos pos) {
		return true;
	}

	public BlockState getBlockState(BlockPos pos) {
		TreeMap<Integer, BlockState> column = columns.get(columnKey(pos.getX(), pos.getZ()));
		BlockState state = column == null ? null : column.get(pos.getY());
		return state == null ? Blocks.AIR.defaultBlockState() : state;
	}

	public FluidState getFluidState(BlockPos pos) {
		return getBlockState(pos).getFluidState();
	}

	/**
	 * Sets the block. A different block drops the old block entity and gets its own, if it has
	 * one; the same block with a new state keeps it. Neighbours are not updated, so the flags
	 * change nothing. Returns false when the state was already there.
	 */
	public boolean setBlock(BlockPos pos, BlockState state, int flags) {
		BlockState old = getBlockState(pos);
		if (old == state) {
			return false;
		}
		long key = columnKey(pos.getX(), pos.getZ());
		if (state.isAir()) {
			TreeMap<Integer, BlockState> column = columns.get(key);
			if (column != null) {
				column.remove(pos.getY());
				if (column.isEmpty()) {
					columns.remove(key);
				}
			}
		} else {
			columns.computeIfAbsent(key, k -> new TreeMap<>()).put(pos.getY(), state);
		}
		BlockPos at = pos.immutable();
		if (old.getBlock() != state.getBlock()) {
			blockEntities.remove(at);
			BlockEntity fresh = state.getBlock().newBlockEntity(at);
			if (fresh != null) {
				blockEntities.put(at, fresh);
			}
		}
		return true;
	}

	public BlockEntity getBlockEntity(BlockPos pos) {
		return blockEntities.get(pos);
	}

	/** One above the highest block of the column that counts for the type; the bottom when none does. */
	public int getHeight(Heightmap.Types type, int x, int z) {
		TreeMap<Integer, BlockState> column = columns.get(columnKey(x, z));
		if (column != null) {
			for (Map.Entry<Integer, BlockState> e : column.descendingMap().entrySet()) {
				if (type.isOpaque().test(e.getValue())) {
					return e.getKey() + 1;
				}
			}
		}
		return MIN_Y;
	}

	/** Tells clients a block changed; there are no clients here. */
	public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
	}

	// ---- Entities ----

	/** Adds an entity that already knows this level; false when one with its UUID is here. */
	public boolean addFreshEntity(Entity entity) {
		if (entity.isRemoved()) {
			return false;
		}
		return entities.putIfAbsent(entity.getUUID(), entity) == null;
	}

	public Entity getEntity(UUID id) {
		Entity e = entities.get(id);
		return e == null || e.isRemoved() ? null : e;
	}

	/** Live entities of the tested type whose box meets {@code box} and that pass the predicate. */
	public <T extends Entity> List<T> getEntities(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> predicate) {
		List<T> out = new ArrayList<>();
		for (Entity e : new ArrayList<>(entities.values())) {
			if (e.isRemoved()) {
				continue;
			}
			T t = test.tryCast(e);
			if (t != null && box.intersects(e.getBoundingBox()) && predicate.test(t)) {
				out.add(t);
			}
		}
		return out;
	}

	/** A snapshot of every entity in the level. */
	public List<Entity> getAllEntitiesList() {
		return new ArrayList<>(entities.values());
	}

	// ---- Effects ----

	public void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
		logEffect(String.format(Locale.ROOT, "t=%d sound %s (%s) at %.2f %.2f %.2f volume %.2f pitch %.2f",
				gameTime, sound, source.name().toLowerCase(Locale.ROOT), x, y, z, volume, pitch));
	}

	protected void logEffect(String line) {
		effectLog.add(line);
		if (effectLog.size() > EFFECT_LOG_LIMIT) {
			effectLog.subList(0, EFFECT_LOG_LIMIT / 5).clear();
		}
	}
}
