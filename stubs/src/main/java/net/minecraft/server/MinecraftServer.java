// Stand-in for the game's net.minecraft.server.MinecraftServer: one overworld, the scoreboard, the commands and the tick.
package net.minecraft.server;

import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Scoreboard;

public class MinecraftServer {
	private final Scoreboard scoreboard = new Scoreboard();
	private final ServerLevel overworld;
	private final Commands commands;
	private int tickCount;

	// Made after the mods' entry points ran, so their command registrations fill this server's dispatcher.
	public MinecraftServer() {
		overworld = new ServerLevel(this, Level.OVERWORLD);
		commands = new Commands(Commands.CommandSelection.DEDICATED, new CommandBuildContext());
	}

	public ServerLevel overworld() {
		return overworld;
	}

	public Iterable<ServerLevel> getAllLevels() {
		return List.of(overworld);
	}

	public Scoreboard getScoreboard() {
		return scoreboard;
	}

	public Commands getCommands() {
		return commands;
	}

	public CommandSourceStack createCommandSourceStack() {
		return new CommandSourceStack(null);
	}

	// One server tick: the level ticks its entities, then END_LEVEL_TICK fires for it.
	public void tickServer() {
		tickCount++;
		overworld.tick();
		// Only END_LEVEL_TICK fires here; Fabric also fires the start and server-wide tick events.
		ServerTickEvents.END_LEVEL_TICK.invoker().onEndTick(overworld);
	}

	public int getTickCount() {
		return tickCount;
	}
}
