// Stand-in for the game's net.minecraft.world.item.Items: only what villagerbrain calls.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.ItemTags;

/**
 * Item constants (registered in BuiltInRegistries.ITEM): the ones villagerbrain names, fish for its
 * catches, and block items for the blocks it names.
 */
public final class Items {
	public static final Item AIR = item("air", 64, 0);
	public static final Item ARROW = item("arrow", 64, 0);
	public static final Item SPECTRAL_ARROW = item("spectral_arrow", 64, 0);
	public static final Item TIPPED_ARROW = item("tipped_arrow", 64, 0);
	public static final Item BOW = item("bow", 1, 384);
	public static final Item CROSSBOW = item("crossbow", 1, 465);
	public static final Item FISHING_ROD = item("fishing_rod", 1, 64);
	public static final Item SHEARS = item("shears", 1, 238);
	public static final Item STONE_AXE = item("stone_axe", 1, 131);
	public static final Item STONE_PICKAXE = item("stone_pickaxe", 1, 131);
	public static final Item STONE_SWORD = item("stone_sword", 1, 131);
	public static final Item IRON_AXE = item("iron_axe", 1, 250);
	public static final Item IRON_PICKAXE = item("iron_pickaxe", 1, 250);
	public static final Item IRON_SWORD = item("iron_sword", 1, 250);
	public static final Item DIAMOND_PICKAXE = item("diamond_pickaxe", 1, 1561);
	public static final Item DIAMOND_SWORD = item("diamond_sword", 1, 1561);
	public static final Item LEATHER_HELMET = item("leather_helmet", 1, 55);
	public static final Item LEATHER_CHESTPLATE = item("leather_chestplate", 1, 80);
	public static final Item LEATHER_LEGGINGS = item("leather_leggings", 1, 75);
	public static final Item LEATHER_BOOTS = item("leather_boots", 1, 65);
	public static final Item CHAINMAIL_HELMET = item("chainmail_helmet", 1, 165);
	public static final Item CHAINMAIL_CHESTPLATE = item("chainmail_chestplate", 1, 240);
	public static final Item CHAINMAIL_LEGGINGS = item("chainmail_leggings", 1, 225);
	public static final Item CHAINMAIL_BOOTS = item("chainmail_boots", 1, 195);
	public static final Item IRON_HELMET = item("iron_helmet", 1, 165);
	public static final Item IRON_CHESTPLATE = item("iron_chestplate", 1, 240);
	public static final Item IRON_LEGGINGS = item("iron_leggings", 1, 225);
	public static final Item IRON_BOOTS = item("iron_boots", 1, 195);
	public static final Item DIAMOND_HELMET = item("diamond_helmet", 1, 363);
	public static final Item DIAMOND_CHESTPLATE = item("diamond_chestplate", 1, 528);
	public static final Item DIAMOND_LEGGINGS = item("diamond_leggings", 1, 495);
	public static final Item DIAMOND_BOOTS = item("diamond_boots", 1, 429);
	public static final Item TURTLE_HELMET = item("turtle_helmet", 1, 275);
	public static final Item BOOK = item("book", 64, 0);
	public static final Item WRITABLE_BOOK = item("writable_book", 1, 0);
	public static final Item WRITTEN_BOOK = item("written_book", 16, 0);
	public static final Item ENCHANTED_BOOK = item("enchanted_book", 1, 0);
	public static final Item PAPER = item("paper", 64, 0);
	public static final Item MAP = item("map", 64, 0);
	public static final Item POTION = item("potion", 1, 0);
	public static final Item SPLASH_POTION = item("splash_potion", 1, 0);
	public static final Item LINGERING_POTION = item("lingering_potion", 1, 0);
	public static final Item GLASS_BOTTLE = item("glass_bottle", 64, 0);
	public static final Item DRAGON_BREATH = item("dragon_breath", 64, 0);
	public static final Item BLAZE_POWDER = item("blaze_powder", 64, 0);
	public static final Item BLAZE_ROD = item("blaze_rod", 64, 0);
	public static final Item NETHER_WART = item("nether_wart", 64, 0);
	public static final Item SUGAR = item("sugar", 64, 0);
	public static final Item RABBIT_FOOT = item("rabbit_foot", 64, 0);
	public static final Item SPIDER_EYE = item("spider_eye", 64, 0);
	public static final Item FERMENTED_SPIDER_EYE = item("fermented_spider_eye", 64, 0);
	public static final Item GHAST_TEAR = item("ghast_tear", 64, 0);
	public static final Item MAGMA_CREAM = item("magma_cream", 64, 0);
	public static final Item GLOWSTONE_DUST = item("glowstone_dust", 64, 0);
	public static final Item REDSTONE = item("redstone", 64, 0);
	public static final Item GLISTERING_MELON_SLICE = item("glistering_melon_slice", 64, 0);
	public static final Item GOLDEN_CARROT = item("golden_carrot", 64, 0);
	public static final Item PHANTOM_MEMBRANE = item("phantom_membrane", 64, 0);
	public static final Item GUNPOWDER = item("gunpowder", 64, 0);
	public static final Item COAL = item("coal", 64, 0);
	public static final Item CHARCOAL = item("charcoal", 64, 0);
	public static final Item LAVA_BUCKET = item("lava_bucket", 1, 0);
	/**
	 * Bamboo, kelp, the ores, wool and the blocks at the end are plain items here; in the game
	 * each is a block item that places its block.
	 */
	public static final Item BAMBOO = item("bamboo", 64, 0);
	public static final Item KELP = item("kelp", 64, 0);
	public static final Item IRON_ORE = item("iron_ore", 64, 0);
	public static final Item DEEPSLATE_IRON_ORE = item("deepslate_iron_ore", 64, 0);
	public static final Item GOLD_ORE = item("gold_ore", 64, 0);
	public static final Item DEEPSLATE_GOLD_ORE = item("deepslate_gold_ore", 64, 0);
	public static final Item RAW_IRON = item("raw_iron", 64, 0);
	public static final Item RAW_GOLD = item("raw_gold", 64, 0);
	public static final Item RAW_COPPER = item("raw_copper", 64, 0);
	public static final Item IRON_INGOT = item("iron_ingot", 64, 0);
	public static final Item GOLD_INGOT = item("gold_ingot", 64, 0);
	public static final Item COPPER_INGOT = item("copper_ingot", 64, 0);
	public static final Item BUCKET = item("bucket", 16, 0);
	public static final Item LEATHER = item("leather", 64, 0);
	public static final Item WHITE_WOOL = item("white_wool", 64, 0);
	public static final Item BEEF = item("beef", 64, 0);
	public static final Item PORKCHOP = item("porkchop", 64, 0);
	public static final Item CHICKEN = item("chicken", 64, 0);
	public static final Item MUTTON = item("mutton", 64, 0);
	public static final Item RABBIT = item("rabbit", 64, 0);
	public static final Item POTATO = item("potato", 64, 0);
	public static final Item COD = item("cod", 64, 0);
	public static final Item SALMON = item("salmon", 64, 0);
	public static final Item TROPICAL_FISH = item("tropical_fish", 64, 0);
	public static final Item PUFFERFISH = item("pufferfish", 64, 0);
	public static final Item COOKED_BEEF = item("cooked_beef", 64, 0);
	public static final Item COOKED_PORKCHOP = item("cooked_porkchop", 64, 0);
	public static final Item COOKED_CHICKEN = item("cooked_chicken", 64, 0);
	public static final Item COOKED_MUTTON = item("cooked_mutton", 64, 0);
	public static final Item COOKED_RABBIT = item("cooked_rabbit", 64, 0);
	public static final Item COOKED_COD = item("cooked_cod", 64, 0);
	public static final Item COOKED_SALMON = item("cooked_salmon", 64, 0);
	public static final Item DRIED_KELP = item("dried_kelp", 64, 0);
	public static final Item BAKED_POTATO = item("baked_potato", 64, 0);
	public static final Item FILLED_MAP = register(new MapItem("filled_map"));
	public static final Item COBBLESTONE = item("cobblestone", 64, 0);
	public static final Item STONE_BRICKS = item("stone_bricks", 64, 0);
	public static final Item OAK_LOG = item("oak_log", 64, 0);

	static {
		// Only the four raw fish join the tag here; the game's fishes tag also holds cooked cod
		// and cooked salmon, so a cooked fish fails is(ItemTags.FISHES) in this stub.
		ItemTags.FISHES.values.add(COD);
		ItemTags.FISHES.values.add(SALMON);
		ItemTags.FISHES.values.add(TROPICAL_FISH);
		ItemTags.FISHES.values.add(PUFFERFISH);
	}

	/**
	 * Gives each item only an id, a stack limit and a durability; the game's items also carry
	 * other components, such as food or tool data, which these lack.
	 */
	private static Item item(String id, int maxStackSize, int maxDamage) {
		return register(new Item(id, maxStackSize, maxDamage));
	}

	private static Item register(Item item) {
		BuiltInRegistries.ITEM.registerHolder(Identifier.withDefaultNamespace(item.id()), item);
		return item;
	}
}
