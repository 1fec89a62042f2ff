// Stand-in for the game's net.minecraft.world.entity.animal.rabbit.Rabbit: one of the butcher's target kinds; drops rabbit meat.
package net.minecraft.world.entity.animal.rabbit;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Rabbit extends Animal {
	public Rabbit(EntityType<? extends Rabbit> type, Level level) {
		super(type, level);
	}

	@Override
	protected float getMaxHealth() {
		return 3.0F;
	}

	@Override
	protected void dropAdultLoot(ServerLevel level) {
		dropRandom(level, Items.RABBIT, 0, 1);
	}
}
