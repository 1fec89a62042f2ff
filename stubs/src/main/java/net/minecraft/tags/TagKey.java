// Stand-in for the game's net.minecraft.tags.TagKey: only what villagerbrain calls.
package net.minecraft.tags;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * A named group of registry values. Interned per registry and id; the owner of the values puts
 * them into {@link #values}.
 */
public final class TagKey<T> {
	private static final Map<String, TagKey<?>> INTERNED = new ConcurrentHashMap<>();

	public final ResourceKey<? extends Registry<T>> registry;
	public final Identifier location;
	public final Set<Object> values = new HashSet<>();

	private TagKey(ResourceKey<? extends Registry<T>> registry, Identifier location) {
		this.registry = registry;
		this.location = location;
	}

	@SuppressWarnings("unchecked")
	public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier location) {
		return (TagKey<T>) INTERNED.computeIfAbsent(registry.identifier() + "#" + location, k -> new TagKey<>(registry, location));
	}

	@Override
	public String toString() {
		return "TagKey[" + registry.identifier() + " / " + location + "]";
	}
}
