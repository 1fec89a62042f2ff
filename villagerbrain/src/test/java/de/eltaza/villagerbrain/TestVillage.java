package de.eltaza.villagerbrain;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.fabricmc.loader.impl.game.VillageServer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * A fresh server from the host's start (the mod's entry points run once per JVM, as on a real start), with a grass
 * floor (top at y 63, feet at 64), an operator player at the origin and game days of its own, so the mod's static
 * per-day and per-station maps never see another test's world.
 */
final class TestVillage {
	static final int FEET = 64;
	static final Path CONFIG = FabricLoaderImpl.INSTANCE.getConfigDir().resolve("villagerbrain.json");
	/**
	 * This is shared by all villages of the JVM, so no two villages get the same days.
	 */
	private static long nextDay = 1;

	static {
		// The first start of this JVM writes the config; a file left by an earlier run must not leak in. Maven names
		// the game directory (target/test-run); without it this would be the working directory's config.
		if (System.getProperty(FabricLoaderImpl.GAME_DIR_PROPERTY) == null) {
			throw new IllegalStateException("run the tests through Maven, which sets -D" + FabricLoaderImpl.GAME_DIR_PROPERTY);
		}
		try {
			Files.deleteIfExists(CONFIG);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	final MinecraftServer server = VillageServer.start(true);
	final ServerLevel level = server.overworld();
	final ServerPlayer player = new ServerPlayer(level, "Tester");
	/**
	 * Days jump by ten per village (11, 21, ...), which leaves room for nextDay() calls within one
	 * test.
	 */
	private long day = nextDay += 10;

	TestVillage(int radius) {
		// The floor covers -radius to radius - 1, so radius 8 gives x and z from -8 to 7.
		for (int x = -radius; x < radius; x++) {
			for (int z = -radius; z < radius; z++) {
				set(x, FEET - 1, z, Blocks.GRASS_BLOCK);
			}
		}
		// Level 4 lets the player run the mod's commands through type().
		player.setOpLevel(4);
		player.setPos(0.5, FEET, 0.5);
		level.addFreshEntity(player);
		clock(2000);
	}

	void set(int x, int y, int z, Block block) {
		// Flag 3 updates the neighbours and sends the change to clients.
		level.setBlock(new BlockPos(x, y, z), block.defaultBlockState(), 3);
	}

	Villager villager(ResourceKey<VillagerProfession> profession, double x, double z) {
		Villager v = new Villager(EntityTypes.VILLAGER, level);
		v.setVillagerData(new VillagerData(VillagerProfession.holder(profession), 1));
		v.setPos(x, FEET, z);
		level.addFreshEntity(v);
		return v;
	}

	/** A villager with its workstation (also its job site) at (sx, FEET, sz). */
	Villager worker(ResourceKey<VillagerProfession> profession, Block station, int sx, int sz, double x, double z) {
		set(sx, FEET, sz, station);
		Villager v = villager(profession, x, z);
		v.getBrain().setMemory(MemoryModuleType.JOB_SITE, GlobalPos.of(level.dimension(), new BlockPos(sx, FEET, sz)));
		return v;
	}

	/** The next tick runs at this day-clock time of the village's current day (game time and clock stay aligned). */
	void clock(long c) {
		// The minus one is there because the tick advances time before it runs. For day 11 and
		// clock 2000, t is 265999 and the next tick runs at 266000, which is clock 2000.
		long t = day * 24000L + c - 1;
		level.setGameTime(t);
		level.setOverworldClockTime(t);
	}

	void nextDay(long c) {
		day++;
		clock(c);
	}

	void tick(int n) {
		for (int i = 0; i < n; i++) {
			server.tickServer();
		}
	}

	/** Ticks until done holds (checked after each tick), at most max ticks; returns whether it held. */
	boolean tickUntil(int max, BooleanSupplier done) {
		for (int i = 0; i < max; i++) {
			server.tickServer();
			if (done.getAsBoolean()) {
				return true;
			}
		}
		return false;
	}

	/** Types a command as the player (or as the console for null) and returns what came back, failures marked "!". */
	List<String> type(ServerPlayer who, String line) {
		// A null player means the command runs from the console's source.
		CommandSourceStack source = who == null ? server.createCommandSourceStack() : new CommandSourceStack(who);
		server.getCommands().performPrefixedCommand(source, line);
		List<String> out = new ArrayList<>();
		for (CommandSourceStack.Feedback f : source.feedback) {
			out.add((f.failure() ? "!" : "") + f.text());
		}
		return out;
	}

	<T extends Entity> List<T> all(Class<T> type) {
		List<T> out = new ArrayList<>();
		for (Entity e : level.getAllEntitiesList()) {
			// Entities that have been removed or killed are left out, so tests only see live
			// pieces.
			if (type.isInstance(e) && e.isAlive()) {
				out.add(type.cast(e));
			}
		}
		return out;
	}

	/** The live entities of this type tagged as the villager's showcase pieces. */
	<T extends Entity> List<T> pieces(Class<T> type, Villager owner) {
		return all(type).stream().filter(e -> e.getCustomName() != null
				&& e.getCustomName().getString().equals("__villagerbrain_showcase__|" + owner.getUUID())).toList();
	}

	static int count(Container c, Item item) {
		int n = 0;
		for (int i = 0; i < c.getContainerSize(); i++) {
			n += c.getItem(i).is(item) ? c.getItem(i).getCount() : 0;
		}
		return n;
	}
}
