// Stand-in for the game's net.minecraft.core.registries.BuiltInRegistries: only what villagerbrain calls.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;

/**
 * The registries values are registered into. The owners of the values fill them in their static
 * inits; each registry loads that class on its first read (the librarian lists enchantments before
 * any enchantment constant may have been touched).
 */
public final class BuiltInRegistries {
	/** Every registry below, by its key's id. */
	public static final Registry<Registry<?>> REGISTRY = new Registry<>(ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("root")));

	public static final Registry<Block> BLOCK = add(Registries.BLOCK, "net.minecraft.world.level.block.Blocks");
	public static final Registry<Item> ITEM = add(Registries.ITEM, "net.minecraft.world.item.Items");
	public static final Registry<EntityType<?>> ENTITY_TYPE = add(Registries.ENTITY_TYPE, "net.minecraft.world.entity.EntityTypes");
	public static final Registry<Potion> POTION = add(Registries.POTION, "net.minecraft.world.item.alchemy.Potions");
	public static final Registry<MobEffect> MOB_EFFECT = add(Registries.MOB_EFFECT, "net.minecraft.world.effect.MobEffects");
	public static final Registry<VillagerProfession> VILLAGER_PROFESSION = add(Registries.VILLAGER_PROFESSION, "net.minecraft.world.entity.npc.villager.VillagerProfession");
	public static final Registry<Enchantment> ENCHANTMENT = add(Registries.ENCHANTMENT, "net.minecraft.world.item.enchantment.Enchantments");

	private static <T> Registry<T> add(ResourceKey<Registry<T>> key, String bootstrapClass) {
		Registry<T> registry = new Registry<>(key, bootstrapClass);
		REGISTRY.registerHolder(key.identifier(), registry);
		return registry;
	}
}
