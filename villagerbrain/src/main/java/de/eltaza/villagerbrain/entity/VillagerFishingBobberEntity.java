package de.eltaza.villagerbrain.entity;

import de.eltaza.villagerbrain.ModEntityTypes;
import de.eltaza.villagerbrain.VillagerFishingHooks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The fisherman's bobber. It is thrown from the villager's hand, flies and falls until it lands,
 * floats on water waiting for a bite, and is reeled in by {@link #retrieve}.
 */
public class VillagerFishingBobberEntity extends Projectile {
	private static final double GRAVITY = 0.03D;
	/** Per-tick drag of the base entity tick, used to aim the throw so it lands on the hint. */
	private static final double AIR_DRAG = 0.98D;
	/** How deep the bobber floats below the water surface, and how deep a bite pulls it. */
	private static final double FLOAT_DEPTH = 0.12D;
	private static final double BITE_DEPTH = 0.3D;
	private static final int MIN_BITE_WAIT_TICKS = 100;
	private static final int BITE_WAIT_SPREAD_TICKS = 400;
	/** Even a strong lure leaves a short wait, so bites never come on the landing tick. */
	private static final int MIN_LURED_WAIT_TICKS = 20;
	private static final int BITE_WINDOW_TICKS = 20;
	private static final int BITE_WINDOW_SPREAD_TICKS = 20;
	/** Ticks before a bite in which the approaching fish shows as a wake. */
	private static final int APPROACH_TICKS = 40;
	private static final int CATCH_ROD_DAMAGE = 1;
	private static final int GROUND_ROD_DAMAGE = 2;
	private static final Item[] JUNK = {Items.LEATHER, Items.LEATHER_BOOTS, Items.BAMBOO, Items.KELP, Items.GLASS_BOTTLE};
	private static final Item[] TREASURE = {Items.BOW, Items.FISHING_ROD};

	private int luck;
	private int lure;
	private boolean floating;
	private int timeUntilBite;
	private int nibble;

	public VillagerFishingBobberEntity(EntityType<? extends VillagerFishingBobberEntity> type, Level level) {
		super(type, level);
	}

	/**
	 * A bobber owned by the villager, at its rod hand and thrown so that it comes down on
	 * {@code splashHint}. The caller adds it to the level.
	 */
	public static VillagerFishingBobberEntity castFor(ServerLevel level, Villager villager, Vec3 splashHint, int luck, int lure) {
		VillagerFishingBobberEntity bobber = new VillagerFishingBobberEntity(ModEntityTypes.VILLAGER_FISHING_BOBBER, level);
		bobber.setOwner(villager);
		bobber.luck = luck;
		bobber.lure = lure;
		Vec3 hand = rodHandPosition(villager);
		bobber.setPos(hand.x, hand.y, hand.z);
		double dx = splashHint.x - hand.x;
		double dy = splashHint.y - hand.y;
		double dz = splashHint.z - hand.z;
		double horizontal = Math.sqrt(dx * dx + dz * dz);
		// About a quarter block per tick, but never under 8 ticks, so even a short cast arcs up a
		// little before it drops, and never over 30 ticks for far hints.
		int flightTicks = Math.max(8, Math.min(30, (int) Math.round(horizontal / 0.25D)));
		// The base tick moves first and then applies gravity and drag, so after n ticks the
		// bobber has moved v0 * s along each axis, minus the gravity it picked up on the way
		// down, with s = (1 - drag^n) / (1 - drag). Solving that for v0 makes it land on the
		// hint on the last flight tick.
		double s = (1.0D - Math.pow(AIR_DRAG, flightTicks)) / (1.0D - AIR_DRAG);
		// For an 8-tick cast, AIR_DRAG^8 is about 0.851, so s is about 7.46 and gravityDrop is
		// 1.47 × 0.54, about 0.79. The throw is aimed that much above the hint.
		double gravityDrop = GRAVITY * AIR_DRAG / (1.0D - AIR_DRAG) * (flightTicks - s);
		bobber.setDeltaMovement(new Vec3(dx / s, (dy + gravityDrop) / s, dz / s));
		return bobber;
	}

	/**
	 * Where the villager holds its rod: in front of its body and to the right, a little above
	 * half its height. The cast starts here and the renderer ends the line here.
	 */
	public static Vec3 rodHandPosition(Villager villager) {
		// Yaw 0 faces +Z, so forward is (-sin, cos) and the right side is (-cos, -sin).
		double yaw = Math.toRadians(villager.yBodyRot);
		double sin = Math.sin(yaw);
		double cos = Math.cos(yaw);
		double forward = 0.3D;
		double right = 0.35D;
		return new Vec3(
			villager.getX() - sin * forward - cos * right,
			villager.getY() + villager.getBbHeight() * 0.6D,
			villager.getZ() + cos * forward - sin * right);
	}

	@Override
	public @Nullable Villager getOwner() {
		// An owner that is not a villager reads as none, so tick removes the bobber.
		return super.getOwner() instanceof Villager villager ? villager : null;
	}

	/**
	 * Above zero while a fish is biting: the ticks left in the bite window. Reeling in then
	 * lands the catch.
	 */
	public int getNibble() {
		return nibble;
	}

	@Override
	protected double getDefaultGravity() {
		return GRAVITY;
	}

	@Override
	public void tick() {
		Villager villager = getOwner();
		// A bobber without a villager (for example one made from the type alone) is removed, as
		// is one the hooks say to stop.
		if (villager == null || VillagerFishingHooks.shouldStopFishing(this, villager)) {
			discard();
			return;
		}
		// A floating bobber is held still, so the base tick only counts the tick and does not
		// let it sink.
		if (floating) {
			setDeltaMovement(Vec3.ZERO);
		}
		super.tick();
		// The base tick can remove the bobber. Nothing below may run after that.
		if (isRemoved()) {
			return;
		}
		double surface = waterSurfaceAt(BlockPos.containing(getX(), getY(), getZ()));
		if (Double.isNaN(surface)) {
			// Not in water: in flight, or lying on a block. The base tick's collision sets
			// onGround and horizontalCollision, which is what a failed cast is judged by.
			if (floating) {
				floating = false;
				// A bite does not survive leaving the water. Landing again rolls a fresh wait.
				nibble = 0;
			}
			return;
		}
		if (!floating) {
			floating = true;
			timeUntilBite = rollBiteWait();
			if (level() instanceof ServerLevel serverLevel) {
				serverLevel.sendParticles(ParticleTypes.SPLASH, getX(), surface, getZ(), 6, 0.1D, 0.0D, 0.1D, 0.0D);
			}
		}
		// The pond floor may have stopped the fall in the same tick, and it is no ground the
		// bobber lies on: floating counts as neither grounded nor stuck.
		setOnGround(false);
		horizontalCollision = false;
		// This leaves the next tick still, so the zeroing at the top finds nothing to undo.
		setDeltaMovement(Vec3.ZERO);
		waitForBite();
		// Held inside the top water block even where the water is only a thin layer, so the
		// next tick still finds it in water.
		double depth = nibble > 0 ? BITE_DEPTH : FLOAT_DEPTH;
		// The floor keeps the bobber in the top water block. With the surface at 64.2, a bite
		// would put it at 63.9, below that block. The floor holds it at 64.0, so the next tick
		// still finds water.
		setPos(getX(), Math.max(surface - depth, Math.floor(surface)), getZ());
	}

	/**
	 * Reels the bobber in and removes it. During a bite a fish goes into the owner's inventory,
	 * and what does not fit drops at the villager's feet; junk and treasure, which the barrel
	 * deposit does not take, land at its feet, so the slots stay free for fish. Returns the
	 * damage the caller applies to the rod: none when nothing happened, less for a catch than
	 * for a bobber that had to be pulled off the ground.
	 */
	public int retrieve(ItemStack rod) {
		Villager villager = getOwner();
		int damage = 0;
		if (villager != null && !isRemoved() && level() instanceof ServerLevel level) {
			// A catch needs a fishing rod in hand. With any other item, the bite yields nothing
			// and no damage.
			if (floating && nibble > 0 && rod.is(Items.FISHING_ROD)) {
				ItemStack loot = rollCatch(level.getRandom());
				// Only fish go through the inventory. The rest skips it and drops.
				ItemStack rest = loot.is(ItemTags.FISHES) ? villager.getInventory().addItem(loot) : loot;
				if (!rest.isEmpty()) {
					villager.spawnAtLocation(level, rest);
				}
				level.sendParticles(ParticleTypes.SPLASH, getX(), getY() + BITE_DEPTH, getZ(), 10, 0.2D, 0.05D, 0.2D, 0.0D);
				level.playSound(null, villager.getX(), villager.getY(), villager.getZ(), SoundEvents.FISHING_BOBBER_RETRIEVE, SoundSource.NEUTRAL, 1.0F, 0.9F + level.getRandom().nextFloat() * 0.2F);
				damage = CATCH_ROD_DAMAGE;
			} else if (!floating && (onGround() || horizontalCollision)) {
				damage = GROUND_ROD_DAMAGE;
			}
		}
		// Removal happens on every path, including a missing owner. Those paths return 0.
		discard();
		return damage;
	}

	private void waitForBite() {
		if (nibble > 0) {
			// The window closes without a reel-in, so the fish got away and a new wait begins.
			if (--nibble == 0) {
				timeUntilBite = rollBiteWait();
			}
			return;
		}
		// The wait also counts down off the server. Only the server starts a bite.
		timeUntilBite--;
		if (!(level() instanceof ServerLevel level)) {
			return;
		}
		if (timeUntilBite <= 0) {
			// A bite window lasts 20 to 39 ticks.
			nibble = BITE_WINDOW_TICKS + random.nextInt(BITE_WINDOW_SPREAD_TICKS);
			level.sendParticles(ParticleTypes.BUBBLE, getX(), getY(), getZ(), 12, 0.1D, 0.0D, 0.1D, 0.2D);
			level.playSound(null, getX(), getY(), getZ(), SoundEvents.FISHING_BOBBER_SPLASH, SoundSource.NEUTRAL, 0.25F, 1.0F + (random.nextFloat() - random.nextFloat()) * 0.4F);
		} else if (timeUntilBite <= APPROACH_TICKS && timeUntilBite % 5 == 0) {
			level.sendParticles(ParticleTypes.FISHING, getX(), getY() + FLOAT_DEPTH, getZ(), 2, 0.3D, 0.0D, 0.3D, 0.0D);
		}
	}

	/** 5 to 25 seconds, minus the lure's seconds, but at least one second. */
	private int rollBiteWait() {
		// With lure 3 the roll spans 40 to 439 ticks. High lures push more of it under
		// MIN_LURED_WAIT_TICKS, which then applies.
		int wait = MIN_BITE_WAIT_TICKS + random.nextInt(BITE_WAIT_SPREAD_TICKS) - lure * 20;
		return Math.max(MIN_LURED_WAIT_TICKS, wait);
	}

	/**
	 * The surface height of the water column the position is in, or NaN when it holds no water.
	 * Water stacked above counts, so a bobber that sank in deep water still floats on top.
	 */
	private double waterSurfaceAt(BlockPos pos) {
		Level level = level();
		if (level.getFluidState(pos).isEmpty()) {
			return Double.NaN;
		}
		BlockPos top = pos;
		while (!level.getFluidState(top.above()).isEmpty()) {
			top = top.above();
		}
		// The surface lies between the top water block's Y and one block above it.
		return top.getY() + level.getFluidState(top).getHeight(level, top);
	}

	/**
	 * Mostly fish, sometimes junk or a treasure. Each luck level moves 2% from junk to treasure,
	 * so a lucky rod brings up less rubbish and more finds.
	 */
	private ItemStack rollCatch(RandomSource random) {
		// Luck 3 gives 4% junk and 11% treasure. From luck 5 on, junk is 0% and treasure stays at
		// 15%. Negative luck raises junk above 10%.
		float junkChance = Math.max(0.0F, 0.10F - 0.02F * luck);
		float treasureChance = Math.min(0.15F, 0.05F + 0.02F * luck);
		float roll = random.nextFloat();
		if (roll < junkChance) {
			return new ItemStack(pick(random, JUNK));
		}
		if (roll < junkChance + treasureChance) {
			return new ItemStack(pick(random, TREASURE));
		}
		// Every fish here is in ItemTags.FISHES, so the catch is what the fisherman's barrel
		// deposit moves. Weights: cod 60, salmon 25, pufferfish 13, tropical fish 2.
		int fish = random.nextInt(100);
		if (fish < 60) {
			return new ItemStack(Items.COD);
		}
		if (fish < 85) {
			return new ItemStack(Items.SALMON);
		}
		// Rolls 85 to 97 give pufferfish (13). Rolls 98 and 99 give tropical fish (2).
		return new ItemStack(fish < 98 ? Items.PUFFERFISH : Items.TROPICAL_FISH);
	}

	private static Item pick(RandomSource random, Item[] items) {
		return items[random.nextInt(items.length)];
	}
}
