// Stand-in for the game's net.minecraft.world.entity.item.ItemEntity: a dropped stack lying (or falling) in the world.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ItemEntity extends Entity {
	private static final int LIFETIME = 6000;
	private ItemStack item = ItemStack.EMPTY;
	private int age;

	public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
		super(type, level);
	}

	// Spawns with a small random toss, as dropped items do.
	public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
		this(EntityTypes.ITEM, level);
		setPos(x, y, z);
		setItem(stack);
		setDeltaMovement(new Vec3(random.nextDouble() * 0.2D - 0.1D, 0.2D, random.nextDouble() * 0.2D - 0.1D));
	}

	public ItemStack getItem() {
		return item;
	}

	public void setItem(ItemStack stack) {
		this.item = stack;
	}

	// Nothing here picks items up by itself (villagers collect through villagerbrain), so no delay is kept.
	public void setNoPickUpDelay() {
	}

	public void setPickUpDelay(int ticks) {
	}

	@Override
	protected double getDefaultGravity() {
		return 0.04D;
	}

	@Override
	public void tick() {
		if (item.isEmpty()) {
			discard();
			return;
		}
		super.tick();
		if (++age >= LIFETIME) {
			discard();
		}
	}

	@Override
	public String toString() {
		return super.toString() + "{" + item + "}";
	}
}
