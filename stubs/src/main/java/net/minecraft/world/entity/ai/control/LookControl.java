// Stand-in for the game's net.minecraft.world.entity.ai.control.LookControl: turns the mob's head toward a point.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
	private final Mob mob;
	private boolean hasWanted;
	private double wantedX;
	private double wantedY;
	private double wantedZ;

	public LookControl(Mob mob) {
		this.mob = mob;
	}

	public void setLookAt(double x, double y, double z) {
		wantedX = x;
		wantedY = y;
		wantedZ = z;
		hasWanted = true;
	}

	// The turn-speed limits are not modelled; the head faces the entity's eyes at the next tick.
	public void setLookAt(Entity entity, float maxYRotSpeed, float maxXRotSpeed) {
		setLookAt(entity.getX(), entity.getEyeY(), entity.getZ());
	}

	public void tick() {
		if (!hasWanted) {
			mob.setYHeadRot(mob.yBodyRot);
			return;
		}
		hasWanted = false;
		double dx = wantedX - mob.getX();
		double dy = wantedY - mob.getEyeY();
		double dz = wantedZ - mob.getZ();
		double horizontal = Math.sqrt(dx * dx + dz * dz);
		if (horizontal > 1.0E-5D) {
			mob.setYHeadRot((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F);
		}
		mob.setXRot((float) -Math.toDegrees(Math.atan2(dy, horizontal)));
	}
}
