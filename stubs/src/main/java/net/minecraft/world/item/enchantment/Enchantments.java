// Stand-in for the game's net.minecraft.world.item.enchantment.Enchantments: only what villagerbrain calls.
package net.minecraft.world.item.enchantment;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * Enchantment keys, and the enchantments themselves registered in BuiltInRegistries.ENCHANTMENT
 * (what {@code registryAccess().lookupOrThrow(Registries.ENCHANTMENT)} lists). The registry loads
 * this class on its first read.
 */
public final class Enchantments {
	private static final Set<Item> HELMETS = Set.of(Items.LEATHER_HELMET, Items.CHAINMAIL_HELMET, Items.IRON_HELMET, Items.DIAMOND_HELMET, Items.TURTLE_HELMET);
	private static final Set<Item> BOOTS = Set.of(Items.LEATHER_BOOTS, Items.CHAINMAIL_BOOTS, Items.IRON_BOOTS, Items.DIAMOND_BOOTS);
	private static final Set<Item> ARMOR = union(HELMETS, BOOTS, Set.of(Items.LEATHER_CHESTPLATE, Items.LEATHER_LEGGINGS,
		Items.CHAINMAIL_CHESTPLATE, Items.CHAINMAIL_LEGGINGS, Items.IRON_CHESTPLATE, Items.IRON_LEGGINGS, Items.DIAMOND_CHESTPLATE, Items.DIAMOND_LEGGINGS));
	private static final Set<Item> SWORDS = Set.of(Items.STONE_SWORD, Items.IRON_SWORD, Items.DIAMOND_SWORD);
	private static final Set<Item> TOOLS = Set.of(Items.STONE_PICKAXE, Items.STONE_AXE, Items.IRON_PICKAXE, Items.IRON_AXE, Items.DIAMOND_PICKAXE);
	private static final Set<Item> BOWS = Set.of(Items.BOW);
	private static final Set<Item> RODS = Set.of(Items.FISHING_ROD);
	private static final Set<Item> DAMAGEABLE = union(ARMOR, SWORDS, TOOLS, BOWS, RODS, Set.of(Items.CROSSBOW, Items.SHEARS));

	public static final ResourceKey<Enchantment> PROTECTION = register("protection", 10, 4, ARMOR, "armor");
	public static final ResourceKey<Enchantment> FIRE_PROTECTION = register("fire_protection", 5, 4, ARMOR, "armor");
	public static final ResourceKey<Enchantment> BLAST_PROTECTION = register("blast_protection", 2, 4, ARMOR, "armor");
	public static final ResourceKey<Enchantment> PROJECTILE_PROTECTION = register("projectile_protection", 5, 4, ARMOR, "armor");
	public static final ResourceKey<Enchantment> RESPIRATION = register("respiration", 2, 3, HELMETS, null);
	public static final ResourceKey<Enchantment> FEATHER_FALLING = register("feather_falling", 5, 4, BOOTS, null);
	public static final ResourceKey<Enchantment> SHARPNESS = register("sharpness", 10, 5, union(SWORDS, Set.of(Items.IRON_AXE, Items.STONE_AXE)), "damage");
	public static final ResourceKey<Enchantment> SMITE = register("smite", 5, 5, union(SWORDS, Set.of(Items.IRON_AXE, Items.STONE_AXE)), "damage");
	public static final ResourceKey<Enchantment> KNOCKBACK = register("knockback", 5, 2, SWORDS, null);
	public static final ResourceKey<Enchantment> LOOTING = register("looting", 2, 3, SWORDS, null);
	public static final ResourceKey<Enchantment> EFFICIENCY = register("efficiency", 10, 5, TOOLS, null);
	public static final ResourceKey<Enchantment> SILK_TOUCH = register("silk_touch", 1, 1, TOOLS, "mining");
	public static final ResourceKey<Enchantment> FORTUNE = register("fortune", 2, 3, TOOLS, "mining");
	public static final ResourceKey<Enchantment> POWER = register("power", 10, 5, BOWS, null);
	public static final ResourceKey<Enchantment> INFINITY = register("infinity", 1, 1, BOWS, "infinity");
	public static final ResourceKey<Enchantment> LUCK_OF_THE_SEA = register("luck_of_the_sea", 2, 3, RODS, null);
	public static final ResourceKey<Enchantment> LURE = register("lure", 2, 3, RODS, null);
	public static final ResourceKey<Enchantment> UNBREAKING = register("unbreaking", 5, 3, DAMAGEABLE, null);
	public static final ResourceKey<Enchantment> MENDING = register("mending", 2, 1, DAMAGEABLE, "infinity");

	private Enchantments() {}

	private static ResourceKey<Enchantment> register(String name, int weight, int maxLevel, Set<Item> items, String exclusiveGroup) {
		Identifier id = Identifier.withDefaultNamespace(name);
		BuiltInRegistries.ENCHANTMENT.registerHolder(id, new Enchantment(weight, maxLevel, items, exclusiveGroup));
		return ResourceKey.create(Registries.ENCHANTMENT, id);
	}

	@SafeVarargs
	private static Set<Item> union(Set<Item>... sets) {
		Set<Item> all = new HashSet<>();
		for (Set<Item> s : sets) {
			all.addAll(s);
		}
		return Set.copyOf(all);
	}
}
