// Stand-in for the game's net.minecraft.world.entity.animal.cow.Cow: a pen animal that drops beef and leather.
package net.minecraft.world.entity.animal.cow;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Cow extends Animal {
	public Cow(EntityType<? extends Cow> type, Level level) {
		super(type, level);
	}

	@Override
	protected float getMaxHealth() {
		return 10.0F;
	}

	@Override
	protected void dropAdultLoot(ServerLevel level) {
		dropRandom(level, Items.BEEF, 1, 3);
		dropRandom(level, Items.LEATHER, 0, 2);
	}
}
