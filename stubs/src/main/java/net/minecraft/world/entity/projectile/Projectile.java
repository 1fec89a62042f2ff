// Stand-in for the game's net.minecraft.world.entity.projectile.Projectile: a thrown/shot entity with an owner.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public abstract class Projectile extends Entity {
	private @Nullable Entity owner;

	protected Projectile(EntityType<? extends Projectile> type, Level level) {
		super(type, level);
	}

	public @Nullable Entity getOwner() {
		return owner;
	}

	public void setOwner(@Nullable Entity owner) {
		this.owner = owner;
	}

	// Launches along (x, y, z) at the given speed (blocks per tick), spread by the inaccuracy.
	public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
		double length = Math.sqrt(x * x + y * y + z * z);
		// A near-zero direction leaves the projectile as it was; the game normalizes it to zero
		// and still applies the random spread and speed.
		if (length < 1.0E-7D) {
			return;
		}
		double spread = 0.0075D * inaccuracy;
		Vec3 motion = new Vec3(
				x / length + triangle() * spread,
				y / length + triangle() * spread,
				z / length + triangle() * spread).scale(velocity);
		setDeltaMovement(motion);
		faceMotion(motion);
	}

	private double triangle() {
		return random.nextDouble() - random.nextDouble();
	}

	protected void faceMotion(Vec3 motion) {
		double horizontal = Math.sqrt(motion.x * motion.x + motion.z * motion.z);
		setYRot((float) Math.toDegrees(Math.atan2(motion.x, motion.z)));
		setXRot((float) Math.toDegrees(Math.atan2(motion.y, horizontal)));
	}
}
