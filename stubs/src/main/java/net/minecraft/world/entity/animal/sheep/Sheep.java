// Stand-in for the game's net.minecraft.world.entity.animal.sheep.Sheep: shearable (wool drops), regrows wool, drops mutton.
package net.minecraft.world.entity.animal.sheep;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Sheep extends Animal {
	// The game regrows wool when the sheep eats grass; here a sheared sheep regrows after this long.
	private static final int WOOL_REGROW_TICKS = 2400;
	private boolean sheared;
	private int shearedTicks;

	public Sheep(EntityType<? extends Sheep> type, Level level) {
		super(type, level);
	}

	@Override
	protected float getMaxHealth() {
		return 8.0F;
	}

	public boolean readyForShearing() {
		return isAlive() && !sheared && !isBaby();
	}

	// Cuts the wool: 1-3 wool items fly out of the sheep.
	public void shear(ServerLevel level, SoundSource source, ItemStack tool) {
		sheared = true;
		shearedTicks = 0;
		int count = 1 + getRandom().nextInt(3);
		for (int i = 0; i < count; i++) {
			// Always white, while the game drops wool in the sheep's own colour.
			ItemEntity wool = spawnAtLocation(level, new ItemStack(Items.WHITE_WOOL));
			if (wool != null) {
				wool.setPos(getX(), getY() + 1.0D, getZ());
				wool.setDeltaMovement(wool.getDeltaMovement().add(
						(getRandom().nextFloat() - getRandom().nextFloat()) * 0.1F,
						getRandom().nextFloat() * 0.05F,
						(getRandom().nextFloat() - getRandom().nextFloat()) * 0.1F));
			}
		}
	}

	@Override
	public void tick() {
		super.tick();
		if (sheared && isAlive() && ++shearedTicks >= WOOL_REGROW_TICKS) {
			sheared = false;
		}
	}

	@Override
	protected void dropAdultLoot(ServerLevel level) {
		dropRandom(level, Items.MUTTON, 1, 2);
		if (!sheared) {
			spawnAtLocation(level, new ItemStack(Items.WHITE_WOOL));
		}
	}
}
