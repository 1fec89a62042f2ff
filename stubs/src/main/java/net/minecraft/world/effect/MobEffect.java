// Stand-in for the game's net.minecraft.world.effect.MobEffect: an effect kind, known by its registered Holder in MobEffects.
package net.minecraft.world.effect;

public class MobEffect {
	protected MobEffect() {
	}
}
