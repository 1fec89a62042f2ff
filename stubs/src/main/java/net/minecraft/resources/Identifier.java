// Stand-in for the game's net.minecraft.resources.Identifier: only what villagerbrain calls.
package net.minecraft.resources;

import java.util.Objects;

public final class Identifier {
	private static final String DEFAULT_NAMESPACE = "minecraft";

	private final String namespace;
	private final String path;

	private Identifier(String namespace, String path) {
		// Rejects bad characters with IllegalArgumentException, where the game throws its own
		// identifier exception type.
		if (!namespace.matches("[a-z0-9_.-]+")) {
			throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace of identifier: " + namespace + ":" + path);
		}
		if (!path.matches("[a-z0-9/_.-]+")) {
			throw new IllegalArgumentException("Non [a-z0-9/_.-] character in path of identifier: " + namespace + ":" + path);
		}
		this.namespace = namespace;
		this.path = path;
	}

	public static Identifier fromNamespaceAndPath(String namespace, String path) {
		return new Identifier(namespace, path);
	}

	public static Identifier withDefaultNamespace(String path) {
		return new Identifier(DEFAULT_NAMESPACE, path);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Identifier other && namespace.equals(other.namespace) && path.equals(other.path);
	}

	@Override
	public int hashCode() {
		return Objects.hash(namespace, path);
	}

	@Override
	public String toString() {
		return namespace + ":" + path;
	}
}
