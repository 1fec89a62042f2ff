// Stand-in for the game's net.minecraft.world.entity.ai.navigation.PathNavigation: walks the mob straight toward its target.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class PathNavigation {
	// Blocks per tick for speed 1.0 x speed modifier 1.0 (a villager at 0.62 walks about 2 blocks a second).
	private static final double BLOCKS_PER_TICK_PER_SPEED = 0.32D;
	private static final double ARRIVED = 1.0E-3D;
	private static final double ENTITY_REACH = 1.0D;

	private final Mob mob;
	private boolean hasTarget;
	private boolean inProgress;
	private double targetX;
	private double targetZ;
	private @Nullable Entity targetEntity;
	private double speedModifier;

	public PathNavigation(Mob mob) {
		this.mob = mob;
	}

	public boolean moveTo(double x, double y, double z, double speedModifier) {
		targetEntity = null;
		return start(x, z, speedModifier);
	}

	public boolean moveTo(Entity entity, double speedModifier) {
		targetEntity = entity;
		return start(entity.getX(), entity.getZ(), speedModifier);
	}

	// Only the horizontal goal matters: the mob walks there and falls or jumps to whatever height it finds.
	private boolean start(double x, double z, double speedModifier) {
		targetX = x;
		targetZ = z;
		this.speedModifier = speedModifier;
		hasTarget = true;
		inProgress = true;
		// Always true, even where the game would find no path and give false.
		return true;
	}

	// Stops walking; the target is kept so recomputePath() can resume toward it.
	public void stop() {
		if (inProgress) {
			Vec3 v = mob.getDeltaMovement();
			mob.setDeltaMovement(new Vec3(0.0D, v.y, 0.0D));
		}
		inProgress = false;
	}

	public boolean isInProgress() {
		return inProgress;
	}

	public void recomputePath() {
		if (hasTarget && (targetEntity == null || targetEntity.isAlive())) {
			inProgress = true;
		}
	}

	// Called each tick by the mob: sets its horizontal motion for this tick toward the target.
	public void tick() {
		if (!inProgress) {
			return;
		}
		double reach = ARRIVED;
		if (targetEntity != null) {
			if (!targetEntity.isAlive() || targetEntity.level() != mob.level()) {
				stop();
				return;
			}
			targetX = targetEntity.getX();
			targetZ = targetEntity.getZ();
			reach = ENTITY_REACH;
		}
		double dx = targetX - mob.getX();
		double dz = targetZ - mob.getZ();
		double dist = Math.sqrt(dx * dx + dz * dz);
		Vec3 v = mob.getDeltaMovement();
		if (dist <= reach) {
			mob.setDeltaMovement(new Vec3(0.0D, v.y, 0.0D));
			inProgress = false;
			return;
		}
		double step = Math.min(dist - (targetEntity != null ? reach : 0.0D),
				mob.getSpeed() * speedModifier * BLOCKS_PER_TICK_PER_SPEED);
		mob.setDeltaMovement(new Vec3(dx / dist * step, v.y, dz / dist * step));
		float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
		mob.setYRot(yaw);
		mob.setYBodyRot(yaw);
	}
}
