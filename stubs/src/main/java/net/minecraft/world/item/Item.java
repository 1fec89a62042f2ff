// Stand-in for the game's net.minecraft.world.item.Item: only what villagerbrain calls.
package net.minecraft.world.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;

import org.jspecify.annotations.Nullable;

/** One kind of item: its id, stack limit and durability (0 = cannot be damaged). */
public class Item {
	private final String id;
	private final int maxStackSize;
	private final int maxDamage;

	public Item(String id, int maxStackSize, int maxDamage) {
		this.id = id;
		this.maxStackSize = maxStackSize;
		this.maxDamage = maxDamage;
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
