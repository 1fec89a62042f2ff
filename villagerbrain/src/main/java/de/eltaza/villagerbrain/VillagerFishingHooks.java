/*
 * Finds, ranks and removes the fishing bobbers owned by a villager, and decides when a villager
 * should stop fishing. findPrimaryBobber and removeBobbers both build on the scan in findBobbers.
 */
package de.eltaza.villagerbrain;

import de.eltaza.villagerbrain.entity.VillagerFishingBobberEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.entity.EntityTypeTest;

import org.jspecify.annotations.Nullable;

/**
 * Hooks for {@link VillagerFishingBobberEntity} when fishing.
 */
public final class VillagerFishingHooks {
	private VillagerFishingHooks() {
	}

	/**
	 * Returns true if the villager cannot interact with the level, holds no fishing rod in either
	 * hand, or is more than 32 blocks from the bobber.
	 */
	public static boolean shouldStopFishing(Entity bobber, Villager villager) {
		if (!villager.canInteractWithLevel()) {
			return true;
		}

		boolean hasRod =
			villager.getMainHandItem().is(Items.FISHING_ROD)
				|| villager.getOffhandItem().is(Items.FISHING_ROD);
		if (!hasRod) {
			return true;
		}
		// The distance is compared squared, so the limit is 32 × 32 = 1024.
		if (bobber.distanceToSqr(villager) > 32.0D * 32.0D) {
			return true;
		}
		return false;
	}

	public static List<VillagerFishingBobberEntity> findBobbers(ServerLevel level, Villager villager) {
		// Scans the villager's box inflated by 48 blocks, keeps only living bobbers owned by this
		// villager, and copies them into a new list the caller can use.
		return new ArrayList<>(level.getEntities(
			EntityTypeTest.forClass(VillagerFishingBobberEntity.class),
			villager.getBoundingBox().inflate(48.0D),
			bobber -> bobber.getOwner() == villager && bobber.isAlive()));
	}

	public static @Nullable VillagerFishingBobberEntity findPrimaryBobber(ServerLevel level, Villager villager) {
		List<VillagerFishingBobberEntity> bobbers = findBobbers(level, villager);
		if (bobbers.isEmpty()) {
			return null;
		}
		if (bobbers.size() == 1) {
			return bobbers.getFirst();
		}
		// With several bobbers, the first one with a nibble above zero wins; otherwise the one
		// nearest the villager is chosen.
		for (VillagerFishingBobberEntity bobber : bobbers) {
			if (bobber.getNibble() > 0) {
				return bobber;
			}
		}
		return bobbers.stream()
			.min(Comparator.comparingDouble(b -> b.distanceToSqr(villager)))
			.orElse(bobbers.getFirst());
	}

	public static void removeBobbers(ServerLevel level, Villager villager) {
		// The loop runs over the list copied by findBobbers, so discarding a bobber does not
		// change what is being iterated.
		for (VillagerFishingBobberEntity bobber : findBobbers(level, villager)) {
			bobber.discard();
		}
	}
}
