// Stand-in for the game's net.minecraft.world.entity.projectile.arrow.Arrow: flies as shot, falls, sticks in the first solid block.
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class Arrow extends Projectile {
	private static final int LIFE_IN_GROUND = 1200;
	private ItemStack pickupItem = ItemStack.EMPTY;
	private boolean inGround;
	private int life;

	public Arrow(EntityType<? extends Arrow> type, Level level) {
		super(type, level);
	}

	// Shot by the owner from its eyes; pickup is the item given back, weapon the bow it came from.
	public Arrow(Level level, LivingEntity owner, ItemStack pickup, @Nullable ItemStack weapon) {
		this(EntityTypes.ARROW, level);
		setOwner(owner);
		setPos(owner.getX(), owner.getEyeY() - 0.1D, owner.getZ());
		this.pickupItem = pickup.copy();
	}

	@Override
	protected double getDefaultGravity() {
		return 0.05D;
	}

	@Override
	public void tick() {
		if (inGround) {
			tickCount++;
			if (++life >= LIFE_IN_GROUND) {
				discard();
			}
			return;
		}
		super.tick();
		if (horizontalCollision || verticalCollision) {
			inGround = true;
			setDeltaMovement(Vec3.ZERO);
		} else {
			faceMotion(getDeltaMovement());
		}
	}

	@Override
	public String toString() {
		return super.toString() + "{" + (inGround ? "stuck" : "flying") + ", " + pickupItem + "}";
	}
}
