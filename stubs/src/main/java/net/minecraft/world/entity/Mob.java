// Stand-in for the game's net.minecraft.world.entity.Mob: a living entity steered by its navigation and look control.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Mob extends LivingEntity {
	private final PathNavigation navigation;
	private final LookControl lookControl;

	protected Mob(EntityType<? extends Mob> type, Level level) {
		super(type, level);
		this.navigation = createNavigation(level);
		this.lookControl = new LookControl(this);
	}

	protected PathNavigation createNavigation(Level level) {
		return new PathNavigation(this);
	}

	public PathNavigation getNavigation() {
		return navigation;
	}

	public LookControl getLookControl() {
		return lookControl;
	}

	@Override
	public void tick() {
		if (isAlive()) {
			navigation.tick();
			jumpIfBlocked();
			lookControl.tick();
		}
		super.tick();
	}

	// A walking mob that ran into a one-block step (not a fence or gate) with room above jumps onto it.
	private void jumpIfBlocked() {
		if (!navigation.isInProgress() || !horizontalCollision || !onGround()) {
			return;
		}
		Vec3 v = getDeltaMovement();
		double len = Math.sqrt(v.x * v.x + v.z * v.z);
		if (len < 1.0E-6D) {
			return;
		}
		double reach = getType().getWidth() / 2.0D + 0.5D;
		BlockPos ahead = BlockPos.containing(getX() + v.x / len * reach, getY() + 0.5D, getZ() + v.z / len * reach);
		if (!collidesWith(level(), ahead) || isFenceLike(level().getBlockState(ahead))) {
			return;
		}
		if (collidesWith(level(), ahead.above()) || collidesWith(level(), ahead.above().above())) {
			return;
		}
		setDeltaMovement(new Vec3(v.x, 0.42D, v.z));
	}
}
