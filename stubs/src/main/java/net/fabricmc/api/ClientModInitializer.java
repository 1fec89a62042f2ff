// Stand-in for Fabric Loader's net.fabricmc.api.ClientModInitializer: the "client" entry point.
package net.fabricmc.api;

@FunctionalInterface
public interface ClientModInitializer {
	void onInitializeClient();
}
