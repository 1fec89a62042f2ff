package de.eltaza.villagerbrain;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

/**
 * Fills a cartographer's carried map with the land around it, so its walk draws the map.
 */
public final class CartographerMapUpdate {
	private static final int MAP_SIZE = 128;
	/** How far the cartographer takes in the land around it, in blocks. */
	private static final int SIGHT_RADIUS_BLOCKS = 32;
	/** How far below a colourless top block (glass and the like) the ground is looked for. */
	private static final int MAX_SEE_THROUGH_BLOCKS = 16;
	private static final int MAX_WATER_DEPTH = 10;

	private CartographerMapUpdate() {}

	/**
	 * Draws every map pixel within the sight radius of the villager. Each pixel takes the colour
	 * of the top block of one column, the one in the middle of the blocks it covers, shaded by
	 * the height step to the pixel north of it; water is shaded by its depth instead.
	 */
	public static void fillForEntity(Level level, Villager villager, MapItemSavedData data) {
		// Blocks per pixel: scale 0 gives 1, scale 2 gives 4, scale 4 gives 16.
		int blocksPerPixel = 1 << data.scale;
		// Pixel x covers the blocks from centerX + (x - 64) * blocksPerPixel on, so the pixel
		// under the villager comes from floorDiv, which also holds west of the centre.
		int villagerPx = Math.floorDiv(Mth.floor(villager.getX()) - data.centerX, blocksPerPixel) + MAP_SIZE / 2;
		int villagerPz = Math.floorDiv(Mth.floor(villager.getZ()) - data.centerZ, blocksPerPixel) + MAP_SIZE / 2;
		// At least one pixel, so even a zoomed-out map gets the spot the villager stands on.
		int radius = Math.max(1, SIGHT_RADIUS_BLOCKS / blocksPerPixel);
		int minPx = Math.max(0, villagerPx - radius);
		int maxPx = Math.min(MAP_SIZE - 1, villagerPx + radius);
		int minPz = Math.max(0, villagerPz - radius);
		int maxPz = Math.min(MAP_SIZE - 1, villagerPz + radius);
		// Off the map a range comes out empty and nothing is drawn.
		for (int px = minPx; px <= maxPx; px++) {
			// The sampled column is the middle block of the pixel's span. With scale 1 and px 64
			// that is centerX + 1. At scale 0 it is the block itself.
			int worldX = data.centerX + (px - MAP_SIZE / 2) * blocksPerPixel + blocksPerPixel / 2;
			// MIN_VALUE marks a column that has no north neighbour yet; pixelColor shades it as
			// flat.
			int northHeight = Integer.MIN_VALUE;
			// The walk starts one row north of the circle so the first row has a height to be
			// shaded against.
			for (int pz = minPz - 1; pz <= maxPz; pz++) {
				int worldZ = data.centerZ + (pz - MAP_SIZE / 2) * blocksPerPixel + blocksPerPixel / 2;
				// pixelColor reads the block at height - 1, so the top block sits one below this
				// value.
				int height = level.getHeight(Heightmap.Types.MOTION_BLOCKING, worldX, worldZ);
				int dx = px - villagerPx;
				int dz = pz - villagerPz;
				// For example, with radius 8 the pixel offset (6, 6) gives 72 > 64 and is left
				// out, which keeps the drawn area round.
				if (pz >= minPz && dx * dx + dz * dz <= radius * radius) {
					data.updateColor(px, pz, pixelColor(level, worldX, height, worldZ, northHeight));
				}
				// This also runs for pixels outside the circle and for the extra north row, so
				// each drawn pixel is shaded against the column just north of it.
				northHeight = height;
			}
		}
	}

	private static byte pixelColor(Level level, int x, int height, int z, int northHeight) {
		BlockPos top = new BlockPos(x, height - 1, z);
		BlockState state = level.getBlockState(top);
		// A block without a map colour lets the ground below it show, as long as there is some
		// within reach.
		for (int steps = 0; state.getMapColor() == MapColor.NONE && steps < MAX_SEE_THROUGH_BLOCKS && top.getY() > level.getMinY(); steps++) {
			top = top.below();
			state = level.getBlockState(top);
		}
		MapColor color = state.getMapColor();
		// Nothing coloured in this column: the pixel stays unexplored (0).
		if (color == MapColor.NONE) {
			return 0;
		}
		// This tests the block found after the see-through steps, so water under glass still gets
		// the depth shade.
		if (!state.getFluidState().isEmpty()) {
			return color.getPackedId(waterShade(level, top));
		}
		MapColor.Brightness shade;
		// The slope compares heightmap values, not the Y of the block the see-through walk landed
		// on.
		if (northHeight == Integer.MIN_VALUE || height == northHeight) {
			shade = MapColor.Brightness.NORMAL;
		} else {
			// A slope rising to the south is lit, one falling to the south lies in shadow.
			shade = height > northHeight ? MapColor.Brightness.HIGH : MapColor.Brightness.LOW;
		}
		return color.getPackedId(shade);
	}

	/** Shallow water is light, deep water dark: up to 2 blocks HIGH, up to 6 NORMAL, then LOW. */
	private static MapColor.Brightness waterShade(Level level, BlockPos surface) {
		// The surface block counts as depth 1. A surface with two water blocks below is depth 3,
		// which is NORMAL.
		int depth = 1;
		BlockPos below = surface.below();
		while (depth < MAX_WATER_DEPTH && !level.getFluidState(below).isEmpty()) {
			depth++;
			below = below.below();
		}
		if (depth <= 2) {
			return MapColor.Brightness.HIGH;
		}
		return depth <= 6 ? MapColor.Brightness.NORMAL : MapColor.Brightness.LOW;
	}
}
