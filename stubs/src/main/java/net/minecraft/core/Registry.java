// Stand-in for the game's net.minecraft.core.Registry: only what villagerbrain calls.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Values by id, each wrapped in a {@link Holder.Reference} that carries its interned key. */
public class Registry<T> implements HolderLookup.RegistryLookup<T> {
	private final ResourceKey<? extends Registry<T>> key;
	private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
	private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
	/** Class whose static init registers this registry's values; loaded on the first read. */
	private final String bootstrapClass;
	private boolean bootstrapped;

	public Registry(ResourceKey<? extends Registry<T>> key) {
		this(key, null);
	}

	public Registry(ResourceKey<? extends Registry<T>> key, String bootstrapClass) {
		this.key = key;
		this.bootstrapClass = bootstrapClass;
		this.bootstrapped = bootstrapClass == null;
	}

	public static <T> T register(Registry<? super T> registry, Identifier id, T value) {
		registry.registerHolder(id, value);
		return value;
	}

	/**
	 * Unlike the game, whose built-in registries are frozen once bootstrap ends and then refuse
	 * new entries, this stub accepts a registration at any time, even after reads.
	 */
	public Holder.Reference<T> registerHolder(Identifier id, T value) {
		if (byId.containsKey(id)) {
			throw new IllegalStateException("Duplicate id " + id + " in " + key);
		}
		Holder.Reference<T> holder = new Holder.Reference<>(ResourceKey.create(key, id), value);
		byId.put(id, holder);
		byValue.put(value, holder);
		return holder;
	}

	private void ensureBootstrapped() {
		if (bootstrapped) {
			return;
		}
		bootstrapped = true;
		try {
			Class.forName(bootstrapClass, true, Registry.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("Cannot bootstrap " + key, e);
		}
	}

	@Override
	public Stream<Holder.Reference<T>> listElements() {
		ensureBootstrapped();
		return byId.values().stream();
	}

	@Override
	public Optional<Holder.Reference<T>> get(ResourceKey<T> valueKey) {
		ensureBootstrapped();
		return Optional.ofNullable(byId.get(valueKey.identifier()));
	}

	public T getValue(Identifier id) {
		ensureBootstrapped();
		Holder.Reference<T> holder = byId.get(id);
		return holder == null ? null : holder.value();
	}

	public Identifier getKey(T value) {
		ensureBootstrapped();
		Holder.Reference<T> holder = byValue.get(value);
		return holder == null ? null : holder.key().identifier();
	}

	@Override
	public String toString() {
		return "Registry[" + key.identifier() + "]";
	}
}
