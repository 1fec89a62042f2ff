// Stand-in for the game's net.minecraft.util.Mth: only what villagerbrain calls.
package net.minecraft.util;

public final class Mth {
	public static int floor(double v) {
		return (int) Math.floor(v);
	}

	public static int abs(int v) {
		return Math.abs(v);
	}

	public static int clamp(int v, int min, int max) {
		return Math.min(Math.max(v, min), max);
	}

	public static long clamp(long v, long min, long max) {
		return Math.min(Math.max(v, min), max);
	}

	public static double clamp(double v, double min, double max) {
		return v < min ? min : Math.min(v, max);
	}

	/**
	 * Computes the exact sine, while the game reads a lookup table, so results can differ
	 * slightly.
	 */
	public static float sin(float radians) {
		return (float) Math.sin(radians);
	}

	public static float cos(float radians) {
		return (float) Math.cos(radians);
	}

	public static double atan2(double y, double x) {
		return Math.atan2(y, x);
	}

	/** Wraps an angle into [-180, 180). */
	public static float wrapDegrees(float degrees) {
		float d = degrees % 360.0F;
		if (d >= 180.0F) {
			d -= 360.0F;
		}
		if (d < -180.0F) {
			d += 360.0F;
		}
		return d;
	}
}
