// Stand-in for Fabric API's EntityRendererRegistry: binds entity types to renderer providers for the stand-in client.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import org.jspecify.annotations.Nullable;

public final class EntityRendererRegistry {
	private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new ConcurrentHashMap<>();

	public static <E extends Entity> void register(EntityType<? extends E> type, EntityRendererProvider<E> provider) {
		PROVIDERS.put(type, provider);
	}

	// The stand-in client's lookup: a new renderer for the type, or null when nothing was registered for it.
	@SuppressWarnings("unchecked")
	public static <E extends Entity> @Nullable EntityRenderer<E, ?> create(EntityType<? extends E> type) {
		EntityRendererProvider<E> provider = (EntityRendererProvider<E>) PROVIDERS.get(type);
		return provider == null ? null : provider.create(new EntityRendererProvider.Context());
	}
}
