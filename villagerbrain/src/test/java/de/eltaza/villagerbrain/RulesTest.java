/*
 * Tests the mod's villager rules by building a fresh TestVillage for each case, placing villagers,
 * blocks and animals, setting the day clock and ticking the server, then checking hands,
 * inventories, entities, brewing stand slots and map colours. Tests that change config fields save
 * them first and restore them in finally, because the config is one shared object for the whole
 * JVM and a later test would otherwise see the changed values. The pen, pond, animal and bobbers
 * helpers come from JobsTest; stand and nextWorkDay are kept here.
 */
package de.eltaza.villagerbrain;

import static de.eltaza.villagerbrain.JobsTest.animal;
import static de.eltaza.villagerbrain.JobsTest.bobbers;
import static de.eltaza.villagerbrain.JobsTest.pen;
import static de.eltaza.villagerbrain.JobsTest.pond;
import static de.eltaza.villagerbrain.TestVillage.FEET;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.eltaza.villagerbrain.entity.VillagerFishingBobberEntity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The rules the jobs rest on, and the three mends in VillagerBrainMod (AUDIT G1 is in job 12's test, G2 in job 9's). */
class RulesTest {
	/**
	 * The JSON holds inverted pairs and values out of range, and the expected array shows where
	 * load settles each one. Max distance 20 sits under min 36 and becomes 36, ring max 1 sits
	 * under min 2 and becomes 2, radius 10 becomes 32, interval 5 becomes 8, rush start 100
	 * becomes 4000, three stands become 1, frames -1 becomes 0, and fisher 9 becomes 4.
	 */
	@Test
	void configIsClampedInOrderAndWrittenBack() throws Exception {
		// Started first, so the host's own load at start cannot come after (and undo) these.
		new TestVillage(0);
		try {
			Files.writeString(TestVillage.CONFIG, """
					{"cartographerWaypointMinDistance": 36, "cartographerWaypointMaxDistance": 20, "showcaseRingMinCheb": 2,
					"showcaseRingMaxCheb": 1, "activeVillagerPlayerRadius": 10.0, "workstationSimIntervalTicks": 5,
					"cartographerRushClockStart": 100, "showcaseMaxStands": 3, "showcaseMaxFrames": -1, "fisherMaxDistanceSq": 9}""");
			VillagerBrainConfig.load();
			VillagerBrainConfig c = VillagerBrainConfig.get();
			assertArrayEquals(new double[] {36, 2, 32, 8, 4000, 1, 0, 4}, new double[] {c.cartographerWaypointMaxDistance, c.showcaseRingMaxCheb,
					c.activeVillagerPlayerRadius, c.workstationSimIntervalTicks, c.cartographerRushClockStart, c.showcaseMaxStands, c.showcaseMaxFrames,
					c.fisherMaxDistanceSq});
			// The file is read back after load, so this passes only if the clamped value was also
			// written to disk.
			JsonObject written = JsonParser.parseString(Files.readString(TestVillage.CONFIG)).getAsJsonObject();
			assertEquals(36, written.get("cartographerWaypointMaxDistance").getAsInt(), "clamped values written back");
		} finally {
			// This runs even when an assertion fails, so later tests load what an empty object
			// gives rather than these extreme values.
			Files.writeString(TestVillage.CONFIG, "{}");
			VillagerBrainConfig.load();
		}
	}

	@Test
	void workHoursRunFrom2000To9000AndNitwitsAreQuietFrom18000To6000() {
		TestVillage v = new TestVillage(8);
		Villager armorer = v.villager(VillagerProfession.ARMORER, -3.5, 0.5);
		// Each pair is a clock time and whether the armorer should hold its iron ingot after one
		// tick. 1980 and 9020 fall just outside the span, while 2000 and 9000 show that both ends
		// count as work.
		for (long[] at : new long[][] {{1980, 0}, {2000, 1}, {9000, 1}, {9020, 0}}) {
			v.clock(at[0]);
			v.tick(1);
			assertEquals(at[1] == 1, armorer.getMainHandItem().is(Items.IRON_INGOT), "at work at clock " + at[0]);
		}
		// The nitwit's check runs every third tick outside quiet hours; 17997 and 6000 are such ticks.
		for (long clock : new long[] {17997, 18000, 5999, 6000}) {
			// A new village for each time, so navigation started by an earlier nitwit cannot carry
			// over into the next check.
			TestVillage w = new TestVillage(8);
			Villager nitwit = w.villager(VillagerProfession.NITWIT, 3.5, 0.5);
			w.clock(clock);
			w.tick(1);
			// The quiet span wraps past midnight, so 18000 and 5999 are both inside it and leave
			// the nitwit idle.
			assertEquals(clock == 17997 || clock == 6000, nitwit.getNavigation().isInProgress(), "nitwit locks on at clock " + clock);
		}
	}

	@Test
	void wavesServeCappedSlicesInTurnAndOnlyVillagersNearAPlayer() {
		VillagerBrainConfig c = VillagerBrainConfig.get();
		int professionCap = c.professionVillagersPerWave;
		int workstationCap = c.workstationVillagersPerWave;
		try {
			// With two profession villagers per wave, five armorers take three waves. Each wave is
			// checked as 2, 4 and then 5 armorers holding ingots.
			c.professionVillagersPerWave = 2;
			c.workstationVillagersPerWave = 1;
			TestVillage v = new TestVillage(8);
			List<Villager> armorers = new ArrayList<>();
			for (int i = 0; i < 5; i++) {
				armorers.add(v.villager(VillagerProfession.ARMORER, -4.5 + 2 * i, 3.5));
			}
			// One grass block to stand on at x 100, far from the player at the origin.
			v.set(100, FEET - 1, 0, Blocks.GRASS_BLOCK);
			Villager far = v.villager(VillagerProfession.ARMORER, 100.5, 0.5);
			for (int wave = 1; wave <= 3; wave++) {
				// The clock moves 20 ticks per wave, and each wave serves the next slice of
				// armorers.
				v.clock(2000 + 20 * wave);
				v.tick(1);
				assertEquals(Math.min(5, 2 * wave), armorers.stream().filter(a -> a.getMainHandItem().is(Items.IRON_INGOT)).count(), "after wave " + wave);
			}
			assertTrue(far.getMainHandItem().isEmpty(), "beyond activeVillagerPlayerRadius");

			TestVillage w = new TestVillage(8);
			w.worker(VillagerProfession.CLERIC, Blocks.BREWING_STAND, -3, 3, -2.5, 1.5);
			w.worker(VillagerProfession.CLERIC, Blocks.BREWING_STAND, 3, 3, 3.5, 1.5);
			List<BrewingStandBlockEntity> stands = List.of((BrewingStandBlockEntity) w.level.getBlockEntity(new BlockPos(-3, FEET, 3)),
					(BrewingStandBlockEntity) w.level.getBlockEntity(new BlockPos(3, FEET, 3)));
			for (int wave = 1; wave <= 2; wave++) {
				// Workstation waves here come at 2016 and 2028. With one workstation villager per
				// wave, the fuelled stands go from 1 to 2; slot 4 is the brewing stand's fuel
				// slot.
				w.clock(2004 + 12 * wave);
				w.tick(1);
				assertEquals(wave, stands.stream().filter(s -> !s.getItem(4).isEmpty()).count(), "stands fuelled after workstation wave " + wave);
			}
		} finally {
			c.professionVillagersPerWave = professionCap;
			c.workstationVillagersPerWave = workstationCap;
		}
	}

	@Test
	void butcherHuntsOnlyPenAnimalsOfSpeciesWithMoreThanTwoAdultsAndBreedsFrom8600() {
		TestVillage v = new TestVillage(14);
		pen(v);
		// Three pen cows and two pen pigs: only the cows have more than two adults, so one cow is
		// culled and both pigs stay.
		List<Animal> pen = List.of(animal(v, new Cow(EntityTypes.COW, v.level), 5.5, 0.5), animal(v, new Cow(EntityTypes.COW, v.level), 7.5, -1.5),
				animal(v, new Cow(EntityTypes.COW, v.level), 7.5, 2.5), animal(v, new Pig(EntityTypes.PIG, v.level), 6.5, -1.5),
				animal(v, new Pig(EntityTypes.PIG, v.level), 6.5, 2.5));
		List<Animal> wild = List.of(animal(v, new Cow(EntityTypes.COW, v.level), -4.5, 0.5), animal(v, new Cow(EntityTypes.COW, v.level), -4.5, -2.5),
				animal(v, new Cow(EntityTypes.COW, v.level), -4.5, 3.5));
		v.villager(VillagerProfession.BUTCHER, -1.5, 0.5);
		assertTrue(v.tickUntil(1500, () -> pen.stream().filter(a -> !a.isAlive()).count() > 0), "a pen cow is culled");
		// A further 400 ticks show that culling stops once the cows are down to two.
		v.tick(400);
		assertEquals(1, pen.stream().filter(a -> !a.isAlive()).count(), "down to two cows");
		assertTrue(pen.get(3).isAlive() && pen.get(4).isAlive(), "two pigs are spared");
		assertTrue(wild.stream().allMatch(Animal::isAlive), "animals outside a pen are left alone");
		// Breeding is checked one tick before and one tick at 8600, since clock sets the time of
		// the next tick.
		v.clock(8580);
		v.tick(1);
		assertFalse(pen.stream().anyMatch(Animal::isInLove), "no breeding before 8600");
		v.clock(8600);
		v.tick(1);
		assertTrue(pen.stream().filter(Animal::isAlive).allMatch(Animal::isInLove), "pen animals in love from 8600");
		assertFalse(wild.stream().anyMatch(Animal::isInLove), "only pen animals");
	}

	@Test
	void fishermenTakeOnly2x2PatchesAndTwoStartingTogetherTakeDifferentOnes() {
		TestVillage v = new TestVillage(14);
		// A 2x1 strip right beside them does not count as a fishing spot; both are nearer the first pond.
		v.set(-1, FEET - 1, 1, Blocks.WATER);
		v.set(-1, FEET - 1, 2, Blocks.WATER);
		pond(v, 3, 0);
		pond(v, 3, 6);
		Villager a = v.villager(VillagerProfession.FISHERMAN, 0.5, 1.5);
		// Both fishermen stand on the same spot and start together, so only the claim on a patch
		// keeps them apart.
		Villager b = v.villager(VillagerProfession.FISHERMAN, 0.5, 1.5);
		assertTrue(v.tickUntil(800, () -> bobbers(v, a).size() == 1 && bobbers(v, b).size() == 1), "both cast");
		v.tick(40);
		List<BlockPos> at = v.all(VillagerFishingBobberEntity.class).stream().map(VillagerFishingBobberEntity::blockPosition).toList();
		assertTrue(at.stream().allMatch(p -> p.getX() >= 3 && p.getX() <= 4), "over the ponds, not the strip: " + at);
		// Integer division by 6 maps the pond at z 0 to 1 to 0 and the pond at z 6 to 7 to 1. For
		// example, z 7 gives 1 and z 1 gives 0.
		assertEquals(Set.of(0, 1), at.stream().map(p -> p.getZ() / 6).collect(Collectors.toSet()), "one pond each: " + at);
	}

	@Test
	void fishermanPullsInACastThatLandsOnGroundAndCastsAgain() {
		TestVillage v = new TestVillage(12);
		pond(v, 3, 0);
		// Stone over the pond: the aim is still its water, but every cast comes down on the stone.
		for (int dx = 0; dx <= 1; dx++) {
			for (int dz = 0; dz <= 1; dz++) {
				// The stone sits at feet height, directly over the pond's 2x2 water at x 3 to 4
				// and z 0 to 1.
				v.set(3 + dx, FEET, dz, Blocks.STONE);
			}
		}
		Villager fisher = v.villager(VillagerProfession.FISHERMAN, -2.5, 0.5);
		assertTrue(v.tickUntil(600, () -> !bobbers(v, fisher).isEmpty()), "casts once at the shore");
		// The first bobber is held, so the checks below follow that one cast and are not fooled by
		// a newer bobber.
		VillagerFishingBobberEntity first = bobbers(v, fisher).getFirst();
		assertTrue(v.tickUntil(100, () -> first.onGround() || first.horizontalCollision), "lands on the stone");
		assertTrue(v.tickUntil(200, first::isRemoved), "a failed cast is pulled in");
		assertTrue(v.tickUntil(200, () -> !bobbers(v, fisher).isEmpty()), "and cast again");
	}

	@Test
	void aCatchOfFishIsKeptWhileJunkAndTreasureLandAtTheVillagersFeet() {
		TestVillage v = new TestVillage(12);
		pond(v, 3, 0);
		// Unemployed, so no routine moves it or takes its rod; with so strong a lure every bite comes after the shortest wait.
		Villager villager = v.villager(VillagerProfession.NONE, 1.5, 0.5);
		ItemStack rod = new ItemStack(Items.FISHING_ROD);
		villager.setItemInHand(InteractionHand.MAIN_HAND, rod);
		// A hundred casts at the pond's water, each reeled in with the villager's own rod as soon
		// as something bites.
		for (int i = 0; i < 100; i++) {
			VillagerFishingBobberEntity bobber = VillagerFishingBobberEntity.castFor(v.level, villager, new Vec3(4.0, FEET - 0.1, 1.0), 0, 25);
			v.level.addFreshEntity(bobber);
			assertTrue(v.tickUntil(200, () -> bobber.getNibble() > 0), "a bite");
			bobber.retrieve(rod);
		}
		// Every inventory slot is checked, so one non-fish item anywhere fails the test.
		for (int i = 0; i < villager.getInventory().getContainerSize(); i++) {
			ItemStack kept = villager.getInventory().getItem(i);
			assertTrue(kept.isEmpty() || kept.is(ItemTags.FISHES), "only fish kept: " + kept);
		}
		// Each catch is junk or treasure with odds of 15%, so a hundred catches bring some up.
		assertTrue(v.all(ItemEntity.class).stream().anyMatch(e -> !e.getItem().is(ItemTags.FISHES)), "junk or treasure on the ground");
	}

	@Test
	void aPathThatMakesNoProgressIsStoppedAndRecomputed() {
		TestVillage v = new TestVillage(10);
		// A wall two blocks high between the toolsmith and its table: walking straight at the table gets it nowhere.
		for (int z = -3; z <= 3; z++) {
			v.set(2, FEET, z, Blocks.STONE);
			v.set(2, FEET + 1, z, Blocks.STONE);
		}
		v.set(5, FEET, 0, Blocks.SMITHING_TABLE);
		// A one-element array, so the anonymous navigation can increment a counter that the test
		// reads afterwards.
		int[] recomputed = {0};
		// The navigation is swapped for one that counts recomputePath calls and still runs the
		// normal recompute.
		Villager toolsmith = new Villager(EntityTypes.VILLAGER, v.level) {
			@Override
			protected PathNavigation createNavigation(Level level) {
				return new PathNavigation(this) {
					@Override
					public void recomputePath() {
						recomputed[0]++;
						super.recomputePath();
					}
				};
			}
		};
		// No job site memory is set; the smithing table at x 5 sits behind the wall at x 2.
		toolsmith.setVillagerData(new VillagerData(VillagerProfession.holder(VillagerProfession.TOOLSMITH), 1));
		toolsmith.setPos(-1.5, FEET, 0.5);
		v.level.addFreshEntity(toolsmith);
		v.tick(300);
		// An x below 2 means the toolsmith never got past the wall.
		assertTrue(toolsmith.getX() < 2.0 && recomputed[0] > 0, "stuck at the wall, its path stopped and recomputed");
	}

	@Test
	void showcaseClearsOwnAndUntaggedLeftoversButLeavesAnotherVillagersPieces() {
		TestVillage v = new TestVillage(12);
		Villager armorer = v.worker(VillagerProfession.ARMORER, Blocks.BLAST_FURNACE, 0, -5, 0.5, -3.5);
		Villager other = v.villager(VillagerProfession.NONE, 6.5, 6.5);
		// One tick at clock 2000 lets the armorer set up its own stand, which is then read back by
		// its tag.
		v.tick(1);
		ArmorStand first = v.pieces(ArmorStand.class, armorer).getFirst();
		BlockPos feet = first.blockPosition();
		// Its own stand is removed, so the next day has to place a fresh one near the same spot.
		first.discard();
		// The foreign stand carries the other villager's tag and a helmet, so any clearing,
		// renaming or re-dressing of it would show.
		ArmorStand foreign = stand(v, feet, 1, "__villagerbrain_showcase__|" + other.getUUID());
		foreign.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.DIAMOND_HELMET));
		// Only the bare prefix with no UUID, one block west of the spot.
		ArmorStand untagged = stand(v, feet, -1, "__villagerbrain_showcase__");
		v.nextDay(2000);
		v.tick(1);
		assertTrue(foreign.isAlive(), "another villager's stand stays");
		assertEquals("__villagerbrain_showcase__|" + other.getUUID(), foreign.getCustomName().getString());
		assertTrue(foreign.getItemBySlot(EquipmentSlot.HEAD).is(Items.DIAMOND_HELMET), "and is not re-dressed");
		assertFalse(untagged.isAlive(), "an untagged leftover near the spot is cleared");
		assertEquals(1, v.pieces(ArmorStand.class, armorer).size(), "one stand of its own again");
	}

	private static ArmorStand stand(TestVillage v, BlockPos feet, int dx, String name) {
		// Centred on the block dx steps along x from feet, at the same height and z.
		ArmorStand stand = new ArmorStand(v.level, feet.getX() + dx + 0.5, feet.getY(), feet.getZ() + 0.5);
		stand.setCustomName(Component.literal(name));
		v.level.addFreshEntity(stand);
		return stand;
	}

	@Test
	void cartographersMapIsFilledOnlyOnItsStaggeredTicksAndOnlyAroundIt() {
		TestVillage v = new TestVillage(60);
		Villager cartographer = v.worker(VillagerProfession.CARTOGRAPHER, Blocks.CARTOGRAPHY_TABLE, 0, 3, 1.5, 3.5);
		v.tick(1);
		MapItemSavedData data = MapItem.getSavedData(cartographer.getMainHandItem(), v.level);
		// floorMod keeps the slot in 0 to 3 even for a negative hash code. For example, a hash of
		// -7 gives slot 1.
		int slot = Math.floorMod(cartographer.getUUID().hashCode(), 4);
		byte[] before = data.colors.clone();
		int changes = 0;
		for (int i = 0; i < 600; i++) {
			v.tick(1);
			if (!Arrays.equals(before, data.colors)) {
				// Any change to the colours must fall on a tick whose game time mod 4 equals the
				// cartographer's slot.
				assertEquals(slot, Math.floorMod((int) v.level.getGameTime(), 4), "filled off its slot at " + v.level.getGameTime());
				// The coverage count is taken only on the first change, before the walk has
				// widened what the map shows.
				if (changes++ == 0) {
					int coloured = 0;
					for (byte b : data.colors) {
						coloured += b != 0 ? 1 : 0;
					}
					// CartographerMapUpdate sees 32 blocks (8 pixels of 4 blocks); the game's own fill would take 128.
					assertTrue(coloured > 0 && coloured <= 220, "first fill covers its sight only: " + coloured);
				}
				// A new snapshot after each change, so the next comparison sees only that tick's
				// fill.
				before = data.colors.clone();
			}
		}
		// At least five separate fills in 600 ticks show the map being filled again as the
		// cartographer walks.
		assertTrue(changes >= 5, "filled as it walks: " + changes);
	}

	@Test
	void cartographerReHangsItsOwnFrameOnLaterDaysAndPutsTheMapAwayWhileShowcaseIsOff() {
		VillagerBrainConfig c = VillagerBrainConfig.get();
		int min = c.cartographerWaypointMinDistance;
		int extra = c.cartographerWaypointDistanceExtraRange;
		try {
			// Waypoints no farther than 6 blocks, with no extra range, keep the cartographer
			// within this radius-20 floor.
			c.cartographerWaypointMinDistance = 6;
			c.cartographerWaypointDistanceExtraRange = 0;
			TestVillage v = new TestVillage(20);
			Villager cartographer = v.worker(VillagerProfession.CARTOGRAPHER, Blocks.CARTOGRAPHY_TABLE, 0, 3, 1.5, 3.5);
			// A solid block near the table, for an item frame to hang on.
			v.set(3, FEET, 3, Blocks.OAK_PLANKS);
			assertTrue(v.tickUntil(3000, () -> !v.pieces(ItemFrame.class, cartographer).isEmpty()));
			ItemFrame frame = v.pieces(ItemFrame.class, cartographer).getFirst();
			ItemStack dayOne = frame.getItem();
			nextWorkDay(v);
			// The wait also ends if a second frame appears, so that case fails on the next
			// assertion instead of timing out.
			assertTrue(v.tickUntil(3000, () -> frame.getItem() != dayOne || v.all(ItemFrame.class).size() > 1), "day two's map hung");
			assertEquals(List.of(frame), v.all(ItemFrame.class), "the same frame holds day two's map (G3)");
			ItemStack dayTwo = frame.getItem();
			// Different map ids show that day two brought a new map and not the same one again.
			assertNotEquals(dayOne.get(DataComponents.MAP_ID), dayTwo.get(DataComponents.MAP_ID));
			// The command runs as the operator player, and it changes the shared config.
			v.type(v.player, "/villagerbrain showcase off");
			nextWorkDay(v);
			assertTrue(cartographer.getMainHandItem().is(Items.FILLED_MAP), "day three's cycle");
			assertTrue(v.tickUntil(3000, () -> cartographer.getMainHandItem().isEmpty()), "map put away");
			v.tick(100);
			assertEquals(List.of(frame), v.all(ItemFrame.class));
			// The frame still holds the exact day-two stack, so nothing was hung over it.
			assertSame(dayTwo, frame.getItem(), "nothing hung while showcase is off");
		} finally {
			c.cartographerWaypointMinDistance = min;
			c.cartographerWaypointDistanceExtraRange = extra;
			// The command turned placement off, so it is turned back on and saved, keeping later
			// tests from starting with showcase off.
			c.showcasePlacementEnabled = true;
			VillagerBrainConfig.save();
		}
	}

	/** The evening's off-work wave, then the first tick of the next work day. */
	private static void nextWorkDay(TestVillage v) {
		// 9001 is one tick past the end of work at 9000, and 20 ticks give the off-work wave time
		// to run before the next day begins.
		v.clock(9001);
		v.tick(20);
		v.nextDay(2000);
		v.tick(1);
	}
}
