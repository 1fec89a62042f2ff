// Stand-in for the game's net.minecraft.server.network.Filterable: only what villagerbrain calls.
package net.minecraft.server.network;

import java.util.Optional;

/** A text value with an optional chat-filtered variant. */
public record Filterable<T>(T raw, Optional<T> filtered) {
	public static <T> Filterable<T> passThrough(T value) {
		return new Filterable<>(value, Optional.empty());
	}
}
