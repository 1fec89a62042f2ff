// The stand-in server's start (game side of the launcher): runs the mods' entry points, makes the server with the
// example village and hands standard input to the console.
package net.fabricmc.loader.impl.game;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.server.MinecraftServer;

public final class VillageServer {
	// "main" entry points, then "client" ones when asked, then the server (which fires command registration).
	public static MinecraftServer start(boolean client) {
		FabricLoaderImpl.INSTANCE.invokeEntrypoints("main", ModInitializer.class, ModInitializer::onInitialize);
		if (client) {
			FabricLoaderImpl.INSTANCE.invokeEntrypoints("client", ClientModInitializer.class, ClientModInitializer::onInitializeClient);
		}
		return new MinecraftServer();
	}

	public static void main(String[] args) throws Exception {
		boolean client = List.of(args).contains("--client");
		MinecraftServer server = start(client);
		ExampleVillage village = ExampleVillage.build(server.overworld());
		System.out.println("Example village built: " + village.villagers.size() + " villagers, " + village.animals.size()
				+ " animals, game directory " + FabricLoaderImpl.INSTANCE.getGameDir() + (client ? ", client entry points run" : ""));
		new ServerConsole(server, village, System.out, client).run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
	}
}
