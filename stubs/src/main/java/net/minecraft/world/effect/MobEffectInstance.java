// Stand-in for the game's net.minecraft.world.effect.MobEffectInstance: an effect with duration (ticks) and amplifier.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffectInstance {
	private final Holder<MobEffect> effect;
	private final int duration;
	private final int amplifier;
	private final boolean ambient;
	private final boolean visible;
	private final boolean showIcon;

	public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
		this(effect, duration, amplifier, false, true, true);
	}

	public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
		this.effect = effect;
		this.duration = duration;
		this.amplifier = amplifier;
		this.ambient = ambient;
		this.visible = visible;
		this.showIcon = showIcon;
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
		return duration < 0 ? this : new MobEffectInstance(effect, duration - 1, amplifier, ambient, visible, showIcon);
	}

	@Override
	public String toString() {
		return effect + " x" + (amplifier + 1) + ", " + duration + " ticks";
	}
}
