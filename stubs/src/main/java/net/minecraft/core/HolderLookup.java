// Stand-in for the game's net.minecraft.core.HolderLookup: only what villagerbrain calls.
package net.minecraft.core;

import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;

public interface HolderLookup<T> {
	Stream<Holder.Reference<T>> listElements();

	Optional<Holder.Reference<T>> get(ResourceKey<T> key);

	default Holder.Reference<T> getOrThrow(ResourceKey<T> key) {
		return get(key).orElseThrow(() -> new IllegalStateException("Missing element " + key));
	}

	interface RegistryLookup<T> extends HolderLookup<T> {
	}
}
