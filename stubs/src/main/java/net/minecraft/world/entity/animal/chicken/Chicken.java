// Stand-in for the game's net.minecraft.world.entity.animal.chicken.Chicken: a pen animal that drops chicken and feathers.
package net.minecraft.world.entity.animal.chicken;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Chicken extends Animal {
	public Chicken(EntityType<? extends Chicken> type, Level level) {
		super(type, level);
	}

	@Override
	protected float getMaxHealth() {
		return 4.0F;
	}

	@Override
	protected void dropAdultLoot(ServerLevel level) {
		dropRandom(level, Items.CHICKEN, 1, 1);
		dropRandom(level, Items.FEATHER, 0, 2);
	}
}
