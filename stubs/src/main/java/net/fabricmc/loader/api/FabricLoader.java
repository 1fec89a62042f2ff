// Stand-in for Fabric Loader's net.fabricmc.loader.api.FabricLoader: only what villagerbrain calls.
package net.fabricmc.loader.api;

import java.nio.file.Path;

import net.fabricmc.loader.impl.FabricLoaderImpl;

public interface FabricLoader {
	static FabricLoader getInstance() {
		return FabricLoaderImpl.INSTANCE;
	}

	Path getConfigDir();
}
