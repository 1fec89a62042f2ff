// Stand-in for the game's net.minecraft.world.entity.animal.pig.Pig: a pen animal that drops porkchops.
package net.minecraft.world.entity.animal.pig;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Pig extends Animal {
	public Pig(EntityType<? extends Pig> type, Level level) {
		super(type, level);
	}

	@Override
	protected float getMaxHealth() {
		return 10.0F;
	}

	@Override
	protected void dropAdultLoot(ServerLevel level) {
		// Always raw here, while the game drops cooked porkchops when the pig is burning.
		dropRandom(level, Items.PORKCHOP, 1, 3);
	}
}
