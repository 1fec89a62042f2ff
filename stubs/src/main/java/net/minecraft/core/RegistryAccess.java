// Stand-in for the game's net.minecraft.core.RegistryAccess: only what villagerbrain calls.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

/** Looks registries up by key among the built-in ones. */
public class RegistryAccess {
	@SuppressWarnings("unchecked")
	public <T> HolderLookup.RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
		// Only built-in registries are found here, unlike the game's access, which also holds
		// data-driven ones.
		Registry<?> registry = BuiltInRegistries.REGISTRY.getValue(key.identifier());
		if (registry == null) {
			throw new IllegalStateException("Missing registry: " + key);
		}
		return (HolderLookup.RegistryLookup<T>) registry;
	}
}
