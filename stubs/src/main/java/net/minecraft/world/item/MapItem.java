// Stand-in for the game's net.minecraft.world.item.MapItem: only what villagerbrain calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

import org.jspecify.annotations.Nullable;

/** The filled map. MapItemMixin is woven into update and inventoryTick: keep their signatures. */
public class MapItem extends Item {
	private static final int SIZE = MapItemSavedData.SIZE;
	/** Map data by id, per level (a server here has just the one). */
	private static final Map<Level, Map<Integer, MapItemSavedData>> STORE = new WeakHashMap<>();

	public MapItem(String id) {
		super(id, 64, 0);
	}

	private static Map<Integer, MapItemSavedData> store(Level level) {
		return STORE.computeIfAbsent(level, k -> new HashMap<>());
	}

	/**
	 * A new filled map with a fresh id and blank pixels. Its centre is snapped to the map grid of
	 * that scale (maps of one scale tile the world), so (x, z) lies on the map. Nothing here
	 * tracks map markers, so the two tracking flags are not kept.
	 */
	public static ItemStack create(ServerLevel level, int x, int z, byte scale, boolean trackingPosition, boolean unlimitedTracking) {
		byte s = (byte) Math.max(0, Math.min(4, scale));
		int span = SIZE << s;
		int cx = Math.floorDiv(x + 64, span) * span + span / 2 - 64;
		int cz = Math.floorDiv(z + 64, span) * span + span / 2 - 64;
		Map<Integer, MapItemSavedData> maps = store(level);
		int id = maps.size();
		maps.put(id, new MapItemSavedData(cx, cz, s, level.dimension()));
		ItemStack stack = new ItemStack(Items.FILLED_MAP);
		stack.set(DataComponents.MAP_ID, new MapId(id));
		return stack;
	}

	public static @Nullable MapItemSavedData getSavedData(ItemStack stack, Level level) {
		MapId id = stack.get(DataComponents.MAP_ID);
		return id == null ? null : store(level).get(id.id());
	}

	/**
	 * Draws the map around the entity: every pixel within 128 blocks (in pixels: 128 >> scale)
	 * takes the map colour of the top block of the middle column of its blocks, shaded by the height step to the
	 * pixel north of it (higher 2, level 1, lower 0).
	 */
	public void update(Level level, Entity entity, MapItemSavedData data) {
		if (level.dimension() != data.dimension) {
			return;
		}
		int blocksPerPixel = 1 << data.scale;
		int px = Math.floorDiv((int) Math.floor(entity.getX()) - data.centerX, blocksPerPixel) + SIZE / 2;
		int pz = Math.floorDiv((int) Math.floor(entity.getZ()) - data.centerZ, blocksPerPixel) + SIZE / 2;
		int radius = SIZE / blocksPerPixel;
		for (int x = Math.max(0, px - radius); x < Math.min(SIZE, px + radius); x++) {
			int northHeight = Integer.MIN_VALUE;
			for (int z = Math.max(0, pz - radius) - 1; z < Math.min(SIZE, pz + radius); z++) {
				int wx = data.centerX + (x - SIZE / 2) * blocksPerPixel + blocksPerPixel / 2;
				int wz = data.centerZ + (z - SIZE / 2) * blocksPerPixel + blocksPerPixel / 2;
				int height = level.getHeight(Heightmap.Types.MOTION_BLOCKING, wx, wz);
				int dx = x - px;
				int dz = z - pz;
				if (z >= 0 && dx * dx + dz * dz < radius * radius) {
					MapColor color = topBlock(level, wx, height, wz).getMapColor();
					MapColor.Brightness shade = northHeight == Integer.MIN_VALUE || height == northHeight ? MapColor.Brightness.NORMAL
						: height > northHeight ? MapColor.Brightness.HIGH : MapColor.Brightness.LOW;
					data.updateColor(x, z, color.id == 0 ? 0 : color.getPackedId(shade));
				}
				northHeight = height;
			}
		}
	}

	private static BlockState topBlock(Level level, int x, int heightAbove, int z) {
		return level.getBlockState(new BlockPos(x, heightAbove - 1, z));
	}

	/** Fills the map while a player holds it in a hand. */
	@Override
	public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, @Nullable EquipmentSlot slot) {
		if (!(entity instanceof Player) || (slot != EquipmentSlot.MAINHAND && slot != EquipmentSlot.OFFHAND)) {
			return;
		}
		MapItemSavedData data = getSavedData(stack, level);
		if (data != null) {
			update(level, entity, data);
		}
	}

	/**
	 * Coarse preview of still-unexplored parts: per 4 x 4 pixel cell that has blank pixels, one
	 * column is sampled, and if water tops it the blank pixels get the water colour in the dark
	 * shade. Explored pixels are never changed.
	 */
	public static void renderBiomePreviewMap(ServerLevel level, ItemStack stack) {
		MapItemSavedData data = getSavedData(stack, level);
		if (data == null || level.dimension() != data.dimension) {
			return;
		}
		int blocksPerPixel = 1 << data.scale;
		for (int cellX = 0; cellX < SIZE; cellX += 4) {
			for (int cellZ = 0; cellZ < SIZE; cellZ += 4) {
				if (!hasBlank(data, cellX, cellZ)) {
					continue;
				}
				int wx = data.centerX + (cellX + 2 - SIZE / 2) * blocksPerPixel;
				int wz = data.centerZ + (cellZ + 2 - SIZE / 2) * blocksPerPixel;
				BlockState top = topBlock(level, wx, level.getHeight(Heightmap.Types.MOTION_BLOCKING, wx, wz), wz);
				if (!top.is(Blocks.WATER)) {
					continue;
				}
				byte preview = top.getMapColor().getPackedId(MapColor.Brightness.LOW);
				for (int x = cellX; x < cellX + 4; x++) {
					for (int z = cellZ; z < cellZ + 4; z++) {
						if (data.colors[x + z * SIZE] == 0) {
							data.updateColor(x, z, preview);
						}
					}
				}
			}
		}
	}

	private static boolean hasBlank(MapItemSavedData data, int cellX, int cellZ) {
		for (int x = cellX; x < cellX + 4; x++) {
			for (int z = cellZ; z < cellZ + 4; z++) {
				if (data.colors[x + z * SIZE] == 0) {
					return true;
				}
			}
		}
		return false;
	}
}
