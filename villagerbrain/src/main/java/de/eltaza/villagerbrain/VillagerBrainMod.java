/*
 * Drives villager work behaviour on the server from the end of every level tick. Villagers near
 * players are collected first and passed to the fishing and workstation simulations, the
 * start-of-work showcase routine and the nitwit follower. Every 20 ticks during work time a
 * rotating batch gets per-profession logic: butcher culling and breeding, shepherd shearing, a
 * cartographer explore-return-place cycle, and walking and swinging at a workstation. Showcase
 * displays (armor stands, item frames, target blocks, display blocks) are placed around each
 * station, either at once or through queued walking sessions. All progress sits in static maps
 * keyed by villager UUID, shared across levels; the water-patch helpers are public for other
 * classes.
 */
package de.eltaza.villagerbrain;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fabric entry point. Every field below is a static map or counter keyed by villager UUID, or by
 * UUID plus an action key, so state is shared by all levels on the server and kept only in memory;
 * nothing in this class writes it to the world.
 */
public class VillagerBrainMod implements ModInitializer {
	public static final String MOD_ID = "villagerbrain";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
	private static final String SHOWCASE_TAG = "villagerbrain_showcase";
	private static final String SHOWCASE_NAME_BASE = "__villagerbrain_showcase__";
	private static final Component SHOWCASE_NAME = Component.literal(SHOWCASE_NAME_BASE);
	/**
	 * Start index into the UUID-sorted list of pending sessions. It lets successive runs serve
	 * different villagers when showcaseSessionsMaxPerTick caps how many sessions advance per run.
	 */
	private static int showcaseSessionBatchCursor = 0;
	/**
	 * One queue per villager of pending showcase placements (armor stands, item frames, target blocks, display blocks).
	 */
	private static final Map<UUID, PendingShowcaseSession> SHOWCASE_SESSION = new HashMap<>();
	/**
	 * Where each villager's showcase pieces were last placed: its station plus at most one stand,
	 * frame, target and display block. Searches reuse these spots, presence checks read them, and
	 * unnamed showcase entities at a remembered spot are adopted as that villager's.
	 */
	private static final Map<UUID, ShowcaseStationMemory> SHOWCASE_PLACEMENT_MEMORY = new HashMap<>();

	/**
	 * Config is loaded before anything is registered, because the tick handler and the commands
	 * read VillagerBrainConfig.get(). The command tree is /villagerbrain debug and /villagerbrain
	 * showcase on|off.
	 */
	public void onInitialize() {
		VillagerBrainConfig.load();
		ModEntityTypes.register();
		ServerTickEvents.END_LEVEL_TICK.register(this::onLevelTickEnd);
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
			dispatcher.register(Commands.literal("villagerbrain")
					.then(Commands.literal("debug")
							.executes(ctx -> {
								// Returning 0 reports failure to Brigadier; the permission helper
								// has already sent the failure message.
								if (!hasVillagerBrainCommandPermission(ctx.getSource())) {
									return 0;
								}
								// Flips the debug glow and echoes the new state back to the sender
								// only; false keeps it out of the operator broadcast.
								boolean enabled = VillagerBrainDebug.toggleGlow();
								ctx.getSource().sendSuccess(
										() -> Component.literal("[Villager Brain] Debug glow is now " + (enabled ? "ON" : "OFF") + "."),
										false
								);
								return 1;
							}))
					.then(Commands.literal("showcase")
							.then(Commands.literal("on")
									.executes(ctx -> setShowcasePlacementCommand(ctx.getSource(), true)))
							.then(Commands.literal("off")
									.executes(ctx -> setShowcasePlacementCommand(ctx.getSource(), false)))));
		});
		LOGGER.info("Villager Brain loaded.");
	}

	/**
	 * Reads the overworld clock modulo 24000 (one day), so every dimension shares the same window.
	 * Example: clock 30500 gives 6500, which lies within 2000..9000 inclusive and counts as work
	 * time.
	 */
	public static boolean isWorkTime(ServerLevel level) {
		long t = level.getOverworldClockTime() % 24000L;
		return t >= 2000L && t <= 9000L;
	}

	public static boolean isShowcasePlacementEnabled() {
		return VillagerBrainConfig.get().showcasePlacementEnabled;
	}

	/**
	 * Day here is game time / 24000, not the overworld clock used by isWorkTime. A villager with
	 * no confirmed day gets Long.MIN_VALUE and passes; one confirmed today is refused until
	 * tomorrow. Always false while placement is off.
	 */
	public static boolean mayPlaceShowcaseStructuresToday(ServerLevel level, UUID villagerId) {
		if (!isShowcasePlacementEnabled()) {
			return false;
		}
		long day = level.getGameTime() / 24000L;
		return SHOWCASE_INWORLD_DISPLAY_DAY.getOrDefault(villagerId, Long.MIN_VALUE) < day;
	}

	/**
	 * Only a player source with moderator permission passes. A console or command-block source has
	 * no player (getPlayer returns null), so it is refused with the same message.
	 */
	private static boolean hasVillagerBrainCommandPermission(CommandSourceStack source) {
		ServerPlayer player = source.getPlayer();
		if (player != null && player.permissions().hasPermission(Permissions.COMMANDS_MODERATOR)) {
			return true;
		}
		source.sendFailure(Component.literal("Only operators can use this command."));
		return false;
	}

	/**
	 * The flag is written into the live config and saved at once. A request that matches the
	 * current state is rejected as a failure, so nothing is saved twice.
	 */
	private static int setShowcasePlacementCommand(CommandSourceStack source, boolean enabled) {
		if (!hasVillagerBrainCommandPermission(source)) {
			return 0;
		}
		if (isShowcasePlacementEnabled() == enabled) {
			source.sendFailure(Component.literal("[Villager Brain] Showcase placement is already " + (enabled ? "ON" : "OFF") + "."));
			return 0;
		}
		VillagerBrainConfig.get().showcasePlacementEnabled = enabled;
		VillagerBrainConfig.save();
		// Turning off drops every queued walking session. Remembered displays stay, and the daily
		// routine still refreshes their contents.
		if (!enabled) {
			SHOWCASE_SESSION.clear();
		}
		source.sendSuccess(
				() -> Component.literal(
						"[Villager Brain] Showcase placement (item frames, armor stands, display blocks) is now "
								+ (enabled ? "ON" : "OFF")
								+ ". Existing showcases still refresh; destroyed ones are not replaced while OFF. "
								+ "Fishing, exploration, and other work routines are unchanged."),
				false);
		return 1;
	}

	/**
	 * Last successful tick per "uuid:actionKey" for canAct. Keys from different actions never
	 * collide, because the action name follows the colon.
	 */
	private static final Map<String, Long> LAST_ACTION_TICK = new HashMap<>();
	private static final Map<UUID, Long> LAST_SHOWCASE_GAME_DAY = new HashMap<>();
	/** Last in-game day (gameTime/24000) when all showcase displays were confirmed present for this villager. */
	private static final Map<UUID, Long> SHOWCASE_INWORLD_DISPLAY_DAY = new HashMap<>();
	/** Last in-game day when this villager finished showcase placement/verification this routine. */
	private static final Map<UUID, Long> SHOWCASE_DAILY_ROUTINE_DAY = new HashMap<>();
	/**
	 * Horizontal position at the last stuck check, compared against the current one by
	 * enforcePathGuardrails.
	 */
	private static final Map<UUID, Vec2Like> LAST_PATH_POS = new HashMap<>();
	/**
	 * Game time of the last stuck check per villager, so the check runs at most once per interval.
	 */
	private static final Map<UUID, Long> LAST_PATH_CHECK = new HashMap<>();
	private static final Map<UUID, Boolean> NITWIT_AGGRO = new HashMap<>();
	private static final Map<UUID, UUID> NITWIT_FOCUS_PLAYER = new HashMap<>();
	private static int professionBatchCursor = 0;
	/**
	 * The quiet window wraps past midnight: clock at or after 18000, or before 6000, counts as
	 * quiet.
	 */
	private static final long NITWIT_QUIET_CLOCK_START = 18000L;
	private static final long NITWIT_QUIET_CLOCK_END = 6000L;
	/**
	 * 1.5 blocks squared; the butcher must be this close and have line of sight to strike.
	 */
	private static final double TOUCH_DISTANCE_SQ = 2.25D;
	/**
	 * About 3.46 blocks; shearing happens at or inside this distance.
	 */
	private static final double SHEPHERD_SHEAR_REACH_SQ = 12.0D;
	/**
	 * 1.95 blocks squared; a closed gate opens only when the villager is this close to its centre.
	 */
	private static final double FENCE_GATE_OPEN_MAX_DIST_SQ = 1.95D * 1.95D;
	/**
	 * 7.0225 is 2.65 squared. Open gates farther than this (and under 12 blocks away) are closed
	 * again by openNearbyFenceGates.
	 */
	private static final double FENCE_GATE_CLOSE_AFTER_DIST_SQ = 7.0225D;
	private static final Set<EntityType<?>> BUTCHER_TARGETS = Set.of(
			EntityTypes.COW,
			EntityTypes.SHEEP,
			EntityTypes.PIG,
			EntityTypes.CHICKEN,
			EntityTypes.RABBIT
	);
	/** The butcher only attacks a species while more than this many adults of it are in the pen. */
	private static final int BUTCHER_MIN_ADULTS_PER_SPECIES_ALIVE = 2;
	/**
	 * 400 ticks is 20 seconds of vacuuming around a kill site after each butcher kill.
	 */
	private static final int BUTCHER_KILL_LOOT_FOCUS_TICKS = 400;
	/**
	 * Butcher UUID to the spot of its last kill and the game time when vacuuming there ends.
	 */
	private static final Map<UUID, KillLootFocus> BUTCHER_KILL_LOOT_FOCUS = new HashMap<>();
	/**
	 * Breeding is refilled only in the last stretch of work time, clock 8600..9000.
	 */
	private static final long BUTCHER_BREED_PREWIND_CLOCK_START = 8600L;
	/**
	 * 5 blocks squared, the distance at which moving villagers start swinging at their goal.
	 */
	private static final double WORKSTATION_REACH_DIST_SQ = 5.0D * 5.0D;

	/**
	 * Position where the animal died and the absolute game time after which the focus expires.
	 */
	private record KillLootFocus(Vec3 origin, long untilGameTime) {
	}

	/**
	 * Runs once per level per tick. Fishing, workstation simulation, start-of-day showcases,
	 * nitwits, loot vacuums and (at a configured interval) showcase sessions run every tick;
	 * profession logic below runs only on ticks divisible by 20, i.e. once per second.
	 */
	private void onLevelTickEnd(ServerLevel level) {
		Set<Villager> active = collectActiveVillagers(level);
		FishermanFishingTick.tick(level, active);
		VillagerWorkstationSimTick.tick(level, active);
		tickShowcaseAtWorkBeginning(level, active);
		tickNitwitAnnoyance(level, active);
		VillagerBrainConfig cfg = VillagerBrainConfig.get();
		if (isShowcasePlacementEnabled()
				&& level.getGameTime() % Math.max(1, cfg.showcaseSessionEveryTicks) == 0L) {
			tickShowcaseSessions(level);
		}
		tickButcherKillLootVacuum(level);
		tickButcherWorkDropVacuum(level, active);
		if (level.getGameTime() % 20 != 0L) {
			return;
		}
		List<Villager> all = new ArrayList<>(active);
		if (!isWorkTime(level)) {
			// Outside work time every villager's main hand is emptied. Cartographers also lose the
			// offhand item and their whole cycle state, so the next working day starts a fresh
			// exploration; others only lose a pending walking session.
			for (Villager villager : all) {
				villager.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
				if (villager.getVillagerData().profession().is(VillagerProfession.CARTOGRAPHER)) {
					villager.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
					clearCartographerWorkState(villager);
				} else {
					SHOWCASE_SESSION.remove(villager.getUUID());
				}
			}
			return;
		}
		// Sorting by UUID gives a stable order, so the cursor walks villagers round robin.
		// Example: 10 villagers and a cap of 4 give waves starting at 0, 4 and 8, the third
		// covering indices 8, 9, 0 and 1 and leaving the cursor at 2.
		all.sort(Comparator.comparing(Villager::getUUID));
		int n = all.size();
		int cap = cfg.professionVillagersPerWave;
		// A cap of 0 or less means no limit: every active villager is handled each wave.
		int budget = cap <= 0 ? n : Math.min(cap, n);
		for (int k = 0; k < budget; k++) {
			Villager villager = all.get((professionBatchCursor + k) % n);
			enforceWorkFocus(villager);
			enforcePathGuardrails(level, villager);
			// Staggers fence-gate scans by UUID hash over the two waves of each 40 ticks. floorMod
			// keeps negative hashes in 0..1.
			if (level.getGameTime() % 40L == Math.floorMod(villager.getUUID().hashCode(), 2) * 20L) {
				openNearbyFenceGates(level, villager);
			}
			tickProfession(level, villager);
		}
		// Skipping the update when there are no villagers avoids a modulo by zero.
		if (n > 0 && budget > 0) {
			professionBatchCursor = (professionBatchCursor + budget) % n;
		}
	}

	/**
	 * Per-villager, per-action cooldown. It returns true and stamps the tick only when at least
	 * intervalTicks have passed since the last success. The default Long.MIN_VALUE / 4 lets the
	 * first call pass without overflowing now - last. Example: interval 40, last 100: tick 139 is
	 * refused, tick 140 passes.
	 */
	private boolean canAct(Villager villager, ServerLevel level, String actionKey, int intervalTicks) {
		long now = level.getGameTime();
		String key = villager.getUUID() + ":" + actionKey;
		long last = LAST_ACTION_TICK.getOrDefault(key, Long.MIN_VALUE / 4L);
		if (now - last < intervalTicks) {
			return false;
		}
		LAST_ACTION_TICK.put(key, now);
		return true;
	}

	/**
	 * Clears the interaction and breed targets from the villager's brain each wave, so behaviours
	 * that read these memories lose their target and do not pull the villager off its work.
	 */
	private void enforceWorkFocus(Villager villager) {
		Brain<Villager> brain = villager.getBrain();
		brain.eraseMemory(MemoryModuleType.INTERACTION_TARGET);
		brain.eraseMemory(MemoryModuleType.BREED_TARGET);
	}

	/**
	 * Dispatches one wave of work by profession. Unemployed villagers, nitwits, farmers and
	 * fishermen get nothing here; nitwits are driven by tickNitwitAnnoyance. Any profession not
	 * matched above falls back to WorkstationAction, which may also return null.
	 */
	private void tickProfession(ServerLevel level, Villager villager) {
		Holder<VillagerProfession> profession = villager.getVillagerData().profession();
		if (profession.is(VillagerProfession.NONE)) {
			return;
		}
		if (profession.is(VillagerProfession.NITWIT)) {
			return;
		}
		if (profession.is(VillagerProfession.FARMER)) {
			return;
		}
		if (profession.is(VillagerProfession.FISHERMAN)) {
			return;
		}
		if (profession.is(VillagerProfession.BUTCHER)) {
			handleButcher(level, villager);
			return;
		}
		if (profession.is(VillagerProfession.SHEPHERD)) {
			handleShepherd(level, villager);
			return;
		}
		if (profession.is(VillagerProfession.LEATHERWORKER)) {
			handleLeatherworker(level, villager);
			return;
		}
		if (profession.is(VillagerProfession.ARMORER)) {
			handleArmorer(level, villager);
			return;
		}
		if (profession.is(VillagerProfession.TOOLSMITH)) {
			handleToolsmith(level, villager);
			return;
		}
		if (profession.is(VillagerProfession.WEAPONSMITH)) {
			handleWeaponsmith(level, villager);
			return;
		}
		if (profession.is(VillagerProfession.CARTOGRAPHER)) {
			handleCartographer(level, villager);
			return;
		}
		if (profession.is(VillagerProfession.CLERIC)) {
			handleCleric(level, villager);
			return;
		}
		if (profession.is(VillagerProfession.MASON)) {
			handleMason(level, villager);
			return;
		}
		if (profession.is(VillagerProfession.FLETCHER)) {
			handleFletcher(level, villager);
			return;
		}
		if (profession.is(VillagerProfession.LIBRARIAN)) {
			handleLibrarian(level, villager);
			return;
		}
		WorkstationAction action = WorkstationAction.forProfession(profession.unwrapKey().orElse(null));
		if (action != null) {
			handleWorkstation(level, villager, action);
		}
	}

	/**
	 * The leather is re-handed every wave. The nearest cauldron within 14 blocks comes from
	 * VillagerWorkstationSimTick; with none, the villager keeps the item but does not walk.
	 */
	private void handleLeatherworker(ServerLevel level, Villager villager) {
		villager.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.LEATHER));
		BlockPos station = VillagerWorkstationSimTick.nearestLeatherworkerCauldron(level, villager.blockPosition(), 14);
		if (station == null) {
			return;
		}
		VillagerBrainDebug.routineGlow(villager);
		moveAndSwingBesideBlock(level, villager, station, VillagerBrainConfig.get().normalWorkSpeed);
	}

	/**
	 * Same pattern as the other crafters: hold a profession item, find the station block within 14
	 * blocks horizontally and 2 vertically, then walk beside it and swing.
	 */
	private void handleArmorer(ServerLevel level, Villager villager) {
		villager.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_INGOT));
		BlockPos station = findNearestBlock(level, villager.blockPosition(), Blocks.BLAST_FURNACE, 14);
		if (station == null) {
			return;
		}
		VillagerBrainDebug.routineGlow(villager);
		moveAndSwingBesideBlock(level, villager, station, VillagerBrainConfig.get().normalWorkSpeed);
	}

	/**
	 * Toolsmiths hold an iron pickaxe and work at the nearest smithing table.
	 */
	private void handleToolsmith(ServerLevel level, Villager villager) {
		villager.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
		BlockPos station = findNearestBlock(level, villager.blockPosition(), Blocks.SMITHING_TABLE, 14);
		if (station == null) {
			return;
		}
		VillagerBrainDebug.routineGlow(villager);
		moveAndSwingBesideBlock(level, villager, station, VillagerBrainConfig.get().normalWorkSpeed);
	}

	/**
	 * Weaponsmiths hold an iron sword and work at the nearest grindstone.
	 */
	private void handleWeaponsmith(ServerLevel level, Villager villager) {
		villager.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
		BlockPos station = findNearestBlock(level, villager.blockPosition(), Blocks.GRINDSTONE, 14);
		if (station == null) {
			return;
		}
		VillagerBrainDebug.routineGlow(villager);
		moveAndSwingBesideBlock(level, villager, station, VillagerBrainConfig.get().normalWorkSpeed);
	}

	/**
	 * Cartographer cycle: EXPLORE visits random waypoints with a fresh map, RETURN walks back to
	 * the table, and PLACE hangs the map in a frame or queues a showcase session for it.
	 */
	private enum CartographerWorkPhase {
		EXPLORE,
		RETURN,
		PLACE
	}

	private static final Map<UUID, CartographerWorkPhase> CARTOGRAPHER_WORK_PHASE = new HashMap<>();
	/** The table a cycle started at; waypoints lie farther from it than the table search reaches. */
	private static final Map<UUID, BlockPos> CARTOGRAPHER_STATION = new HashMap<>();
	/**
	 * Waypoints for the current cycle, visited in list order.
	 */
	private static final Map<UUID, List<BlockPos>> CARTOGRAPHER_EXPLORATION_POINTS = new HashMap<>();
	/**
	 * Index of the next waypoint to reach; equal to the list size once all have been visited.
	 */
	private static final Map<UUID, Integer> CARTOGRAPHER_EXPLORATION_INDEX = new HashMap<>();
	/**
	 * Game time when the villager first came within reach of the current waypoint; removed
	 * whenever it leaves reach or the index moves on.
	 */
	private static final Map<UUID, Long> CARTOGRAPHER_WAYPOINT_DWELL_START = new HashMap<>();
	/**
	 * Set once the cartographer's map has been placed (or put away while showcase placement is off).
	 * While true, no new exploration cycle starts until {@link #clearCartographerWorkState} runs.
	 */
	private static final Map<UUID, Boolean> CARTOGRAPHER_MAP_COMPLETED = new HashMap<>();

	/**
	 * Resets the whole cycle, including the completion flag and any queued session, so the next
	 * call can start over. Called at the end of work time and whenever no cartography table is
	 * found.
	 */
	private void clearCartographerWorkState(Villager villager) {
		villager.stopUsingItem();
		UUID id = villager.getUUID();
		SHOWCASE_SESSION.remove(id);
		CARTOGRAPHER_WORK_PHASE.remove(id);
		CARTOGRAPHER_EXPLORATION_POINTS.remove(id);
		CARTOGRAPHER_EXPLORATION_INDEX.remove(id);
		CARTOGRAPHER_WAYPOINT_DWELL_START.remove(id);
		CARTOGRAPHER_MAP_COMPLETED.remove(id);
		CARTOGRAPHER_STATION.remove(id);
	}

	/**
	 * Each waypoint lies at a random angle around the station, at distance min + random[0, extra),
	 * capped at max, with Y taken from the MOTION_BLOCKING heightmap so the goal is on the
	 * surface. Example: min 20, extra 10, max 25: a roll of 8 gives 28, capped to 25; at angle 0
	 * the point is station x + 25. The (int) casts truncate toward zero.
	 */
	private List<BlockPos> cartographerExplorationWaypoints(ServerLevel level, BlockPos station) {
		VillagerBrainConfig cfg = VillagerBrainConfig.get();
		int count = cfg.cartographerWaypointCount;
		int minD = cfg.cartographerWaypointMinDistance;
		int extra = cfg.cartographerWaypointDistanceExtraRange;
		List<BlockPos> out = new ArrayList<>(count);
		RandomSource r = level.getRandom();
		int maxD = cfg.cartographerWaypointMaxDistance;
		for (int n = 0; n < count; n++) {
			double ang = r.nextDouble() * Math.PI * 2.0D;
			int rawDist = minD + (extra <= 0 ? 0 : r.nextInt(extra));
			int dist = Math.min(rawDist, maxD);
			int x = station.getX() + (int) (Math.cos(ang) * dist);
			int z = station.getZ() + (int) (Math.sin(ang) * dist);
			int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
			out.add(new BlockPos(x, y, z));
		}
		return out;
	}

	/** True once the day clock reaches {@link VillagerBrainConfig#cartographerRushClockStart}; return to table ASAP. */
	private boolean cartographerMustRushBackToStation(ServerLevel level) {
		// Uses the overworld clock modulo 24000, like isWorkTime, so the configured start is a
		// time of day.
		long t = level.getOverworldClockTime() % 24000L;
		return t >= VillagerBrainConfig.get().cartographerRushClockStart;
	}

	/**
	 * Returns without change once today's map is done. Otherwise it draws new waypoints and puts a
	 * fresh filled map, centred on the table with scale 2, in the main hand and empties the
	 * offhand.
	 */
	private void startCartographerExplorationCycle(ServerLevel level, Villager villager, BlockPos station) {
		UUID id = villager.getUUID();
		if (Boolean.TRUE.equals(CARTOGRAPHER_MAP_COMPLETED.get(id))) {
			return;
		}
		CARTOGRAPHER_WAYPOINT_DWELL_START.remove(id);
		CARTOGRAPHER_EXPLORATION_POINTS.put(id, cartographerExplorationWaypoints(level, station));
		CARTOGRAPHER_EXPLORATION_INDEX.put(id, 0);
		CARTOGRAPHER_WORK_PHASE.put(id, CartographerWorkPhase.EXPLORE);
		CARTOGRAPHER_STATION.put(id, station);
		villager.stopUsingItem();
		ItemStack mapLocal = MapItem.create(level, station.getX(), station.getZ(), (byte) 2, false, false);
		villager.setItemSlot(EquipmentSlot.MAINHAND, mapLocal);
		villager.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
	}

	/**
	 * The nearest table within 14 blocks wins. When the villager has wandered out of range toward
	 * a waypoint, the table remembered at cycle start is used while it is still a table. With
	 * neither, all cycle state is cleared.
	 */
	private void handleCartographer(ServerLevel level, Villager villager) {
		BlockPos station = findNearestBlock(level, villager.blockPosition(), Blocks.CARTOGRAPHY_TABLE, 14);
		BlockPos cycleStation = CARTOGRAPHER_STATION.get(villager.getUUID());
		if (station == null && cycleStation != null && level.getBlockState(cycleStation).is(Blocks.CARTOGRAPHY_TABLE)) {
			station = cycleStation;
		}
		if (station == null) {
			clearCartographerWorkState(villager);
			return;
		}
		UUID id = villager.getUUID();
		// While a showcase session is queued for this villager, tickShowcaseSessions drives it and
		// the cycle waits.
		if (SHOWCASE_SESSION.containsKey(id)) {
			return;
		}
		if (!CARTOGRAPHER_WORK_PHASE.containsKey(id) && !Boolean.TRUE.equals(CARTOGRAPHER_MAP_COMPLETED.get(id))) {
			startCartographerExplorationCycle(level, villager, station);
		}
		CartographerWorkPhase phase = CARTOGRAPHER_WORK_PHASE.get(id);
		// Once the rush time arrives, exploring stops at once and the villager heads back, however
		// many waypoints remain.
		if (phase == CartographerWorkPhase.EXPLORE && cartographerMustRushBackToStation(level)) {
			CARTOGRAPHER_WAYPOINT_DWELL_START.remove(id);
			CARTOGRAPHER_WORK_PHASE.put(id, CartographerWorkPhase.RETURN);
			phase = CartographerWorkPhase.RETURN;
		}
		// Null only when today's map is completed: the villager idles until
		// clearCartographerWorkState resets it.
		if (phase == null) {
			return;
		}
		VillagerBrainDebug.cartographerPhaseDebug(level, villager, phase == CartographerWorkPhase.EXPLORE);
		switch (phase) {
			case EXPLORE -> {
				VillagerBrainConfig cfg = VillagerBrainConfig.get();
				List<BlockPos> pts = CARTOGRAPHER_EXPLORATION_POINTS.get(id);
				int idx = CARTOGRAPHER_EXPLORATION_INDEX.getOrDefault(id, 0);
				// All waypoints visited, or the list is missing: switch to RETURN and start
				// walking to the table in this same wave.
				if (pts == null || idx >= pts.size()) {
					CARTOGRAPHER_WAYPOINT_DWELL_START.remove(id);
					CARTOGRAPHER_WORK_PHASE.put(id, CartographerWorkPhase.RETURN);
					moveAndSwingBesideBlock(level, villager, station, VillagerBrainConfig.get().normalWorkSpeed);
					villager.getLookControl().setLookAt(station.getX() + 0.5D, station.getY() + 1.0D, station.getZ() + 0.5D);
					break;
				}
				BlockPos target = pts.get(idx);
				moveAndSwingAtExact(level, villager, target, VillagerBrainConfig.get().normalWorkSpeed);
				villager.getLookControl().setLookAt(target.getX() + 0.5D, target.getY() + 1.0D, target.getZ() + 0.5D);
				double reachSq = cfg.cartographerWaypointReachDistSq;
				double d2 = villager.distanceToSqr(target.getX() + 0.5D, target.getY(), target.getZ() + 0.5D);
				// The first wave within reach stamps the dwell start; a later wave advances the
				// index only once minTicks have passed; stepping out of reach restarts the wait.
				// Example: minTicks 60, arrival at tick 1000: the index moves on at the first
				// in-reach check at or after 1060. A minTicks of 0 or less advances on the second
				// in-reach wave.
				if (d2 < reachSq) {
					long now = level.getGameTime();
					int minTicks = cfg.cartographerMinTicksPerWaypoint;
					Long dwellStart = CARTOGRAPHER_WAYPOINT_DWELL_START.get(id);
					if (dwellStart == null) {
						CARTOGRAPHER_WAYPOINT_DWELL_START.put(id, now);
					} else if (minTicks <= 0 || now - dwellStart >= minTicks) {
						CARTOGRAPHER_EXPLORATION_INDEX.put(id, idx + 1);
						CARTOGRAPHER_WAYPOINT_DWELL_START.remove(id);
					}
				} else {
					CARTOGRAPHER_WAYPOINT_DWELL_START.remove(id);
				}
			}
			case RETURN -> {
				double returnReachSq = VillagerBrainConfig.get().cartographerReturnReachDistSq;
				moveAndSwingBesideBlock(level, villager, station, VillagerBrainConfig.get().normalWorkSpeed);
				villager.getLookControl().setLookAt(station.getX() + 0.5D, station.getY() + 1.0D, station.getZ() + 0.5D);
				// Reaching the table switches to PLACE; placing happens on the next wave.
				if (villager.distanceToSqr(station.getX() + 0.5D, station.getY(), station.getZ() + 0.5D) < returnReachSq) {
					CARTOGRAPHER_WORK_PHASE.put(id, CartographerWorkPhase.PLACE);
				}
			}
			case PLACE -> {
				ItemStack main = villager.getMainHandItem();
				// If the main hand no longer holds a filled map, a new cycle starts and hands out
				// a fresh one.
				if (!main.is(Items.FILLED_MAP)) {
					startCartographerExplorationCycle(level, villager, station);
					break;
				}
				VillagerBrainConfig cfg = VillagerBrainConfig.get();
				double reachSq = cfg.cartographerPlaceMapReachDistSq;
				double dSt = villager.distanceToSqr(station.getX() + 0.5D, station.getY(), station.getZ() + 0.5D);
				// PLACE has its own reach setting, so the villager keeps walking if RETURN let it
				// stop farther away.
				if (dSt >= reachSq) {
					moveAndSwingBesideBlock(level, villager, station, cfg.normalWorkSpeed);
					villager.getLookControl().setLookAt(station.getX() + 0.5D, station.getY() + 1.0D, station.getZ() + 0.5D);
					break;
				}
				// With placement off the map is discarded and the day counts as done, so no new
				// cycle starts until the next reset.
				if (!isShowcasePlacementEnabled()) {
					villager.stopUsingItem();
					villager.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
					villager.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
					CARTOGRAPHER_MAP_COMPLETED.put(id, true);
					CARTOGRAPHER_WORK_PHASE.remove(id);
					break;
				}
				// First try to hang the map directly in a frame at the table. On success the spot
				// is remembered, the day is marked complete and the cycle ends.
				long day = level.getGameTime() / 24000L;
				ensureShowcaseMemory(id, station);
				prepareShowcaseSitesForDailyReplace(level, id, station);
				Optional<ShowcaseTaskFrame> ft = findFrameShowcaseTask(level, station,
						showcaseSearchReserved(level, Collections.emptySet(), id), Direction.NORTH, main.copy(), id,
						showcaseHeadRelativeY(villager, station), false);
				if (ft.isPresent() && canSpawnShowcaseFrameHere(level, ft.get().anchor(), ft.get().face(), id)) {
					applyShowcasePlacement(level, id, station, ft.get());
					rememberShowcaseTask(id, station, ft.get());
					markShowcaseDayComplete(level, id);
					SHOWCASE_DAILY_ROUTINE_DAY.put(id, day);
					villager.stopUsingItem();
					villager.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
					villager.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
					CARTOGRAPHER_MAP_COMPLETED.put(id, true);
					CARTOGRAPHER_WORK_PHASE.remove(id);
					break;
				}
				// Otherwise a walking session is queued for a frame, flagged so that finishing it
				// sets the completion flag. If no frame spot is found, the session is empty and
				// not stored; with the phase removed and no completion flag, the next wave starts
				// a new exploration.
				PendingShowcaseSession session = new PendingShowcaseSession(station, id, showcaseHeadRelativeY(villager, station));
				session.cartographerMapFallback = true;
				ShowcaseBudget budget = new ShowcaseBudget();
				offerFrameTask(level, session, Direction.NORTH, main.copy(), budget);
				CARTOGRAPHER_WORK_PHASE.remove(id);
				beginShowcaseSessionIfNonEmpty(villager, session, level);
				SHOWCASE_DAILY_ROUTINE_DAY.put(id, day);
				villager.stopUsingItem();
				villager.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
				villager.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
			}
		}
	}

	/**
	 * Clerics hold a potion and work at the nearest brewing stand.
	 */
	private void handleCleric(ServerLevel level, Villager villager) {
		villager.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.POTION));
		BlockPos station = findNearestBlock(level, villager.blockPosition(), Blocks.BREWING_STAND, 14);
		if (station == null) {
			return;
		}
		VillagerBrainDebug.routineGlow(villager);
		moveAndSwingBesideBlock(level, villager, station, VillagerBrainConfig.get().normalWorkSpeed);
	}

	/**
	 * Masons hold stone bricks and work at the nearest stonecutter.
	 */
	private void handleMason(ServerLevel level, Villager villager) {
		villager.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STONE_BRICKS));
		BlockPos station = findNearestBlock(level, villager.blockPosition(), Blocks.STONECUTTER, 14);
		if (station == null) {
			return;
		}
		VillagerBrainDebug.routineGlow(villager);
		moveAndSwingBesideBlock(level, villager, station, VillagerBrainConfig.get().normalWorkSpeed);
	}

	/** Daily Mason pick for the showcase display block slot. */
	private Block masonShowcaseBlock(ServerLevel level, Villager villager) {
		Block[] pool = {
				Blocks.STONE,
				Blocks.COBBLESTONE,
				Blocks.STONE_BRICKS,
				Blocks.MOSSY_STONE_BRICKS,
				Blocks.CRACKED_STONE_BRICKS,
				Blocks.CHISELED_STONE_BRICKS,
				Blocks.SMOOTH_STONE,
				Blocks.POLISHED_ANDESITE,
				Blocks.ANDESITE,
				Blocks.DEEPSLATE,
				Blocks.COBBLED_DEEPSLATE,
				Blocks.POLISHED_DEEPSLATE,
				Blocks.DEEPSLATE_BRICKS,
				Blocks.POLISHED_BLACKSTONE,
				Blocks.BLACKSTONE,
				Blocks.AMETHYST_BLOCK,
				Blocks.SMALL_AMETHYST_BUD,
				Blocks.MEDIUM_AMETHYST_BUD,
				Blocks.LARGE_AMETHYST_BUD,
				Blocks.AMETHYST_CLUSTER,
				Blocks.CALCITE,
				Blocks.SMOOTH_BASALT
		};
		// floorMod keeps the index in 0..21 even when the low UUID bits make the sum negative. The
		// block stays the same all day for one villager and moves one step each day. Example: day
		// 5 plus low bits -3 gives 2, which is STONE_BRICKS.
		long day = level.getGameTime() / 24000L + villager.getUUID().getLeastSignificantBits();
		return pool[Math.floorMod(day, pool.length)];
	}

	/**
	 * After walking, the villager shoots at most once per actionFletcherTicks, and only at a
	 * remembered showcase target that is still a target block.
	 */
	private void handleFletcher(ServerLevel level, Villager villager) {
		villager.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BOW));
		BlockPos station = findNearestBlock(level, villager.blockPosition(), Blocks.FLETCHING_TABLE, 14);
		if (station == null) {
			return;
		}
		VillagerBrainDebug.routineGlow(villager);
		moveAndSwingBesideBlock(level, villager, station, VillagerBrainConfig.get().normalWorkSpeed);
		if (canAct(villager, level, "fletcher_shot", VillagerBrainConfig.get().actionFletcherTicks)) {
			BlockPos shotTarget = resolveFletcherShotTarget(level, villager);
			if (shotTarget != null) {
				shootAtTarget(level, villager, shotTarget);
			}
		}
	}

	/**
	 * Book for the librarian and game day; the kind of book and its texts are seeded from the villager UUID and day.
	 */
	public static ItemStack librarianDailyBook(ServerLevel level, Villager villager, long day) {
		// The seed mixes the low UUID bits with the day rotated 11 bits, so a villager draws the
		// same kind of book, title and text all day. The enchantments themselves come from the
		// level's random source and can differ between calls. Shares: t below 0.20 is a named book
		// with two lore lines (20%), below 0.52 an enchanted book (32%, falling back to a plain
		// book if nothing fits), otherwise a written book (48%).
		RandomSource r = RandomSource.create(Long.hashCode(
				villager.getUUID().getLeastSignificantBits() ^ Long.rotateLeft(day, 11)));
		float t = r.nextFloat();
		if (t < 0.20F) {
			ItemStack book = new ItemStack(Items.BOOK);
			book.set(DataComponents.CUSTOM_NAME, Component.literal(LibrarianBookTexts.randomTitle(r)));
			book.set(DataComponents.LORE, new ItemLore(List.of(
					Component.literal(LibrarianBookTexts.randomBodyLine(r)),
					Component.literal(LibrarianBookTexts.randomBodyLine(r)))));
			return book;
		}
		if (t < 0.52F) {
			ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
			if (!librarianTryAddWeightedEnchant(level, book)) {
				return new ItemStack(Items.BOOK);
			}
			// A second enchantment is tried with 12% chance; if none is compatible the book keeps
			// just one.
			if (r.nextFloat() < 0.12F) {
				librarianTryAddWeightedEnchant(level, book);
			}
			return book;
		}
		String title = LibrarianBookTexts.randomTitle(r);
		return LibrarianBookTexts.writtenBookStack(r, villager.getName().getString(), title);
	}

	/**
	 * Item frame showcase only: enchanted book, plain book, or writable book.
	 */
	public static ItemStack librarianItemFrameDisplayOnly(ServerLevel level, Villager villager, long day) {
		// Seeded from the high UUID bits and the day rotated 13, so the frame item differs from
		// the hand item. Shares: 38% enchanted (plain book if nothing fits, 15% chance of a second
		// enchantment), 34% plain book, 28% writable book.
		RandomSource r = RandomSource.create(Long.hashCode(villager.getUUID().getMostSignificantBits()
				^ Long.rotateLeft(day, 13) ^ 0xB00C1A70L));
		float t = r.nextFloat();
		if (t < 0.38F) {
			ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
			if (librarianTryAddWeightedEnchant(level, book)) {
				if (r.nextFloat() < 0.15F) {
					librarianTryAddWeightedEnchant(level, book);
				}
				return book;
			}
			return new ItemStack(Items.BOOK);
		}
		if (t < 0.72F) {
			return new ItemStack(Items.BOOK);
		}
		return new ItemStack(Items.WRITABLE_BOOK);
	}

	/** Weighted random pick among enchantments that fit the book and are compatible with those already on it. */
	private static boolean librarianTryAddWeightedEnchant(ServerLevel level, ItemStack book) {
		// Only enchanted books are accepted; any other stack returns false unchanged.
		if (!book.is(Items.ENCHANTED_BOOK)) {
			return false;
		}
		HolderLookup.RegistryLookup<Enchantment> lookup = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
		List<Holder<Enchantment>> pool = new ArrayList<>();
		List<Integer> weights = new ArrayList<>();
		// A candidate must be able to enchant the book and be compatible with every enchantment
		// already on it. Weights below 1 count as 1, so every candidate can be drawn.
		lookup.listElements().forEach(h -> {
			if (!h.value().canEnchant(book)) {
				return;
			}
			for (Object2IntMap.Entry<Holder<Enchantment>> ent : book.getEnchantments().entrySet()) {
				if (!Enchantment.areCompatible(h, ent.getKey())) {
					return;
				}
			}
			int w = h.value().getWeight();
			if (w < 1) {
				w = 1;
			}
			pool.add(h);
			weights.add(w);
		});
		if (pool.isEmpty()) {
			return false;
		}
		int total = 0;
		for (int w : weights) {
			total += w;
		}
		// Roulette pick over the summed weights. Example: weights 10, 5 and 1 (total 16) and a
		// draw of 12: 12 - 10 = 2 is not below 0, 2 - 5 = -3 is, so the second enchantment is
		// chosen.
		int pick = level.getRandom().nextInt(Math.max(1, total));
		Holder<Enchantment> chosen = pool.getFirst();
		for (int i = 0; i < pool.size(); i++) {
			pick -= weights.get(i);
			if (pick < 0) {
				chosen = pool.get(i);
				break;
			}
		}
		Enchantment e = chosen.value();
		// The level is uniform between the enchantment's minimum and maximum level, inclusive.
		int lvl = level.getRandom().nextInt(e.getMaxLevel() - e.getMinLevel() + 1) + e.getMinLevel();
		book.enchant(chosen, lvl);
		return true;
	}

	/**
	 * The lectern comes from VillagerWorkstationSimTick; without one nothing changes, not even the
	 * held item. The day's book is handed as a copy, and the lectern placement is attempted every
	 * wave after the walk.
	 */
	private void handleLibrarian(ServerLevel level, Villager villager) {
		BlockPos station = VillagerWorkstationSimTick.librarianWorkstationLecternPos(level, villager);
		if (station == null) {
			return;
		}
		ItemStack bookDisplay = librarianDailyBook(level, villager, level.getGameTime() / 24000L);
		villager.setItemInHand(InteractionHand.MAIN_HAND, bookDisplay.copy());
		VillagerBrainDebug.routineGlow(villager);
		moveAndSwingBesideBlock(level, villager, station, VillagerBrainConfig.get().normalWorkSpeed);
		VillagerWorkstationSimTick.tryPlaceBookInWorkstationLectern(level, villager);
	}

	/**
	 * The butcher counts adults of each target species inside pens within 48 blocks, then picks
	 * the nearest in-pen adult within 24 blocks whose species has more than two adults. Example: 3
	 * cows and 2 pigs give only cows as targets; after one kill 2 cows remain and none qualify.
	 * Counts are a snapshot for this wave.
	 */
	private void handleButcher(ServerLevel level, Villager villager) {
		villager.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_AXE));
		// Drops within 22 blocks are collected every wave, target or not.
		vacuumItemDropsNear(level, villager, 22.0D);
		List<Animal> wide = level.getEntities(
				EntityTypeTest.forClass(Animal.class),
				villager.getBoundingBox().inflate(48.0D),
				a -> BUTCHER_TARGETS.contains(a.getType()) && !a.isBaby()
		);
		Map<EntityType<?>, Integer> adultsInPenByType = new HashMap<>();
		for (Animal a : wide) {
			if (!isInsidePen(level, a.blockPosition())) {
				continue;
			}
			adultsInPenByType.merge(a.getType(), 1, Integer::sum);
		}
		AABB chooseBox = villager.getBoundingBox().inflate(24.0D);
		Animal target = null;
		double best = Double.MAX_VALUE;
		for (Animal animal : wide) {
			if (!chooseBox.intersects(animal.getBoundingBox()) || !isInsidePen(level, animal.blockPosition())) {
				continue;
			}
			int count = adultsInPenByType.getOrDefault(animal.getType(), 0);
			if (count <= BUTCHER_MIN_ADULTS_PER_SPECIES_ALIVE) {
				continue;
			}
			double d = villager.distanceToSqr(animal);
			if (d < best) {
				best = d;
				target = animal;
			}
		}
		if (target != null) {
			VillagerBrainDebug.routineGlow(villager);
			navigateButcherTowardAnimal(level, villager, target);
			vacuumItemDropsNear(level, villager, 24.0D);
			if (canAct(villager, level, "butcher_attack", VillagerBrainConfig.get().actionButcherTicks)
					&& isTouchingMob(villager, target)) {
				int sameType = adultsInPenByType.getOrDefault(target.getType(), 0);
				if (sameType <= BUTCHER_MIN_ADULTS_PER_SPECIES_ALIVE) {
					butcherPrewindBreeding(level, villager);
					return;
				}
				Vec3 deathOrigin = target.position();
				// Float.MAX_VALUE damage, sourced as a mob attack by the villager, kills in one
				// hit. The death spot is read first so the vacuum can aim at it after the animal
				// is gone.
				target.hurtServer(level, level.damageSources().mobAttack(villager), Float.MAX_VALUE);
				villager.swing(InteractionHand.MAIN_HAND);
				BUTCHER_KILL_LOOT_FOCUS.put(
						villager.getUUID(),
						new KillLootFocus(deathOrigin, level.getGameTime() + BUTCHER_KILL_LOOT_FOCUS_TICKS)
				);
				vacuumItemDropsNearAndAt(level, villager, deathOrigin, 32.0D);
			}
		}
		// Breeding refill runs at the end of every wave, whether or not an animal was struck.
		butcherPrewindBreeding(level, villager);
	}

	/** Whether a living villager with this id is in any of the server's levels, not only this one. */
	private static boolean isLivingVillagerInAnyLevel(ServerLevel level, UUID id) {
		for (ServerLevel each : level.getServer().getAllLevels()) {
			if (each.getEntity(id) instanceof Villager v && v.isAlive()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs at the configured interval. Expired focuses are removed first, and the loop walks a
	 * copy so entries can be removed inside it. A focus is dropped once its villager is dead in
	 * every level or no longer a butcher; otherwise drops within 36 blocks of both the villager
	 * and the kill spot are pulled in.
	 */
	private void tickButcherKillLootVacuum(ServerLevel level) {
		if (BUTCHER_KILL_LOOT_FOCUS.isEmpty()) {
			return;
		}
		int every = Math.max(1, VillagerBrainConfig.get().butcherKillLootVacuumEveryTicks);
		if (level.getGameTime() % every != 0L) {
			return;
		}
		long now = level.getGameTime();
		BUTCHER_KILL_LOOT_FOCUS.entrySet().removeIf(e -> e.getValue().untilGameTime < now);
		for (Map.Entry<UUID, KillLootFocus> e : new ArrayList<>(BUTCHER_KILL_LOOT_FOCUS.entrySet())) {
			Entity ent = level.getEntity(e.getKey());
			if (!(ent instanceof Villager v) || !v.isAlive()) {
				// A butcher in another of the server's levels keeps its focus for that level's tick.
				if (!isLivingVillagerInAnyLevel(level, e.getKey())) {
					BUTCHER_KILL_LOOT_FOCUS.remove(e.getKey());
				}
				continue;
			}
			if (!v.getVillagerData().profession().is(VillagerProfession.BUTCHER)) {
				BUTCHER_KILL_LOOT_FOCUS.remove(e.getKey());
				continue;
			}
			vacuumItemDropsNearAndAt(level, v, e.getValue().origin(), 36.0D);
		}
	}

	/**
	 * During work time, every max(4, configured) ticks, each active butcher pulls in drops within
	 * 30 blocks, independent of the 20-tick waves.
	 */
	private void tickButcherWorkDropVacuum(ServerLevel level, Iterable<Villager> activeVillagers) {
		if (!isWorkTime(level)) {
			return;
		}
		int every = Math.max(4, VillagerBrainConfig.get().butcherWorkVacuumEveryTicks);
		if (level.getGameTime() % every != 0L) {
			return;
		}
		for (Villager v : activeVillagers) {
			if (!v.getVillagerData().profession().is(VillagerProfession.BUTCHER)) {
				continue;
			}
			vacuumItemDropsNear(level, v, 30.0D);
		}
	}

	/**
	 * Between clock 8600 and 9000, at most every 80 ticks, every adult target-species animal in a
	 * pen within 40 blocks that is not already in love gets 600 ticks of love mode, so pairs can
	 * breed to replace culled animals.
	 */
	private void butcherPrewindBreeding(ServerLevel level, Villager villager) {
		long clock = level.getOverworldClockTime() % 24000L;
		if (clock < BUTCHER_BREED_PREWIND_CLOCK_START || clock > 9000L) {
			return;
		}
		if (!canAct(villager, level, "butcher_prewind_breed", 80)) {
			return;
		}
		List<Animal> inPen = level.getEntities(
				EntityTypeTest.forClass(Animal.class),
				villager.getBoundingBox().inflate(40.0D),
				a -> BUTCHER_TARGETS.contains(a.getType())
						&& !a.isBaby()
						&& isInsidePen(level, a.blockPosition())
		);
		for (Animal a : inPen) {
			if (a.isInLove()) {
				continue;
			}
			a.setInLoveTime(600);
		}
	}

	/**
	 * The nearest shearable adult sheep within 20 blocks is chosen. Beyond 10 blocks the
	 * fence-aware path is used, between about 3.46 and 10 blocks a direct path, and inside reach
	 * the villager stops and faces it.
	 */
	private void handleShepherd(ServerLevel level, Villager villager) {
		villager.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.SHEARS));
		vacuumItemDropsNear(level, villager, 4.0D);
		List<Sheep> sheep = level.getEntities(
				EntityTypeTest.forClass(Sheep.class),
				villager.getBoundingBox().inflate(20.0D),
				s -> !s.isBaby() && s.readyForShearing()
		);
		if (sheep.isEmpty()) {
			return;
		}
		Sheep target = null;
		double best = Double.MAX_VALUE;
		for (Sheep s : sheep) {
			double d = villager.distanceToSqr(s);
			if (d < best) {
				best = d;
				target = s;
			}
		}
		if (target == null) {
			return;
		}
		VillagerBrainDebug.routineGlow(villager);
		double d2 = villager.distanceToSqr(target);
		if (d2 > 10.0D * 10.0D) {
			navigateThroughFencesTowardAnimal(level, villager, target);
		} else if (d2 > SHEPHERD_SHEAR_REACH_SQ) {
			villager.getNavigation().moveTo(target, VillagerBrainConfig.get().normalWorkSpeed);
		} else {
			villager.getNavigation().stop();
			villager.getLookControl().setLookAt(target, 60.0F, 40.0F);
		}
		// Shearing needs reach, line of sight and the cooldown. A fresh shears stack is passed
		// each time, so nothing wears down. Drops within 5.5 blocks are collected right after.
		if (d2 <= SHEPHERD_SHEAR_REACH_SQ && villager.hasLineOfSight(target)
				&& canAct(villager, level, "shepherd_shear", VillagerBrainConfig.get().actionShepherdTicks)) {
			target.shear(level, SoundSource.NEUTRAL, new ItemStack(Items.SHEARS));
			villager.swing(InteractionHand.MAIN_HAND);
			vacuumItemDropsNear(level, villager, 5.5D);
		}
	}

	/**
	 * The cooldown gates the whole action, including the walk, so the villager only re-paths every
	 * actionWorkstationTicks. It swings when within 6 blocks of the goal cell.
	 */
	private void handleWorkstation(ServerLevel level, Villager villager, WorkstationAction action) {
		villager.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(action.tool()));
		if (!canAct(villager, level, "workstation_act", VillagerBrainConfig.get().actionWorkstationTicks)) {
			return;
		}
		BlockPos station = findNearestBlock(level, villager.blockPosition(), action.station(), 14);
		if (station == null) {
			return;
		}
		VillagerBrainDebug.routineGlow(villager);
		Vec3 workGoal = navigationGoalBesideBlock(level, station, villager.blockPosition());
		villager.getNavigation().moveTo(workGoal.x, workGoal.y, workGoal.z, VillagerBrainConfig.get().normalWorkSpeed);
		if (villager.distanceToSqr(workGoal) < 6.0D * 6.0D) {
			villager.swing(InteractionHand.MAIN_HAND);
		}
	}

	/**
	 * Foot cell for pathing / work swings: air at feet and head, and a non-air block below.
	 */
	private static boolean isStandableFeetCell(ServerLevel level, BlockPos feet) {
		if (!level.getBlockState(feet).isAir()) {
			return false;
		}
		if (!level.getBlockState(feet.above()).isAir()) {
			return false;
		}
		// Any non-air block below counts as floor, whether or not it is solid.
		return !level.getBlockState(feet.below()).isAir();
	}

	/**
	 * Standable cell horizontally beside the work block, preferring the side facing {@code hintFeet};
	 * falls back to the work block's center when no side is standable.
	 */
	private static Vec3 navigationGoalBesideBlock(ServerLevel level, BlockPos work, BlockPos hintFeet) {
		// The direction to the hint is flattened to the horizontal plane; when the hint is on the
		// block itself, east (+x) is used. Among the standable horizontal neighbours, the one
		// whose direction has the largest dot product with the hint wins. Example: villager at
		// work + (3, 0, -1) gives about (0.95, 0, -0.32): east scores 0.95, north 0.32, so east is
		// chosen if standable.
		Vec3 workBottom = Vec3.atBottomCenterOf(work);
		Vec3 toHint = Vec3.atBottomCenterOf(hintFeet).subtract(workBottom);
		toHint = new Vec3(toHint.x, 0.0D, toHint.z);
		if (toHint.lengthSqr() < 1.0E-4D) {
			toHint = new Vec3(1.0D, 0.0D, 0.0D);
		} else {
			toHint = toHint.normalize();
		}
		Direction best = null;
		double bestDot = Double.NEGATIVE_INFINITY;
		for (Direction dir : Direction.Plane.HORIZONTAL) {
			BlockPos feet = work.relative(dir);
			if (!isStandableFeetCell(level, feet)) {
				continue;
			}
			Vec3 step = Vec3.atBottomCenterOf(feet).subtract(workBottom);
			Vec3 horiz = new Vec3(step.x, 0.0D, step.z).normalize();
			double dot = horiz.dot(toHint);
			if (dot > bestDot) {
				bestDot = dot;
				best = dir;
			}
		}
		if (best != null) {
			return Vec3.atBottomCenterOf(work.relative(best));
		}
		for (Direction dir : Direction.Plane.HORIZONTAL) {
			BlockPos feet = work.relative(dir);
			if (isStandableFeetCell(level, feet)) {
				return Vec3.atBottomCenterOf(feet);
			}
		}
		// With no standable neighbour the goal is the work block's own bottom centre.
		return new Vec3(work.getX() + 0.5D, work.getY(), work.getZ() + 0.5D);
	}

	/** Neighbor of the item-frame anchor along {@code face} if standable, else a cell beside the anchor. */
	private static Vec3 showcaseApproachInFrontOfFrame(ServerLevel level, BlockPos anchor, Direction face, BlockPos hintFeet) {
		// The cell the frame faces is where a villager would stand to reach it.
		BlockPos inFront = anchor.relative(face);
		if (isStandableFeetCell(level, inFront)) {
			return Vec3.atBottomCenterOf(inFront);
		}
		return navigationGoalBesideBlock(level, anchor, hintFeet);
	}

	/**
	 * Walks to the bottom centre of pos. The swing cooldown key "swing" is shared with
	 * moveAndSwingBesideBlock, so the two cannot double the swing rate.
	 */
	private void moveAndSwingAtExact(ServerLevel level, Villager villager, BlockPos pos, double speed) {
		double cx = pos.getX() + 0.5D;
		double cy = pos.getY();
		double cz = pos.getZ() + 0.5D;
		villager.getNavigation().moveTo(cx, cy, cz, speed);
		if (villager.distanceToSqr(cx, cy, cz) < WORKSTATION_REACH_DIST_SQ
				&& canAct(villager, level, "swing", VillagerBrainConfig.get().actionSwingTicks)) {
			villager.swing(InteractionHand.MAIN_HAND);
		}
	}

	private void moveAndSwingBesideBlock(ServerLevel level, Villager villager, BlockPos work, double speed) {
		Vec3 goal = navigationGoalBesideBlock(level, work, villager.blockPosition());
		villager.getNavigation().moveTo(goal.x, goal.y, goal.z, speed);
		if (villager.distanceToSqr(goal) < WORKSTATION_REACH_DIST_SQ
				&& canAct(villager, level, "swing", VillagerBrainConfig.get().actionSwingTicks)) {
			villager.swing(InteractionHand.MAIN_HAND);
		}
	}

	/**
	 * Both conditions are needed: 1.5 blocks or less and clear line of sight.
	 */
	private boolean isTouchingMob(Villager villager, Animal target) {
		return villager.distanceToSqr(target) <= TOUCH_DISTANCE_SQ && villager.hasLineOfSight(target);
	}

	private void navigateButcherTowardAnimal(ServerLevel level, Villager villager, Animal target) {
		navigateThroughFencesTowardAnimal(level, villager, target);
	}

	/**
	 * If a fence or closed gate lies on the line to the animal, the villager first walks to the
	 * nearest gate around both positions and opens it once within 1.95 blocks. With no gate found,
	 * or once it is open, it paths straight at the animal.
	 */
	private void navigateThroughFencesTowardAnimal(ServerLevel level, Villager villager, Animal target) {
		BlockPos vPos = villager.blockPosition();
		BlockPos tPos = target.blockPosition();
		if (fenceBarrierBetweenVillagerAndAnimal(level, villager, target)) {
			Optional<BlockPos> gateOpt = findNearestFenceGateInCorridor(level, vPos, tPos);
			if (gateOpt.isPresent()) {
				BlockPos gate = gateOpt.get();
				double dGate = villager.distanceToSqr(gate.getX() + 0.5D, gate.getY(), gate.getZ() + 0.5D);
				if (dGate > FENCE_GATE_OPEN_MAX_DIST_SQ) {
					villager.getNavigation().moveTo(gate.getX() + 0.5D, gate.getY(), gate.getZ() + 0.5D, VillagerBrainConfig.get().normalWorkSpeed);
					return;
				}
				tryOpenAdjacentFenceGate(level, villager, gate);
			}
		}
		villager.getNavigation().moveTo(target, VillagerBrainConfig.get().normalWorkSpeed);
	}

	/**
	 * Opens only a closed gate within reach, at most once per 14 ticks per villager; the cooldown
	 * key is shared with openNearbyFenceGates.
	 */
	private void tryOpenAdjacentFenceGate(ServerLevel level, Villager villager, BlockPos gatePos) {
		BlockState state = level.getBlockState(gatePos);
		if (!(state.getBlock() instanceof FenceGateBlock) || state.getValue(FenceGateBlock.OPEN)) {
			return;
		}
		double d2 = villager.distanceToSqr(gatePos.getX() + 0.5D, gatePos.getY(), gatePos.getZ() + 0.5D);
		if (d2 > FENCE_GATE_OPEN_MAX_DIST_SQ) {
			return;
		}
		if (!canAct(villager, level, "fence_gate_near", 14)) {
			return;
		}
		villager.swing(InteractionHand.MAIN_HAND);
		// Sets the open property directly, without using the gate's interaction.
		level.setBlock(gatePos, state.setValue(FenceGateBlock.OPEN, true), 10);
	}

	/**
	 * Samples 27 interior points (i = 1..27 of 28) on the segment between the two positions. Any
	 * fence or closed gate at a sample counts as a barrier. Example: 14 blocks apart gives a
	 * sample every half block; longer distances leave wider gaps between samples.
	 */
	private boolean fenceBarrierBetweenVillagerAndAnimal(ServerLevel level, Villager villager, Animal target) {
		double vx = villager.getX();
		double vy = villager.getY();
		double vz = villager.getZ();
		double ax = target.getX();
		double ay = target.getY();
		double az = target.getZ();
		int steps = 28;
		for (int i = 1; i < steps; i++) {
			double t = i / (double) steps;
			BlockPos p = BlockPos.containing(vx + (ax - vx) * t, vy + (ay - vy) * t, vz + (az - vz) * t);
			BlockState s = level.getBlockState(p);
			if (s.is(BlockTags.FENCES)) {
				return true;
			}
			if (s.getBlock() instanceof FenceGateBlock && !s.getValue(FenceGateBlock.OPEN)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Searches the box spanning both positions, padded 2 blocks horizontally and 1 vertically, for
	 * the gate closest to a. Open and closed gates both count.
	 */
	private Optional<BlockPos> findNearestFenceGateInCorridor(ServerLevel level, BlockPos a, BlockPos b) {
		int pad = 2;
		int minX = Math.min(a.getX(), b.getX()) - pad;
		int maxX = Math.max(a.getX(), b.getX()) + pad;
		int minZ = Math.min(a.getZ(), b.getZ()) - pad;
		int maxZ = Math.max(a.getZ(), b.getZ()) + pad;
		int minY = Math.min(a.getY(), b.getY()) - 1;
		int maxY = Math.max(a.getY(), b.getY()) + 1;
		BlockPos best = null;
		double bestD = Double.MAX_VALUE;
		for (int x = minX; x <= maxX; x++) {
			for (int z = minZ; z <= maxZ; z++) {
				for (int y = minY; y <= maxY; y++) {
					BlockPos p = new BlockPos(x, y, z);
					BlockState s = level.getBlockState(p);
					if (!(s.getBlock() instanceof FenceGateBlock)) {
						continue;
					}
					double d = a.distSqr(p);
					if (d < bestD) {
						bestD = d;
						best = p;
					}
				}
			}
		}
		return Optional.ofNullable(best);
	}

	/**
	 * Scans a 7×5×7 box around the villager. Closed gates within 1.95 blocks open, subject to the
	 * shared 14-tick cooldown. Open gates between 2.65 and 12 blocks away close, unless another
	 * villager or a player stands near them.
	 */
	private void openNearbyFenceGates(ServerLevel level, Villager villager) {
		BlockPos center = villager.blockPosition();
		int r = 3;
		for (int dx = -r; dx <= r; dx++) {
			for (int dy = -2; dy <= 2; dy++) {
				for (int dz = -r; dz <= r; dz++) {
					BlockPos gatePos = center.offset(dx, dy, dz);
					BlockState state = level.getBlockState(gatePos);
					if (!(state.getBlock() instanceof FenceGateBlock)) {
						continue;
					}
					double d2 = villager.distanceToSqr(gatePos.getX() + 0.5D, gatePos.getY(), gatePos.getZ() + 0.5D);
					if (!state.getValue(FenceGateBlock.OPEN)) {
						if (d2 <= FENCE_GATE_OPEN_MAX_DIST_SQ && canAct(villager, level, "fence_gate_near", 14)) {
							villager.swing(InteractionHand.MAIN_HAND);
							level.setBlock(gatePos, state.setValue(FenceGateBlock.OPEN, true), 10);
						}
					} else {
						if (d2 >= FENCE_GATE_CLOSE_AFTER_DIST_SQ && d2 < (12.0D * 12.0D) && !hasOtherActorNearGate(level, gatePos, villager)) {
							level.setBlock(gatePos, state.setValue(FenceGateBlock.OPEN, false), 10);
						}
					}
				}
			}
		}
	}

	/**
	 * Counts any living villager or player other than the given one within the gate's block box
	 * grown by 1.15.
	 */
	private boolean hasOtherActorNearGate(ServerLevel level, BlockPos gatePos, Villager ignore) {
		AABB nearGate = new AABB(gatePos).inflate(1.15D);
		return !level.getEntities(
				EntityTypeTest.forClass(Entity.class),
				nearGate,
				e -> e.isAlive() && e != ignore && (e instanceof Villager || e instanceof Player)
		).isEmpty();
	}

	private static boolean isNitwitQuietHours(ServerLevel level) {
		long t = level.getOverworldClockTime() % 24000L;
		return t >= NITWIT_QUIET_CLOCK_START || t < NITWIT_QUIET_CLOCK_END;
	}

	/**
	 * Goal point in front of the player that sways side to side and slightly back and forth over time.
	 */
	private static Vec3 nitwitPingPongGoalInFrontOf(ServerLevel level, Villager nitwit, Player player) {
		// The goal point is in front of the player. Forward is the flattened look vector; when the
		// player looks straight up or down it is rebuilt from yaw. Forward distance swings 1.05 ±
		// 0.22 and sideways offset ± 0.95 at 0.14 radians per tick, about a 45-tick period. The
		// entity id and UUID offsets keep nitwits out of step with one another.
		Vec3 fwd = player.getForward();
		fwd = new Vec3(fwd.x, 0.0D, fwd.z);
		if (fwd.lengthSqr() < 1.0E-6D) {
			float yr = player.getYRot() * ((float) Math.PI / 180.0F);
			fwd = new Vec3(-Mth.sin(yr), 0.0D, Mth.cos(yr));
		} else {
			fwd = fwd.normalize();
		}
		Vec3 right = new Vec3(-fwd.z, 0.0D, fwd.x);
		double phase = level.getGameTime() * 0.14D + nitwit.getId() * 0.017D;
		double distFwd = 1.05D + 0.22D * Mth.sin((float) (level.getGameTime() * 0.07D + nitwit.getUUID().getLeastSignificantBits() * 0.01D));
		double wobble = 0.95D * Mth.sin((float) phase);
		return player.position()
				.add(0.0D, 0.02D, 0.0D)
				.add(fwd.scale(distFwd))
				.add(right.scale(wobble));
	}

	/**
	 * During quiet hours this runs every tick only to drop every lock. Otherwise it runs every
	 * nitwitTickEvery ticks: a lock holds while the player is alive and within 10 blocks, and a
	 * new lock needs a non-creative, non-spectator player within 5 blocks. Example: locked at 4.9
	 * blocks, the nitwit keeps following until the player is beyond 10.
	 */
	private void tickNitwitAnnoyance(ServerLevel level, Iterable<Villager> activeVillagers) {
		boolean quiet = isNitwitQuietHours(level);
		int nitEvery = Math.max(1, VillagerBrainConfig.get().nitwitTickEvery);
		if (!quiet && level.getGameTime() % nitEvery != 0L) {
			return;
		}
		double triggerDistSq = 25.0D;
		double releaseDistSq = 100.0D;
		double searchDistSq = 24.0D * 24.0D;
		for (Villager villager : activeVillagers) {
			if (!villager.getVillagerData().profession().is(VillagerProfession.NITWIT)) {
				continue;
			}
			UUID id = villager.getUUID();
			if (quiet) {
				NITWIT_AGGRO.remove(id);
				NITWIT_FOCUS_PLAYER.remove(id);
				continue;
			}
			UUID focusId = NITWIT_FOCUS_PLAYER.get(id);
			ServerPlayer focused = null;
			if (focusId != null) {
				// Only players in this level are searched, so a player who changed dimension
				// counts as lost.
				for (ServerPlayer sp : level.players()) {
					if (sp.getUUID().equals(focusId)) {
						focused = sp;
						break;
					}
				}
			}
			double focusDistSq = Double.MAX_VALUE;
			if (focused != null) {
				focusDistSq = villager.distanceToSqr(focused);
			}
			boolean lockLost = focused == null || !focused.isAlive() || focusDistSq > releaseDistSq;
			if (lockLost) {
				NITWIT_AGGRO.remove(id);
				NITWIT_FOCUS_PLAYER.remove(id);
				focused = null;
				ServerPlayer pick = null;
				double bestPick = Double.MAX_VALUE;
				for (ServerPlayer sp : level.players()) {
					if (!sp.isAlive() || sp.isCreative() || sp.isSpectator()) {
						continue;
					}
					double d = villager.distanceToSqr(sp);
					if (d > searchDistSq || d > triggerDistSq) {
						continue;
					}
					if (d < bestPick) {
						bestPick = d;
						pick = sp;
					}
				}
				if (pick == null) {
					continue;
				}
				NITWIT_AGGRO.put(id, true);
				NITWIT_FOCUS_PLAYER.put(id, pick.getUUID());
				focused = pick;
				focusDistSq = bestPick;
			} else {
				NITWIT_AGGRO.put(id, true);
			}
			Vec3 goal = nitwitPingPongGoalInFrontOf(level, villager, focused);
			VillagerBrainDebug.routineGlow(villager, 25);
			villager.getNavigation().moveTo(goal.x, goal.y, goal.z, VillagerBrainConfig.get().nitwitChaseSpeed);
			villager.getLookControl().setLookAt(focused, 50.0F, 40.0F);
			// The swing happens only within 2 blocks of the player, at most every 10 ticks.
			if (focusDistSq < 4.0D && canAct(villager, level, "nitwit_swing", 10)) {
				villager.swing(InteractionHand.MAIN_HAND);
			}
		}
	}

	/**
	 * Gathers living villagers inside each player's box grown by activeVillagerPlayerRadius; the
	 * HashSet removes villagers near several players. With no players in this level the set is
	 * empty and all villager logic here idles.
	 */
	public static Set<Villager> collectActiveVillagers(ServerLevel level) {
		Set<Villager> villagers = new HashSet<>();
		List<ServerPlayer> players = level.players();
		if (players.isEmpty()) {
			return villagers;
		}
		double r = VillagerBrainConfig.get().activeVillagerPlayerRadius;
		for (Player player : players) {
			AABB around = player.getBoundingBox().inflate(r);
			villagers.addAll(level.getEntities(EntityTypeTest.forClass(Villager.class), around, Entity::isAlive));
		}
		return villagers;
	}

	/**
	 * Runs at most every max(20, configured) ticks per villager. The first check only records the
	 * position. After that, if navigation is active and horizontal movement since the last check
	 * is below pathStuckDistanceSq, the path is stopped and recomputed.
	 */
	private void enforcePathGuardrails(ServerLevel level, Villager villager) {
		long now = level.getGameTime();
		long interval = Math.max(20, VillagerBrainConfig.get().pathStuckCheckTicks);
		long last = LAST_PATH_CHECK.getOrDefault(villager.getUUID(), Long.MIN_VALUE / 4L);
		if (now - last < interval) {
			return;
		}
		LAST_PATH_CHECK.put(villager.getUUID(), now);
		Vec2Like current = new Vec2Like(villager.getX(), villager.getZ());
		Vec2Like prev = LAST_PATH_POS.put(villager.getUUID(), current);
		if (prev == null) {
			return;
		}
		if (villager.getNavigation().isInProgress() && prev.distanceToSqr(current) < VillagerBrainConfig.get().pathStuckDistanceSq) {
			villager.getNavigation().stop();
			villager.getNavigation().recomputePath();
		}
	}

	/**
	 * Professions whose work includes showcase displays; all others are skipped by the showcase
	 * routines.
	 */
	private static boolean villagerUsesShowcaseDisplays(Villager villager) {
		Holder<VillagerProfession> profession = villager.getVillagerData().profession();
		return profession.is(VillagerProfession.LEATHERWORKER)
				|| profession.is(VillagerProfession.ARMORER)
				|| profession.is(VillagerProfession.TOOLSMITH)
				|| profession.is(VillagerProfession.WEAPONSMITH)
				|| profession.is(VillagerProfession.CLERIC)
				|| profession.is(VillagerProfession.MASON)
				|| profession.is(VillagerProfession.FLETCHER)
				|| profession.is(VillagerProfession.LIBRARIAN)
				|| profession.is(VillagerProfession.CARTOGRAPHER);
	}

	/**
	 * Uses the same station lookups as the profession handlers, so displays are built around the
	 * block the villager actually works at.
	 */
	private @Nullable BlockPos resolveShowcaseStation(ServerLevel level, Villager villager) {
		Holder<VillagerProfession> profession = villager.getVillagerData().profession();
		BlockPos center = villager.blockPosition();
		if (profession.is(VillagerProfession.LEATHERWORKER)) {
			return VillagerWorkstationSimTick.nearestLeatherworkerCauldron(level, center, 14);
		}
		if (profession.is(VillagerProfession.ARMORER)) {
			return findNearestBlock(level, center, Blocks.BLAST_FURNACE, 14);
		}
		if (profession.is(VillagerProfession.TOOLSMITH)) {
			return findNearestBlock(level, center, Blocks.SMITHING_TABLE, 14);
		}
		if (profession.is(VillagerProfession.WEAPONSMITH)) {
			return findNearestBlock(level, center, Blocks.GRINDSTONE, 14);
		}
		if (profession.is(VillagerProfession.CLERIC)) {
			return findNearestBlock(level, center, Blocks.BREWING_STAND, 14);
		}
		if (profession.is(VillagerProfession.MASON)) {
			return findNearestBlock(level, center, Blocks.STONECUTTER, 14);
		}
		if (profession.is(VillagerProfession.FLETCHER)) {
			return findNearestBlock(level, center, Blocks.FLETCHING_TABLE, 14);
		}
		if (profession.is(VillagerProfession.LIBRARIAN)) {
			return VillagerWorkstationSimTick.librarianWorkstationLecternPos(level, villager);
		}
		if (profession.is(VillagerProfession.CARTOGRAPHER)) {
			return findNearestBlock(level, center, Blocks.CARTOGRAPHY_TABLE, 14);
		}
		return null;
	}

	/**
	 * Builds one day's queue for a profession. Each offer respects the per-session budget and
	 * skips a slot whose remembered piece still exists, so this returns null when nothing needs
	 * placing. The fletcher's target is offered first and the avoid flag is set before the frame
	 * search, so the frame never touches the target.
	 */
	private @Nullable PendingShowcaseSession buildDailyShowcaseSession(ServerLevel level, Villager villager, BlockPos station) {
		UUID id = villager.getUUID();
		Holder<VillagerProfession> profession = villager.getVillagerData().profession();
		PendingShowcaseSession session = new PendingShowcaseSession(station, id, showcaseHeadRelativeY(villager, station));
		ShowcaseBudget budget = new ShowcaseBudget();
		if (profession.is(VillagerProfession.LEATHERWORKER)) {
			// Salt 0 or 1 gives one of two palettes for the day.
			List<DyeColor> palette = dailyDyes(level, villager, level.getRandom().nextInt(2));
			offerStandTask(level, session, true, new StandLoadout(
					dyedLeather(Items.LEATHER_CHESTPLATE, palette),
					dyedLeather(Items.LEATHER_LEGGINGS, palette),
					dyedLeather(Items.LEATHER_BOOTS, palette),
					dyedLeather(Items.LEATHER_HELMET, palette),
					ItemStack.EMPTY), budget);
		} else if (profession.is(VillagerProfession.ARMORER)) {
			offerStandTask(level, session, false, randomArmorLoadout(level, level.getRandom().nextBoolean()), budget);
		} else if (profession.is(VillagerProfession.TOOLSMITH)) {
			offerStandTask(level, session, true, new StandLoadout(ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY,
					ItemStack.EMPTY, maybeEnchant(level, randomTool(level), 0.12F)), budget);
		} else if (profession.is(VillagerProfession.WEAPONSMITH)) {
			offerStandTask(level, session, true, new StandLoadout(ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY,
					ItemStack.EMPTY, maybeEnchant(level, randomWeapon(level), 0.14F)), budget);
		} else if (profession.is(VillagerProfession.CLERIC)) {
			offerFrameTask(level, session, Direction.NORTH, VillagerAlchemy.clericItemFramePotion(level.getRandom()), budget);
		} else if (profession.is(VillagerProfession.MASON)) {
			offerBlockTask(level, session, masonShowcaseBlock(level, villager), budget);
		} else if (profession.is(VillagerProfession.FLETCHER)) {
			session.avoidItemFrameAnchorsNearReserved = true;
			offerTargetTask(level, session, budget);
			offerFrameTask(level, session, Direction.NORTH, FletcherArrowShowcase.itemFrameArrow(level.getRandom()), budget);
		} else if (profession.is(VillagerProfession.LIBRARIAN)) {
			offerFrameTask(level, session, Direction.NORTH, librarianItemFrameDisplayOnly(level, villager, level.getGameTime() / 24000L).copy(), budget);
		} else if (profession.is(VillagerProfession.CARTOGRAPHER)) {
			// The map scale is random between 1 and 3.
			ItemStack map = MapItem.create(level, station.getX(), station.getZ(), (byte) (1 + level.getRandom().nextInt(3)), false, false);
			offerFrameTask(level, session, Direction.NORTH, map, budget);
		} else {
			return null;
		}
		return session.tasks.isEmpty() ? null : session;
	}

	/**
	 * When the villager is out of search range at the start of work, the remembered station is
	 * used instead.
	 */
	private @Nullable BlockPos resolveShowcaseStationForDaily(ServerLevel level, Villager villager) {
		BlockPos found = resolveShowcaseStation(level, villager);
		if (found != null) {
			return found;
		}
		ShowcaseStationMemory mem = SHOWCASE_PLACEMENT_MEMORY.get(villager.getUUID());
		return mem != null ? mem.station : null;
	}

	/**
	 * Drops memory slots whose spot can no longer host a piece. A stand slot goes when our stand
	 * is missing. A frame slot goes when our frame is missing and the spot no longer takes a frame
	 * on the same face. A target slot goes when it is not a target and is unusable. A display slot
	 * goes when a foreign block sits on ungrounded ground. Any missing piece also clears today's
	 * confirmation.
	 */
	private void pruneShowcaseMemoryFromWorld(ServerLevel level, UUID owner, Villager villager) {
		ShowcaseStationMemory mem = SHOWCASE_PLACEMENT_MEMORY.get(owner);
		if (mem == null) {
			return;
		}
		if (mem.stand != null && findOurShowcaseStandNearFeet(level, mem.stand.feet(), owner) == null) {
			mem.stand = null;
		}
		if (mem.frame != null && findOurShowcaseFrame(level, mem.frame.anchor(), mem.frame.face(), owner) == null) {
			Optional<Direction> rDir = resolveItemFrameDirection(level, mem.frame.anchor(), mem.frame.face());
			if (rDir.isEmpty() || rDir.get() != mem.frame.face()
					|| !new ItemFrame(level, mem.frame.anchor(), rDir.get()).survives()) {
				mem.frame = null;
			}
		}
		if (mem.target != null && !level.getBlockState(mem.target.pos()).is(Blocks.TARGET)
				&& !showcaseTargetPosUsable(level, mem.target.pos())) {
			mem.target = null;
		}
		if (mem.displayBlock != null && !level.getBlockState(mem.displayBlock.pos()).isAir()
				&& !level.getBlockState(mem.displayBlock.pos()).is(mem.displayBlock.block())
				&& !masonShowcaseBlockGrounded(level, mem.displayBlock.pos())) {
			mem.displayBlock = null;
		}
		if (!hasAllShowcaseDisplaysPresent(level, owner, villager)) {
			SHOWCASE_INWORLD_DISPLAY_DAY.remove(owner);
		}
	}

	/**
	 * Places every queued piece at once, without walking; used by the start-of-day routine.
	 */
	private void applyShowcaseTasksImmediate(ServerLevel level, UUID owner, BlockPos station, ArrayDeque<ShowcaseTask> tasks) {
		for (ShowcaseTask task : new ArrayList<>(tasks)) {
			applyShowcasePlacement(level, owner, station, task);
		}
	}

	/**
	 * Called every tick, but acts only in clock 2000..2150, the first 150 ticks of work time.
	 * Cartographers are excluded because their frame is placed by the map cycle. The routine-day
	 * stamp limits it to once per villager per day.
	 */
	private void tickShowcaseAtWorkBeginning(ServerLevel level, Iterable<Villager> activeVillagers) {
		if (!isWorkTime(level)) {
			return;
		}
		long clock = level.getOverworldClockTime() % 24000L;
		if (clock < 2000L || clock > 2150L) {
			return;
		}
		long day = level.getGameTime() / 24000L;
		for (Villager villager : activeVillagers) {
			if (!villagerUsesShowcaseDisplays(villager) || villager.getVillagerData().profession().is(VillagerProfession.CARTOGRAPHER)) {
				continue;
			}
			if (SHOWCASE_DAILY_ROUTINE_DAY.getOrDefault(villager.getUUID(), Long.MIN_VALUE) >= day) {
				continue;
			}
			BlockPos station = resolveShowcaseStationForDaily(level, villager);
			if (station == null) {
				continue;
			}
			runShowcaseDailyRoutine(level, villager, station);
		}
	}

	/**
	 * Order: sync memory with the world, and only refresh contents if everything is present. With
	 * placement off, only existing pieces are refreshed. Otherwise stale spots are cleared,
	 * fletcher pieces ensured, and a session built and placed instantly. Whatever is still missing
	 * gets a walking session. The day is stamped only on success or when a walk is queued;
	 * otherwise the next tick in the window tries again.
	 */
	private void runShowcaseDailyRoutine(ServerLevel level, Villager villager, BlockPos station) {
		if (!isWorkTime(level) || !villagerUsesShowcaseDisplays(villager)) {
			return;
		}
		UUID id = villager.getUUID();
		long day = level.getGameTime() / 24000L;
		if (SHOWCASE_DAILY_ROUTINE_DAY.getOrDefault(id, Long.MIN_VALUE) >= day) {
			return;
		}
		if (SHOWCASE_SESSION.containsKey(id)) {
			return;
		}
		ensureShowcaseMemory(id, station);
		pruneShowcaseMemoryFromWorld(level, id, villager);
		if (hasAllShowcaseDisplaysPresent(level, id, villager)) {
			refreshShowcaseContentForVillager(level, villager);
			markShowcaseDayComplete(level, id);
			SHOWCASE_DAILY_ROUTINE_DAY.put(id, day);
			return;
		}
		if (!isShowcasePlacementEnabled()) {
			ShowcaseStationMemory mem = SHOWCASE_PLACEMENT_MEMORY.get(id);
			if (mem == null) {
				return;
			}
			refreshShowcaseContentForVillager(level, villager);
			SHOWCASE_DAILY_ROUTINE_DAY.put(id, day);
			return;
		}
		prepareShowcaseSitesForDailyReplace(level, id, station);
		if (villager.getVillagerData().profession().is(VillagerProfession.FLETCHER)) {
			ensureFletcherShowcasePieces(level, villager, station);
		}
		PendingShowcaseSession session = buildDailyShowcaseSession(level, villager, station);
		if (session == null) {
			if (hasAllShowcaseDisplaysPresent(level, id, villager)) {
				refreshShowcaseContentForVillager(level, villager);
				markShowcaseDayComplete(level, id);
				SHOWCASE_DAILY_ROUTINE_DAY.put(id, day);
			}
			return;
		}
		applyShowcaseTasksImmediate(level, id, station, session.tasks);
		if (hasAllShowcaseDisplaysPresent(level, id, villager)) {
			refreshShowcaseContentForVillager(level, villager);
			markShowcaseDayComplete(level, id);
			SHOWCASE_DAILY_ROUTINE_DAY.put(id, day);
			return;
		}
		// Rebuilt after the instant pass; slots whose pieces now exist are skipped by the offers,
		// so the walk covers mostly what immediate placement missed. The rebuild draws new random
		// items.
		PendingShowcaseSession walkSession = buildDailyShowcaseSession(level, villager, station);
		if (walkSession != null) {
			beginShowcaseSessionIfNonEmpty(villager, walkSession, level);
			SHOWCASE_DAILY_ROUTINE_DAY.put(id, day);
		}
	}

	/**
	 * Gives each present piece fresh daily content: a new frame item, a new stand loadout, the
	 * day's mason block and a reset target. Missing pieces are left alone here.
	 */
	private void refreshShowcaseContentForVillager(ServerLevel level, Villager villager) {
		UUID id = villager.getUUID();
		ShowcaseStationMemory mem = SHOWCASE_PLACEMENT_MEMORY.get(id);
		if (mem == null) {
			return;
		}
		Holder<VillagerProfession> profession = villager.getVillagerData().profession();
		if (mem.frame != null) {
			ItemFrame frame = findOurShowcaseFrame(level, mem.frame.anchor(), mem.frame.face(), id);
			if (frame != null) {
				frame.setItem(randomShowcaseFrameItemForDay(level, villager, profession, mem).copy());
			}
		}
		if (mem.stand != null) {
			ArmorStand stand = findOurShowcaseStandNearFeet(level, mem.stand.feet(), id);
			if (stand != null) {
				stand.setShowArms(mem.stand.arms());
				randomShowcaseStandLoadoutForDay(level, villager, profession).ifPresent(load -> applyStandLoadout(stand, load));
			}
		}
		if (mem.displayBlock != null && profession.is(VillagerProfession.MASON)) {
			BlockPos p = mem.displayBlock.pos();
			// An emptied mason slot stays empty here; only an existing non-air block on sturdy
			// ground is swapped.
			if (masonShowcaseBlockGrounded(level, p) && !level.getBlockState(p).isAir()) {
				level.setBlock(p, masonShowcaseBlock(level, villager).defaultBlockState(), 3);
			}
		}
		if (mem.target != null && profession.is(VillagerProfession.FLETCHER)) {
			placeFletcherTargetBlock(level, mem.target.pos());
		}
	}

	/**
	 * Returns the remembered target only while it is still a target block; null means the fletcher
	 * does not shoot.
	 */
	private @Nullable BlockPos resolveFletcherShotTarget(ServerLevel level, Villager villager) {
		UUID id = villager.getUUID();
		ShowcaseStationMemory mem = SHOWCASE_PLACEMENT_MEMORY.get(id);
		if (mem != null && mem.target != null) {
			BlockPos saved = mem.target.pos();
			return level.getBlockState(saved).is(Blocks.TARGET) ? saved : null;
		}
		return null;
	}

	/**
	 * Fails if any remembered piece is missing, then requires the profession's own set: fletcher
	 * target and frame; cleric, librarian and cartographer a frame; mason a non-air display block
	 * (any block counts); stand professions a stand. Other professions pass with any slot filled.
	 */
	private boolean hasAllShowcaseDisplaysPresent(ServerLevel level, UUID owner, Villager villager) {
		ShowcaseStationMemory mem = SHOWCASE_PLACEMENT_MEMORY.get(owner);
		if (mem == null) {
			return false;
		}
		if (mem.stand != null && findOurShowcaseStandNearFeet(level, mem.stand.feet(), owner) == null) {
			return false;
		}
		if (mem.frame != null && findOurShowcaseFrame(level, mem.frame.anchor(), mem.frame.face(), owner) == null) {
			return false;
		}
		if (mem.target != null && !level.getBlockState(mem.target.pos()).is(Blocks.TARGET)) {
			return false;
		}
		if (mem.displayBlock != null && level.getBlockState(mem.displayBlock.pos()).isAir()) {
			return false;
		}
		Holder<VillagerProfession> profession = villager.getVillagerData().profession();
		if (profession.is(VillagerProfession.FLETCHER)) {
			return mem.target != null && level.getBlockState(mem.target.pos()).is(Blocks.TARGET)
					&& mem.frame != null && findOurShowcaseFrame(level, mem.frame.anchor(), mem.frame.face(), owner) != null;
		}
		if (profession.is(VillagerProfession.CLERIC) || profession.is(VillagerProfession.LIBRARIAN)
				|| profession.is(VillagerProfession.CARTOGRAPHER)) {
			return mem.frame != null && findOurShowcaseFrame(level, mem.frame.anchor(), mem.frame.face(), owner) != null;
		}
		if (profession.is(VillagerProfession.MASON)) {
			return mem.displayBlock != null && !level.getBlockState(mem.displayBlock.pos()).isAir();
		}
		if (profession.is(VillagerProfession.LEATHERWORKER) || profession.is(VillagerProfession.ARMORER)
				|| profession.is(VillagerProfession.TOOLSMITH) || profession.is(VillagerProfession.WEAPONSMITH)) {
			return mem.stand != null && findOurShowcaseStandNearFeet(level, mem.stand.feet(), owner) != null;
		}
		return mem.stand != null || mem.frame != null || mem.target != null || mem.displayBlock != null;
	}

	/**
	 * The target is kept or found first and added to the reserved set, so the arrow frame cannot
	 * take its cell and, with the avoid flag true, not the cells touching it either. A found
	 * target is remembered here; a new frame is remembered through applyShowcasePlacement.
	 */
	private void ensureFletcherShowcasePieces(ServerLevel level, Villager villager, BlockPos station) {
		UUID id = villager.getUUID();
		ShowcaseStationMemory mem = ensureShowcaseMemory(id, station);
		int relHeadY = showcaseHeadRelativeY(villager, station);
		Set<BlockPos> reserved = showcaseSearchReserved(level, new HashSet<>(), id);
		ItemStack arrowDisplay = FletcherArrowShowcase.itemFrameArrow(level.getRandom());
		if (mem.target != null && level.getBlockState(mem.target.pos()).is(Blocks.TARGET)) {
			placeFletcherTargetBlock(level, mem.target.pos());
			reserved.add(mem.target.pos());
		} else {
			Optional<ShowcaseTaskTarget> targetTask = findTargetShowcaseTask(level, station, reserved, id, relHeadY);
			if (targetTask.isPresent()) {
				placeFletcherTargetBlock(level, targetTask.get().pos());
				rememberShowcaseTask(id, station, targetTask.get());
				reserved.add(targetTask.get().pos());
			}
		}
		if (mem.frame != null && findOurShowcaseFrame(level, mem.frame.anchor(), mem.frame.face(), id) != null) {
			ItemFrame frame = findOurShowcaseFrame(level, mem.frame.anchor(), mem.frame.face(), id);
			if (frame != null) {
				frame.setItem(arrowDisplay.copy());
			}
		} else {
			Optional<ShowcaseTaskFrame> frameTask = findFrameShowcaseTask(level, station, reserved, Direction.NORTH, arrowDisplay, id, relHeadY, true);
			frameTask.ifPresent(task -> applyShowcasePlacement(level, id, station, task));
		}
	}

	/**
	 * Mutable slots, one per piece kind. A null slot means nothing is tracked for that kind.
	 */
	private static final class ShowcaseStationMemory {
		BlockPos station;
		ShowcaseTaskStand stand;
		ShowcaseTaskFrame frame;
		ShowcaseTaskTarget target;
		ShowcaseTaskBlock displayBlock;

		ShowcaseStationMemory(BlockPos station) {
			this.station = station.immutable();
		}
	}

	/**
	 * A queue of placements walked through in order, plus head-progress tracking for stuck
	 * detection.
	 */
	private static final class PendingShowcaseSession {
		final BlockPos station;
		final UUID ownerVillager;
		/** Villager eye block Y minus station block Y (clamped); used to prefer placements near head level. */
		final int showcaseRelHeadY;
		final ArrayDeque<ShowcaseTask> tasks = new ArrayDeque<>();
		/**
		 * Cells already promised to tasks in this session, so later offers pick different cells.
		 */
		final Set<BlockPos> reserved = new HashSet<>();
		/** Last tick when distance-to-head improved or a new task became current. */
		long headSinceTick = -1L;
		double headBestDistSq = Double.MAX_VALUE;
		/**
		 * Regeneration attempts since the last successful placement; compared with
		 * showcaseMaxRegenPerHead.
		 */
		int headRegenAttempts;
		/** When true, item-frame anchors must not be within Chebyshev distance 1 of {@link #reserved} (e.g. Fletcher training target). */
		boolean avoidItemFrameAnchorsNearReserved;
		/** Session carries the cartographer's filled map after immediate frame placement at the table failed. */
		boolean cartographerMapFallback;

		private PendingShowcaseSession(BlockPos station, UUID ownerVillager, int showcaseRelHeadY) {
			this.station = station.immutable();
			this.ownerVillager = ownerVillager;
			this.showcaseRelHeadY = showcaseRelHeadY;
		}
	}

	/**
	 * Sealed, so every switch over tasks in this class is exhaustive without a default. Adding a
	 * task kind means updating each of them.
	 */
	private sealed interface ShowcaseTask permits ShowcaseTaskStand, ShowcaseTaskFrame, ShowcaseTaskTarget, ShowcaseTaskBlock {
	}

	private record ShowcaseTaskStand(BlockPos feet, boolean arms, StandLoadout loadout) implements ShowcaseTask {
	}

	/**
	 * Example: eye Y 65.6 floors to 65; with the station at 63 this gives 2. Results are clamped
	 * to -2..5.
	 */
	private static int showcaseHeadRelativeY(Villager villager, BlockPos station) {
		return Mth.clamp(Mth.floor(villager.getEyeY()) - station.getY(), -2, 5);
	}

	/**
	 * Lists minDy..maxDy sorted by distance from centerDy; List.sort is stable, so the lower value
	 * comes first on ties. Example: centre 1 over -2..2 gives 1, 0, 2, -1, -2.
	 */
	private static List<Integer> showcaseOrderedDy(int centerDy, int minDy, int maxDy) {
		List<Integer> dys = new ArrayList<>();
		for (int d = minDy; d <= maxDy; d++) {
			dys.add(d);
		}
		dys.sort(Comparator.comparingInt(dy -> Math.abs(dy - centerDy)));
		return dys;
	}

	/**
	 * Horizontal cells on the ring around the station: Chebyshev distance from the station between
	 * {@link VillagerBrainConfig#showcaseRingMinCheb} and {@link VillagerBrainConfig#showcaseRingMaxCheb} (inclusive).
	 */
	private List<BlockPos> showcaseRingHorizontalOffsets() {
		// Inner rings come first (Chebyshev distance times 32), then cells closer to the axes (|x|
		// + |z|). Example: ring 1 gives (0,±1) and (±1,0) at key 33, then the corners at 34. Rings
		// stay separated as long as maxCheb is below 33.
		int minCheb = VillagerBrainConfig.get().showcaseRingMinCheb;
		int maxCheb = VillagerBrainConfig.get().showcaseRingMaxCheb;
		List<BlockPos> list = new ArrayList<>();
		for (int dx = -maxCheb; dx <= maxCheb; dx++) {
			for (int dz = -maxCheb; dz <= maxCheb; dz++) {
				int ch = Math.max(Math.abs(dx), Math.abs(dz));
				if (ch < minCheb || ch > maxCheb) {
					continue;
				}
				list.add(new BlockPos(dx, 0, dz));
			}
		}
		list.sort(Comparator.comparingInt(o -> {
			int ch = Math.max(Math.abs(o.getX()), Math.abs(o.getZ()));
			return ch * 32 + Math.abs(o.getX()) + Math.abs(o.getZ());
		}));
		return list;
	}

	/**
	 * Format is base + "|" + UUID; isShowcaseEntity matches the base prefix, and
	 * parseShowcaseOwnerFromName reads the text after the first pipe.
	 */
	private static Component showcaseCustomNameWithOwner(UUID owner) {
		return Component.literal(SHOWCASE_NAME_BASE + "|" + owner);
	}

	/**
	 * A name without a pipe, with nothing after it, or with an invalid UUID yields empty. Callers
	 * treat that as a showcase with no owner, which may then be adopted or cleared.
	 */
	private static Optional<UUID> parseShowcaseOwnerFromName(Entity entity) {
		if (entity.getCustomName() == null) {
			return Optional.empty();
		}
		String s = entity.getCustomName().getString();
		int pipe = s.indexOf('|');
		if (pipe < 0 || pipe + 1 >= s.length()) {
			return Optional.empty();
		}
		try {
			return Optional.of(UUID.fromString(s.substring(pipe + 1)));
		} catch (IllegalArgumentException ignored) {
			return Optional.empty();
		}
	}

	private static void setShowcaseOwnerCustomName(Entity entity, UUID owner) {
		entity.setCustomName(showcaseCustomNameWithOwner(owner));
		// The owner tag is stored as the custom name but not rendered.
		entity.setCustomNameVisible(false);
	}

	/** Stand feet, frame anchors, target, and display blocks recorded in {@link #SHOWCASE_PLACEMENT_MEMORY} for all living villagers except {@code owner}. */
	private static Set<BlockPos> showcaseBlockedByOtherVillagers(ServerLevel level, UUID owner) {
		// Only owners that are living villagers loaded in this level count; memory of others does
		// not block spots here.
		Set<BlockPos> blocked = new HashSet<>();
		for (Map.Entry<UUID, ShowcaseStationMemory> e : SHOWCASE_PLACEMENT_MEMORY.entrySet()) {
			if (e.getKey().equals(owner)) {
				continue;
			}
			Entity ent = level.getEntity(e.getKey());
			if (!(ent instanceof Villager v) || !v.isAlive()) {
				continue;
			}
			ShowcaseStationMemory m = e.getValue();
			if (m.stand != null) {
				blocked.add(m.stand.feet().immutable());
			}
			if (m.frame != null) {
				blocked.add(m.frame.anchor().immutable());
			}
			if (m.target != null) {
				blocked.add(m.target.pos().immutable());
			}
			if (m.displayBlock != null) {
				blocked.add(m.displayBlock.pos().immutable());
			}
		}
		return blocked;
	}

	/**
	 * Copies the session set before adding other villagers' spots, so the session's own
	 * reservations are never changed here.
	 */
	private static Set<BlockPos> showcaseSearchReserved(ServerLevel level, Set<BlockPos> sessionReserved, UUID owner) {
		Set<BlockPos> out = new HashSet<>(sessionReserved);
		out.addAll(showcaseBlockedByOtherVillagers(level, owner));
		return out;
	}

	/**
	 * A new station wipes every slot. Pieces at the old station are no longer tracked, and this
	 * method does not remove them.
	 */
	private ShowcaseStationMemory ensureShowcaseMemory(UUID villagerId, BlockPos station) {
		ShowcaseStationMemory mem = SHOWCASE_PLACEMENT_MEMORY.computeIfAbsent(villagerId, k -> new ShowcaseStationMemory(station));
		if (!mem.station.equals(station)) {
			mem.station = station.immutable();
			mem.stand = null;
			mem.frame = null;
			mem.target = null;
			mem.displayBlock = null;
		}
		return mem;
	}

	/**
	 * Before a daily replacement, clears leftovers at remembered showcase spots whose display is missing
	 * or was replaced, so those spots can be filled again.
	 */
	private void prepareShowcaseSitesForDailyReplace(ServerLevel level, UUID owner, BlockPos station) {
		// Frees remembered spots before re-placing: ours or unowned stands within 3 blocks go, an
		// unowned or our frame at the frame slot goes (a frame owned by another villager stays), a
		// non-target block at the target slot becomes air, and a foreign block at the display slot
		// becomes air.
		ShowcaseStationMemory mem = ensureShowcaseMemory(owner, station);
		if (mem.stand != null && findOurShowcaseStandNearFeet(level, mem.stand.feet(), owner) == null) {
			clearOurShowcaseArmorStandsAt(level, mem.stand.feet(), owner, 3.0D);
		}
		if (mem.frame != null && findOurShowcaseFrame(level, mem.frame.anchor(), mem.frame.face(), owner) == null) {
			ItemFrame at = findItemFrameAt(level, mem.frame.anchor(), mem.frame.face());
			if (at != null && isShowcaseEntity(at)) {
				Optional<UUID> o = parseShowcaseOwnerFromName(at);
				if (o.isEmpty() || o.get().equals(owner)) {
					at.discard();
				}
			}
		}
		if (mem.target != null) {
			BlockPos p = mem.target.pos();
			BlockState s = level.getBlockState(p);
			if (!s.is(Blocks.TARGET) && !s.isAir()) {
				level.setBlock(p, Blocks.AIR.defaultBlockState(), 3);
			}
		}
		if (mem.displayBlock != null) {
			BlockPos p = mem.displayBlock.pos();
			BlockState s = level.getBlockState(p);
			if (!s.isAir() && !s.is(mem.displayBlock.block())) {
				level.setBlock(p, Blocks.AIR.defaultBlockState(), 3);
			}
		}
	}

	/**
	 * Copies every stack so memory and tasks never share stacks with spawned entities.
	 */
	private static StandLoadout copyLoadout(StandLoadout loadout) {
		return new StandLoadout(
				loadout.chest().copy(),
				loadout.legs().copy(),
				loadout.feet().copy(),
				loadout.head().copy(),
				loadout.mainHand().copy());
	}

	private static ShowcaseTaskStand copyStandTask(ShowcaseTaskStand s) {
		return new ShowcaseTaskStand(s.feet().immutable(), s.arms(), copyLoadout(s.loadout()));
	}

	private static ShowcaseTaskFrame copyFrameTask(ShowcaseTaskFrame f) {
		return new ShowcaseTaskFrame(f.anchor().immutable(), f.face(), f.display().copy());
	}

	private static ShowcaseTaskTarget copyTargetTask(ShowcaseTaskTarget t) {
		return new ShowcaseTaskTarget(t.pos().immutable());
	}

	private static ShowcaseTaskBlock copyBlockTask(ShowcaseTaskBlock b) {
		return new ShowcaseTaskBlock(b.pos().immutable(), b.block());
	}

	/**
	 * Overwrites the slot for the task's kind with a copy of it.
	 */
	private void rememberShowcaseTask(UUID villagerId, BlockPos station, ShowcaseTask task) {
		ShowcaseStationMemory mem = ensureShowcaseMemory(villagerId, station);
		switch (task) {
			case ShowcaseTaskStand s -> mem.stand = copyStandTask(s);
			case ShowcaseTaskFrame f -> mem.frame = copyFrameTask(f);
			case ShowcaseTaskTarget t -> mem.target = copyTargetTask(t);
			case ShowcaseTaskBlock b -> mem.displayBlock = copyBlockTask(b);
		}
	}

	/**
	 * A cell is usable if it is empty for a new stand or already holds our stand.
	 */
	private boolean showcaseStandFeetUsable(ServerLevel level, BlockPos feet, UUID owner) {
		if (isArmorStandSpawnFeet(level, feet)) {
			return true;
		}
		return findOurShowcaseStandNearFeet(level, feet, owner) != null;
	}

	/**
	 * Searches a 0.7-wide, 2.5-tall column over the feet. A stand tagged with this owner is
	 * returned. A stand tagged with another owner is skipped. An untagged showcase stand is
	 * adopted, and tagged, only if memory puts our stand at exactly these feet.
	 */
	private ArmorStand findOurShowcaseStandNearFeet(ServerLevel level, BlockPos feet, UUID owner) {
		double cx = feet.getX() + 0.5D;
		double cz = feet.getZ() + 0.5D;
		List<ArmorStand> list = level.getEntities(EntityTypeTest.forClass(ArmorStand.class),
				new AABB(cx - 0.35D, feet.getY(), cz - 0.35D, cx + 0.35D, feet.getY() + 2.5D, cz + 0.35D),
				a -> a.isAlive() && isShowcaseEntity(a));
		for (ArmorStand stand : list) {
			Optional<UUID> tagOwner = parseShowcaseOwnerFromName(stand);
			if (tagOwner.isPresent()) {
				if (tagOwner.get().equals(owner)) {
					return stand;
				}
				continue;
			}
			ShowcaseStationMemory mem = SHOWCASE_PLACEMENT_MEMORY.get(owner);
			if (mem != null && mem.stand != null && mem.stand.feet().equals(feet)) {
				setShowcaseOwnerCustomName(stand, owner);
				return stand;
			}
		}
		return null;
	}

	/**
	 * The first living frame in the anchor block hanging on the given face, or null.
	 */
	private ItemFrame findItemFrameAt(ServerLevel level, BlockPos anchor, Direction face) {
		List<ItemFrame> list = level.getEntities(EntityTypeTest.forClass(ItemFrame.class),
				new AABB(anchor).inflate(0.10D),
				f -> f.isAlive() && f.blockPosition().equals(anchor) && f.getDirection() == face);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Same adoption rule as stands: an untagged showcase frame becomes ours only when memory
	 * records our frame at this anchor and face.
	 */
	private ItemFrame findOurShowcaseFrame(ServerLevel level, BlockPos anchor, Direction face, UUID owner) {
		ItemFrame at = findItemFrameAt(level, anchor, face);
		if (at == null || !isShowcaseEntity(at)) {
			return null;
		}
		Optional<UUID> tagOwner = parseShowcaseOwnerFromName(at);
		if (tagOwner.isPresent()) {
			return tagOwner.get().equals(owner) ? at : null;
		}
		ShowcaseStationMemory mem = SHOWCASE_PLACEMENT_MEMORY.get(owner);
		if (mem != null && mem.frame != null && mem.frame.anchor().equals(anchor) && mem.frame.face() == face) {
			setShowcaseOwnerCustomName(at, owner);
			return at;
		}
		return null;
	}

	/**
	 * An occupied spot is allowed only if it holds a showcase frame that is ours or unowned. An
	 * empty spot needs the direction resolver to return exactly the requested face, and a trial
	 * frame (never spawned) that survives there.
	 */
	private boolean canSpawnShowcaseFrameHere(ServerLevel level, BlockPos anchor, Direction face, UUID owner) {
		ItemFrame existing = findItemFrameAt(level, anchor, face);
		if (existing != null) {
			if (!isShowcaseEntity(existing)) {
				return false;
			}
			Optional<UUID> o = parseShowcaseOwnerFromName(existing);
			return o.isEmpty() || o.get().equals(owner);
		}
		Optional<Direction> resolved = resolveItemFrameDirection(level, anchor, face);
		if (resolved.isEmpty() || resolved.get() != face) {
			return false;
		}
		ItemFrame trial = new ItemFrame(level, anchor, face);
		return trial.survives();
	}

	private void spawnShowcaseItemFrame(ServerLevel level, ShowcaseTaskFrame f, UUID owner) {
		ItemFrame frame = new ItemFrame(level, f.anchor(), f.face());
		frame.setItem(f.display().copy());
		setShowcaseOwnerCustomName(frame, owner);
		level.addFreshEntity(frame);
	}

	private void applyStandLoadout(ArmorStand stand, StandLoadout loadout) {
		stand.setItemSlot(EquipmentSlot.CHEST, loadout.chest().copy());
		stand.setItemSlot(EquipmentSlot.LEGS, loadout.legs().copy());
		stand.setItemSlot(EquipmentSlot.FEET, loadout.feet().copy());
		stand.setItemSlot(EquipmentSlot.HEAD, loadout.head().copy());
		stand.setItemSlot(EquipmentSlot.MAINHAND, loadout.mainHand().copy());
	}

	/**
	 * Stands: an existing one gets fresh arms, loadout and facing; otherwise one is spawned if the
	 * cell is usable. Frames: ours gets the new item; otherwise one is spawned if allowed. Blocks
	 * are set only on sturdy ground when the cell is air, the same block, or our remembered slot.
	 * The task is remembered even when nothing could be placed.
	 */
	private void applyShowcasePlacement(ServerLevel level, UUID owner, BlockPos station, ShowcaseTask task) {
		switch (task) {
			case ShowcaseTaskStand s -> {
				ArmorStand cur = findOurShowcaseStandNearFeet(level, s.feet(), owner);
				if (cur != null) {
					cur.setShowArms(s.arms());
					applyStandLoadout(cur, s.loadout());
					applyShowcaseStandFacing(level, cur, station, s.feet());
				} else if (showcaseStandFeetUsable(level, s.feet(), owner)) {
					spawnArmorStandAtFeet(level, station, s.feet(), s.arms(), () -> copyLoadout(s.loadout()), owner);
				}
			}
			case ShowcaseTaskFrame f -> {
				ItemFrame ours = findOurShowcaseFrame(level, f.anchor(), f.face(), owner);
				if (ours != null) {
					ours.setItem(f.display().copy());
				} else if (canSpawnShowcaseFrameHere(level, f.anchor(), f.face(), owner)) {
					ItemFrame blocking = findItemFrameAt(level, f.anchor(), f.face());
					boolean foreignShowcase = blocking != null && isShowcaseEntity(blocking)
							&& parseShowcaseOwnerFromName(blocking).map(o -> !o.equals(owner)).orElse(false);
					if (!foreignShowcase) {
						// An unowned showcase frame in the spot is removed first, so the block
						// never holds two frames.
						if (blocking != null && isShowcaseEntity(blocking)) {
							blocking.discard();
						}
						spawnShowcaseItemFrame(level, f, owner);
					}
				}
			}
			case ShowcaseTaskTarget t -> placeFletcherTargetBlock(level, t.pos());
			case ShowcaseTaskBlock b -> {
				if (masonShowcaseBlockGrounded(level, b.pos())) {
					BlockState cur = level.getBlockState(b.pos());
					ShowcaseStationMemory memSlot = SHOWCASE_PLACEMENT_MEMORY.get(owner);
					boolean ourSlot = memSlot != null && memSlot.displayBlock != null
							&& memSlot.displayBlock.pos().equals(b.pos());
					if (cur.isAir() || cur.is(b.block()) || ourSlot) {
						level.setBlock(b.pos(), b.block().defaultBlockState(), 3);
					}
				}
			}
		}
		rememberShowcaseTask(owner, station, task);
	}

	private void repairMissingShowcaseTasks(ServerLevel level, PendingShowcaseSession session) {
		UUID owner = session.ownerVillager;
		for (ShowcaseTask task : session.tasks) {
			applyShowcasePlacement(level, owner, session.station, task);
		}
	}

	/**
	 * The remembered feet are preferred. Otherwise dy runs -1..2, ordered around relHeadY - 1 so
	 * the stand's feet sit about one block below the villager's head level, then ring order.
	 */
	private Optional<BlockPos> findNextArmorStandFeetInShowcaseRing(ServerLevel level, BlockPos station, Set<BlockPos> usedFeet, UUID owner, int relHeadY) {
		ShowcaseStationMemory mem = SHOWCASE_PLACEMENT_MEMORY.get(owner);
		if (mem != null && mem.stand != null) {
			BlockPos feet = mem.stand.feet();
			if (!usedFeet.contains(feet) && showcaseStandFeetUsable(level, feet, owner)) {
				return Optional.of(feet);
			}
		}
		for (int dy : showcaseOrderedDy(relHeadY - 1, -1, 2)) {
			for (BlockPos horiz : showcaseRingHorizontalOffsets()) {
				BlockPos feet = station.offset(horiz.getX(), dy, horiz.getZ());
				if (usedFeet.contains(feet) || !showcaseStandFeetUsable(level, feet, owner)) {
					continue;
				}
				return Optional.of(feet);
			}
		}
		return Optional.empty();
	}

	/** Yaw facing away from the station center, with random jitter so neighboring stands do not mirror perfectly. */
	private static float showcaseStandYaw(ServerLevel level, BlockPos station, BlockPos feet) {
		// Facing away from the station: atan2 of the offset minus 90 in Minecraft yaw. Example: a
		// stand east of the station gets yaw -90, which faces +x. Jitter adds ±25 degrees.
		float jitter = Mth.wrapDegrees(level.getRandom().nextFloat() * 50.0F - 25.0F);
		if (station == null) {
			return level.getRandom().nextFloat() * 360.0F;
		}
		double dx = feet.getX() + 0.5D - (station.getX() + 0.5D);
		double dz = feet.getZ() + 0.5D - (station.getZ() + 0.5D);
		float yaw = (float) (Mth.atan2(dz, dx) * (180.0D / Math.PI)) - 90.0F;
		return yaw + jitter;
	}

	/**
	 * Current and previous rotations are all set, so the stand is not drawn turning from an old
	 * angle.
	 */
	private static void applyShowcaseStandFacing(ServerLevel level, ArmorStand stand, BlockPos station, BlockPos feet) {
		float yaw = showcaseStandYaw(level, station, feet);
		stand.setYRot(yaw);
		stand.setYHeadRot(yaw);
		stand.yRotO = yaw;
		stand.setYBodyRot(yaw);
		stand.yBodyRotO = yaw;
	}

	/**
	 * Our or unowned stands within 1.25 blocks are removed first, so re-spawning never stacks
	 * stands. The loadout comes from the supplier, so each spawn gets its own copies.
	 */
	private void spawnArmorStandAtFeet(ServerLevel level, BlockPos station, BlockPos feet, boolean arms, Supplier<StandLoadout> loadoutProvider, UUID owner) {
		if (!showcaseStandFeetUsable(level, feet, owner)) {
			return;
		}
		clearOurShowcaseArmorStandsAt(level, feet, owner, 1.25D);
		ArmorStand stand = new ArmorStand(level, feet.getX() + 0.5D, feet.getY(), feet.getZ() + 0.5D);
		stand.setNoBasePlate(true);
		stand.setShowArms(arms);
		StandLoadout loadout = loadoutProvider.get();
		stand.setItemSlot(EquipmentSlot.CHEST, loadout.chest());
		stand.setItemSlot(EquipmentSlot.LEGS, loadout.legs());
		stand.setItemSlot(EquipmentSlot.FEET, loadout.feet());
		stand.setItemSlot(EquipmentSlot.HEAD, loadout.head());
		stand.setItemSlot(EquipmentSlot.MAINHAND, loadout.mainHand());
		applyShowcaseStandFacing(level, stand, station, feet);
		setShowcaseOwnerCustomName(stand, owner);
		level.addFreshEntity(stand);
	}

	/**
	 * Refused when the budget is spent or our stand already exists. Otherwise the next free ring
	 * cell, excluding session and other villagers' spots, is reserved and queued.
	 */
	private boolean offerStandTask(ServerLevel level, PendingShowcaseSession session, boolean arms, StandLoadout loadout, ShowcaseBudget budget) {
		if (!budget.canStand()) {
			return false;
		}
		ShowcaseStationMemory mem = SHOWCASE_PLACEMENT_MEMORY.get(session.ownerVillager);
		if (mem != null && mem.stand != null && findOurShowcaseStandNearFeet(level, mem.stand.feet(), session.ownerVillager) != null) {
			return false;
		}
		Optional<BlockPos> feetOpt = findNextArmorStandFeetInShowcaseRing(level, session.station,
				showcaseSearchReserved(level, session.reserved, session.ownerVillager), session.ownerVillager, session.showcaseRelHeadY);
		if (feetOpt.isEmpty()) {
			return false;
		}
		budget.consumeStand();
		BlockPos feet = feetOpt.get();
		session.reserved.add(feet);
		session.tasks.addLast(new ShowcaseTaskStand(feet, arms, loadout));
		return true;
	}

	/**
	 * Same flow as stands. The avoid flag from the session keeps fletcher frames off cells
	 * touching the target.
	 */
	private boolean offerFrameTask(ServerLevel level, PendingShowcaseSession session, Direction preferredDirection, ItemStack stack, ShowcaseBudget budget) {
		if (!budget.canFrame()) {
			return false;
		}
		ShowcaseStationMemory mem = SHOWCASE_PLACEMENT_MEMORY.get(session.ownerVillager);
		if (mem != null && mem.frame != null && findOurShowcaseFrame(level, mem.frame.anchor(), mem.frame.face(), session.ownerVillager) != null) {
			return false;
		}
		Optional<ShowcaseTaskFrame> frameTask = findFrameShowcaseTask(level, session.station,
				showcaseSearchReserved(level, session.reserved, session.ownerVillager), preferredDirection, stack, session.ownerVillager, session.showcaseRelHeadY,
				session.avoidItemFrameAnchorsNearReserved);
		if (frameTask.isEmpty()) {
			return false;
		}
		budget.consumeFrame();
		ShowcaseTaskFrame t = frameTask.get();
		session.reserved.add(t.anchor());
		session.tasks.addLast(t);
		return true;
	}

	/**
	 * No memory check here, so an existing target is queued again and gets re-set.
	 */
	private boolean offerTargetTask(ServerLevel level, PendingShowcaseSession session, ShowcaseBudget budget) {
		if (!budget.canTarget()) {
			return false;
		}
		Optional<ShowcaseTaskTarget> tgt = findTargetShowcaseTask(level, session.station,
				showcaseSearchReserved(level, session.reserved, session.ownerVillager), session.ownerVillager, session.showcaseRelHeadY);
		if (tgt.isEmpty()) {
			return false;
		}
		budget.consumeTarget();
		ShowcaseTaskTarget t = tgt.get();
		session.reserved.add(t.pos());
		session.tasks.addLast(t);
		return true;
	}

	/**
	 * Skipped while the remembered display cell holds any non-air block.
	 */
	private boolean offerBlockTask(ServerLevel level, PendingShowcaseSession session, Block block, ShowcaseBudget budget) {
		if (!budget.canPlacedBlock()) {
			return false;
		}
		ShowcaseStationMemory mem = SHOWCASE_PLACEMENT_MEMORY.get(session.ownerVillager);
		if (mem != null && mem.displayBlock != null && !level.getBlockState(mem.displayBlock.pos()).isAir()) {
			return false;
		}
		Optional<ShowcaseTaskBlock> opt = findBlockShowcaseTask(level, session.station,
				showcaseSearchReserved(level, session.reserved, session.ownerVillager), session.ownerVillager, session.showcaseRelHeadY, block);
		if (opt.isEmpty()) {
			return false;
		}
		budget.consumePlacedBlock();
		ShowcaseTaskBlock t = opt.get();
		session.reserved.add(t.pos());
		session.tasks.addLast(t);
		return true;
	}

	private Optional<ShowcaseTaskBlock> findBlockShowcaseTask(ServerLevel level, BlockPos station, Set<BlockPos> reserved, UUID owner, int relHeadY,
			Block block) {
		// The remembered cell is reused if it is not reserved, on sturdy ground, and empty or
		// holding today's or the previously remembered block. Otherwise the ring is scanned,
		// skipping foreign non-air cells other than our own slot.
		ShowcaseStationMemory mem = SHOWCASE_PLACEMENT_MEMORY.get(owner);
		if (mem != null && mem.displayBlock != null) {
			BlockPos p = mem.displayBlock.pos();
			if (!reserved.contains(p)) {
				BlockState s = level.getBlockState(p);
				if ((s.isAir() || s.is(block) || s.is(mem.displayBlock.block())) && masonShowcaseBlockGrounded(level, p)) {
					return Optional.of(new ShowcaseTaskBlock(p, block));
				}
			}
		}
		for (int dy : showcaseOrderedDy(relHeadY, -2, 2)) {
			for (BlockPos horiz : showcaseRingHorizontalOffsets()) {
				BlockPos p = station.offset(horiz.getX(), dy, horiz.getZ());
				if (reserved.contains(p)) {
					continue;
				}
				BlockState s = level.getBlockState(p);
				if (!s.isAir() && !s.is(block)) {
					if (mem != null && mem.displayBlock != null && mem.displayBlock.pos().equals(p) && masonShowcaseBlockGrounded(level, p)) {
						return Optional.of(new ShowcaseTaskBlock(p, block));
					}
					continue;
				}
				if (!masonShowcaseBlockGrounded(level, p)) {
					continue;
				}
				return Optional.of(new ShowcaseTaskBlock(p, block));
			}
		}
		return Optional.empty();
	}

	/**
	 * Grounded means the block below has a sturdy top face.
	 */
	private static boolean masonShowcaseBlockGrounded(ServerLevel level, BlockPos pos) {
		return level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP);
	}

	/** Places a target block at a usable spot, building an oak fence pillar under it when it is not grounded. */
	private void placeFletcherTargetBlock(ServerLevel level, BlockPos pos) {
		if (!showcaseTargetPosUsable(level, pos)) {
			return;
		}
		BlockState st = level.getBlockState(pos);
		if (st.is(Blocks.TARGET)) {
			level.setBlock(pos, Blocks.TARGET.defaultBlockState(), 3);
			return;
		}
		if (!st.isAir()) {
			return;
		}
		if (!ensureFencePillarUnderTarget(level, pos)) {
			return;
		}
		level.setBlock(pos, Blocks.TARGET.defaultBlockState(), 3);
	}

	/** An existing target must be grounded or sit on an oak fence; air must be grounded or have a support column below. */
	private static boolean showcaseTargetPosUsable(ServerLevel level, BlockPos pos) {
		BlockState at = level.getBlockState(pos);
		if (at.is(Blocks.TARGET)) {
			return masonShowcaseBlockGrounded(level, pos) || level.getBlockState(pos.below()).is(Blocks.OAK_FENCE);
		}
		if (!at.isAir()) {
			return false;
		}
		// Air needs sturdy ground or a column of air or replaceable blocks down to a sturdy top
		// within 32 blocks.
		return masonShowcaseBlockGrounded(level, pos) || hasSupportColumnToGround(level, pos, 32);
	}

	/**
	 * True when the anchor is within one block on every axis of a reserved cell, the cell itself
	 * included. It is disabled unless enable is set.
	 */
	private static boolean itemFrameAnchorChebyshevTouchesReserved(BlockPos anchor, Set<BlockPos> reserved, boolean enable) {
		if (!enable || reserved == null || reserved.isEmpty()) {
			return false;
		}
		for (BlockPos p : reserved) {
			if (Mth.abs(anchor.getX() - p.getX()) <= 1
					&& Mth.abs(anchor.getY() - p.getY()) <= 1
					&& Mth.abs(anchor.getZ() - p.getZ()) <= 1) {
				return true;
			}
		}
		return false;
	}

	private Optional<ShowcaseTaskFrame> findFrameShowcaseTask(ServerLevel level, BlockPos station, Set<BlockPos> reserved, Direction preferredDirection, ItemStack stack,
			UUID owner, int relHeadY, boolean avoidAnchorsAdjacentToReserved) {
		// The remembered slot is reused when it is not reserved or touching reserved cells (if
		// requested), its face still resolves to itself, and a frame exists there (of any owner;
		// applyShowcasePlacement decides later) or a trial frame survives. Otherwise the ring is
		// scanned by head height, taking the first attachable face starting from the preferred
		// one.
		ShowcaseStationMemory mem = SHOWCASE_PLACEMENT_MEMORY.get(owner);
		if (mem != null && mem.frame != null) {
			ShowcaseTaskFrame m = mem.frame;
			if (!reserved.contains(m.anchor()) && !itemFrameAnchorChebyshevTouchesReserved(m.anchor(), reserved, avoidAnchorsAdjacentToReserved)) {
				Optional<Direction> face = resolveItemFrameDirection(level, m.anchor(), m.face());
				if (face.isPresent() && face.get() == m.face()) {
					ItemFrame existing = findItemFrameAt(level, m.anchor(), m.face());
					if (existing != null) {
						return Optional.of(new ShowcaseTaskFrame(m.anchor(), m.face(), stack.copy()));
					}
					ItemFrame trial = new ItemFrame(level, m.anchor(), m.face());
					if (trial.survives()) {
						return Optional.of(new ShowcaseTaskFrame(m.anchor(), m.face(), stack.copy()));
					}
				}
			}
		}
		for (int dy : showcaseOrderedDy(relHeadY, -2, 2)) {
			for (BlockPos horiz : showcaseRingHorizontalOffsets()) {
				BlockPos anchor = station.offset(horiz.getX(), dy, horiz.getZ());
				if (reserved.contains(anchor) || itemFrameAnchorChebyshevTouchesReserved(anchor, reserved, avoidAnchorsAdjacentToReserved)) {
					continue;
				}
				Optional<Direction> face = resolveItemFrameDirection(level, anchor, preferredDirection);
				if (face.isEmpty()) {
					continue;
				}
				ItemFrame trial = new ItemFrame(level, anchor, face.get());
				if (!trial.survives()) {
					continue;
				}
				return Optional.of(new ShowcaseTaskFrame(anchor, face.get(), stack.copy()));
			}
		}
		return Optional.empty();
	}

	private Optional<ShowcaseTaskTarget> findTargetShowcaseTask(ServerLevel level, BlockPos station, Set<BlockPos> reserved, UUID owner, int relHeadY) {
		// A cell is acceptable when it is a target or air and passes showcaseTargetPosUsable; the
		// remembered cell is tried first, then the ring by head height.
		ShowcaseStationMemory mem = SHOWCASE_PLACEMENT_MEMORY.get(owner);
		if (mem != null && mem.target != null) {
			BlockPos p = mem.target.pos();
			if (!reserved.contains(p)) {
				BlockState s = level.getBlockState(p);
				if ((s.is(Blocks.TARGET) || s.isAir()) && showcaseTargetPosUsable(level, p)) {
					return Optional.of(new ShowcaseTaskTarget(p));
				}
			}
		}
		for (int dy : showcaseOrderedDy(relHeadY, -2, 2)) {
			for (BlockPos horiz : showcaseRingHorizontalOffsets()) {
				BlockPos p = station.offset(horiz.getX(), dy, horiz.getZ());
				if (reserved.contains(p)) {
					continue;
				}
				BlockState s = level.getBlockState(p);
				if ((s.is(Blocks.TARGET) || s.isAir()) && showcaseTargetPosUsable(level, p)) {
					return Optional.of(new ShowcaseTaskTarget(p));
				}
			}
		}
		return Optional.empty();
	}

	/**
	 * Empty sessions are never stored, so callers check SHOWCASE_SESSION to learn whether one
	 * began.
	 */
	private void beginShowcaseSession(Villager villager, PendingShowcaseSession session) {
		if (session.tasks.isEmpty()) {
			return;
		}
		SHOWCASE_SESSION.put(villager.getUUID(), session);
	}

	private void beginShowcaseSessionIfNonEmpty(Villager villager, PendingShowcaseSession session, ServerLevel level) {
		beginShowcaseSession(villager, session);
		if (SHOWCASE_SESSION.containsKey(villager.getUUID())) {
			LAST_SHOWCASE_GAME_DAY.put(villager.getUUID(), level.getGameTime() / 24000L);
		}
	}

	/**
	 * Needs the villager loaded and alive in this level and every display present; then today is
	 * stored as confirmed, which makes mayPlaceShowcaseStructuresToday false until tomorrow.
	 */
	private void markShowcaseDayComplete(ServerLevel level, UUID villagerId) {
		Entity ent = level.getEntity(villagerId);
		if (!(ent instanceof Villager villager) || !villager.isAlive()) {
			return;
		}
		if (!hasAllShowcaseDisplaysPresent(level, villagerId, villager)) {
			return;
		}
		long day = level.getGameTime() / 24000L;
		SHOWCASE_INWORLD_DISPLAY_DAY.put(villagerId, day);
		LAST_SHOWCASE_GAME_DAY.put(villagerId, day);
	}

	/**
	 * Frames are approached from the cell they face; every other piece from a standable cell
	 * beside it, preferring the villager's side.
	 */
	private Vec3 showcaseApproachPoint(ServerLevel level, Villager villager, ShowcaseTask task) {
		BlockPos hint = villager.blockPosition();
		return switch (task) {
			case ShowcaseTaskStand s -> navigationGoalBesideBlock(level, s.feet(), hint);
			case ShowcaseTaskFrame f -> showcaseApproachInFrontOfFrame(level, f.anchor(), f.face(), hint);
			case ShowcaseTaskTarget t -> navigationGoalBesideBlock(level, t.pos(), hint);
			case ShowcaseTaskBlock b -> navigationGoalBesideBlock(level, b.pos(), hint);
		};
	}

	/**
	 * Places the piece and swings; called only once the villager is within
	 * showcasePlaceReachDistSq of the approach point.
	 */
	private void executeShowcaseTask(ServerLevel level, Villager villager, PendingShowcaseSession session, ShowcaseTask task) {
		applyShowcasePlacement(level, session.ownerVillager, session.station, task);
		villager.swing(InteractionHand.MAIN_HAND);
	}

	/**
	 * Frees the head's cell, so later offers in this session may use it again.
	 */
	private void releaseShowcaseReservation(PendingShowcaseSession session, ShowcaseTask task) {
		switch (task) {
			case ShowcaseTaskStand s -> session.reserved.remove(s.feet());
			case ShowcaseTaskFrame f -> session.reserved.remove(f.anchor());
			case ShowcaseTaskTarget t -> session.reserved.remove(t.pos());
			case ShowcaseTaskBlock b -> session.reserved.remove(b.pos());
		}
	}

	/**
	 * Looks for a new spot for the same content: the same loadout, frame item or block. The new
	 * spot is reserved before returning.
	 */
	private Optional<ShowcaseTask> tryRegenerateHeadTask(ServerLevel level, PendingShowcaseSession session, ShowcaseTask failed) {
		return switch (failed) {
			case ShowcaseTaskStand s -> {
				Optional<BlockPos> feetOpt = findNextArmorStandFeetInShowcaseRing(level, session.station,
						showcaseSearchReserved(level, session.reserved, session.ownerVillager), session.ownerVillager, session.showcaseRelHeadY);
				if (feetOpt.isEmpty()) {
					yield Optional.empty();
				}
				BlockPos feet = feetOpt.get();
				session.reserved.add(feet);
				yield Optional.of(new ShowcaseTaskStand(feet, s.arms(), copyLoadout(s.loadout())));
			}
			case ShowcaseTaskFrame old -> {
				Optional<ShowcaseTaskFrame> t = findFrameShowcaseTask(level, session.station,
						showcaseSearchReserved(level, session.reserved, session.ownerVillager), Direction.NORTH, old.display(), session.ownerVillager, session.showcaseRelHeadY,
						session.avoidItemFrameAnchorsNearReserved);
				if (t.isEmpty()) {
					yield Optional.empty();
				}
				session.reserved.add(t.get().anchor());
				yield Optional.of(t.get());
			}
			case ShowcaseTaskTarget ignored -> {
				Optional<ShowcaseTaskTarget> t = findTargetShowcaseTask(level, session.station,
						showcaseSearchReserved(level, session.reserved, session.ownerVillager), session.ownerVillager, session.showcaseRelHeadY);
				if (t.isEmpty()) {
					yield Optional.empty();
				}
				session.reserved.add(t.get().pos());
				yield Optional.of(t.get());
			}
			case ShowcaseTaskBlock old -> {
				Optional<ShowcaseTaskBlock> t = findBlockShowcaseTask(level, session.station,
						showcaseSearchReserved(level, session.reserved, session.ownerVillager), session.ownerVillager, session.showcaseRelHeadY, old.block());
				if (t.isEmpty()) {
					yield Optional.empty();
				}
				session.reserved.add(t.get().pos());
				yield Optional.of(t.get());
			}
		};
	}

	/**
	 * Sessions of villagers dead in every level are dropped. The rest are sorted by UUID, and up
	 * to showcaseSessionsMaxPerTick are processed from the cursor; a value of 0 or less processes
	 * all from index 0. Example: 5 sessions, limit 2, cursor 4: indices 4 and 0 run and the cursor
	 * becomes 1. Villagers loaded in another level are skipped here.
	 */
	private void tickShowcaseSessions(ServerLevel level) {
		if (SHOWCASE_SESSION.isEmpty()) {
			return;
		}
		// Sessions of dead or unloaded villagers are dropped before batching; a villager in another
		// of the server's levels keeps its session for that level's tick.
		SHOWCASE_SESSION.entrySet().removeIf(e -> !isLivingVillagerInAnyLevel(level, e.getKey()));
		if (SHOWCASE_SESSION.isEmpty()) {
			return;
		}
		long now = level.getGameTime();
		int maxPer = VillagerBrainConfig.get().showcaseSessionsMaxPerTick;
		List<Map.Entry<UUID, PendingShowcaseSession>> entries = new ArrayList<>(SHOWCASE_SESSION.entrySet());
		entries.sort(Comparator.comparing(Map.Entry::getKey));
		int n = entries.size();
		int processCount = maxPer <= 0 ? n : Math.min(maxPer, n);
		int start = maxPer <= 0 ? 0 : Math.floorMod(showcaseSessionBatchCursor, n);
		for (int k = 0; k < processCount; k++) {
			Map.Entry<UUID, PendingShowcaseSession> e = entries.get((start + k) % n);
			PendingShowcaseSession session = SHOWCASE_SESSION.get(e.getKey());
			// Skips an entry removed or replaced since the snapshot.
			if (session == null || session != e.getValue()) {
				continue;
			}
			Entity ent = level.getEntity(e.getKey());
			if (!(ent instanceof Villager villager) || !villager.isAlive()) {
				continue;
			}
			// A drained queue marks the day complete (and the cartographer's map, when flagged)
			// before removing the session.
			if (session.tasks.isEmpty()) {
				if (session.cartographerMapFallback) {
					CARTOGRAPHER_MAP_COMPLETED.put(session.ownerVillager, true);
				}
				markShowcaseDayComplete(level, session.ownerVillager);
				SHOWCASE_SESSION.remove(e.getKey());
				continue;
			}
			ShowcaseTask head = session.tasks.peekFirst();
			Vec3 goal = showcaseApproachPoint(level, villager, head);
			villager.getNavigation().moveTo(goal.x, goal.y, goal.z, VillagerBrainConfig.get().normalWorkSpeed);
			villager.getLookControl().setLookAt(goal.x, goal.y, goal.z);
			double d2 = villager.distanceToSqr(goal);
			// Progress counts only when the squared distance improves by more than 1. Example:
			// best 50; 49.5 does not reset the stuck timer, 48 does.
			if (session.headSinceTick < 0L) {
				session.headSinceTick = now;
				session.headBestDistSq = d2;
			} else if (d2 < session.headBestDistSq - 1.0D) {
				session.headBestDistSq = d2;
				session.headSinceTick = now;
			}
			VillagerBrainConfig scfg = VillagerBrainConfig.get();
			if (d2 <= scfg.showcasePlaceReachDistSq) {
				session.tasks.pollFirst();
				executeShowcaseTask(level, villager, session, head);
				releaseShowcaseReservation(session, head);
				session.headSinceTick = -1L;
				session.headBestDistSq = Double.MAX_VALUE;
				session.headRegenAttempts = 0;
				continue;
			}
			// No progress for showcaseStuckTicks drops the head. A replacement is tried while
			// attempts remain; the counter resets only after a successful placement, so it counts
			// consecutive failures.
			if (now - session.headSinceTick >= scfg.showcaseStuckTicks) {
				session.tasks.pollFirst();
				releaseShowcaseReservation(session, head);
				Optional<ShowcaseTask> replacement = Optional.empty();
				if (session.headRegenAttempts < scfg.showcaseMaxRegenPerHead) {
					session.headRegenAttempts++;
					replacement = tryRegenerateHeadTask(level, session, head);
				}
				if (replacement.isPresent()) {
					session.tasks.offerFirst(replacement.get());
				}
				session.headSinceTick = -1L;
				session.headBestDistSq = Double.MAX_VALUE;
			}
		}
		if (maxPer > 0 && n > 0) {
			showcaseSessionBatchCursor = (start + processCount) % n;
		}
	}

	/**
	 * Clerics and cartographers draw from the level random on every refresh. Fletchers are seeded
	 * from the UUID and the day, so their arrow is stable within a day. Other professions get
	 * paper.
	 */
	private ItemStack randomShowcaseFrameItemForDay(ServerLevel level, Villager villager, Holder<VillagerProfession> profession, ShowcaseStationMemory mem) {
		long day = level.getGameTime() / 24000L;
		if (profession.is(VillagerProfession.CLERIC)) {
			return VillagerAlchemy.clericItemFramePotion(level.getRandom());
		}
		if (profession.is(VillagerProfession.LIBRARIAN)) {
			return librarianItemFrameDisplayOnly(level, villager, day);
		}
		if (profession.is(VillagerProfession.FLETCHER)) {
			RandomSource rs = RandomSource.create(Long.hashCode(
					villager.getUUID().getLeastSignificantBits() ^ Long.rotateLeft(day, 13)));
			return FletcherArrowShowcase.itemFrameArrow(rs);
		}
		if (profession.is(VillagerProfession.CARTOGRAPHER)) {
			BlockPos st = mem.station;
			return MapItem.create(level, st.getX(), st.getZ(), (byte) (1 + level.getRandom().nextInt(3)), false, false);
		}
		return new ItemStack(Items.PAPER);
	}

	/**
	 * Only stand professions get a loadout; others get empty and their stand, if any, keeps its
	 * items. Leatherworker salt 0..63 varies the palette on each refresh.
	 */
	private Optional<StandLoadout> randomShowcaseStandLoadoutForDay(ServerLevel level, Villager villager, Holder<VillagerProfession> profession) {
		if (profession.is(VillagerProfession.ARMORER)) {
			return Optional.of(randomArmorLoadout(level, level.getRandom().nextBoolean()));
		}
		if (profession.is(VillagerProfession.LEATHERWORKER)) {
			List<DyeColor> palette = dailyDyes(level, villager, level.getRandom().nextInt(64));
			return Optional.of(new StandLoadout(
					dyedLeather(Items.LEATHER_CHESTPLATE, palette),
					dyedLeather(Items.LEATHER_LEGGINGS, palette),
					dyedLeather(Items.LEATHER_BOOTS, palette),
					dyedLeather(Items.LEATHER_HELMET, palette),
					ItemStack.EMPTY));
		}
		if (profession.is(VillagerProfession.TOOLSMITH)) {
			return Optional.of(new StandLoadout(ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, maybeEnchant(level, randomTool(level), 0.12F)));
		}
		if (profession.is(VillagerProfession.WEAPONSMITH)) {
			return Optional.of(new StandLoadout(ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, maybeEnchant(level, randomWeapon(level), 0.14F)));
		}
		return Optional.empty();
	}

	/**
	 * Same test as isStandableFeetCell: air at feet and head, anything non-air below.
	 */
	private boolean isArmorStandSpawnFeet(ServerLevel level, BlockPos feet) {
		if (!level.getBlockState(feet).isAir()) {
			return false;
		}
		if (!level.getBlockState(feet.above()).isAir()) {
			return false;
		}
		return !level.getBlockState(feet.below()).isAir();
	}

	/**
	 * Removes showcase stands that are ours or unowned inside the block box grown by radius;
	 * stands owned by other villagers stay.
	 */
	private void clearOurShowcaseArmorStandsAt(ServerLevel level, BlockPos pos, UUID owner, double radius) {
		List<ArmorStand> stands = level.getEntities(
				EntityTypeTest.forClass(ArmorStand.class),
				new AABB(pos).inflate(radius),
				a -> {
					if (!a.isAlive() || !isShowcaseEntity(a)) {
						return false;
					}
					Optional<UUID> o = parseShowcaseOwnerFromName(a);
					return o.isEmpty() || o.get().equals(owner);
				}
		);
		for (ArmorStand stand : stands) {
			stand.discard();
		}
	}

	private record StandLoadout(ItemStack chest, ItemStack legs, ItemStack feet, ItemStack head, ItemStack mainHand) {
	}

	private record ShowcaseTaskFrame(BlockPos anchor, Direction face, ItemStack display) implements ShowcaseTask {
	}

	private record ShowcaseTaskTarget(BlockPos pos) implements ShowcaseTask {
	}

	private record ShowcaseTaskBlock(BlockPos pos, Block block) implements ShowcaseTask {
	}

	/**
	 * Counts placements offered in one session against the configured caps. A new budget is
	 * created for each built session, so caps apply per session, not per day.
	 */
	private static final class ShowcaseBudget {
		private int stands;
		private int frames;
		private int targets;
		private int placedBlocks;

		private boolean canStand() {
			return stands < VillagerBrainConfig.get().showcaseMaxStands;
		}

		private void consumeStand() {
			stands++;
		}

		private boolean canFrame() {
			return frames < VillagerBrainConfig.get().showcaseMaxFrames;
		}

		private void consumeFrame() {
			frames++;
		}

		private boolean canTarget() {
			return targets < VillagerBrainConfig.get().showcaseMaxTargets;
		}

		private void consumeTarget() {
			targets++;
		}

		private boolean canPlacedBlock() {
			return placedBlocks < VillagerBrainConfig.get().showcaseMaxPlacedBlocks;
		}

		private void consumePlacedBlock() {
			placedBlocks++;
		}
	}

	/**
	 * With betterChance: diamond 15%, iron 40%, chainmail 45%; without: 5%, 30%, 65%. Each diamond
	 * piece has 20% and each iron piece 12% chance of Unbreaking I; chainmail is never enchanted.
	 */
	private StandLoadout randomArmorLoadout(ServerLevel level, boolean betterChance) {
		float roll = level.getRandom().nextFloat();
		ItemStack chest;
		ItemStack legs;
		ItemStack boots;
		ItemStack helmet;
		if (roll < (betterChance ? 0.15F : 0.05F)) {
			helmet = maybeEnchant(level, new ItemStack(Items.DIAMOND_HELMET), 0.20F);
			chest = maybeEnchant(level, new ItemStack(Items.DIAMOND_CHESTPLATE), 0.20F);
			legs = maybeEnchant(level, new ItemStack(Items.DIAMOND_LEGGINGS), 0.20F);
			boots = maybeEnchant(level, new ItemStack(Items.DIAMOND_BOOTS), 0.20F);
		} else if (roll < (betterChance ? 0.55F : 0.35F)) {
			helmet = maybeEnchant(level, new ItemStack(Items.IRON_HELMET), 0.12F);
			chest = maybeEnchant(level, new ItemStack(Items.IRON_CHESTPLATE), 0.12F);
			legs = maybeEnchant(level, new ItemStack(Items.IRON_LEGGINGS), 0.12F);
			boots = maybeEnchant(level, new ItemStack(Items.IRON_BOOTS), 0.12F);
		} else {
			helmet = new ItemStack(Items.CHAINMAIL_HELMET);
			chest = new ItemStack(Items.CHAINMAIL_CHESTPLATE);
			legs = new ItemStack(Items.CHAINMAIL_LEGGINGS);
			boots = new ItemStack(Items.CHAINMAIL_BOOTS);
		}
		return new StandLoadout(chest, legs, boots, helmet, ItemStack.EMPTY);
	}

	/**
	 * Diamond pickaxe 12%, iron pickaxe or axe 43%, stone pickaxe or axe 45%.
	 */
	private ItemStack randomTool(ServerLevel level) {
		float roll = level.getRandom().nextFloat();
		if (roll < 0.12F) {
			return new ItemStack(Items.DIAMOND_PICKAXE);
		}
		if (roll < 0.55F) {
			return new ItemStack(level.getRandom().nextBoolean() ? Items.IRON_PICKAXE : Items.IRON_AXE);
		}
		return new ItemStack(level.getRandom().nextBoolean() ? Items.STONE_PICKAXE : Items.STONE_AXE);
	}

	/**
	 * Diamond sword 10%, iron sword or crossbow 40%, stone sword or bow 50%.
	 */
	private ItemStack randomWeapon(ServerLevel level) {
		float roll = level.getRandom().nextFloat();
		if (roll < 0.10F) {
			return new ItemStack(Items.DIAMOND_SWORD);
		}
		if (roll < 0.50F) {
			return new ItemStack(level.getRandom().nextBoolean() ? Items.IRON_SWORD : Items.CROSSBOW);
		}
		return new ItemStack(level.getRandom().nextBoolean() ? Items.STONE_SWORD : Items.BOW);
	}

	/**
	 * The only enchantment added is Unbreaking I. The given stack is changed and returned.
	 */
	private ItemStack maybeEnchant(ServerLevel level, ItemStack stack, float chance) {
		if (level.getRandom().nextFloat() < chance) {
			Holder<Enchantment> enchantment = level.registryAccess()
					.lookupOrThrow(Registries.ENCHANTMENT)
					.getOrThrow(Enchantments.UNBREAKING);
			stack.enchant(enchantment, 1);
		}
		return stack;
	}

	/**
	 * Any entity whose name begins with the base counts, owned or not.
	 */
	private boolean isShowcaseEntity(Entity entity) {
		if (entity.getCustomName() == null) {
			return false;
		}
		return entity.getCustomName().getString().startsWith(SHOWCASE_NAME_BASE);
	}

	/**
	 * Tries the preferred direction first (north if it is vertical), then the other horizontal
	 * directions in Plane.HORIZONTAL order.
	 */
	private Optional<Direction> resolveItemFrameDirection(ServerLevel level, BlockPos framePos, Direction preferredDirection) {
		Direction start = preferredDirection.getAxis().isHorizontal() ? preferredDirection : Direction.NORTH;
		if (canAttachItemFrame(level, framePos, start)) {
			return Optional.of(start);
		}
		for (Direction horizontal : Direction.Plane.HORIZONTAL) {
			if (horizontal == start) {
				continue;
			}
			if (canAttachItemFrame(level, framePos, horizontal)) {
				return Optional.of(horizontal);
			}
		}
		return Optional.empty();
	}

	/**
	 * A frame facing direction hangs on the block behind it, which needs a sturdy face pointing
	 * toward the frame.
	 */
	private boolean canAttachItemFrame(ServerLevel level, BlockPos framePos, Direction direction) {
		BlockPos supportPos = framePos.relative(direction.getOpposite());
		BlockState supportState = level.getBlockState(supportPos);
		return supportState.isFaceSturdy(level, supportPos, direction);
	}

	private ItemStack dyedLeather(Item item, List<DyeColor> dyes) {
		return DyedItemColor.applyDyes(new ItemStack(item), dyes);
	}

	/**
	 * The second colour is five steps after the first in DyeColor order. Example: with 16 colours
	 * and a start of 14, the colours are 14 and 3. floorMod keeps a negative seed in range.
	 */
	private List<DyeColor> dailyDyes(ServerLevel level, Villager villager, int salt) {
		long seed = level.getGameTime() / 24000L + villager.getUUID().getLeastSignificantBits() + salt * 31L;
		int start = Math.floorMod(seed, DyeColor.values().length);
		return Arrays.asList(
				DyeColor.values()[start],
				DyeColor.values()[(start + 5) % DyeColor.values().length]
		);
	}

	/**
	 * Walks down at most maxDepth cells. A sturdy top returns true, air or a replaceable block
	 * continues, anything else returns false. Passing the level's minimum Y also returns false.
	 */
	private static boolean hasSupportColumnToGround(ServerLevel level, BlockPos targetPos, int maxDepth) {
		BlockPos cur = targetPos.below();
		for (int depth = 0; depth < maxDepth && cur.getY() >= level.getMinY(); depth++, cur = cur.below()) {
			BlockState st = level.getBlockState(cur);
			if (st.isFaceSturdy(level, cur, Direction.UP)) {
				return true;
			}
			if (!st.isAir() && !st.canBeReplaced()) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Finds the first sturdy floor below, refusing if a non-replaceable block intervenes, then
	 * fills every cell between floor and target with oak fence. Example: target at Y 70, floor top
	 * at 66: fences go to 67, 68 and 69. The downward scan has already vetted these cells.
	 */
	private static boolean ensureFencePillarUnderTarget(ServerLevel level, BlockPos targetPos) {
		BlockPos belowTarget = targetPos.below();
		if (level.getBlockState(belowTarget).isFaceSturdy(level, belowTarget, Direction.UP)) {
			return true;
		}
		BlockPos floorTop = belowTarget;
		while (floorTop.getY() >= level.getMinY()) {
			BlockState st = level.getBlockState(floorTop);
			if (st.isFaceSturdy(level, floorTop, Direction.UP)) {
				for (BlockPos f = floorTop.above(); f.getY() <= targetPos.getY() - 1; f = f.above()) {
					BlockState at = level.getBlockState(f);
					if (at.is(Blocks.TARGET)) {
						return false;
					}
					if (!at.isAir() && !at.canBeReplaced()) {
						return false;
					}
					if (!at.is(Blocks.OAK_FENCE)) {
						level.setBlock(f, Blocks.OAK_FENCE.defaultBlockState(), 3);
					}
				}
				return true;
			}
			if (!st.isAir() && !st.canBeReplaced()) {
				return false;
			}
			floorTop = floorTop.below();
		}
		return false;
	}

	/**
	 * The arrow leaves from 0.1 below eye level toward the block centre at speed 1.6 with spread
	 * 7, with the villager as owner.
	 */
	private void shootAtTarget(ServerLevel level, Villager villager, BlockPos target) {
		Arrow arrow = new Arrow(level, villager, new ItemStack(Items.ARROW), new ItemStack(Items.BOW));
		double sx = villager.getX();
		double sy = villager.getEyeY() - 0.1D;
		double sz = villager.getZ();
		arrow.setPos(sx, sy, sz);
		double dx = target.getX() + 0.5D - sx;
		double dy = target.getY() + 0.5D - sy;
		double dz = target.getZ() + 0.5D - sz;
		arrow.shoot(dx, dy, dz, 1.6F, 7.0F);
		level.addFreshEntity(arrow);
		villager.swing(InteractionHand.MAIN_HAND);
	}

	private static void vacuumItemDropsNear(ServerLevel level, Villager villager, double radius) {
		vacuumItemDropsInBox(level, villager, villager.getBoundingBox().inflate(radius));
	}

	/**
	 * Uses the box that spans both the area around the villager and the area around the kill spot.
	 */
	private static void vacuumItemDropsNearAndAt(ServerLevel level, Villager villager, Vec3 at, double radius) {
		AABB aroundVillager = villager.getBoundingBox().inflate(radius);
		AABB aroundDeath = new AABB(at, at).inflate(radius);
		AABB box = aroundVillager.minmax(aroundDeath);
		vacuumItemDropsInBox(level, villager, box);
	}

	/**
	 * Pulls each living drop into the villager's inventory. Empty stacks are discarded, fully
	 * taken stacks are removed, and leftovers stay on the ground with the remaining count. The
	 * list is copied before entities are discarded.
	 */
	private static void vacuumItemDropsInBox(ServerLevel level, Villager villager, AABB box) {
		List<ItemEntity> drops = new ArrayList<>(level.getEntities(
				EntityTypeTest.forClass(ItemEntity.class),
				box,
				Entity::isAlive
		));
		for (ItemEntity drop : drops) {
			ItemStack stack = drop.getItem();
			if (stack.isEmpty()) {
				drop.discard();
				continue;
			}
			drop.setNoPickUpDelay();
			drop.setPickUpDelay(0);
			ItemStack leftover = villager.getInventory().addItem(stack);
			if (leftover.isEmpty()) {
				drop.discard();
			} else {
				drop.setItem(leftover);
			}
		}
	}

	/**
	 * Checks a 7×7 area at the animal's own Y. Any spot with both a fence and a fence gate within
	 * 3 blocks horizontally counts, on either side of the fence.
	 */
	private static boolean isInsidePen(ServerLevel level, BlockPos center) {
		boolean fence = false;
		boolean gate = false;
		for (int dx = -3; dx <= 3; dx++) {
			for (int dz = -3; dz <= 3; dz++) {
				BlockPos p = center.offset(dx, 0, dz);
				BlockState state = level.getBlockState(p);
				if (state.is(BlockTags.FENCES)) {
					fence = true;
				}
				if (state.getBlock() instanceof FenceGateBlock || state.is(BlockTags.FENCE_GATES)) {
					gate = true;
				}
			}
		}
		return fence && gate;
	}

	/** True if {@code waterBlock} is water and part of a 2×2 water patch at the same Y. */
	public static boolean isWaterSource2x2(ServerLevel level, BlockPos waterBlock) {
		// Tests the four 2×2 windows that contain the block. Example: for (5, y, 5) the windows
		// start at (5,5), (5,4), (4,5) and (4,4); any one fully water is enough.
		if (!level.getBlockState(waterBlock).is(Blocks.WATER)) {
			return false;
		}
		int y = waterBlock.getY();
		int wx = waterBlock.getX();
		int wz = waterBlock.getZ();
		for (int ox = 0; ox <= 1; ox++) {
			for (int oz = 0; oz <= 1; oz++) {
				int bx = wx - ox;
				int bz = wz - oz;
				if (level.getBlockState(new BlockPos(bx, y, bz)).is(Blocks.WATER)
						&& level.getBlockState(new BlockPos(bx + 1, y, bz)).is(Blocks.WATER)
						&& level.getBlockState(new BlockPos(bx, y, bz + 1)).is(Blocks.WATER)
						&& level.getBlockState(new BlockPos(bx + 1, y, bz + 1)).is(Blocks.WATER)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * First cell on the 12-cell ring around the 2×2 patch (checked at dy -1..1) that is sturdy on top,
	 * has open space above, and has water horizontally beside it.
	 */
	public static @Nullable BlockPos fisherShoreStandForPatch(ServerLevel level, BlockPos minCorner2x2) {
		// The ring cells are ox and oz in -1..2 minus the 2×2 interior, 12 cells, each tried at dy
		// -1, 0 and 1. The returned position is the sturdy block itself; its open space is the
		// block above.
		for (int ox = -1; ox <= 2; ox++) {
			for (int oz = -1; oz <= 2; oz++) {
				if (ox >= 0 && ox <= 1 && oz >= 0 && oz <= 1) {
					continue;
				}
				for (int dy = -1; dy <= 1; dy++) {
					BlockPos feet = minCorner2x2.offset(ox, dy, oz);
					if (isFisherShoreStandBlock(level, feet)) {
						return feet.immutable();
					}
				}
			}
		}
		return null;
	}

	private static boolean isFisherShoreStandBlock(ServerLevel level, BlockPos feet) {
		BlockState ground = level.getBlockState(feet);
		if (!ground.isFaceSturdy(level, feet, Direction.UP)) {
			return false;
		}
		BlockState headroom = level.getBlockState(feet.above());
		if (!headroom.isAir() && !headroom.canBeReplaced()) {
			return false;
		}
		for (Direction dir : Direction.Plane.HORIZONTAL) {
			if (level.getBlockState(feet.relative(dir)).is(Blocks.WATER)) {
				return true;
			}
		}
		return false;
	}

	/** Horizontally adjacent water that belongs to a 2×2 patch, else water directly below {@code standFeet}. */
	public static @Nullable BlockPos fisherWaterBesideStand(ServerLevel level, BlockPos standFeet) {
		for (Direction dir : Direction.Plane.HORIZONTAL) {
			BlockPos w = standFeet.relative(dir);
			if (level.getBlockState(w).is(Blocks.WATER) && isWaterSource2x2(level, w)) {
				return w;
			}
		}
		BlockPos below = standFeet.below();
		if (level.getBlockState(below).is(Blocks.WATER)) {
			return below;
		}
		return null;
	}

	/**
	 * Returns the first shore found in scan order (x, then z, then y), not the nearest one.
	 */
	public static BlockPos findWaterEdge(ServerLevel level, BlockPos center, int radius) {
		for (int dx = -radius; dx <= radius; dx++) {
			for (int dz = -radius; dz <= radius; dz++) {
				for (int dy = -2; dy <= 2; dy++) {
					BlockPos water = center.offset(dx, dy, dz);
					if (!level.getBlockState(water).is(Blocks.WATER) || !isWaterSource2x2(level, water)) {
						continue;
					}
					BlockPos min = fisherWater2x2MinCorner(level, water);
					if (min == null) {
						continue;
					}
					BlockPos shore = fisherShoreStandForPatch(level, min);
					if (shore != null) {
						return shore;
					}
				}
			}
		}
		return null;
	}

	/** One shore stand per 2×2 water patch, keeping the one closest to {@code center}. */
	public static List<BlockPos> listFishingStandsNear(ServerLevel level, BlockPos center, int radius) {
		// One min corner always yields the same stand, so the map mostly merges the water cells of
		// one patch into one entry. Patches are keyed by the corner packed into a long.
		Map<Long, BlockPos> bestStandPerPatch = new HashMap<>();
		Map<Long, Double> bestDistSq = new HashMap<>();
		for (int dx = -radius; dx <= radius; dx++) {
			for (int dz = -radius; dz <= radius; dz++) {
				for (int dy = -2; dy <= 2; dy++) {
					BlockPos water = center.offset(dx, dy, dz);
					if (!level.getBlockState(water).is(Blocks.WATER) || !isWaterSource2x2(level, water)) {
						continue;
					}
					BlockPos min = fisherWater2x2MinCorner(level, water);
					if (min == null) {
						continue;
					}
					BlockPos stand = fisherShoreStandForPatch(level, min);
					if (stand == null) {
						continue;
					}
					long patchKey = min.asLong();
					double d = center.distSqr(stand);
					Double prev = bestDistSq.get(patchKey);
					if (prev == null || d < prev) {
						bestDistSq.put(patchKey, d);
						bestStandPerPatch.put(patchKey, stand.immutable());
					}
				}
			}
		}
		return new ArrayList<>(bestStandPerPatch.values());
	}

	/** Minimum-x/z corner of a 2×2 water patch containing {@code water}, at the same Y. */
	public static BlockPos fisherWater2x2MinCorner(ServerLevel level, BlockPos water) {
		// Windows are tried in order (0,0), (0,1), (1,0), (1,1), so in larger water the corner
		// depends on which cell is passed. Example: in open water, (5, y, 5) returns itself.
		if (!level.getBlockState(water).is(Blocks.WATER)) {
			return null;
		}
		int y = water.getY();
		int wx = water.getX();
		int wz = water.getZ();
		for (int ox = 0; ox <= 1; ox++) {
			for (int oz = 0; oz <= 1; oz++) {
				int bx = wx - ox;
				int bz = wz - oz;
				if (level.getBlockState(new BlockPos(bx, y, bz)).is(Blocks.WATER)
						&& level.getBlockState(new BlockPos(bx + 1, y, bz)).is(Blocks.WATER)
						&& level.getBlockState(new BlockPos(bx, y, bz + 1)).is(Blocks.WATER)
						&& level.getBlockState(new BlockPos(bx + 1, y, bz + 1)).is(Blocks.WATER)) {
					return new BlockPos(bx, y, bz);
				}
			}
		}
		return null;
	}

	/** Surface aim for the fishing hook: horizontal center of the 2×2 at the highest fluid surface among its cells. */
	public static Vec3 fisherAimPointForFisherStand(ServerLevel level, BlockPos standFeet) {
		BlockPos water = fisherWaterBesideStand(level, standFeet);
		if (water == null) {
			return new Vec3(standFeet.getX() + 0.5D, standFeet.getY() + 0.5D, standFeet.getZ() + 0.5D);
		}
		BlockPos min = fisherWater2x2MinCorner(level, water);
		if (min == null) {
			return new Vec3(standFeet.getX() + 0.5D, standFeet.getY() + 0.35D, standFeet.getZ() + 0.5D);
		}
		// min + 1 is the corner shared by all four cells, i.e. the patch centre. The surface is
		// the highest cell Y plus fluid height among the four cells.
		double cx = min.getX() + 1.0D;
		double cz = min.getZ() + 1.0D;
		double surfaceY = min.getY();
		for (int ox = 0; ox <= 1; ox++) {
			for (int oz = 0; oz <= 1; oz++) {
				BlockPos c = min.offset(ox, 0, oz);
				float h = level.getFluidState(c).getHeight(level, c);
				surfaceY = Math.max(surfaceY, c.getY() + h);
			}
		}
		return new Vec3(cx, surfaceY, cz);
	}

	/**
	 * Scans the cube of side 2·radius+1 horizontally and 5 tall, keeping the closest match; ties
	 * keep the first found in dx, dy, dz order. Radius 14 means 29×5×29 = 4205 block reads.
	 */
	public static BlockPos findNearestBlock(ServerLevel level, BlockPos center, Block target, int radius) {
		BlockPos best = null;
		double bestD = Double.MAX_VALUE;
		for (int dx = -radius; dx <= radius; dx++) {
			for (int dy = -2; dy <= 2; dy++) {
				for (int dz = -radius; dz <= radius; dz++) {
					BlockPos pos = center.offset(dx, dy, dz);
					if (level.getBlockState(pos).is(target)) {
						double d = center.distSqr(pos);
						if (d < bestD) {
							bestD = d;
							best = pos.immutable();
						}
					}
				}
			}
		}
		return best;
	}

	private record Vec2Like(double x, double z) {
		double distanceToSqr(Vec2Like other) {
			double dx = x - other.x;
			double dz = z - other.z;
			return dx * dx + dz * dz;
		}
	}

	/**
	 * Maps a profession key to a station block and a tool. Keys are compared by identity in the
	 * guards; an unknown or null key gives null.
	 */
	private record WorkstationAction(Block station, Item tool) {
		static WorkstationAction forProfession(ResourceKey<VillagerProfession> key) {
			if (key == null) {
				return null;
			}
			return switch (key) {
				case ResourceKey<VillagerProfession> k when k == VillagerProfession.ARMORER -> new WorkstationAction(Blocks.BLAST_FURNACE, Items.IRON_INGOT);
				case ResourceKey<VillagerProfession> k when k == VillagerProfession.CARTOGRAPHER -> new WorkstationAction(Blocks.CARTOGRAPHY_TABLE, Items.MAP);
				case ResourceKey<VillagerProfession> k when k == VillagerProfession.CLERIC -> new WorkstationAction(Blocks.BREWING_STAND, Items.GLASS_BOTTLE);
				case ResourceKey<VillagerProfession> k when k == VillagerProfession.FLETCHER -> new WorkstationAction(Blocks.FLETCHING_TABLE, Items.ARROW);
				case ResourceKey<VillagerProfession> k when k == VillagerProfession.LEATHERWORKER -> new WorkstationAction(Blocks.CAULDRON, Items.LEATHER);
				case ResourceKey<VillagerProfession> k when k == VillagerProfession.LIBRARIAN -> new WorkstationAction(Blocks.LECTERN, Items.BOOK);
				case ResourceKey<VillagerProfession> k when k == VillagerProfession.MASON -> new WorkstationAction(Blocks.STONECUTTER, Items.STONE_BRICKS);
				case ResourceKey<VillagerProfession> k when k == VillagerProfession.TOOLSMITH -> new WorkstationAction(Blocks.SMITHING_TABLE, Items.IRON_PICKAXE);
				case ResourceKey<VillagerProfession> k when k == VillagerProfession.WEAPONSMITH -> new WorkstationAction(Blocks.GRINDSTONE, Items.IRON_SWORD);
				default -> null;
			};
		}
	}
}
