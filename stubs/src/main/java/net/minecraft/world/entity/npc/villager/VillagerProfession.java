// Stand-in for the game's net.minecraft.world.entity.npc.villager.VillagerProfession: the profession keys villagerbrain tests.
package net.minecraft.world.entity.npc.villager;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Holds only a display name; the game's record also carries job-site predicates, requested items,
 * secondary points of interest and a work sound.
 */
public record VillagerProfession(String name) {
	private static final Map<ResourceKey<VillagerProfession>, Holder<VillagerProfession>> HOLDERS = new HashMap<>();

	public static final ResourceKey<VillagerProfession> NONE = register("none", "Villager");
	public static final ResourceKey<VillagerProfession> ARMORER = register("armorer", "Armorer");
	public static final ResourceKey<VillagerProfession> BUTCHER = register("butcher", "Butcher");
	public static final ResourceKey<VillagerProfession> CARTOGRAPHER = register("cartographer", "Cartographer");
	public static final ResourceKey<VillagerProfession> CLERIC = register("cleric", "Cleric");
	public static final ResourceKey<VillagerProfession> FARMER = register("farmer", "Farmer");
	public static final ResourceKey<VillagerProfession> FISHERMAN = register("fisherman", "Fisherman");
	public static final ResourceKey<VillagerProfession> FLETCHER = register("fletcher", "Fletcher");
	public static final ResourceKey<VillagerProfession> LEATHERWORKER = register("leatherworker", "Leatherworker");
	public static final ResourceKey<VillagerProfession> LIBRARIAN = register("librarian", "Librarian");
	public static final ResourceKey<VillagerProfession> MASON = register("mason", "Mason");
	public static final ResourceKey<VillagerProfession> NITWIT = register("nitwit", "Nitwit");
	public static final ResourceKey<VillagerProfession> SHEPHERD = register("shepherd", "Shepherd");
	public static final ResourceKey<VillagerProfession> TOOLSMITH = register("toolsmith", "Toolsmith");
	public static final ResourceKey<VillagerProfession> WEAPONSMITH = register("weaponsmith", "Weaponsmith");

	private static ResourceKey<VillagerProfession> register(String path, String name) {
		Identifier id = Identifier.fromNamespaceAndPath("minecraft", path);
		ResourceKey<VillagerProfession> key = ResourceKey.create(Registries.VILLAGER_PROFESSION, id);
		HOLDERS.put(key, BuiltInRegistries.VILLAGER_PROFESSION.registerHolder(id, new VillagerProfession(name)));
		return key;
	}

	// The registered holder for a profession key (how a host gives a villager its profession).
	public static Holder<VillagerProfession> holder(ResourceKey<VillagerProfession> key) {
		Holder<VillagerProfession> holder = HOLDERS.get(key);
		if (holder == null) {
			throw new IllegalArgumentException("Unknown villager profession " + key);
		}
		return holder;
	}
}
