// Stand-in for the game's net.minecraft.world.entity.animal.Animal: love mode and breeding, and loot dropped on death.
package net.minecraft.world.entity.animal;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;

public abstract class Animal extends AgeableMob {
	private static final double PARTNER_RANGE = 8.0D;
	private int inLove;

	protected Animal(EntityType<? extends Animal> type, Level level) {
		super(type, level);
	}

	@Override
	public float getSpeed() {
		return 0.25F;
	}

	public boolean isInLove() {
		return inLove > 0;
	}

	public void setInLoveTime(int ticks) {
		inLove = ticks;
	}

	@Override
	public void tick() {
		super.tick();
		if (!isAlive()) {
			return;
		}
		// Only adults without a breeding cooldown stay in love.
		if (age != 0) {
			inLove = 0;
		}
		if (inLove > 0) {
			inLove--;
			if (level() instanceof ServerLevel serverLevel) {
				tryBreed(serverLevel);
			}
		}
	}

	// Two adults of one kind in love within 8 blocks get a baby between them; both then rest 6000 ticks.
	private void tryBreed(ServerLevel level) {
		List<Animal> partners = level.getEntities(EntityTypeTest.forClass(Animal.class), getBoundingBox().inflate(PARTNER_RANGE),
				a -> a != this && a.getType() == getType() && a.isAlive() && a.isInLove() && !a.isBaby());
		if (partners.isEmpty()) {
			return;
		}
		// Unlike the game, where the pair first walk together and stay close a while, this breeds
		// at once at up to 8 blocks.
		Animal partner = partners.getFirst();
		if (!(getType().create(level) instanceof Animal baby)) {
			return;
		}
		baby.setAge(-24000);
		baby.setPos((getX() + partner.getX()) / 2.0D, Math.max(getY(), partner.getY()), (getZ() + partner.getZ()) / 2.0D);
		level.addFreshEntity(baby);
		for (Animal parent : List.of(this, partner)) {
			parent.inLove = 0;
			parent.setAge(6000);
		}
	}

	@Override
	protected void dropDeathLoot(ServerLevel level, DamageSource source) {
		if (!isBaby()) {
			dropAdultLoot(level);
		}
	}

	protected void dropAdultLoot(ServerLevel level) {
	}

	// Drops min..max of the item (inclusive), as one stack.
	protected void dropRandom(ServerLevel level, Item item, int min, int max) {
		int count = min + getRandom().nextInt(max - min + 1);
		if (count > 0) {
			spawnAtLocation(level, new ItemStack(item, count));
		}
	}
}
