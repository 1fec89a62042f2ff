// Stand-in for the game's net.minecraft.world.level.saveddata.maps.MapItemSavedData: only what villagerbrain calls.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Pixels of one filled map: 128 x 128 colour bytes (x + z * 128) covering (128 << scale) blocks
 * around the centre, in one dimension. A colour byte is mapColorId * 4 + shade (0..3); 0 = not
 * yet explored.
 */
public final class MapItemSavedData {
	public static final int SIZE = 128;

	public final int centerX;
	public final int centerZ;
	public final byte scale;
	public final ResourceKey<Level> dimension;
	/** Never set here: nothing locks a map. */
	public final boolean locked = false;
	public final byte[] colors = new byte[SIZE * SIZE];

	public MapItemSavedData(int centerX, int centerZ, byte scale, ResourceKey<Level> dimension) {
		this.centerX = centerX;
		this.centerZ = centerZ;
		this.scale = scale;
		this.dimension = dimension;
	}

	/** Sets one pixel; false when it is off the map or already had that colour. */
	public boolean updateColor(int x, int z, byte color) {
		if (x < 0 || z < 0 || x >= SIZE || z >= SIZE || colors[x + z * SIZE] == color) {
			return false;
		}
		colors[x + z * SIZE] = color;
		return true;
	}
}
