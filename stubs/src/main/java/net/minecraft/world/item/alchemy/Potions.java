// Stand-in for the game's net.minecraft.world.item.alchemy.Potions: only what villagerbrain calls.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** The base potions villagerbrain names, registered in BuiltInRegistries.POTION. */
public final class Potions {
	/**
	 * Only part of the game's base potions is registered here: variants such as strong_leaping,
	 * long_slow_falling, strong_turtle_master and luck have no holder in this registry.
	 */
	public static final Holder<Potion> WATER = register("water");
	public static final Holder<Potion> AWKWARD = register("awkward");
	public static final Holder<Potion> MUNDANE = register("mundane");
	public static final Holder<Potion> THICK = register("thick");
	public static final Holder<Potion> NIGHT_VISION = register("night_vision");
	public static final Holder<Potion> LONG_NIGHT_VISION = register("long_night_vision");
	public static final Holder<Potion> INVISIBILITY = register("invisibility");
	public static final Holder<Potion> LONG_INVISIBILITY = register("long_invisibility");
	public static final Holder<Potion> LEAPING = register("leaping");
	public static final Holder<Potion> LONG_LEAPING = register("long_leaping");
	public static final Holder<Potion> FIRE_RESISTANCE = register("fire_resistance");
	public static final Holder<Potion> LONG_FIRE_RESISTANCE = register("long_fire_resistance");
	public static final Holder<Potion> SWIFTNESS = register("swiftness");
	public static final Holder<Potion> LONG_SWIFTNESS = register("long_swiftness");
	public static final Holder<Potion> STRONG_SWIFTNESS = register("strong_swiftness");
	public static final Holder<Potion> SLOWNESS = register("slowness");
	public static final Holder<Potion> LONG_SLOWNESS = register("long_slowness");
	public static final Holder<Potion> WATER_BREATHING = register("water_breathing");
	public static final Holder<Potion> LONG_WATER_BREATHING = register("long_water_breathing");
	public static final Holder<Potion> HEALING = register("healing");
	public static final Holder<Potion> STRONG_HEALING = register("strong_healing");
	public static final Holder<Potion> HARMING = register("harming");
	public static final Holder<Potion> STRONG_HARMING = register("strong_harming");
	public static final Holder<Potion> POISON = register("poison");
	public static final Holder<Potion> LONG_POISON = register("long_poison");
	public static final Holder<Potion> REGENERATION = register("regeneration");
	public static final Holder<Potion> LONG_REGENERATION = register("long_regeneration");
	public static final Holder<Potion> STRENGTH = register("strength");
	public static final Holder<Potion> LONG_STRENGTH = register("long_strength");
	public static final Holder<Potion> WEAKNESS = register("weakness");
	public static final Holder<Potion> LONG_WEAKNESS = register("long_weakness");
	public static final Holder<Potion> SLOW_FALLING = register("slow_falling");
	public static final Holder<Potion> TURTLE_MASTER = register("turtle_master");

	private static Holder<Potion> register(String name) {
		// Each potion is built from its name alone and carries no mob effects, whereas the game's
		// potions hold their effect instances.
		return BuiltInRegistries.POTION.registerHolder(Identifier.withDefaultNamespace(name), new Potion(name));
	}
}
