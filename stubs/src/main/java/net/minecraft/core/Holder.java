// Stand-in for the game's net.minecraft.core.Holder: only what villagerbrain calls.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
	T value();

	Optional<ResourceKey<T>> unwrapKey();

	/** True when this holder is registered under that key. */
	default boolean is(ResourceKey<T> key) {
		return unwrapKey().map(k -> k == key).orElse(false);
	}

	/** True for the same holder, or two holders with the same key. */
	default boolean is(Holder<T> other) {
		if (other == this) {
			return true;
		}
		Optional<ResourceKey<T>> key = unwrapKey();
		return key.isPresent() && other.unwrapKey().map(k -> k == key.get()).orElse(false);
	}

	/** A registered holder: its key and its value. */
	final class Reference<T> implements Holder<T> {
		private final ResourceKey<T> key;
		private final T value;

		public Reference(ResourceKey<T> key, T value) {
			this.key = key;
			this.value = value;
		}

		public ResourceKey<T> key() {
			return key;
		}

		@Override
		public T value() {
			return value;
		}

		@Override
		public Optional<ResourceKey<T>> unwrapKey() {
			return Optional.of(key);
		}

		@Override
		public String toString() {
			return "Reference{" + key + "=" + value + "}";
		}
	}
}
