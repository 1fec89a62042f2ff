// Stand-in for the game's net.minecraft.world.level.material.MapColor: only what villagerbrain calls.
package net.minecraft.world.level.material;

/** The colour a block shows on a map, by palette id (0 = NONE, nothing drawn). */
public final class MapColor {
	public static final MapColor NONE = new MapColor(0);
	public static final MapColor GRASS = new MapColor(1);
	public static final MapColor METAL = new MapColor(6);
	public static final MapColor DIRT = new MapColor(10);
	public static final MapColor STONE = new MapColor(11);
	public static final MapColor WATER = new MapColor(12);
	public static final MapColor WOOD = new MapColor(13);
	public static final MapColor QUARTZ = new MapColor(14);
	public static final MapColor COLOR_PURPLE = new MapColor(24);
	public static final MapColor COLOR_BLACK = new MapColor(29);
	public static final MapColor TERRACOTTA_WHITE = new MapColor(36);
	public static final MapColor DEEPSLATE = new MapColor(59);

	public final int id;

	private MapColor(int id) {
		this.id = id;
	}

	/** The byte a map stores for this colour at a shade: id * 4 + shade. */
	public byte getPackedId(Brightness brightness) {
		return (byte) (id << 2 | brightness.id);
	}

	public enum Brightness {
		/**
		 * The game has a fourth shade, LOWEST (3), which this stub lacks.
		 */
		LOW(0), NORMAL(1), HIGH(2);

		public final int id;

		Brightness(int id) {
			this.id = id;
		}
	}

	@Override
	public String toString() {
		return "MapColor[" + id + "]";
	}
}
