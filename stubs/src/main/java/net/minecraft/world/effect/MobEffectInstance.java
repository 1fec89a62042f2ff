// Stand-in for the game's net.minecraft.world.effect.MobEffectInstance: an effect with duration (ticks) and amplifier.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffectInstance {
	private final Holder<MobEffect> effect;
	private final int duration;
	private final int amplifier;

	public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
		this.effect = effect;
		this.duration = duration;
		this.amplifier = amplifier;
	}

	// Nothing here shows effect particles or icons, so those flags are not kept.
	public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
		this(effect, duration, amplifier);
	}

	public Holder<MobEffect> getEffect() {
		return effect;
	}

	// Remaining ticks; -1 never runs out.
	public int getDuration() {
		return duration;
	}

	public int getAmplifier() {
		return amplifier;
	}

	// The same effect one tick later (LivingEntity counts its effects down with this).
	public MobEffectInstance tickDown() {
		return duration < 0 ? this : new MobEffectInstance(effect, duration - 1, amplifier);
	}

	@Override
	public String toString() {
		return effect + " x" + (amplifier + 1) + ", " + duration + " ticks";
	}
}
