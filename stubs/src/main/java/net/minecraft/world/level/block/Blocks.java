// Stand-in for the game's net.minecraft.world.level.block.Blocks: only what villagerbrain calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block.Properties;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BlastFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.level.block.entity.SmokerBlockEntity;
import net.minecraft.world.level.material.MapColor;

/** The blocks the mod names plus the ground and buildings of an example village, registered by id. */
public final class Blocks {
	public static final Block AIR = register("air", new Block(Properties.of().air()));
	/**
	 * A plain block with one state that always acts as a still source, unlike the game's liquid
	 * block, whose level property also gives flowing water.
	 */
	public static final Block WATER = register("water", new Block(Properties.of().mapColor(MapColor.WATER).water()));
	public static final Block GRASS_BLOCK = register("grass_block", full(MapColor.GRASS));
	public static final Block DIRT = register("dirt", full(MapColor.DIRT));
	public static final Block STONE = register("stone", full(MapColor.STONE));
	public static final Block OAK_PLANKS = register("oak_planks", full(MapColor.WOOD));
	public static final Block OAK_FENCE = register("oak_fence", new Block(Properties.of().mapColor(MapColor.WOOD).sturdyFaces()));
	public static final Block OAK_FENCE_GATE = register("oak_fence_gate", new FenceGateBlock(Properties.of().mapColor(MapColor.WOOD).sturdyFaces()));

	// Job sites.
	public static final Block BARREL = register("barrel", new Block(Properties.of().mapColor(MapColor.WOOD).blockEntity(BarrelBlockEntity::new)));
	public static final Block BREWING_STAND = register("brewing_stand",
			new Block(Properties.of().mapColor(MapColor.METAL).sturdyFaces().blockEntity(BrewingStandBlockEntity::new)));
	/**
	 * The barrel, blast furnace and smoker have a single state here, while the game's carry facing
	 * plus open or lit properties.
	 */
	public static final Block BLAST_FURNACE = register("blast_furnace",
			new Block(Properties.of().mapColor(MapColor.STONE).blockEntity(BlastFurnaceBlockEntity::new)));
	public static final Block SMOKER = register("smoker", new Block(Properties.of().mapColor(MapColor.STONE).blockEntity(SmokerBlockEntity::new)));
	public static final Block CAULDRON = register("cauldron", new Block(Properties.of().mapColor(MapColor.STONE).sturdyFaces()));
	public static final Block WATER_CAULDRON = register("water_cauldron", new LayeredCauldronBlock(Properties.of().mapColor(MapColor.STONE).sturdyFaces()));
	public static final Block LECTERN = register("lectern",
			new LecternBlock(Properties.of().mapColor(MapColor.WOOD).sturdyFaces(Direction.DOWN).blockEntity(LecternBlockEntity::new)));
	public static final Block CARTOGRAPHY_TABLE = register("cartography_table", full(MapColor.WOOD));
	public static final Block FLETCHING_TABLE = register("fletching_table", full(MapColor.WOOD));
	public static final Block SMITHING_TABLE = register("smithing_table", full(MapColor.WOOD));
	public static final Block GRINDSTONE = register("grindstone", new Block(Properties.of().mapColor(MapColor.METAL).sturdyFaces()));
	public static final Block STONECUTTER = register("stonecutter", new Block(Properties.of().mapColor(MapColor.STONE).sturdyFaces(Direction.DOWN)));
	public static final Block TARGET = register("target", full(MapColor.QUARTZ));

	// The mason's display blocks.
	public static final Block COBBLESTONE = register("cobblestone", full(MapColor.STONE));
	public static final Block STONE_BRICKS = register("stone_bricks", full(MapColor.STONE));
	public static final Block MOSSY_STONE_BRICKS = register("mossy_stone_bricks", full(MapColor.STONE));
	public static final Block CRACKED_STONE_BRICKS = register("cracked_stone_bricks", full(MapColor.STONE));
	public static final Block CHISELED_STONE_BRICKS = register("chiseled_stone_bricks", full(MapColor.STONE));
	public static final Block SMOOTH_STONE = register("smooth_stone", full(MapColor.STONE));
	public static final Block ANDESITE = register("andesite", full(MapColor.STONE));
	public static final Block POLISHED_ANDESITE = register("polished_andesite", full(MapColor.STONE));
	public static final Block DEEPSLATE = register("deepslate", full(MapColor.DEEPSLATE));
	public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", full(MapColor.DEEPSLATE));
	public static final Block POLISHED_DEEPSLATE = register("polished_deepslate", full(MapColor.DEEPSLATE));
	public static final Block DEEPSLATE_BRICKS = register("deepslate_bricks", full(MapColor.DEEPSLATE));
	public static final Block BLACKSTONE = register("blackstone", full(MapColor.COLOR_BLACK));
	public static final Block POLISHED_BLACKSTONE = register("polished_blackstone", full(MapColor.COLOR_BLACK));
	public static final Block AMETHYST_BLOCK = register("amethyst_block", full(MapColor.COLOR_PURPLE));
	/**
	 * The buds have no facing or waterlogged property here, unlike the game's.
	 */
	public static final Block SMALL_AMETHYST_BUD = register("small_amethyst_bud", bud());
	public static final Block MEDIUM_AMETHYST_BUD = register("medium_amethyst_bud", bud());
	public static final Block LARGE_AMETHYST_BUD = register("large_amethyst_bud", bud());
	public static final Block AMETHYST_CLUSTER = register("amethyst_cluster", bud());
	public static final Block CALCITE = register("calcite", full(MapColor.TERRACOTTA_WHITE));
	public static final Block SMOOTH_BASALT = register("smooth_basalt", full(MapColor.COLOR_BLACK));

	static {
		// Only the oak fence and gate join these tags here; in the game the tags come from data
		// packs and hold every wooden fence and gate.
		BlockTags.FENCES.values.add(OAK_FENCE);
		BlockTags.FENCE_GATES.values.add(OAK_FENCE_GATE);
	}

	private static Block full(MapColor color) {
		return new Block(Properties.of().mapColor(color));
	}

	private static Block bud() {
		return new Block(Properties.of().mapColor(MapColor.COLOR_PURPLE).sturdyFaces());
	}

	private static Block register(String name, Block block) {
		return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(name), block);
	}
}
