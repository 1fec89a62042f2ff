// Stand-in for the game's net.minecraft.world.entity.LivingEntity: health and death loot, equipment, effects, swinging, item use.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public abstract class LivingEntity extends Entity {
	private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
	private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
	private float health;
	private int deathTime;
	private ItemStack useItem = ItemStack.EMPTY;
	public float yBodyRot;
	// Set by villagerbrain; nothing here reads it.
	public float yBodyRotO;
	public boolean swinging;
	public int swingTime;

	protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
		super(type, level);
		this.health = getMaxHealth();
	}

	/**
	 * Fixed at 20 here, while the game reads the max-health attribute.
	 */
	protected float getMaxHealth() {
		return 20.0F;
	}

	// Walking speed (the game's movement-speed attribute); PathNavigation scales it.
	public float getSpeed() {
		return 0.5F;
	}

	@Override
	protected double getDefaultGravity() {
		return 0.08D;
	}

	@Override
	public void tick() {
		if (health <= 0.0F) {
			// The body stays 20 ticks, as in the game, then goes.
			if (++deathTime >= 20) {
				discard();
			}
			super.tick();
			return;
		}
		tickEffects();
		if (swinging && ++swingTime >= 6) {
			swingTime = 0;
			swinging = false;
		}
		if (!useItem.isEmpty() && useItem != getMainHandItem() && useItem != getOffhandItem()) {
			stopUsingItem();
		}
		if (level() instanceof ServerLevel serverLevel) {
			tickHandItem(serverLevel, EquipmentSlot.MAINHAND);
			tickHandItem(serverLevel, EquipmentSlot.OFFHAND);
		}
		super.tick();
	}

	private void tickHandItem(ServerLevel level, EquipmentSlot slot) {
		ItemStack stack = getItemBySlot(slot);
		if (!stack.isEmpty()) {
			stack.getItem().inventoryTick(stack, level, this, slot);
		}
	}

	/**
	 * Durations only count down here, while the game also runs each effect's per-tick action.
	 */
	private void tickEffects() {
		for (Holder<MobEffect> effect : new ArrayList<>(activeEffects.keySet())) {
			MobEffectInstance next = activeEffects.get(effect).tickDown();
			if (next.getDuration() == 0) {
				activeEffects.remove(effect);
			} else {
				activeEffects.put(effect, next);
			}
		}
	}

	@Override
	public boolean isAlive() {
		return !isRemoved() && health > 0.0F;
	}

	public boolean canInteractWithLevel() {
		return isAlive();
	}

	// Takes damage; a blow that brings health to 0 kills and drops the death loot.
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		// Every positive hit lands in full, while the game also reduces it by armor and ignores
		// hits no stronger than the last during the invulnerability ticks after a blow.
		if (!isAlive() || amount <= 0.0F) {
			return false;
		}
		health = Math.max(0.0F, health - amount);
		if (health <= 0.0F) {
			stopUsingItem();
			dropDeathLoot(level, source);
		}
		return true;
	}

	/**
	 * Drops nothing here, while the game rolls the entity's loot table.
	 */
	protected void dropDeathLoot(ServerLevel level, DamageSource source) {
	}

	public void swing(InteractionHand hand) {
		if (!swinging || swingTime >= 3 || swingTime < 0) {
			swingTime = -1;
			swinging = true;
		}
	}

	/**
	 * A weaker effect is refused outright, while the game would keep a longer weaker one hidden,
	 * to resume when the stronger one ends.
	 */
	public boolean addEffect(MobEffectInstance instance) {
		MobEffectInstance old = activeEffects.get(instance.getEffect());
		if (old != null && (old.getAmplifier() > instance.getAmplifier()
				|| old.getAmplifier() == instance.getAmplifier() && !longer(instance, old))) {
			return false;
		}
		activeEffects.put(instance.getEffect(), instance);
		return true;
	}

	private static boolean longer(MobEffectInstance a, MobEffectInstance b) {
		if (b.getDuration() < 0) {
			return false;
		}
		return a.getDuration() < 0 || a.getDuration() > b.getDuration();
	}

	public boolean removeEffect(Holder<MobEffect> effect) {
		return activeEffects.remove(effect) != null;
	}

	public boolean hasEffect(Holder<MobEffect> effect) {
		return activeEffects.containsKey(effect);
	}

	public ItemStack getItemBySlot(EquipmentSlot slot) {
		return equipment.getOrDefault(slot, ItemStack.EMPTY);
	}

	public void setItemSlot(EquipmentSlot slot, @Nullable ItemStack stack) {
		equipment.put(slot, stack == null ? ItemStack.EMPTY : stack);
	}

	public ItemStack getMainHandItem() {
		return getItemBySlot(EquipmentSlot.MAINHAND);
	}

	public ItemStack getOffhandItem() {
		return getItemBySlot(EquipmentSlot.OFFHAND);
	}

	// Each hand is its equipment slot.
	public void setItemInHand(InteractionHand hand, ItemStack stack) {
		setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
	}

	// Starts using the stack in that hand (kept until stopped or the hand's stack changes).
	public void startUsingItem(InteractionHand hand) {
		ItemStack stack = hand == InteractionHand.MAIN_HAND ? getMainHandItem() : getOffhandItem();
		if (!stack.isEmpty() && !isUsingItem()) {
			useItem = stack;
		}
	}

	public void stopUsingItem() {
		useItem = ItemStack.EMPTY;
	}

	public boolean isUsingItem() {
		return !useItem.isEmpty();
	}

	public ItemStack getUseItem() {
		return useItem;
	}

	// Nothing here reads where a head turns, so it is not kept.
	public void setYHeadRot(float yHeadRot) {
	}

	public void setYBodyRot(float yBodyRot) {
		this.yBodyRot = yBodyRot;
	}

	// Eye-to-eye sight line that no movement-blocking block cuts.
	public boolean hasLineOfSight(Entity other) {
		if (other.level() != level()) {
			return false;
		}
		double sx = getX();
		double sy = getEyeY();
		double sz = getZ();
		double dx = other.getX() - sx;
		double dy = other.getEyeY() - sy;
		double dz = other.getZ() - sz;
		double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
		if (length > 128.0D) {
			return false;
		}
		BlockPos start = BlockPos.containing(sx, sy, sz);
		BlockPos end = BlockPos.containing(other.getX(), other.getEyeY(), other.getZ());
		// Samples points 0.2 blocks apart (10 blocks gives 50 steps) and skips both eye blocks,
		// while the game traces the exact ray.
		int steps = Math.max(1, (int) Math.ceil(length / 0.2D));
		for (int i = 1; i < steps; i++) {
			double t = i / (double) steps;
			BlockPos p = BlockPos.containing(sx + dx * t, sy + dy * t, sz + dz * t);
			if (!p.equals(start) && !p.equals(end) && collidesWith(level(), p)) {
				return false;
			}
		}
		return true;
	}
}
