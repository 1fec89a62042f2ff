// Stand-in for the game's net.minecraft.world.item.Item: only what villagerbrain calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;

import org.jspecify.annotations.Nullable;

/** One kind of item: its id, stack limit and durability (0 = cannot be damaged). */
public class Item implements ItemLike {
	private static final Map<Block, Item> BY_BLOCK = new HashMap<>();

	private final String id;
	private final int maxStackSize;
	private final int maxDamage;

	public Item(String id, int maxStackSize, int maxDamage) {
		this.id = id;
		this.maxStackSize = maxDamage > 0 ? 1 : maxStackSize;
		this.maxDamage = maxDamage;
	}

	/** The item placing this block, or Items.AIR when the block has none. */
	public static Item byBlock(Block block) {
		Item air = Items.AIR; // makes sure Items (which fills BY_BLOCK) is initialised
		return BY_BLOCK.getOrDefault(block, air);
	}

	static void bindBlock(Block block, Item item) {
		BY_BLOCK.put(Objects.requireNonNull(block, "block not initialised yet"), item);
	}

	@Override
	public Item asItem() {
		return this;
	}

	String id() {
		return id;
	}

	int getDefaultMaxStackSize() {
		return maxStackSize;
	}

	int getMaxDamage() {
		return maxDamage;
	}

	/** Called each tick for a stack held by an entity ({@code slot} is the hand/armour slot, or null). */
	public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, @Nullable EquipmentSlot slot) {
	}

	@Override
	public String toString() {
		return "minecraft:" + id;
	}
}
