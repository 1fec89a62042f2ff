/*
 * Runs each job of the villager mod end to end and checks what it leaves in the world. The first
 * test starts real servers in child JVMs on a shared temporary game directory and reads their
 * console output and config file. The other tests build a TestVillage, place blocks, villagers and
 * animals, then advance ticks (often with tickUntil and a tick limit) and check inventories, block
 * states and entities. The static helpers pond, pen, animal, near and bobbers build the scenery
 * and query it. The config file at TestVillage.CONFIG is shared, so tests that change it put the
 * default back in a finally block.
 */
package de.eltaza.villagerbrain;

import static de.eltaza.villagerbrain.TestVillage.FEET;
import static de.eltaza.villagerbrain.TestVillage.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.eltaza.villagerbrain.entity.VillagerFishingBobberEntity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.loader.impl.game.ExampleVillage;
import net.fabricmc.loader.impl.game.RecordingCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.Container;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BlastFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.level.block.entity.SmokerBlockEntity;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;

import org.junit.jupiter.api.Test;

/** One test per job of PLAN.md, each driven through the host: its start, its tick loop and its command dispatcher. */
class JobsTest {
	/**
	 * The exact reply to turning showcases on; job3 gets the OFF reply by swapping "now ON" for
	 * "now OFF", so the two texts must differ only there.
	 */
	private static final String SHOWCASE_ON = "[Villager Brain] Showcase placement (item frames, armor stands, display blocks) is now ON."
			+ " Existing showcases still refresh; destroyed ones are not replaced while OFF. Fishing, exploration, and other work routines are unchanged.";

	/** Three real starts in their own JVMs (launcher, Mixin, entry points, console) on one game directory. */
	@Test
	void job1FirstStartWritesTheDefaultConfigAndALaterStartReadsItAndWritesItBack() throws Exception {
		// A fresh directory for each run, so the first start finds no config and has to write the
		// defaults.
		Path dir = Files.createTempDirectory("villagerbrain-start");
		Path file = dir.resolve("config/villagerbrain.json");
		// With an empty console the server must still load and exit with code 0, which start
		// asserts.
		start(dir, "");
		JsonObject first = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
		// 44 is the number of keys in the default config; adding or removing a config field means
		// updating this count here and in the second check below.
		assertEquals(44, first.size());
		assertEquals(80.0, first.get("activeVillagerPlayerRadius").getAsDouble());
		assertEquals(12, first.get("workstationSimIntervalTicks").getAsInt());
		assertTrue(first.get("showcasePlacementEnabled").getAsBoolean());
		// A partial file with two keys, one of them not a default: the next start must keep both
		// values, fill in the other 42 and write all 44 back.
		Files.writeString(file, "{\"showcasePlacementEnabled\": false, \"nitwitTickEvery\": 5}");
		// Asking for the state the file already holds gets refused, and that refusal proves the
		// stored false was read.
		String out = start(dir, "/villagerbrain showcase off\n");
		assertTrue(out.contains("[Villager Brain] Showcase placement is already OFF."), out);
		JsonObject second = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
		assertEquals(44, second.size(), "missing fields written back");
		assertEquals(5, second.get("nitwitTickEvery").getAsInt());
		assertFalse(second.get("showcasePlacementEnabled").getAsBoolean());
		// The doubled comma makes the JSON unparseable.
		Files.writeString(file, "{\"showcasePlacementEnabled\": false,,");
		out = start(dir, "/villagerbrain showcase on\n");
		assertTrue(out.contains("Failed to load config, using defaults"), out);
		// "already ON" shows that the default (on) replaced the broken file's false.
		assertTrue(out.contains("[Villager Brain] Showcase placement is already ON."), "defaults stand: " + out);
		// Compared byte for byte, so falling back to defaults must not rewrite the file.
		assertEquals("{\"showcasePlacementEnabled\": false,,", Files.readString(file), "the broken file is left for its user");
	}

	/**
	 * Starts the Knot server in a child JVM with this test's class path, CDS turned off,
	 * KnotClassLoader as system class loader and the game directory as a system property; stderr
	 * is merged into stdout, and the output is returned.
	 */
	private static String start(Path gameDir, String console) throws Exception {
		Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Xshare:off",
				"-Djava.system.class.loader=net.fabricmc.loader.impl.launch.knot.KnotClassLoader", "-Dvillagerbrain.gameDir=" + gameDir,
				"-cp", System.getProperty("java.class.path"), "net.fabricmc.loader.impl.launch.knot.KnotServer").redirectErrorStream(true).start();
		// The given commands go to the server's standard input, and closing it gives the server
		// end of input after them.
		p.getOutputStream().write(console.getBytes(StandardCharsets.UTF_8));
		p.getOutputStream().close();
		// Reading all output before waitFor keeps the child from blocking on a full pipe while the
		// test waits for it to exit.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// The child must finish within 60 seconds with exit code 0; the whole output is the
		// failure message.
		assertTrue(p.waitFor(60, TimeUnit.SECONDS) && p.exitValue() == 0, out);
		// Shows that the mod's entry point ran in the child.
		assertTrue(out.contains("Villager Brain loaded."), out);
		return out;
	}

	@Test
	void job2DebugToggleIsForOperatorPlayersOnly() {
		TestVillage v = new TestVillage(4);
		// Each call flips the setting, and the reply is a single message.
		assertEquals(List.of("[Villager Brain] Debug glow is now ON."), v.type(v.player, "/villagerbrain debug"));
		assertEquals(List.of("[Villager Brain] Debug glow is now OFF."), v.type(v.player, "/villagerbrain debug"));
		// With op level 0 the same player is refused.
		v.player.setOpLevel(0);
		assertEquals(List.of("!Only operators can use this command."), v.type(v.player, "/villagerbrain debug"));
		// With no player as sender, and without the leading slash, the command is refused too.
		assertEquals(List.of("!Only operators can use this command."), v.type(null, "villagerbrain debug"));
	}

	@Test
	void job3ShowcaseToggleIsSavedAndRefusesTheStateItHas() throws Exception {
		TestVillage v = new TestVillage(4);
		// Showcases default to on, so asking for on is refused.
		assertEquals(List.of("![Villager Brain] Showcase placement is already ON."), v.type(v.player, "/villagerbrain showcase on"));
		// The finally block turns showcases back on even if a check fails, so the shared config
		// file is back at its default for other tests.
		try {
			assertEquals(List.of(SHOWCASE_ON.replace("now ON", "now OFF")), v.type(v.player, "/villagerbrain showcase off"));
			// The change is written to the config file at once, not only held in memory.
			assertTrue(Files.readString(TestVillage.CONFIG).contains("\"showcasePlacementEnabled\": false"));
			assertEquals(List.of("![Villager Brain] Showcase placement is already OFF."), v.type(v.player, "/villagerbrain showcase off"));
		} finally {
			assertEquals(List.of(SHOWCASE_ON), v.type(v.player, "/villagerbrain showcase on"));
		}
		// Turning it back on also reaches the file.
		assertTrue(Files.readString(TestVillage.CONFIG).contains("\"showcasePlacementEnabled\": true"));
	}

	@Test
	void job4FishermanCastsCatchesAndFillsItsBarrelThenPacksUp() {
		TestVillage v = new TestVillage(12);
		// The pond lies east of the fisher: its water starts at x 3, five and a half blocks from
		// the villager at x -2.5.
		pond(v, 3, 0);
		Villager fisher = v.worker(VillagerProfession.FISHERMAN, Blocks.BARREL, -2, 3, -2.5, 0.5);
		// The barrel is read back at (-2, FEET, 3), the station coordinates given to worker.
		BarrelBlockEntity barrel = (BarrelBlockEntity) v.level.getBlockEntity(new BlockPos(-2, FEET, 3));
		// A totally full barrel is emptied before the catch goes in.
		for (int i = 0; i < barrel.getContainerSize(); i++) {
			barrel.setItem(i, new ItemStack(Items.COBBLESTONE, 64));
		}
		// Up to 600 ticks to reach the shore and throw the bobber.
		assertTrue(v.tickUntil(600, () -> !bobbers(v, fisher).isEmpty()), "casts once at the shore");
		// A bite waits between 20 and 499 ticks after landing, so 6000 ticks leave room for
		// several casts and missed bites.
		assertTrue(v.tickUntil(6000, () -> hasFish(barrel)), "a catch reaches the barrel");
		// All cobblestone gone shows the full barrel was emptied, not just topped up.
		assertEquals(0, count(barrel, Items.COBBLESTONE));
		// Work ends right after the next catch, before a deposit during work could take it.
		assertTrue(v.tickUntil(6000, () -> hasFish(fisher.getInventory())), "the next catch");
		// The clock jump is what ends work here; one tick later the bobber and the rod must be
		// gone and the fish deposited.
		v.clock(9001);
		v.tick(1);
		assertTrue(bobbers(v, fisher).isEmpty());
		assertTrue(fisher.getMainHandItem().isEmpty());
		assertFalse(hasFish(fisher.getInventory()), "all fish deposited off work");
		// Without a job site the nearest barrel is used, but a full one is someone's store and is not emptied.
		fisher.getBrain().eraseMemory(MemoryModuleType.JOB_SITE);
		for (int i = 0; i < barrel.getContainerSize(); i++) {
			barrel.setItem(i, new ItemStack(Items.COBBLESTONE, 64));
		}
		v.tick(1);
		// Every slot still holds 64 cobblestone: nothing was taken out.
		assertEquals(64 * barrel.getContainerSize(), count(barrel, Items.COBBLESTONE));
	}

	/** A 2x2 pond, one deep, with its lowest corner at (x, FEET - 1, z). */
	static void pond(TestVillage v, int x, int z) {
		// Four water blocks, each on dirt, so the pond is one block deep with its surface in the
		// block row below FEET.
		for (int dx = 0; dx <= 1; dx++) {
			for (int dz = 0; dz <= 1; dz++) {
				v.set(x + dx, FEET - 1, z + dz, Blocks.WATER);
				v.set(x + dx, FEET - 2, z + dz, Blocks.DIRT);
			}
		}
	}

	/**
	 * Filters on the owner by identity; getOwner returns null for a non-villager owner, so such
	 * bobbers never match.
	 */
	static List<VillagerFishingBobberEntity> bobbers(TestVillage v, Villager owner) {
		return v.all(VillagerFishingBobberEntity.class).stream().filter(b -> b.getOwner() == owner).toList();
	}

	/**
	 * True at the first slot holding an item in ItemTags.FISHES; an empty container gives false.
	 */
	private static boolean hasFish(Container container) {
		for (int i = 0; i < container.getContainerSize(); i++) {
			if (container.getItem(i).is(ItemTags.FISHES)) {
				return true;
			}
		}
		return false;
	}

	@Test
	void job5WorkstationsAreTendedOnTheSimulationWave() {
		TestVillage v = new TestVillage(10);
		Villager cleric = v.worker(VillagerProfession.CLERIC, Blocks.BREWING_STAND, 0, -4, 0.5, -2.5);
		Villager armorer = v.worker(VillagerProfession.ARMORER, Blocks.BLAST_FURNACE, 6, -4, 6.5, -2.5);
		Villager butcher = v.worker(VillagerProfession.BUTCHER, Blocks.SMOKER, 6, 4, 6.5, 2.5);
		v.worker(VillagerProfession.LIBRARIAN, Blocks.LECTERN, -6, -4, -5.5, -2.5);
		v.worker(VillagerProfession.LEATHERWORKER, Blocks.CAULDRON, -6, 4, -5.5, 2.5);
		BrewingStandBlockEntity brew = (BrewingStandBlockEntity) v.level.getBlockEntity(new BlockPos(0, FEET, -4));
		BlastFurnaceBlockEntity furnace = (BlastFurnaceBlockEntity) v.level.getBlockEntity(new BlockPos(6, FEET, -4));
		SmokerBlockEntity smoker = (SmokerBlockEntity) v.level.getBlockEntity(new BlockPos(6, FEET, 4));
		LecternBlockEntity lectern = (LecternBlockEntity) v.level.getBlockEntity(new BlockPos(-6, FEET, -4));
		brew.setItem(0, PotionContents.createItemStack(Items.POTION, Potions.SWIFTNESS));
		furnace.setItem(2, new ItemStack(Items.IRON_INGOT, 3));
		smoker.setItem(2, new ItemStack(Items.COOKED_BEEF, 3));
		// 2004 is a simulation wave (every 12 ticks) and no profession wave (every 20), so only the simulation acts.
		v.clock(2004);
		v.tick(1);
		// The swiftness potion set in the stand's slot 0 must end up in the cleric's first
		// inventory slot.
		assertTrue(cleric.getInventory().getItem(0).getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY).potion()
				.filter(p -> p.is(Potions.SWIFTNESS)).isPresent(), "finished potion collected");
		// Fuel is topped up to exactly 16 blaze powder.
		assertTrue(brew.getItem(4).is(Items.BLAZE_POWDER) && brew.getItem(4).getCount() == 16, "fuel topped up");
		// Slot 0 is filled again after the finished potion was taken out.
		assertFalse(brew.getItem(0).isEmpty(), "the day's brewing layout");
		// All 3 ingots and all 3 cooked beef move from the output slots into the workers'
		// inventories.
		assertEquals(3, count(armorer.getInventory(), Items.IRON_INGOT));
		assertEquals(3, count(butcher.getInventory(), Items.COOKED_BEEF));
		assertFalse(furnace.getItem(0).isEmpty() || furnace.getItem(1).isEmpty() || smoker.getItem(0).isEmpty() || smoker.getItem(1).isEmpty(),
				"input and fuel refilled");
		assertTrue(lectern.hasBook(), "the day's book");
		// The block state must show the book too, not only the block entity.
		assertTrue(v.level.getBlockState(lectern.getBlockPos()).getValue(LecternBlock.HAS_BOOK), "the book shows on the lectern");
		// A water level a day (dry, 1, 2 or 3), so eight days do not all keep the first one.
		Set<String> cauldron = new HashSet<>();
		// Records the cauldron's block state, whose text includes its level, before each jump to
		// the next day.
		for (int day = 0; day < 8; day++) {
			cauldron.add(v.level.getBlockState(new BlockPos(-6, FEET, 4)).toString());
			v.nextDay(2004);
			v.tick(1);
		}
		// More than one distinct state over eight days means the level changes.
		assertTrue(cauldron.size() > 1, "cauldron level changes by day: " + cauldron);
	}

	@Test
	void job6ButcherGoesThroughTheGateCullsAPenCowAndPullsInItsLoot() {
		TestVillage v = new TestVillage(14);
		BlockPos gate = pen(v);
		// All three cows stand inside the pen, whose ring runs from x 4 to 10; the butcher at x
		// 1.5 is outside it.
		List<Cow> cows = List.of(animal(v, new Cow(EntityTypes.COW, v.level), 6.5, 0.5), animal(v, new Cow(EntityTypes.COW, v.level), 7.5, -1.5),
				animal(v, new Cow(EntityTypes.COW, v.level), 7.5, 2.5));
		Villager butcher = v.villager(VillagerProfession.BUTCHER, 1.5, 0.5);
		// A one-element array, so the lambda can record the gate opening on any tick.
		boolean[] gateOpened = {false};
		assertTrue(v.tickUntil(1500, () -> {
			// Or-ing keeps a true once seen, even after the gate closes again.
			gateOpened[0] |= v.level.getBlockState(gate).getValue(FenceGateBlock.OPEN);
			// Stops once exactly one cow is dead.
			return cows.stream().filter(Cow::isAlive).count() == 2;
		}), "one cow killed");
		assertTrue(gateOpened[0], "went in through the gate");
		assertTrue(count(butcher.getInventory(), Items.BEEF) > 0, "loot pulled in");
	}

	/** A fenced pen from (4, -3) to (10, 3) with its gate, which this returns, in the west side. */
	static BlockPos pen(TestVillage v) {
		// Only the border of the 7 by 7 square is set, with the gate at (4, 0) and fence
		// everywhere else.
		for (int x = 4; x <= 10; x++) {
			for (int z = -3; z <= 3; z++) {
				if (x == 4 || x == 10 || z == -3 || z == 3) {
					v.set(x, FEET, z, x == 4 && z == 0 ? Blocks.OAK_FENCE_GATE : Blocks.OAK_FENCE);
				}
			}
		}
		return new BlockPos(4, FEET, 0);
	}

	static <T extends Entity> T animal(TestVillage v, T animal, double x, double z) {
		// Puts the animal at the villagers' feet height before adding it to the level.
		animal.setPos(x, FEET, z);
		v.level.addFreshEntity(animal);
		return animal;
	}

	@Test
	void job7ShepherdShearsTheNearestSheepAndKeepsTheWool() {
		TestVillage v = new TestVillage(10);
		Sheep near = animal(v, new Sheep(EntityTypes.SHEEP, v.level), 5.5, 4.5);
		Sheep far = animal(v, new Sheep(EntityTypes.SHEEP, v.level), -8.5, 4.5);
		Villager shepherd = v.villager(VillagerProfession.SHEPHERD, -1.5, 4.5);
		assertTrue(v.tickUntil(600, () -> !near.readyForShearing()), "nearest sheep sheared");
		// The far sheep is still shearable, so exactly one sheep was sheared.
		assertTrue(far.readyForShearing());
		assertTrue(count(shepherd.getInventory(), Items.WHITE_WOOL) > 0);
	}

	@Test
	void job8WorkersHoldTheirItemWorkBesideTheirStationAndTheFletcherShoots() {
		TestVillage v = new TestVillage(0);
		ExampleVillage village = ExampleVillage.build(v.level);
		// The librarian's AIR is a placeholder replaced by the book's item below.
		Map<ResourceKey<VillagerProfession>, Item> held = Map.of(VillagerProfession.LEATHERWORKER, Items.LEATHER, VillagerProfession.ARMORER, Items.IRON_INGOT,
				VillagerProfession.TOOLSMITH, Items.IRON_PICKAXE, VillagerProfession.WEAPONSMITH, Items.IRON_SWORD, VillagerProfession.CLERIC, Items.POTION,
				VillagerProfession.MASON, Items.STONE_BRICKS, VillagerProfession.FLETCHER, Items.BOW, VillagerProfession.LIBRARIAN, Items.AIR);
		// (The librarian's item is the day's book, read off its lectern below.)
		Villager fletcher = village.villager(VillagerProfession.FLETCHER);
		Map<Villager, Integer> swings = new HashMap<>();
		List<Arrow> arrows = new ArrayList<>();
		// For 300 ticks, counts each worker's ticks with swingTime -1 as swings and collects each
		// arrow the fletcher owns once.
		for (int i = 0; i < 300; i++) {
			v.tick(1);
			held.keySet().forEach(p -> swings.merge(village.villager(p), village.villager(p).swingTime == -1 ? 1 : 0, Integer::sum));
			v.all(Arrow.class).stream().filter(a -> a.getOwner() == fletcher && !arrows.contains(a)).forEach(arrows::add);
		}
		Villager librarian = village.villager(VillagerProfession.LIBRARIAN);
		ItemStack book = ((LecternBlockEntity) v.level.getBlockEntity(village.stations.get(librarian))).getBook();
		assertFalse(book.isEmpty(), "the day's book on the lectern");
		held.forEach((profession, item) -> {
			Villager worker = village.villager(profession);
			BlockPos station = village.stations.get(worker);
			// The librarian must hold the same item as the book on its lectern.
			Item want = profession == VillagerProfession.LIBRARIAN ? book.getItem() : item;
			assertTrue(worker.getMainHandItem().is(want), profession + " holds " + want);
			// A squared distance under 2 is about 1.4 blocks from the station's centre at feet
			// height.
			assertTrue(worker.distanceToSqr(station.getX() + 0.5, FEET, station.getZ() + 0.5) < 2.0, profession + " beside its station");
			assertTrue(swings.get(worker) > 0, profession + " swings");
		});
		assertFalse(arrows.isEmpty(), "fletcher shoots");
		BlockPos table = village.stations.get(fletcher);
		// The first target block within 5 blocks of the fletching table.
		BlockPos target = near(v, table, Blocks.TARGET).getFirst();
		// At least one of the fletcher's arrows came within about 1.4 blocks of the target's
		// centre.
		assertTrue(arrows.stream().anyMatch(a -> a.distanceToSqr(target.getX() + 0.5, target.getY() + 0.5, target.getZ() + 0.5) < 2.0), "shot at its target");
	}

	@Test
	void job9CartographerExploresWithDefaultDistancesAndHangsTheFilledMap() {
		TestVillage v = new TestVillage(60);
		Villager cartographer = v.worker(VillagerProfession.CARTOGRAPHER, Blocks.CARTOGRAPHY_TABLE, 0, 3, 1.5, 3.5);
		// A plank block beside the table gives the frame a wall to hang on.
		v.set(3, FEET, 3, Blocks.OAK_PLANKS);
		v.tick(1);
		ItemStack map = cartographer.getMainHandItem();
		assertTrue(map.is(Items.FILLED_MAP), "takes a fresh map");
		assertTrue(v.tickUntil(7000, () -> !v.pieces(ItemFrame.class, cartographer).isEmpty()), "returns and hangs the map (G2)");
		ItemFrame frame = v.pieces(ItemFrame.class, cartographer).getFirst();
		// The hung map is the same stack the cartographer took, components included.
		assertTrue(ItemStack.isSameItemSameComponents(map, frame.getItem()));
		assertTrue(cartographer.getMainHandItem().isEmpty() && cartographer.getOffhandItem().isEmpty());
		MapItemSavedData data = MapItem.getSavedData(frame.getItem(), v.level);
		// Pixels of 4 blocks: the walk coloured land at least 36 blocks from the table.
		int px = Math.floorDiv(0 - data.centerX, 4) + 64;
		int pz = Math.floorDiv(3 - data.centerZ, 4) + 64;
		int far = 0;
		for (int i = 0; i < data.colors.length; i++) {
			// Pixel i lies at column i % 128 and row i / 128; it counts when it is coloured and at
			// least 8 pixels from the table's pixel on either axis.
			far += data.colors[i] != 0 && Math.max(Math.abs(i % 128 - px), Math.abs(i / 128 - pz)) >= 8 ? 1 : 0;
		}
		assertTrue(far > 100, "explored far from the table: " + far);
	}

	@Test
	void job10ShowcasesAppearAtTheStartOfWorkTaggedAndAreRefreshedNextDay() {
		TestVillage v = new TestVillage(56);
		List<Villager> shown = new ArrayList<>();
		Object[][] rows = {{VillagerProfession.LEATHERWORKER, Blocks.CAULDRON}, {VillagerProfession.ARMORER, Blocks.BLAST_FURNACE},
				{VillagerProfession.TOOLSMITH, Blocks.SMITHING_TABLE}, {VillagerProfession.WEAPONSMITH, Blocks.GRINDSTONE},
				{VillagerProfession.CLERIC, Blocks.BREWING_STAND}, {VillagerProfession.LIBRARIAN, Blocks.LECTERN},
				{VillagerProfession.FLETCHER, Blocks.FLETCHING_TABLE}, {VillagerProfession.MASON, Blocks.STONECUTTER}};
		for (int i = 0; i < rows.length; i++) {
			// Stations sit 14 blocks apart, from x -49 for the leatherworker to x 35 for the
			// fletcher and x 49 for the mason, which the later checks use.
			int sx = -49 + i * 14;
			@SuppressWarnings("unchecked")
			ResourceKey<VillagerProfession> profession = (ResourceKey<VillagerProfession>) rows[i][0];
			// Each villager stands a block and a half south of its station at z -6, with a plank
			// wall at z -3.
			shown.add(v.worker(profession, (Block) rows[i][1], sx, -6, sx + 0.5, -4.5));
			v.set(sx, FEET, -3, Blocks.OAK_PLANKS);
		}
		v.tick(3);
		// The first four rows get armor stands: the first two dress the chest slot, the others the
		// main hand.
		for (int i = 0; i < 4; i++) {
			List<ArmorStand> stand = v.pieces(ArmorStand.class, shown.get(i));
			assertEquals(1, stand.size(), rows[i][0] + " stand");
			ItemStack shows = stand.getFirst().getItemBySlot(i < 2 ? EquipmentSlot.CHEST : EquipmentSlot.MAINHAND);
			assertFalse(shows.isEmpty(), rows[i][0] + " dresses its stand");
			// Only the leatherworker's piece has a dye colour.
			assertEquals(i == 0, shows.get(DataComponents.DYED_COLOR) != null, "only leather is dyed");
		}
		// Rows 4 to 6, the cleric, librarian and fletcher, hang item frames.
		for (int i = 4; i < 7; i++) {
			List<ItemFrame> frame = v.pieces(ItemFrame.class, shown.get(i));
			assertEquals(1, frame.size(), rows[i][0] + " frame");
			assertFalse(frame.getFirst().getItem().isEmpty());
		}
		ItemStack arrow = v.pieces(ItemFrame.class, shown.get(6)).getFirst().getItem();
		assertTrue(arrow.is(Items.ARROW) || arrow.is(Items.SPECTRAL_ARROW) || arrow.is(Items.TIPPED_ARROW), "fletcher frames an arrow");
		assertEquals(1, near(v, new BlockPos(35, FEET, -6), Blocks.TARGET).size(), "fletcher's target");
		BlockPos mason = new BlockPos(49, FEET, -6);
		// With the null filter, near finds blocks other than air, grass and planks; exactly one
		// such block is the mason's display.
		assertEquals(1, near(v, mason, null).size(), "mason's display block");
		BlockPos display = near(v, mason, null).getFirst();
		Block first = v.level.getBlockState(display).getBlock();
		List<ArmorStand> stands = v.all(ArmorStand.class);
		v.nextDay(2000);
		v.tick(3);
		// The list must match entity for entity: the stands are refreshed, not replaced.
		assertEquals(stands, v.all(ArmorStand.class), "same stands, refreshed in place");
		assertFalse(v.level.getBlockState(display).is(first), "mason's display block swapped for the day");
		// The new block is in the same spot and it is still the only one.
		assertEquals(List.of(display), near(v, mason, null));
	}

	/** Blocks of the kind (null: any but air, grass and planks) within 5 blocks of the station, at most 2 above it. */
	static List<BlockPos> near(TestVillage v, BlockPos station, Block block) {
		// Scans an 11 by 11 area from one block below to two above the station, leaving out the
		// station itself.
		List<BlockPos> out = new ArrayList<>();
		for (int dx = -5; dx <= 5; dx++) {
			for (int dz = -5; dz <= 5; dz++) {
				for (int dy = -1; dy <= 2; dy++) {
					BlockPos p = station.offset(dx, dy, dz);
					var state = v.level.getBlockState(p);
					if (!p.equals(station) && (block != null ? state.is(block)
							: !state.isAir() && !state.is(Blocks.GRASS_BLOCK) && !state.is(Blocks.OAK_PLANKS))) {
						out.add(p);
					}
				}
			}
		}
		return out;
	}

	@Test
	void job11NitwitFollowsANearbySurvivalPlayerAndLetsGoPastTenBlocks() {
		TestVillage v = new TestVillage(16);
		Villager nitwit = v.villager(VillagerProfession.NITWIT, 4.5, 0.5);
		v.clock(7000);
		int[] swings = {0};
		// The swing sum is updated before the && on every tick; success needs at least one swing
		// and the nitwit within 2 blocks of the player.
		assertTrue(v.tickUntil(200, () -> (swings[0] += nitwit.swingTime == -1 ? 1 : 0) > 0 && nitwit.distanceToSqr(v.player) < 4.0), "sways in front and swings");
		// The player steps back past 10 blocks: held on, the nitwit would be back within 10 in a few seconds.
		v.player.setPos(0.5, FEET, -11.5);
		v.tick(100);
		assertTrue(nitwit.distanceToSqr(v.player) > 100.0, "let go");
	}

	@Test
	void job12VillagersOpenAGateBesideThemAndCloseItBehindThem() {
		TestVillage v = new TestVillage(12);
		BlockPos gate = new BlockPos(0, FEET, -3);
		v.set(0, FEET, -3, Blocks.OAK_FENCE_GATE);
		// G1: a villager outside the two UUID slots of 40 that the old stagger served.
		Villager s;
		// Makes villagers until floorMod(hash, 40) % 20 is not zero; hash 60 gives 20 and is
		// rejected, hash -1 gives 39, then 19, and is kept.
		do {
			s = new Villager(EntityTypes.VILLAGER, v.level);
		} while (Math.floorMod(s.getUUID().hashCode(), 40) % 20 == 0);
		s.setVillagerData(new VillagerData(VillagerProfession.holder(VillagerProfession.TOOLSMITH), 1));
		// The villager stands a block and a half from the gate at (0, -3).
		s.setPos(0.5, FEET, -1.5);
		v.level.addFreshEntity(s);
		assertTrue(v.tickUntil(40, () -> v.level.getBlockState(gate).getValue(FenceGateBlock.OPEN)), "opens the gate beside it");
		// Its workstation turns up a little way off (the gate scan reaches 3 blocks): it walks there.
		v.set(4, FEET, -2, Blocks.SMITHING_TABLE);
		assertTrue(v.tickUntil(300, () -> !v.level.getBlockState(gate).getValue(FenceGateBlock.OPEN)), "closes it once away");
	}

	@Test
	void job13OffWorkEmptiesHandsAndResetsTheCartographersCycle() {
		TestVillage v = new TestVillage(0);
		ExampleVillage village = ExampleVillage.build(v.level);
		v.tick(100);
		Villager cartographer = village.villager(VillagerProfession.CARTOGRAPHER);
		ItemStack map = cartographer.getMainHandItem();
		assertTrue(map.is(Items.FILLED_MAP));
		// At least ten workers hold something during work.
		assertTrue(village.villagers.values().stream().filter(w -> !w.getMainHandItem().isEmpty()).count() >= 10);
		v.clock(9001);
		v.tick(20);
		// After the clock jump both hands of every worker are empty.
		village.villagers.values().forEach(w -> assertTrue(w.getMainHandItem().isEmpty() && w.getOffhandItem().isEmpty(), w + " emptied"));
		v.nextDay(2000);
		v.tick(1);
		assertTrue(cartographer.getMainHandItem().is(Items.FILLED_MAP), "a fresh cycle starts");
		// The new map differs in its components from yesterday's.
		assertFalse(ItemStack.isSameItemSameComponents(map, cartographer.getMainHandItem()), "with a new map");
		// Others drop an unfinished showcase walk: with no wall for its frame, the fletcher walks back to its target.
		TestVillage w = new TestVillage(16);
		// The fletcher stands 12 blocks from its table at (0, 0).
		Villager fletcher = w.worker(VillagerProfession.FLETCHER, Blocks.FLETCHING_TABLE, 0, 0, 12.5, 0.5);
		w.tick(1);
		w.clock(9001);
		w.tick(20);
		// The wall for the frame appears only after work ended, so the frame can go up only on the
		// next morning.
		w.set(0, FEET, 3, Blocks.OAK_PLANKS);
		w.nextDay(2000);
		w.tick(1);
		assertEquals(1, w.pieces(ItemFrame.class, fletcher).size(), "walk dropped, so the frame goes up next morning");
	}

	@Test
	void job14DebugGlowLightsWorkersAndTheExploringCartographerWearsTheYellowTeam() {
		TestVillage v = new TestVillage(60);
		Villager armorer = v.worker(VillagerProfession.ARMORER, Blocks.BLAST_FURNACE, -6, 3, -5.5, 1.5);
		Villager cartographer = v.worker(VillagerProfession.CARTOGRAPHER, Blocks.CARTOGRAPHY_TABLE, 6, 3, 6.5, 1.5);
		v.tick(1);
		// Yellow dust shows up in the effect log while the cartographer explores, even with debug
		// off.
		assertTrue(v.level.effectLog.stream().anyMatch(l -> l.contains("particle minecraft:dust #ffdc28")), "yellow dust while exploring");
		// Before debug is on, no one glows and the cartographer is in no team.
		assertFalse(armorer.hasEffect(MobEffects.GLOWING) || cartographer.hasEffect(MobEffects.GLOWING) || inTeam(v, cartographer));
		v.type(v.player, "/villagerbrain debug");
		try {
			v.tick(20);
			assertTrue(armorer.hasEffect(MobEffects.GLOWING), "worker glows");
			assertTrue(cartographer.hasEffect(MobEffects.GLOWING) && inTeam(v, cartographer), "explorer glows in the yellow team");
			// Moving the clock on ends the exploration, and the team membership must go with it.
			v.clock(7600);
			v.tick(1);
			assertFalse(inTeam(v, cartographer), "team dropped when it stops exploring");
		} finally {
			// Turning debug off in finally keeps the glow off for other tests.
			assertEquals(List.of("[Villager Brain] Debug glow is now OFF."), v.type(v.player, "/villagerbrain debug"));
		}
	}

	private static boolean inTeam(TestVillage v, Villager villager) {
		// A missing team counts as not in the team.
		PlayerTeam team = v.server.getScoreboard().getPlayerTeam("vb_cart_y");
		return team != null && team.getPlayers().contains(villager.getScoreboardName());
	}

	@Test
	void job15ClientDrawsTheBobberWithItsLineToTheVillagersHand() {
		TestVillage v = new TestVillage(12);
		pond(v, 3, 0);
		Villager fisher = v.villager(VillagerProfession.FISHERMAN, -2.5, 0.5);
		// castFor caps the flight at 30 ticks, so a bobber older than that has landed.
		assertTrue(v.tickUntil(900, () -> bobbers(v, fisher).stream().anyMatch(b -> b.tickCount > 30)), "a bobber is out");
		VillagerFishingBobberEntity bobber = bobbers(v, fisher).getFirst();
		EntityRenderer<VillagerFishingBobberEntity, ?> renderer = EntityRendererRegistry.create(ModEntityTypes.VILLAGER_FISHING_BOBBER);
		RecordingCollector collector = new RecordingCollector();
		// Draws one frame at partial tick 0 into a collector that records quads and line segments.
		renderer.draw(bobber, 0.0F, collector);
		// One quad for the bobber itself.
		assertEquals(1, collector.quads().size(), "the bobber");
		assertTrue(collector.lines().size() > 1, "the line");
		// The first line segment starts within half a block of the bobber.
		assertTrue(collector.lines().getFirst().from().subtract(bobber.position()).length() < 0.5, "starts at the bobber");
		Vec3 hand = collector.lines().getLast().to().subtract(fisher.position());
		// rodHandPosition puts the hand 0.3 forward and 0.35 to the right, sqrt(0.09 + 0.1225) ≈
		// 0.46 blocks off the body's axis, and 0.6 of the villager's height up, inside these
		// bounds.
		assertTrue(Math.hypot(hand.x, hand.z) < 0.5 && hand.y > 0.5 && hand.y < fisher.getBbHeight(), "ends at the hand: " + hand);
	}
}
