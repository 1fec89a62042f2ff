// Stand-in for Fabric Loader's FabricLoaderImpl: the game directory and the mods' entry points.
package net.fabricmc.loader.impl;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.launch.knot.ModJson;

public final class FabricLoaderImpl implements FabricLoader {
	public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();
	// The launcher may name another game directory; by default it is the working directory.
	public static final String GAME_DIR_PROPERTY = "villagerbrain.gameDir";

	private final Set<String> invoked = new HashSet<>();

	private FabricLoaderImpl() {}

	public Path getGameDir() {
		return Path.of(System.getProperty(GAME_DIR_PROPERTY, ".")).toAbsolutePath().normalize();
	}

	@Override
	public Path getConfigDir() {
		return getGameDir().resolve("config");
	}

	// Creates every mod's entry points of this kind ("main", "client") and calls them, once per run.
	public synchronized <T> void invokeEntrypoints(String key, Class<T> type, Consumer<T> call) {
		if (!invoked.add(key)) {
			return;
		}
		ClassLoader loader = FabricLoaderImpl.class.getClassLoader();
		for (ModJson mod : ModJson.findAll(loader)) {
			for (String className : mod.entrypoints().getOrDefault(key, List.of())) {
				try {
					Class<?> c = Class.forName(className, true, loader);
					call.accept(type.cast(c.getDeclaredConstructor().newInstance()));
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException("cannot create the " + key + " entry point " + className + " of " + mod.id(), e);
				}
			}
		}
	}
}
