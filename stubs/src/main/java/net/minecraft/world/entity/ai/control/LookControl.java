// Stand-in for the game's net.minecraft.world.entity.ai.control.LookControl: tilts the mob's view toward a point.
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

	// The head's yaw is not kept (nothing reads it); the pitch is.
	public void tick() {
		if (!hasWanted) {
			return;
		}
		hasWanted = false;
		double dx = wantedX - mob.getX();
		double dy = wantedY - mob.getEyeY();
		double dz = wantedZ - mob.getZ();
		double horizontal = Math.sqrt(dx * dx + dz * dz);
		mob.setXRot((float) -Math.toDegrees(Math.atan2(dy, horizontal)));
	}
}
