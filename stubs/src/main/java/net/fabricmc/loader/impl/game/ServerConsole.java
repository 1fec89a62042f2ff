// The stand-in server's console: reads lines until input ends and prints what comes back.
// "/..." is typed by the village's player; "tick N", "time set T", "op", "deop", "status", "render"; anything else runs
// as the console.
package net.fabricmc.loader.impl.game;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.client.renderer.entity.EntityRenderer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public final class ServerConsole {
	private final MinecraftServer server;
	private final ExampleVillage village;
	private final PrintStream out;
	/** Whether the client entry points ran (a start with --client), so renderers may be registered. */
	private final boolean client;

	public ServerConsole(MinecraftServer server, ExampleVillage village, PrintStream out, boolean client) {
		this.server = server;
		this.village = village;
		this.out = out;
		this.client = client;
	}

	public void run(BufferedReader in) throws IOException {
		out.println("Ready. Type /villagerbrain ... (as " + village.player.getScoreboardName()
				+ "), tick N, time set T, op, deop, status, render, or a console command. End of input stops the server.");
		String line;
		while ((line = in.readLine()) != null) {
			handle(line.strip());
		}
		out.println("Input ended; server stopped after " + server.getTickCount() + " ticks.");
	}

	public void handle(String line) {
		if (line.isEmpty() || line.startsWith("#")) {
			return;
		}
		String[] words = line.split("\\s+");
		ServerLevel level = server.overworld();
		try {
			if (line.startsWith("/")) {
				command(new CommandSourceStack(village.player), line);
			} else if (words[0].equals("tick") && words.length == 2) {
				int n = Integer.parseInt(words[1]);
				for (int i = 0; i < n; i++) {
					server.tickServer();
				}
				out.printf(Locale.ROOT, "Ran %d ticks: game time %d, day clock %d.%n", n, level.getGameTime(), level.getOverworldClockTime() % 24000L);
			} else if (words[0].equals("time") && words.length == 3 && words[1].equals("set")) {
				level.setOverworldClockTime(Long.parseLong(words[2]));
				out.println("Day clock set to " + level.getOverworldClockTime() + ".");
			} else if (line.equals("op") || line.equals("deop")) {
				village.player.setOpLevel(line.equals("op") ? 4 : 0);
				out.println(village.player.getScoreboardName() + " now has operator level " + village.player.getOpLevel() + ".");
			} else if (line.equals("status")) {
				new StatusReport(village, out).print();
			} else if (line.equals("render")) {
				render(level);
			} else {
				command(server.createCommandSourceStack(), line);
			}
		} catch (NumberFormatException e) {
			out.println("Not a number: " + e.getMessage());
		}
	}

	// The client side's frame: every entity with a registered renderer (client entry points ran) is drawn and what
	// its renderer submitted is printed.
	@SuppressWarnings({"unchecked", "rawtypes"})
	private void render(ServerLevel level) {
		int drawn = 0;
		for (Entity entity : level.getAllEntitiesList()) {
			EntityRenderer renderer = EntityRendererRegistry.create(entity.getType());
			if (renderer == null || entity.isRemoved()) {
				continue;
			}
			RecordingCollector collector = new RecordingCollector();
			renderer.draw(entity, 0.0F, collector);
			List<RecordingCollector.Line> lines = collector.lines();
			out.println("Drew " + entity + ": " + collector.quads().size() + " quads, " + lines.size() + " line segments"
					+ (lines.isEmpty() ? "" : " from " + lines.getFirst().from() + " to " + lines.getLast().to()));
			drawn++;
		}
		out.println(drawn > 0 ? "Drew " + drawn + " entities."
				: client ? "Nothing out to draw: no entity of a type with a registered renderer (such as a bobber) is here."
				: "Nothing drawn: no entity here has a registered renderer (the client entry points register them; start with --client).");
	}

	private void command(CommandSourceStack source, String line) {
		String who = source.getPlayer() == null ? "console" : source.getPlayer().getScoreboardName();
		int before = source.feedback.size();
		server.getCommands().performPrefixedCommand(source, line);
		for (CommandSourceStack.Feedback f : source.feedback.subList(before, source.feedback.size())) {
			out.println("[to " + who + "] " + (f.failure() ? "(failure) " : "") + f.text());
		}
	}
}
