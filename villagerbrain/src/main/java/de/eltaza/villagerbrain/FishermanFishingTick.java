/*
 * Drives fisherman villagers on each call. During work time it hands them a rod, picks a shore
 * stand beside water, walks there, turns to face the water, and casts, recasts or reels in a
 * bobber. Outside work time it reels in, removes bobbers and moves fish into a barrel. Three
 * static maps keyed by villager UUID carry per-villager state between calls: the last cast time,
 * the last full-barrel swap time and the chosen shore stand. Stand searches and barrel deposits
 * run only on a villager's heavy tick, which is spread across villagers by UUID hash modulo the
 * configured spread.
 */
package de.eltaza.villagerbrain;

import de.eltaza.villagerbrain.entity.VillagerFishingBobberEntity;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.phys.Vec3;

public final class FishermanFishingTick {
        /**
         * Game time of each villager's latest cast. canCast reads it as a cooldown, and it is
         * rewritten after every recast on a bite.
         */
        private static final Map<UUID, Long> LAST_CAST_TICK = new HashMap<>();
        /**
         * Game time when each villager last emptied its full job-site barrel, so such swaps happen
         * at most once per 24 ticks.
         */
        private static final Map<UUID, Long> LAST_FULL_BARREL_SWAP_TICK = new HashMap<>();
        /**
         * Remembered shore stand per villager. It is checked again on every work tick and dropped
         * off work or when no stand can be found.
         */
        private static final Map<UUID, BlockPos> FISHER_SHORE_TARGET = new HashMap<>();

        private FishermanFishingTick() {}

        /**
         * Work and off-work handling are chosen per villager. Fishermen seen during work time
         * share the claimed-patch set for the rest of this call.
         */
        public static void tick(ServerLevel level, Iterable<Villager> activeVillagers) {
                // Created lazily on the first working fisherman and shared by every later one in
                // this call. This lets stand selection avoid giving two villagers the same 2×2
                // water patch within one call.
                Set<Long> claimedFishingPatchKeys = null;
                VillagerBrainConfig cfg = VillagerBrainConfig.get();
                // Forced to at least 1 so the floorMod and floorDiv by the spread never divide by
                // zero.
                int fisherSpread = Math.max(1, cfg.fisherHeavyLogicSpread);
                int standRadius = Mth.clamp(cfg.fisherStandSearchRadius, 4, 24);
                for (Villager villager : activeVillagers) {
                        if (!villager.getVillagerData().profession().is(VillagerProfession.FISHERMAN)) continue;
                        if (!VillagerBrainMod.isWorkTime(level)) {
                                FISHER_SHORE_TARGET.remove(villager.getUUID());
                                // Off work: reel in a biting line, remove bobbers, deposit the catch and empty the hand.
                                VillagerFishingBobberEntity bobber = VillagerFishingHooks.findPrimaryBobber(level, villager);
                                // retrieveAndApplyRodDamage damages whatever is in the main hand,
                                // so a rod is put there first when the hand holds something else.
                                if (bobber != null && bobber.getNibble() > 0 && !villager.getMainHandItem().is(Items.FISHING_ROD)) {
                                        villager.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.FISHING_ROD));
                                }
                                // Only a bobber with a nibble is retrieved. Any other bobber is
                                // just removed on the next line.
                                if (bobber != null && bobber.getNibble() > 0) {
                                        retrieveAndApplyRodDamage(bobber, villager);
                                }
                                VillagerFishingHooks.removeBobbers(level, villager);
                                BaseContainerBlockEntity endBarrel = resolveFisherBarrel(level, villager);
                                // Emptying a full job-site barrel before the deposit leaves room for
                                // the catch. Without it the deposit below would move nothing.
                                if (endBarrel != null && isFisherBarrelTotallyFull(endBarrel) && isFisherJobSiteBarrel(level, villager, endBarrel)) {
                                        replaceFullBarrelWithEmpty(level, endBarrel.getBlockPos());
                                }
                                depositFishCatchToFisherBarrel(level, villager);
                                villager.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
                                continue;
                        }
                        if (claimedFishingPatchKeys == null) claimedFishingPatchKeys = new HashSet<>();
                        // A fresh rod replaces the hand item on every work tick, so rod damage
                        // from an earlier tick is not kept.
                        villager.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.FISHING_ROD));
                        // Example with spread 4 at game time 1002: 1002 mod 4 is 2, so only
                        // villagers whose UUID hash mod 4 is 2 run heavy this tick. floorMod keeps
                        // a negative hash or truncated time in the range 0 to spread−1.
                        boolean heavyFisherTick = fisherSpread <= 1 || Math.floorMod((int) level.getGameTime(), fisherSpread) == Math.floorMod(villager.getUUID().hashCode(), fisherSpread);
                        if (heavyFisherTick) tryDepositFishingCatchIntoBarrel(level, villager, fisherSpread);
                        BlockPos waterEdge = FISHER_SHORE_TARGET.get(villager.getUUID());
                        // Without a valid stand, a non-heavy tick just drops the bobbers and
                        // waits. The search below runs only on a heavy tick.
                        if (waterEdge == null || !isValidFisherShoreStand(level, waterEdge)) {
                                if (!heavyFisherTick) {
                                        VillagerFishingHooks.removeBobbers(level, villager);
                                        continue;
                                }
                                // A null result means no usable stand lies within the clamped
                                // radius, so the remembered target is cleared.
                                waterEdge = pickFishingStandAvoidingSharedPatch(level, villager, standRadius, claimedFishingPatchKeys);
                                if (waterEdge == null) {
                                        FISHER_SHORE_TARGET.remove(villager.getUUID());
                                        VillagerFishingHooks.removeBobbers(level, villager);
                                        continue;
                                }
                                FISHER_SHORE_TARGET.put(villager.getUUID(), waterEdge);
                        }
                        Vec3 waterCenter = VillagerBrainMod.fisherAimPointForFisherStand(level, waterEdge);
                        double shoreX = waterEdge.getX() + 0.5;
                        double shoreY = waterEdge.getY();
                        double shoreZ = waterEdge.getZ() + 0.5;
                        double toWaterX = waterCenter.x - shoreX;
                        double toWaterZ = waterCenter.z - shoreZ;
                        double toWaterLen = Math.sqrt(toWaterX * toWaterX + toWaterZ * toWaterZ);
                        // The stand centre is pushed 0.38 blocks toward the aim point. For water
                        // two blocks east this gives shoreX + 0.38. The step is skipped when the
                        // aim point is nearly straight above or below, to avoid dividing by a tiny
                        // length.
                        if (toWaterLen > 0.01) {
                                double nudge = 0.38;
                                shoreX += toWaterX / toWaterLen * nudge;
                                shoreZ += toWaterZ / toWaterLen * nudge;
                        }
                        double hx = shoreX - villager.getX();
                        double hz = shoreZ - villager.getZ();
                        double horizDistSq = hx * hx + hz * hz;
                        // The arrival threshold is a squared distance clamped to 1..4. A
                        // configured 9 becomes 4, meaning the villager counts as arrived within 2
                        // blocks horizontally.
                        int atShoreDistSq = Mth.clamp(cfg.fisherMaxDistanceSq, 1, 4);
                        double moveSpeed = horizDistSq >= atShoreDistSq ? cfg.fisherApproachSpeed : cfg.normalWorkSpeed * 0.85;
                        villager.getNavigation().moveTo(shoreX, shoreY, shoreZ, moveSpeed);
                        // While still walking, no bobber may stay out.
                        if (horizDistSq >= atShoreDistSq) {
                                VillagerFishingHooks.removeBobbers(level, villager);
                                continue;
                        }
                        villager.getNavigation().stop();
                        Vec3 waterAim = fisherAimWithPerVillagerSpread(villager, waterCenter);
                        villager.getLookControl().setLookAt(waterAim.x, waterAim.y, waterAim.z);
                        // Yaw and pitch are written to both the current and previous rotation
                        // fields, so the villager snaps to face the aim with no interpolation.
                        double dx = waterAim.x - villager.getX();
                        double dy = waterAim.y - villager.getEyeY();
                        double dz = waterAim.z - villager.getZ();
                        double horizontal = Math.sqrt(dx * dx + dz * dz);
                        // atan2 gives the angle from +X, and subtracting 90 turns it into
                        // Minecraft yaw, where 0 faces +Z. For an aim due +Z, atan2(1,0) is 90°,
                        // giving a yaw of 0.
                        float yaw = (float)(Mth.atan2(dz, dx) * (180.0D / Math.PI)) - 90f;
                        // Pitch is negative when the aim lies above the eyes. The horizontal
                        // distance is floored at 0.01 so an aim straight down still gives a finite
                        // angle.
                        float pitch = (float)(-(Mth.atan2(dy, Math.max(0.01, horizontal)) * (180.0D / Math.PI)));
                        villager.setYRot(yaw);
                        villager.setYHeadRot(yaw);
                        villager.yRotO = yaw;
                        villager.setYBodyRot(yaw);
                        villager.yBodyRotO = yaw;
                        villager.setXRot(pitch);
                        villager.xRotO = pitch;
                        VillagerBrainDebug.routineGlow(villager, 25);
                        VillagerFishingBobberEntity hook = VillagerFishingHooks.findPrimaryBobber(level, villager);
                        // With no bobber out, a cast happens only once the cooldown allows it.
                        if (hook == null) {
                                if (canCast(level, villager)) spawnVillagerBobber(level, villager, waterAim);
                                continue;
                        }
                        // A failed cast damages the rod by whatever retrieve reports before the
                        // recast, and that recast still waits for the cooldown.
                        if (isFailedCast(hook, villager)) {
                                retrieveAndApplyRodDamage(hook, villager);
                                VillagerFishingHooks.removeBobbers(level, villager);
                                if (canCast(level, villager)) spawnVillagerBobber(level, villager, waterAim);
                                continue;
                        }
                        // A bite recasts at once without checking the cooldown. The cast time is
                        // still recorded so the next canCast measures from this recast.
                        if (hook.getNibble() > 0) {
                                retrieveAndApplyRodDamage(hook, villager);
                                VillagerFishingHooks.removeBobbers(level, villager);
                                spawnVillagerBobber(level, villager, waterAim);
                                LAST_CAST_TICK.put(villager.getUUID(), level.getGameTime());
                        }
                }
        }

        /**
         * Prefer a shore stand whose reachable 2×2 water patch is not already assigned to another
         * fisherman this server tick; if all are busy, fall back to the nearest stand.
         */
        private static BlockPos pickFishingStandAvoidingSharedPatch(ServerLevel level, Villager villager, int radius, Set<Long> claimedPatchKeys) {
                List<BlockPos> stands = VillagerBrainMod.listFishingStandsNear(level, villager.blockPosition(), radius);
                if (stands.isEmpty()) return null;
                stands.sort(Comparator.comparingDouble(s -> villager.distanceToSqr(s.getX() + 0.5, s.getY(), s.getZ() + 0.5)));
                BlockPos fallback = stands.get(0);
                for (BlockPos stand : stands) {
                        BlockPos water = VillagerBrainMod.fisherWaterBesideStand(level, stand);
                        if (water == null) continue;
                        BlockPos min = VillagerBrainMod.fisherWater2x2MinCorner(level, water);
                        if (min == null) continue;
                        long key = min.asLong();
                        if (!claimedPatchKeys.contains(key)) {
                                claimedPatchKeys.add(key);
                                return stand;
                        }
                }
                return fallback;
        }

        /**
         * Small deterministic XZ offset from patch center so multiple bobbers do not land on the
         * same point.
         */
        private static Vec3 fisherAimWithPerVillagerSpread(Villager villager, Vec3 center) {
                long h = villager.getUUID().getLeastSignificantBits() ^ villager.getUUID().getMostSignificantBits();
                double ox = (((h & 7L) - 3) * 0.04);
                double oz = (((h >>> 9) & 7L) - 3) * 0.04;
                return new Vec3(center.x + ox, center.y, center.z + oz);
        }

        /**
         * A stand is valid only if its chunk is loaded, water lies beside it and the block at that
         * position has a sturdy top face.
         */
        private static boolean isValidFisherShoreStand(ServerLevel level, BlockPos feet) {
                if (!level.isLoaded(feet)) return false;
                if (VillagerBrainMod.fisherWaterBesideStand(level, feet) == null) return false;
                return level.getBlockState(feet).isFaceSturdy(level, feet, Direction.UP);
        }

        /**
         * retrieve returns a damage amount, which is applied to the main-hand item only when it is
         * positive and the item can take damage.
         */
        private static void retrieveAndApplyRodDamage(VillagerFishingBobberEntity hook, Villager villager) {
                ItemStack rod = villager.getMainHandItem();
                int dmg = hook.retrieve(rod);
                if (dmg > 0 && rod.isDamageableItem()) {
                        rod.hurtAndBreak(dmg, villager, EquipmentSlot.MAINHAND);
                }
        }

        /**
         * The cooldown is at least 20 ticks whatever the config says. The default of
         * Long.MIN_VALUE / 4 lets a first cast pass without overflowing now − last. A true result
         * already records the cast time, so a caller that gets true is expected to cast.
         */
        private static boolean canCast(ServerLevel level, Villager villager) {
                long now = level.getGameTime();
                long last = LAST_CAST_TICK.getOrDefault(villager.getUUID(), Long.MIN_VALUE / 4);
                if (now - last < Math.max(20, VillagerBrainConfig.get().fisherRetryCastTicks)) return false;
                LAST_CAST_TICK.put(villager.getUUID(), now);
                return true;
            }


            /**
             * Luck and lure are clamped to be non-negative, and lure is floored from the
             * enchantment's fractional time reduction. The throw sound plays at the villager,
             * while the splash particles appear at the aim point.
             */
            private static VillagerFishingBobberEntity spawnVillagerBobber(ServerLevel level, Villager villager, Vec3 splashHint) {
                ItemStack rod = villager.getMainHandItem();
                int luck = Math.max(0, EnchantmentHelper.getFishingLuckBonus(level, rod, villager));
                int lure = Math.max(0, Mth.floor(EnchantmentHelper.getFishingTimeReduction(level, rod, villager)));
                VillagerFishingBobberEntity hook = VillagerFishingBobberEntity.castFor(level, villager, splashHint, luck, lure);
                level.addFreshEntity(hook);
                level.playSound(null, villager.getX(), villager.getY(), villager.getZ(), SoundEvents.FISHING_BOBBER_THROW, SoundSource.NEUTRAL, 0.35f, 0.75f + villager.getRandom().nextFloat() * 0.2f);
                level.sendParticles(ParticleTypes.SPLASH, splashHint.x, splashHint.y + 0.08, splashHint.z, 8, 0.25, 0.12, 0.25, 0.0);
                return hook;
            }


            /**
             * The full-barrel swap is limited to the job-site barrel and to once per 24 ticks per
             * villager. After that, only fish-tagged stacks are deposited.
             */
            private static void tryDepositFishingCatchIntoBarrel(ServerLevel level, Villager villager, int fisherSpread) {
                // A deposit is attempted only on every 8th heavy tick: heavy ticks come once in
                // every spread ticks, so their count is the game time divided by the spread.
                if (Math.floorDiv(level.getGameTime(), fisherSpread) % 8L != 0L) return;
                BaseContainerBlockEntity barrel = resolveFisherBarrel(level, villager);
                if (barrel != null && isFisherBarrelTotallyFull(barrel) && isFisherJobSiteBarrel(level, villager, barrel)) {
                        long now = level.getGameTime();
                        long last = LAST_FULL_BARREL_SWAP_TICK.getOrDefault(villager.getUUID(), Long.MIN_VALUE / 4);
                        if (now - last >= 24L) {
                                replaceFullBarrelWithEmpty(level, barrel.getBlockPos());
                                LAST_FULL_BARREL_SWAP_TICK.put(villager.getUUID(), now);
                        }
                }
                depositInventoryToFisherBarrel(level, villager, true);
            }


            /** Move all fish-tagged stacks in the inventory into the fisher’s barrel. */
            private static void depositFishCatchToFisherBarrel(ServerLevel level, Villager villager) {
                depositInventoryToFisherBarrel(level, villager, true);
            }


            /**
             * Each matching stack is merged as a copy, and the real slot shrinks by however much
             * the barrel took. Rounds repeat, up to INV_DEPOSIT_PASSES, until one moves nothing.
             * The barrel is marked changed once, and only if something moved. With no barrel
             * found, nothing happens.
             */
            private static void depositInventoryToFisherBarrel(ServerLevel level, Villager villager, boolean onlyFishTag) {
                BaseContainerBlockEntity barrel = resolveFisherBarrel(level, villager);
                if (barrel == null) return;
                SimpleContainer inv = villager.getInventory();
                boolean changed = false;
                // Loop until a full pass moves nothing (fills gaps left in the barrel by previous partial merges).
                for (int round = 0; round < INV_DEPOSIT_PASSES; round++) {
                        boolean movedThisRound = false;
                        for (int i = 0; i < inv.getContainerSize(); i++) {
                                ItemStack slot = inv.getItem(i);
                                if (slot.isEmpty()) continue;
                                if (onlyFishTag && !slot.is(ItemTags.FISHES)) continue;
                                ItemStack leftover = mergeStackIntoContainer(barrel, slot.copy());
                                int moved = slot.getCount() - leftover.getCount();
                                if (moved > 0) {
                                        slot.shrink(moved);
                                        // Once a stack is fully moved, the slot is set to the
                                        // shared empty stack.
                                        if (slot.isEmpty()) inv.setItem(i, ItemStack.EMPTY);
                                        changed = true;
                                        movedThisRound = true;
                                }
                        }
                        if (!movedThisRound) break;
                }
                if (changed) barrel.setChanged();
            }

        /**
         * Upper bound on deposit rounds, so the loop ends even if items keep moving.
         */
        private static final int INV_DEPOSIT_PASSES = 12;

        /**
         * A slot counts as full only when it is non-empty and at the barrel's max size for that
         * item. A container with no slots counts as full.
         */
        private static boolean isFisherBarrelTotallyFull(BaseContainerBlockEntity barrel) {
                for (int i = 0; i < barrel.getContainerSize(); i++) {
                        ItemStack s = barrel.getItem(i);
                        if (s.isEmpty()) return false;
                        if (s.getCount() < barrel.getMaxStackSize(s)) return false;
                }
                return true;
        }

        /** Only the villager's own job-site barrel is emptied; a nearest barrel may be someone's store. */
        private static boolean isFisherJobSiteBarrel(ServerLevel level, Villager villager, BaseContainerBlockEntity barrel) {
                // This returns false when the villager has no job-site memory. The barrel position
                // is compared in the level's current dimension.
                return villager.getBrain().getMemory(MemoryModuleType.JOB_SITE)
                                .filter(GlobalPos.of(level.dimension(), barrel.getBlockPos())::equals).isPresent();
        }

        /**
         * Every slot is cleared, discarding its items. A barrel sound plays and a block update
         * with flag 3 is sent. Nothing happens if the chunk is unloaded or the position holds no
         * container.
         */
        private static void replaceFullBarrelWithEmpty(ServerLevel level, BlockPos pos) {
                if (!level.isLoaded(pos)) return;
                if (!(level.getBlockEntity(pos) instanceof BaseContainerBlockEntity be)) return;
                for (int i = 0; i < be.getContainerSize(); i++) be.setItem(i, ItemStack.EMPTY);
                be.setChanged();
                level.playSound(null, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, SoundEvents.BARREL_OPEN, SoundSource.BLOCKS, 0.55f, 0.65f);
                level.sendBlockUpdated(pos, level.getBlockState(pos), level.getBlockState(pos), 3);
        }

        /**
         * The first pass tops up slots already holding the same item and components. The second
         * fills empty slots where canPlaceItem allows. Example: 10 cod with a 60-cod slot capped
         * at 64 moves 4 in pass one and 6 into the first empty slot in pass two. The passed stack
         * is mutated, and its remainder is returned.
         */
        private static ItemStack mergeStackIntoContainer(Container dest, ItemStack stack) {
                if (stack.isEmpty()) return stack;
                for (int pass = 0; pass < 2; pass++) {
                        for (int i = 0; i < dest.getContainerSize(); i++) {
                                ItemStack inSlot = dest.getItem(i);
                                if (pass == 0) {
                                        if (inSlot.isEmpty() || !ItemStack.isSameItemSameComponents(inSlot, stack)) continue;
                                        int space = Math.min(dest.getMaxStackSize(inSlot) - inSlot.getCount(), stack.getCount());
                                        if (space <= 0) continue;
                                        inSlot.grow(space);
                                        stack.shrink(space);
                                        dest.setItem(i, inSlot);
                                } else {
                                        if (!inSlot.isEmpty()) continue;
                                        if (!dest.canPlaceItem(i, stack)) continue;
                                        int move = Math.min(dest.getMaxStackSize(stack), stack.getCount());
                                        if (move <= 0) continue;
                                        dest.setItem(i, stack.split(move));
                                }
                                if (stack.isEmpty()) return ItemStack.EMPTY;
                        }
                }
                return stack;
        }

        /**
         * The job-site barrel is used only if it is in this dimension, loaded and still a barrel
         * block. Otherwise the nearest barrel within 28 of the villager is used, which may not be
         * its own.
         */
        private static BaseContainerBlockEntity resolveFisherBarrel(ServerLevel level, Villager villager) {
                Brain<Villager> brain = villager.getBrain();
                Optional<GlobalPos> jobOpt = brain.getMemory(MemoryModuleType.JOB_SITE);
                if (jobOpt.isPresent()) {
                        GlobalPos gp = jobOpt.get();
                        if (gp.dimension() == level.dimension()) {
                                BlockPos p = gp.pos();
                                if (level.isLoaded(p) && level.getBlockState(p).is(Blocks.BARREL)) {
                                        if (level.getBlockEntity(p) instanceof BaseContainerBlockEntity be) return be;
                                }
                        }
                }
                BlockPos near = VillagerBrainMod.findNearestBlock(level, villager.blockPosition(), Blocks.BARREL, 28);
                if (near == null) return null;
                if (level.getBlockEntity(near) instanceof BaseContainerBlockEntity be) return be;
                return null;
        }


        /**
         * A hook is never failed during the grace ticks or while airborne without touching a wall.
         * A grace of 0 skips the first check.
         */
        private static boolean isFailedCast(VillagerFishingBobberEntity hook, Villager villager) {
                int grace = VillagerBrainConfig.get().fisherFailedCastGraceTicks;
                if (grace > 0 && hook.tickCount < grace) return false;
                if (!hook.onGround() && !hook.horizontalCollision) return false;
                // A hook still close to the villager gets some extra ticks before it counts as a failed cast.
                if (hook.distanceToSqr(villager) < 2.25D && hook.tickCount < grace + 35) return false;
                return true;
            }
}
