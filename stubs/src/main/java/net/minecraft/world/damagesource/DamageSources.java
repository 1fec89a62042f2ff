// Stand-in for the game's net.minecraft.world.damagesource.DamageSources: the level's factory for damage sources (Level.damageSources()).
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;

public class DamageSources {
	public DamageSources() {
	}

	public DamageSource mobAttack(LivingEntity mob) {
		return new DamageSource("mob", mob);
	}
}
