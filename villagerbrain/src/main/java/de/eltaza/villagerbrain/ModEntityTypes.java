/*
 * Defines the villager fishing bobber entity type, which is built once when the class loads.
 * register must run during startup to add the type to the entity-type registry.
 */
package de.eltaza.villagerbrain;

import de.eltaza.villagerbrain.entity.VillagerFishingBobberEntity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public final class ModEntityTypes {
	public static final Identifier VILLAGER_FISHING_BOBBER_ID = Identifier.fromNamespaceAndPath("villagerbrain", "villager_fishing_bobber");

	public static final ResourceKey<EntityType<?>> VILLAGER_FISHING_BOBBER_KEY = ResourceKey.create(
		Registries.ENTITY_TYPE,
		VILLAGER_FISHING_BOBBER_ID
	);

	/**
	 * clientTrackingRange 12 is in chunks, and updateInterval 1 sends updates every tick. The
	 * build key and the id in register share VILLAGER_FISHING_BOBBER_ID, so they stay consistent.
	 */
	public static final EntityType<VillagerFishingBobberEntity> VILLAGER_FISHING_BOBBER = EntityType.Builder.<VillagerFishingBobberEntity>of(
			VillagerFishingBobberEntity::new,
			MobCategory.MISC
		)
		.sized(0.25F, 0.25F)
		.clientTrackingRange(12)
		.updateInterval(1)
		.build(VILLAGER_FISHING_BOBBER_KEY);

	private ModEntityTypes() {}

	public static void register() {
		Registry.register(BuiltInRegistries.ENTITY_TYPE, VILLAGER_FISHING_BOBBER_ID, VILLAGER_FISHING_BOBBER);
	}
}
