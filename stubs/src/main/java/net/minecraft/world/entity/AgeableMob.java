// Stand-in for the game's net.minecraft.world.entity.AgeableMob: age below 0 is a baby, growing up as it ticks.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class AgeableMob extends Mob {
	protected int age;

	protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
		super(type, level);
	}

	public boolean isBaby() {
		return age < 0;
	}

	// Negative: a baby that grows up at 0 (the game uses -24000); positive: breeding cooldown.
	public void setAge(int age) {
		this.age = age;
	}

	@Override
	public void tick() {
		if (isAlive()) {
			if (age < 0) {
				age++;
			} else if (age > 0) {
				age--;
			}
		}
		super.tick();
	}
}
