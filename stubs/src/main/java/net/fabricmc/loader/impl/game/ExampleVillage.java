// The stand-in server's example village (the stand-in game has no world generation or saves): a grass floor, one
// villager of each profession villagerbrain handles beside its workstation, a fenced pen, a pond and an operator player.
package net.fabricmc.loader.impl.game;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class ExampleVillage {
	public static final int GROUND_Y = 63;
	public static final int FLOOR_Y = GROUND_Y + 1;
	// The floor reaches past the cartographer's farthest waypoint (52 blocks) and its map (128 blocks across).
	public static final int RADIUS = 80;

	public final ServerLevel level;
	public final ServerPlayer player;
	public final Map<ResourceKey<VillagerProfession>, Villager> villagers = new LinkedHashMap<>();
	public final Map<Villager, BlockPos> stations = new HashMap<>();
	public final List<Entity> animals = new ArrayList<>();
	// Every block as built, so a run can tell what the villagers changed.
	public final Map<BlockPos, BlockState> built = new HashMap<>();

	private ExampleVillage(ServerLevel level) {
		this.level = level;
		for (int x = -RADIUS; x < RADIUS; x++) {
			for (int z = -RADIUS; z < RADIUS; z++) {
				set(new BlockPos(x, GROUND_Y, z), Blocks.GRASS_BLOCK);
			}
		}
		// Workstation rows north and south of the square; each villager starts two blocks from its station.
		worker(VillagerProfession.ARMORER, Blocks.BLAST_FURNACE, -24, -16);
		worker(VillagerProfession.TOOLSMITH, Blocks.SMITHING_TABLE, -12, -16);
		worker(VillagerProfession.WEAPONSMITH, Blocks.GRINDSTONE, 0, -16);
		worker(VillagerProfession.MASON, Blocks.STONECUTTER, 12, -16);
		worker(VillagerProfession.FLETCHER, Blocks.FLETCHING_TABLE, 24, -16);
		worker(VillagerProfession.CLERIC, Blocks.BREWING_STAND, -24, 16);
		worker(VillagerProfession.LEATHERWORKER, Blocks.CAULDRON, -12, 16);
		worker(VillagerProfession.LIBRARIAN, Blocks.LECTERN, 0, 16);
		worker(VillagerProfession.CARTOGRAPHER, Blocks.CARTOGRAPHY_TABLE, 12, 16);
		// An item frame needs a sturdy block behind it: a plank wall three blocks east of each station whose showcase
		// (or the cartographer's map) hangs in one.
		for (BlockPos wall : List.of(new BlockPos(27, FLOOR_Y, -16), new BlockPos(-21, FLOOR_Y, 16), new BlockPos(3, FLOOR_Y, 16),
				new BlockPos(15, FLOOR_Y, 16))) {
			set(wall, Blocks.OAK_PLANKS);
			set(wall.above(), Blocks.OAK_PLANKS);
		}
		// The fisherman's 2x2 pond (one deep, on dirt), with its barrel (the job site) west of it, the side its shore stand is on.
		for (int dx = 0; dx < 2; dx++) {
			for (int dz = 0; dz < 2; dz++) {
				set(new BlockPos(24 + dx, GROUND_Y, 16 + dz), Blocks.WATER);
				set(new BlockPos(24 + dx, GROUND_Y - 1, 16 + dz), Blocks.DIRT);
			}
		}
		worker(VillagerProfession.FISHERMAN, Blocks.BARREL, 20, 16);
		pen();
		worker(VillagerProfession.BUTCHER, Blocks.SMOKER, 30, 8);
		worker(VillagerProfession.SHEPHERD, null, 36, 8);
		// The nitwit stands beside the player in the middle of the square.
		worker(VillagerProfession.NITWIT, null, 3, 2);
		player = new ServerPlayer(level, "Operator");
		player.setPos(0.5, FLOOR_Y, 0.5);
		player.setOpLevel(4);
		level.addFreshEntity(player);
	}

	public static ExampleVillage build(ServerLevel level) {
		return new ExampleVillage(level);
	}

	public Villager villager(ResourceKey<VillagerProfession> profession) {
		return villagers.get(profession);
	}

	// A pen with a 5x5 inside (x 31..35, z -2..2), a gate in the north and south fence, 3 cows and 3 sheep.
	private void pen() {
		for (int x = 30; x <= 36; x++) {
			for (int z = -3; z <= 3; z++) {
				if (x == 30 || x == 36 || z == -3 || z == 3) {
					set(new BlockPos(x, FLOOR_Y, z), x == 33 ? Blocks.OAK_FENCE_GATE : Blocks.OAK_FENCE);
				}
			}
		}
		for (int i = 0; i < 3; i++) {
			Cow cow = new Cow(EntityTypes.COW, level);
			cow.setPos(31.5 + i * 2, FLOOR_Y, -1.5);
			level.addFreshEntity(cow);
			animals.add(cow);
			Sheep sheep = new Sheep(EntityTypes.SHEEP, level);
			sheep.setPos(31.5 + i * 2, FLOOR_Y, 1.5);
			level.addFreshEntity(sheep);
			animals.add(sheep);
		}
	}

	private void worker(ResourceKey<VillagerProfession> profession, Block station, int x, int z) {
		Villager villager = new Villager(EntityTypes.VILLAGER, level);
		villager.setVillagerData(new VillagerData(VillagerProfession.holder(profession), 1));
		villager.setPos(x + 0.5, FLOOR_Y, z + 2.5);
		if (station != null) {
			BlockPos pos = new BlockPos(x, FLOOR_Y, z);
			set(pos, station);
			villager.getBrain().setMemory(MemoryModuleType.JOB_SITE, GlobalPos.of(level.dimension(), pos));
			stations.put(villager, pos);
		}
		level.addFreshEntity(villager);
		villagers.put(profession, villager);
	}

	private void set(BlockPos pos, Block block) {
		level.setBlock(pos, block.defaultBlockState(), 3);
		built.put(pos, level.getBlockState(pos));
	}
}
