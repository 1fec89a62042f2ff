/*
 * Rolls a cleric showcase potion: first the kind of bottle, then either one of four base potions
 * or a list of one or two distinct custom effects. Each custom effect gets its own amplifier and
 * duration, and the duration helper receives the effect count so that mixes last shorter. Every
 * choice takes draws from the same random source in a fixed order.
 */
package de.eltaza.villagerbrain;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;

/**
 * Showcase potions for cleric item frames: either a base potion or one or two custom effects
 * (Blindness, Levitation, Nausea, Slowness, …).
 */
public final class VillagerAlchemy {
	private VillagerAlchemy() {}

	private static final List<Holder<Potion>> BASE_POTIONS = List.of(
		Potions.WATER,
		Potions.AWKWARD,
		Potions.MUNDANE,
		Potions.THICK
	);

	/** Effects that showcase potions may carry, including strong ones like Levitation and Wither. */
	private static final List<Holder<MobEffect>> SHOWCASE_EFFECTS = List.of(
		MobEffects.BLINDNESS,
		MobEffects.LEVITATION,
		MobEffects.NAUSEA,
		MobEffects.SLOWNESS,
		MobEffects.MINING_FATIGUE,
		MobEffects.WEAKNESS,
		MobEffects.POISON,
		MobEffects.WITHER,
		MobEffects.DARKNESS,
		MobEffects.RESISTANCE,
		MobEffects.REGENERATION,
		MobEffects.FIRE_RESISTANCE,
		MobEffects.NIGHT_VISION,
		MobEffects.INVISIBILITY,
		MobEffects.WATER_BREATHING,
		MobEffects.HUNGER,
		MobEffects.SLOW_FALLING,
		MobEffects.LUCK,
		MobEffects.UNLUCK,
		MobEffects.STRENGTH,
		MobEffects.SPEED,
		MobEffects.JUMP_BOOST,
		MobEffects.HASTE,
		MobEffects.GLOWING,
		MobEffects.ABSORPTION,
		MobEffects.DOLPHINS_GRACE,
		MobEffects.CONDUIT_POWER,
		MobEffects.HERO_OF_THE_VILLAGE,
		MobEffects.BAD_OMEN
	);

	/**
	 * Splash 34%, drinkable 32% (0.34 to 0.66), lingering 34%.
	 */
	private static Item randomPotionBottle(RandomSource random) {
		float t = random.nextFloat();
		if (t < 0.34f) {
			return Items.SPLASH_POTION;
		}
		if (t < 0.66f) {
			return Items.POTION;
		}
		return Items.LINGERING_POTION;
	}

	/**
	 * Mostly short durations with a rare long tier; halved for multi-effect mixes, never below 40 ticks.
	 */
	private static int randomReasonableDuration(RandomSource random, int effectCount) {
		// The divisor is 2 for mixes. Tiers are 52% at 100–319, 30% at 320–699, 14% at 700–1219
		// and 4% at 1220–1939 ticks. For example, a base of 700 in a two-effect mix gives 350, and
		// the 40-tick floor applies after dividing.
		int spread = effectCount <= 1 ? 1 : 2;
		float tier = random.nextFloat();
		int base;
		if (tier < 0.52f) {
			base = 100 + random.nextInt(220);
		} else if (tier < 0.82f) {
			base = 320 + random.nextInt(380);
		} else if (tier < 0.96f) {
			base = 700 + random.nextInt(520);
		} else {
			base = 1220 + random.nextInt(720);
		}
		return Math.max(40, base / spread);
	}

	private static int randomAmplifier(RandomSource random, Holder<MobEffect> effect) {
		// Wither and Poison stay at 0 for 82% of rolls, else 1; other effects get 0 at 74%, 1 at
		// 0.26 × 0.72 ≈ 18.7%, and 2 at ≈ 7.3%.
		if (effect == MobEffects.WITHER || effect == MobEffects.POISON) {
			return random.nextFloat() < 0.82f ? 0 : 1;
		}
		if (random.nextFloat() < 0.74f) {
			return 0;
		}
		if (random.nextFloat() < 0.72f) {
			return 1;
		}
		return 2;
	}

	/** Frame-ready potion: either a base potion or 1–2 custom effects. */
	public static ItemStack clericItemFramePotion(RandomSource random) {
		// The bottle is drawn before the base-or-custom choice, so both paths share the same
		// bottle odds.
		Item bottle = randomPotionBottle(random);
		if (random.nextFloat() < 0.32f) {
			Holder<Potion> base = BASE_POTIONS.get(random.nextInt(BASE_POTIONS.size()));
			return potionStack(bottle, new PotionContents(base));
		}
		List<MobEffectInstance> list = new ArrayList<>(2);
		// 68% of calls reach this line, and 14% of those mix two effects.
		int count = random.nextFloat() < 0.14f ? 2 : 1;
		Set<Holder<MobEffect>> picked = new HashSet<>();
		for (int i = 0; i < count; i++) {
			Holder<MobEffect> eff;
			do {
				eff = SHOWCASE_EFFECTS.get(random.nextInt(SHOWCASE_EFFECTS.size()));
			} while (!picked.add(eff));
			int amp = randomAmplifier(random, eff);
			// Duration is rolled separately for each effect, so the two effects of a mix can last
			// different times.
			list.add(new MobEffectInstance(eff, randomReasonableDuration(random, count), amp));
		}
		PotionContents contents = new PotionContents(Optional.empty(), Optional.empty(), list, Optional.empty());
		return potionStack(bottle, contents);
	}

	private static ItemStack potionStack(Item item, PotionContents contents) {
		ItemStack stack = new ItemStack(item);
		stack.set(DataComponents.POTION_CONTENTS, contents);
		return stack;
	}
}
