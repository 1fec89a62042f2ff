// Stand-in for the game's net.minecraft.world.phys.Vec3: only what villagerbrain calls.
package net.minecraft.world.phys;

import java.util.Locale;

import net.minecraft.core.BlockPos;

/** An immutable 3D vector. */
public final class Vec3 {
	/**
	 * No equals here, so only identity matches; the game's Vec3 compares coordinates.
	 */
	public static final Vec3 ZERO = new Vec3(0.0D, 0.0D, 0.0D);

	public final double x;
	public final double y;
	public final double z;

	public Vec3(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public static Vec3 atBottomCenterOf(BlockPos pos) {
		return new Vec3(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D);
	}

	public Vec3 add(double dx, double dy, double dz) {
		return new Vec3(x + dx, y + dy, z + dz);
	}

	public Vec3 add(Vec3 v) {
		return add(v.x, v.y, v.z);
	}

	public Vec3 subtract(Vec3 v) {
		return add(-v.x, -v.y, -v.z);
	}

	public Vec3 scale(double f) {
		return new Vec3(x * f, y * f, z * f);
	}

	public double dot(Vec3 v) {
		return x * v.x + y * v.y + z * v.z;
	}

	public double lengthSqr() {
		return x * x + y * y + z * z;
	}

	public double length() {
		return Math.sqrt(lengthSqr());
	}

	/** Unit vector in the same direction; a (near) zero vector stays zero. */
	public Vec3 normalize() {
		double len = length();
		return len < 1.0E-5D ? ZERO : new Vec3(x / len, y / len, z / len);
	}

	/**
	 * Three decimals here; the game prints full doubles.
	 */
	@Override
	public String toString() {
		return String.format(Locale.ROOT, "(%.3f, %.3f, %.3f)", x, y, z);
	}
}
