// Stand-in for the game's net.minecraft.world.item.enchantment.Enchantments: only what villagerbrain calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Enchantment keys, and the enchantments themselves registered in BuiltInRegistries.ENCHANTMENT
 * (what {@code registryAccess().lookupOrThrow(Registries.ENCHANTMENT)} lists). The registry loads
 * this class on its first read.
 */
public final class Enchantments {
	// Registered in this order (the librarian's weighted pick walks it); only three are named.
	static {
		register("protection", 10, 4, "armor");
		register("fire_protection", 5, 4, "armor");
		register("blast_protection", 2, 4, "armor");
		register("projectile_protection", 5, 4, "armor");
		register("respiration", 2, 3, null);
		register("feather_falling", 5, 4, null);
		register("sharpness", 10, 5, "damage");
		register("smite", 5, 5, "damage");
		register("knockback", 5, 2, null);
		register("looting", 2, 3, null);
		register("efficiency", 10, 5, null);
		register("silk_touch", 1, 1, "mining");
		register("fortune", 2, 3, "mining");
		register("power", 10, 5, null);
		register("infinity", 1, 1, "infinity");
	}

	public static final ResourceKey<Enchantment> LUCK_OF_THE_SEA = register("luck_of_the_sea", 2, 3, null);
	public static final ResourceKey<Enchantment> LURE = register("lure", 2, 3, null);
	public static final ResourceKey<Enchantment> UNBREAKING = register("unbreaking", 5, 3, null);

	static {
		register("mending", 2, 1, "infinity");
	}

	/**
	 * The game loads enchantments from data packs; here they go into a built-in registry.
	 */
	private static ResourceKey<Enchantment> register(String name, int weight, int maxLevel, String exclusiveGroup) {
		Identifier id = Identifier.withDefaultNamespace(name);
		BuiltInRegistries.ENCHANTMENT.registerHolder(id, new Enchantment(weight, maxLevel, exclusiveGroup));
		return ResourceKey.create(Registries.ENCHANTMENT, id);
	}
}
