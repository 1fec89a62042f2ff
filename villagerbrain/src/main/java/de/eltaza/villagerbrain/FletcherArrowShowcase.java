/*
 * Builds random arrow stacks for fletcher item frames. itemFrameArrow picks plain, spectral or
 * tipped, and tippedArrow picks a tier that sets the effect pool and the strong and ender flags.
 * rollEffects draws distinct effects from that pool and passes the same flags to durationTicks and
 * amplifier, so every number for an effect follows one tier. The effect lists are fixed; the
 * RandomSource is the only state that passes between calls, so each result depends on the order of
 * draws.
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;

/**
 * Random arrows for fletcher item frames: plain, spectral or tipped with rolled effects.
 */
public final class FletcherArrowShowcase {
	private FletcherArrowShowcase() {}

	private static final List<Holder<MobEffect>> CRAFTABLE_ARROW_EFFECTS = List.of(
		MobEffects.POISON,
		MobEffects.SLOWNESS,
		MobEffects.WEAKNESS,
		MobEffects.INSTANT_DAMAGE,
		MobEffects.INSTANT_HEALTH,
		MobEffects.REGENERATION,
		MobEffects.STRENGTH,
		MobEffects.SPEED,
		MobEffects.JUMP_BOOST,
		MobEffects.SLOW_FALLING,
		MobEffects.FIRE_RESISTANCE,
		MobEffects.WATER_BREATHING,
		MobEffects.NIGHT_VISION,
		MobEffects.INVISIBILITY
	);

	private static final List<Holder<MobEffect>> UNCRAFTABLE_ARROW_EFFECTS = List.of(
		MobEffects.WITHER,
		MobEffects.DARKNESS,
		MobEffects.LEVITATION,
		MobEffects.GLOWING,
		MobEffects.MINING_FATIGUE,
		MobEffects.HASTE,
		MobEffects.HUNGER,
		MobEffects.NAUSEA,
		MobEffects.BLINDNESS,
		MobEffects.RESISTANCE,
		MobEffects.ABSORPTION,
		MobEffects.HEALTH_BOOST,
		MobEffects.SATURATION,
		MobEffects.LUCK,
		MobEffects.UNLUCK,
		MobEffects.BAD_OMEN,
		MobEffects.RAID_OMEN,
		MobEffects.TRIAL_OMEN,
		MobEffects.HERO_OF_THE_VILLAGE,
		MobEffects.CONDUIT_POWER,
		MobEffects.DOLPHINS_GRACE,
		MobEffects.INFESTED,
		MobEffects.OOZING,
		MobEffects.WEAVING,
		MobEffects.WIND_CHARGED
	);

	/**
	 * Must stay below both source lists, because static fields initialize in text order and concat
	 * would otherwise receive null parts at class load; it holds 14 + 25 = 39 effects.
	 */
	private static final List<Holder<MobEffect>> ALL_ARROW_EFFECTS = concat(CRAFTABLE_ARROW_EFFECTS, UNCRAFTABLE_ARROW_EFFECTS);

	/**
	 * Same list object as UNCRAFTABLE_ARROW_EFFECTS, so the ender tier rolls only from those 25
	 * entries.
	 */
	private static final List<Holder<MobEffect>> ENDER_EFFECTS = UNCRAFTABLE_ARROW_EFFECTS;

	/**
	 * One float splits the result: below 0.42 gives a plain arrow (42%), below 0.68 a spectral
	 * arrow (26%), and the rest a tipped arrow (32%).
	 */
	public static ItemStack itemFrameArrow(RandomSource random) {
		float kind = random.nextFloat();
		if (kind < 0.42f) {
			return new ItemStack(Items.ARROW);
		}
		if (kind < 0.68f) {
			return new ItemStack(Items.SPECTRAL_ARROW);
		}
		return tippedArrow(random);
	}

	private static ItemStack tippedArrow(RandomSource random) {
		float tier = random.nextFloat();
		List<MobEffectInstance> effects;
		// Tiers are 6% ender, 26% strong (0.06 to 0.32) and 68% normal; strong picks the
		// uncraftable-only list or the full list on a coin flip, and normal uses craftable-only
		// 55% of the time.
		if (tier < 0.06f) {
			effects = rollEffects(random, ENDER_EFFECTS, true, true);
		} else if (tier < 0.32f) {
			List<Holder<MobEffect>> pool = random.nextBoolean() ? UNCRAFTABLE_ARROW_EFFECTS : ALL_ARROW_EFFECTS;
			effects = rollEffects(random, pool, true, false);
		} else {
			List<Holder<MobEffect>> pool = random.nextFloat() < 0.55f ? CRAFTABLE_ARROW_EFFECTS : ALL_ARROW_EFFECTS;
			effects = rollEffects(random, pool, false, false);
		}
		ItemStack stack = new ItemStack(Items.TIPPED_ARROW);
		// Only custom effects are set, with no base potion, colour or name, so the arrow carries
		// exactly the rolled list.
		stack.set(DataComponents.POTION_CONTENTS, new PotionContents(Optional.empty(), Optional.empty(), effects, Optional.empty()));
		return stack;
	}

	@SafeVarargs
	private static List<Holder<MobEffect>> concat(List<Holder<MobEffect>>... parts) {
		ArrayList<Holder<MobEffect>> out = new ArrayList<>();
		for (List<Holder<MobEffect>> part : parts) {
			out.addAll(part);
		}
		return List.copyOf(out);
	}

	private static List<MobEffectInstance> rollEffects(RandomSource random, List<Holder<MobEffect>> pool, boolean strong, boolean ender) {
		int count;
		// Ender uses two independent draws: 12% three effects, then 0.88 × 0.48 ≈ 42% two, leaving
		// ≈ 46% one. Strong gives two effects 22% of the time, and every other call gives one.
		if (ender) {
			if (random.nextFloat() < 0.12f) {
				count = 3;
			} else if (random.nextFloat() < 0.48f) {
				count = 2;
			} else {
				count = 1;
			}
		} else if (strong && random.nextFloat() < 0.22f) {
			count = 2;
		} else {
			count = 1;
		}
		List<MobEffectInstance> list = new ArrayList<>(count);
		Set<Holder<MobEffect>> picked = new HashSet<>();
		for (int i = 0; i < count; i++) {
			Holder<MobEffect> eff;
			// Redraws until the set accepts an effect not already picked, so no effect repeats;
			// every pool holds far more entries than the three-effect maximum.
			do {
				eff = pool.get(random.nextInt(pool.size()));
			} while (!picked.add(eff));
			list.add(new MobEffectInstance(eff, durationTicks(random, eff, strong, ender), amplifier(random, eff, strong, ender)));
		}
		return list;
	}

	private static int durationTicks(RandomSource random, Holder<MobEffect> effect, boolean strong, boolean ender) {
		if (effect == MobEffects.INSTANT_DAMAGE || effect == MobEffects.INSTANT_HEALTH) {
			return 1;
		}
		if (effect == MobEffects.SATURATION) {
			return 1;
		}
		// Tick ranges are ender 600–2399, strong 300–1099, and normal 60–359 (55%) or 200–699. For
		// example, nextInt returning 500 in the strong tier gives 800 ticks.
		if (ender) {
			return 600 + random.nextInt(1800);
		}
		if (strong) {
			return 300 + random.nextInt(800);
		}
		if (random.nextFloat() < 0.55f) {
			return 60 + random.nextInt(300);
		}
		return 200 + random.nextInt(500);
	}

	private static int amplifier(RandomSource random, Holder<MobEffect> effect, boolean strong, boolean ender) {
		// Ender amplifiers are mostly 2–4; omens roll 3–6, while instant effects, Levitation,
		// Darkness and Mining Fatigue roll lower.
		if (ender) {
			if (effect == MobEffects.INSTANT_DAMAGE) {
				return 1 + random.nextInt(3);
			}
			if (effect == MobEffects.INSTANT_HEALTH) {
				return 1 + random.nextInt(2);
			}
			if (effect == MobEffects.WITHER || effect == MobEffects.POISON) {
				return 2 + random.nextInt(3);
			}
			if (effect == MobEffects.BAD_OMEN || effect == MobEffects.RAID_OMEN || effect == MobEffects.TRIAL_OMEN) {
				return 3 + random.nextInt(4);
			}
			if (effect == MobEffects.LEVITATION || effect == MobEffects.DARKNESS || effect == MobEffects.MINING_FATIGUE) {
				return 1 + random.nextInt(3);
			}
			if (effect == MobEffects.HERO_OF_THE_VILLAGE) {
				return 2 + random.nextInt(3);
			}
			return 2 + random.nextInt(3);
		}
		if (strong) {
			// Strong gives amplifier 0 at 40%, 1 at 0.6 × 0.72 = 43.2%, and 2 at 16.8%; normal
			// gives 0 at 80% and 1 otherwise.
			if (random.nextFloat() < 0.4f) {
				return 0;
			}
			if (random.nextFloat() < 0.72f) {
				return 1;
			}
			return 2;
		}
		return random.nextFloat() < 0.8f ? 0 : 1;
	}
}
