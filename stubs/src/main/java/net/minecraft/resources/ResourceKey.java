// Stand-in for the game's net.minecraft.resources.ResourceKey: only what villagerbrain calls.
package net.minecraft.resources;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;

/** Keys are interned: the same registry and id always give the same instance, so {@code ==} holds. */
public final class ResourceKey<T> {
	private static final Identifier ROOT = Identifier.withDefaultNamespace("root");
	private static final Map<Pair, ResourceKey<?>> INTERNED = new ConcurrentHashMap<>();

	private record Pair(Identifier registry, Identifier id) {
	}

	private final Identifier registryName;
	private final Identifier identifier;

	private ResourceKey(Identifier registryName, Identifier identifier) {
		this.registryName = registryName;
		this.identifier = identifier;
	}

	public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier id) {
		return intern(registry.identifier, id);
	}

	public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier id) {
		return intern(ROOT, id);
	}

	@SuppressWarnings("unchecked")
	private static <T> ResourceKey<T> intern(Identifier registry, Identifier id) {
		return (ResourceKey<T>) INTERNED.computeIfAbsent(new Pair(registry, id), p -> new ResourceKey<>(p.registry(), p.id()));
	}

	/** The id of the value inside its registry. */
	public Identifier identifier() {
		return identifier;
	}

	@Override
	public String toString() {
		return "ResourceKey[" + registryName + " / " + identifier + "]";
	}
}
