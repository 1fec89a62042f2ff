// Stand-in for the game's net.minecraft.world.entity.decoration.ArmorStand: a standing display that wears equipment.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
	private boolean showArms;
	private boolean noBasePlate;

	public ArmorStand(EntityType<? extends ArmorStand> type, Level level) {
		super(type, level);
	}

	public ArmorStand(Level level, double x, double y, double z) {
		this(EntityTypes.ARMOR_STAND, level);
		setPos(x, y, z);
	}

	/**
	 * Kept only as a plain field that toString reads; the game stores this flag in the entity's
	 * synced data for clients.
	 */
	public void setShowArms(boolean showArms) {
		this.showArms = showArms;
	}

	public void setNoBasePlate(boolean noBasePlate) {
		this.noBasePlate = noBasePlate;
	}

	@Override
	public String toString() {
		return super.toString() + "{arms=" + showArms + ", basePlate=" + !noBasePlate + "}";
	}
}
