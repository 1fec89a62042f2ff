/*
 * Holds the tunable villager behaviour settings as one shared instance stored as pretty-printed
 * JSON in the Fabric config directory. load() reads the file with Gson, replaces the shared
 * instance when parsing yields an object, clamps values through sanitize(), and writes the result
 * back; a missing file is created from the defaults. get() returns whichever instance is current,
 * so a reference taken before load() keeps pointing at the old defaults object. save() writes the
 * current instance as it is, without clamping.
 */
package de.eltaza.villagerbrain;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.util.Mth;

public final class VillagerBrainConfig {
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static final String FILE_NAME = "villagerbrain.json";

	/**
	 * Keys absent from the JSON keep these initial values, because Gson builds the object through
	 * the implicit no-arg constructor before filling in the keys it finds.
	 */
	public double normalWorkSpeed = 0.62D;
	public double nitwitChaseSpeed = 0.68D;
	public int actionButcherTicks = 30;
	public int actionShepherdTicks = 40;
	public int actionFletcherTicks = 80;
	public int actionWorkstationTicks = 60;
	public int actionSwingTicks = 50;
	public int pathStuckCheckTicks = 80;
	public double pathStuckDistanceSq = 0.4D;
	public int fisherRetryCastTicks = 40;
	public int fisherMaxDistanceSq = 2;
	public double fisherApproachSpeed = 1.0D;
	public int fisherFailedCastGraceTicks = 25;
	public int fisherHeavyLogicSpread = 1;
	public int fisherStandSearchRadius = 12;
	public int cartographerWaypointCount = 3;
	public int cartographerWaypointMinDistance = 36;
	public int cartographerWaypointDistanceExtraRange = 52;
	public double cartographerWaypointReachDistSq = 100.0D;
	public double cartographerReturnReachDistSq = 30.25D;
	public int cartographerMinTicksPerWaypoint = 0;
	public int cartographerWaypointMaxDistance = 52;
	public long cartographerRushClockStart = 7600L;
	public double cartographerPlaceMapReachDistSq = 36.0D;
	public int cartographerHeldMapUpdateEveryTicks = 4;
	public int showcaseMaxStands = 1;
	public int showcaseMaxFrames = 1;
	public int showcaseMaxTargets = 1;
	public int showcaseMaxPlacedBlocks = 1;
	public double showcasePlaceReachDistSq = 20.25D;
	public int showcaseStuckTicks = 500;
	public int showcaseMaxRegenPerHead = 8;
	public int showcaseRingMinCheb = 2;
	public int showcaseRingMaxCheb = 5;
	public int showcaseSessionEveryTicks = 4;
	public int showcaseSessionsMaxPerTick = 4;
	public int professionVillagersPerWave = 24;
	public int workstationSimIntervalTicks = 12;
	public int workstationVillagersPerWave = 20;
	public double activeVillagerPlayerRadius = 80.0D;
	public int butcherWorkVacuumEveryTicks = 16;
	public int butcherKillLootVacuumEveryTicks = 2;
	public int nitwitTickEvery = 3;
	public boolean showcasePlacementEnabled = true;

	/**
	 * Starts as a default-valued object so get() returns usable settings even if load() is never
	 * called.
	 */
	private static VillagerBrainConfig instance = new VillagerBrainConfig();

	public static VillagerBrainConfig get() {
		return instance;
	}

	public static void load() {
		Path path = FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
		// With no file yet, the defaults are clamped and written out, so the user gets a complete
		// file to edit.
		if (!Files.exists(path)) {
			instance.sanitize();
			save(path, instance);
			return;
		}
		try {
			String raw = Files.readString(path, StandardCharsets.UTF_8);
			VillagerBrainConfig loaded = GSON.fromJson(raw, VillagerBrainConfig.class);
			// An empty file parses to null; the current instance is then kept and still clamped
			// and rewritten below.
			if (loaded != null) {
				instance = loaded;
			}
		} catch (Exception e) {
			// The broken file is left as the user wrote it, so their edits are not lost.
			VillagerBrainMod.LOGGER.warn("Failed to load config, using defaults", e);
			// Returning here skips both sanitize() and the rewrite, so the previous instance stays
			// in use unchanged, which on a first load is the defaults.
			return;
		}
		// Runs on both the loaded and the kept instance, so out-of-range values are clamped before
		// being written back.
		instance.sanitize();
		save(path, instance);
	}

	/**
	 * Clamps each listed field into its allowed range in place. The speeds, the action tick
	 * counts, the path-stuck settings and showcasePlacementEnabled are not touched and keep
	 * whatever value was loaded.
	 */
	public void sanitize() {
		cartographerWaypointCount = Mth.clamp(cartographerWaypointCount, 1, 48);
		cartographerWaypointMinDistance = Mth.clamp(cartographerWaypointMinDistance, 4, 512);
		cartographerWaypointDistanceExtraRange = Mth.clamp(cartographerWaypointDistanceExtraRange, 0, 512);
		// Squared reach distances only get a floor, so 0 or a negative value becomes 1.0 while
		// large values pass through.
		cartographerWaypointReachDistSq = Math.max(1.0D, cartographerWaypointReachDistSq);
		cartographerReturnReachDistSq = Math.max(1.0D, cartographerReturnReachDistSq);
		cartographerMinTicksPerWaypoint = Mth.clamp(cartographerMinTicksPerWaypoint, 0, 12000);
		// This must run after the minimum distance is clamped, because that result is the lower
		// bound here: with min 40 and max 20, max becomes 40, so max is never below min.
		cartographerWaypointMaxDistance = Mth.clamp(cartographerWaypointMaxDistance, cartographerWaypointMinDistance, 256);
		cartographerRushClockStart = Mth.clamp(cartographerRushClockStart, 4000L, 23900L);
		cartographerPlaceMapReachDistSq = Math.max(4.0D, cartographerPlaceMapReachDistSq);
		cartographerHeldMapUpdateEveryTicks = Mth.clamp(cartographerHeldMapUpdateEveryTicks, 1, 20);
		// Each showcase cap can only be 0 or 1, so a loaded 5 becomes 1.
		showcaseMaxStands = Mth.clamp(showcaseMaxStands, 0, 1);
		showcaseMaxFrames = Mth.clamp(showcaseMaxFrames, 0, 1);
		showcaseMaxTargets = Mth.clamp(showcaseMaxTargets, 0, 1);
		showcaseMaxPlacedBlocks = Mth.clamp(showcaseMaxPlacedBlocks, 0, 1);
		showcasePlaceReachDistSq = Math.max(0.5D, showcasePlaceReachDistSq);
		showcaseStuckTicks = Mth.clamp(showcaseStuckTicks, 40, 12000);
		showcaseMaxRegenPerHead = Mth.clamp(showcaseMaxRegenPerHead, 0, 64);
		showcaseRingMinCheb = Mth.clamp(showcaseRingMinCheb, 1, 16);
		// Same ordering rule as the waypoint distances: with min 3 and max 2, max becomes 3.
		showcaseRingMaxCheb = Mth.clamp(showcaseRingMaxCheb, showcaseRingMinCheb, 32);
		showcaseSessionEveryTicks = Mth.clamp(showcaseSessionEveryTicks, 1, 20);
		showcaseSessionsMaxPerTick = Mth.clamp(showcaseSessionsMaxPerTick, 0, 64);
		professionVillagersPerWave = Mth.clamp(professionVillagersPerWave, 0, 512);
		workstationSimIntervalTicks = Mth.clamp(workstationSimIntervalTicks, 8, 40);
		activeVillagerPlayerRadius = Mth.clamp(activeVillagerPlayerRadius, 32.0D, 256.0D);
		butcherWorkVacuumEveryTicks = Mth.clamp(butcherWorkVacuumEveryTicks, 4, 40);
		butcherKillLootVacuumEveryTicks = Mth.clamp(butcherKillLootVacuumEveryTicks, 1, 10);
		fisherRetryCastTicks = Mth.clamp(fisherRetryCastTicks, 1, 1200);
		fisherMaxDistanceSq = Mth.clamp(fisherMaxDistanceSq, 1, 4);
		fisherApproachSpeed = Mth.clamp(fisherApproachSpeed, 0.35D, 1.5D);
		fisherFailedCastGraceTicks = Mth.clamp(fisherFailedCastGraceTicks, 0, 200);
		fisherHeavyLogicSpread = Mth.clamp(fisherHeavyLogicSpread, 1, 8);
		fisherStandSearchRadius = Mth.clamp(fisherStandSearchRadius, 4, 24);
		workstationVillagersPerWave = Mth.clamp(workstationVillagersPerWave, 0, 512);
		nitwitTickEvery = Mth.clamp(nitwitTickEvery, 1, 20);
	}

	/**
	 * Writes the current instance without calling sanitize(), so values set in code go to disk as
	 * they are.
	 */
	public static void save() {
		save(FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME), instance);
	}

	private static void save(Path path, VillagerBrainConfig config) {
		try {
			// Creating the parent directory first lets the first write succeed when the config
			// directory does not exist yet.
			Files.createDirectories(path.getParent());
			Files.writeString(path, GSON.toJson(config), StandardCharsets.UTF_8);
		} catch (IOException e) {
			VillagerBrainMod.LOGGER.warn("Failed to save config", e);
		}
	}
}
