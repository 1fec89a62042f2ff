// Stand-in for the game's net.minecraft.world.effect.MobEffects: the effects villagerbrain names, as registered Holders.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/**
 * Every effect here is a plain MobEffect with no category, colour or behaviour, unlike the game's,
 * so effects differ only by their registered id.
 */
public final class MobEffects {
	public static final Holder<MobEffect> POISON = register("poison");
	public static final Holder<MobEffect> SLOWNESS = register("slowness");
	public static final Holder<MobEffect> WEAKNESS = register("weakness");
	public static final Holder<MobEffect> INSTANT_DAMAGE = register("instant_damage");
	public static final Holder<MobEffect> INSTANT_HEALTH = register("instant_health");
	public static final Holder<MobEffect> REGENERATION = register("regeneration");
	public static final Holder<MobEffect> STRENGTH = register("strength");
	public static final Holder<MobEffect> SPEED = register("speed");
	public static final Holder<MobEffect> JUMP_BOOST = register("jump_boost");
	public static final Holder<MobEffect> SLOW_FALLING = register("slow_falling");
	public static final Holder<MobEffect> FIRE_RESISTANCE = register("fire_resistance");
	public static final Holder<MobEffect> WATER_BREATHING = register("water_breathing");
	public static final Holder<MobEffect> NIGHT_VISION = register("night_vision");
	public static final Holder<MobEffect> INVISIBILITY = register("invisibility");
	public static final Holder<MobEffect> WITHER = register("wither");
	public static final Holder<MobEffect> DARKNESS = register("darkness");
	public static final Holder<MobEffect> LEVITATION = register("levitation");
	public static final Holder<MobEffect> GLOWING = register("glowing");
	public static final Holder<MobEffect> MINING_FATIGUE = register("mining_fatigue");
	public static final Holder<MobEffect> HASTE = register("haste");
	public static final Holder<MobEffect> HUNGER = register("hunger");
	public static final Holder<MobEffect> NAUSEA = register("nausea");
	public static final Holder<MobEffect> BLINDNESS = register("blindness");
	public static final Holder<MobEffect> RESISTANCE = register("resistance");
	public static final Holder<MobEffect> ABSORPTION = register("absorption");
	public static final Holder<MobEffect> HEALTH_BOOST = register("health_boost");
	public static final Holder<MobEffect> SATURATION = register("saturation");
	public static final Holder<MobEffect> LUCK = register("luck");
	public static final Holder<MobEffect> UNLUCK = register("unluck");
	public static final Holder<MobEffect> BAD_OMEN = register("bad_omen");
	public static final Holder<MobEffect> RAID_OMEN = register("raid_omen");
	public static final Holder<MobEffect> TRIAL_OMEN = register("trial_omen");
	public static final Holder<MobEffect> HERO_OF_THE_VILLAGE = register("hero_of_the_village");
	public static final Holder<MobEffect> CONDUIT_POWER = register("conduit_power");
	public static final Holder<MobEffect> DOLPHINS_GRACE = register("dolphins_grace");
	public static final Holder<MobEffect> INFESTED = register("infested");
	public static final Holder<MobEffect> OOZING = register("oozing");
	public static final Holder<MobEffect> WEAVING = register("weaving");
	public static final Holder<MobEffect> WIND_CHARGED = register("wind_charged");

	private static Holder<MobEffect> register(String name) {
		return BuiltInRegistries.MOB_EFFECT.registerHolder(Identifier.fromNamespaceAndPath("minecraft", name), new MobEffect());
	}
}
