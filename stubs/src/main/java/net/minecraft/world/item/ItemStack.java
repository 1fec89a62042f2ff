// Stand-in for the game's net.minecraft.world.item.ItemStack: only what villagerbrain calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;

import org.jspecify.annotations.Nullable;

/** A count of one item plus its components (name, damage, enchantments, ...). */
public final class ItemStack {
	/** The shared empty stack; changes to it are ignored. */
	public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

	private final Item item;
	private int count;
	private final Map<DataComponentType<?>, Object> components = new HashMap<>();

	public ItemStack(Item item) {
		this(item, 1);
	}

	public ItemStack(Item item, int count) {
		this.item = item == null ? Items.AIR : item;
		this.count = count;
	}

	public Item getItem() {
		return isEmpty() ? Items.AIR : item;
	}

	public boolean isEmpty() {
		return this == EMPTY || item == Items.AIR || count <= 0;
	}

	public int getCount() {
		return isEmpty() ? 0 : count;
	}

	public int getMaxStackSize() {
		return item.getDefaultMaxStackSize();
	}

	public boolean is(Item other) {
		return getItem() == other;
	}

	public boolean is(TagKey<Item> tag) {
		return !isEmpty() && tag.values.contains(item);
	}

	public void grow(int amount) {
		if (this != EMPTY) {
			count += amount;
		}
	}

	public void shrink(int amount) {
		grow(-amount);
	}

	/** Takes up to {@code amount} items off this stack into a new stack. */
	public ItemStack split(int amount) {
		int taken = Math.min(Math.max(0, amount), getCount());
		ItemStack part = copyWithCount(taken);
		shrink(taken);
		return part;
	}

	public ItemStack copy() {
		return copyWithCount(getCount());
	}

	public ItemStack copyWithCount(int newCount) {
		if (isEmpty()) {
			return EMPTY;
		}
		ItemStack c = new ItemStack(item, newCount);
		c.components.putAll(components);
		return c;
	}

	@SuppressWarnings("unchecked")
	public <T> @Nullable T get(DataComponentType<? extends T> type) {
		return (T) components.get(type);
	}

	public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
		T value = get(type);
		return value != null ? value : fallback;
	}

	/** Sets a component (null removes it) and returns the previous value. */
	@SuppressWarnings("unchecked")
	public <T> @Nullable T set(DataComponentType<T> type, @Nullable T value) {
		if (this == EMPTY) {
			return null;
		}
		return (T) (value == null ? components.remove(type) : components.put(type, value));
	}

	public boolean isDamageableItem() {
		return item.getMaxDamage() > 0;
	}

	/**
	 * Adds {@code amount} damage (each point skipped with chance level/(level+1) under
	 * Unbreaking); at full damage one item of the stack breaks.
	 */
	public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
		if (isEmpty() || !isDamageableItem() || amount <= 0) {
			return;
		}
		int unbreaking = getEnchantments().getLevel(Enchantments.UNBREAKING);
		int taken = 0;
		for (int i = 0; i < amount; i++) {
			if (unbreaking <= 0 || entity.getRandom().nextInt(unbreaking + 1) == 0) {
				taken++;
			}
		}
		int damage = getOrDefault(DataComponents.DAMAGE, 0) + taken;
		if (damage >= item.getMaxDamage()) {
			shrink(1);
			set(DataComponents.DAMAGE, null);
		} else {
			set(DataComponents.DAMAGE, damage);
		}
	}

	public ItemEnchantments getEnchantments() {
		return getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
	}

	/** Adds the enchantment, keeping the higher level if the stack already has it. */
	public void enchant(Holder<Enchantment> enchantment, int level) {
		set(DataComponents.ENCHANTMENTS, getEnchantments().withAtLeast(enchantment, level));
	}

	public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
		return a.getItem() == b.getItem() && (a.isEmpty() && b.isEmpty() || a.components.equals(b.components));
	}

	@Override
	public String toString() {
		return getCount() + " " + getItem() + (components.isEmpty() ? "" : " " + components);
	}
}
