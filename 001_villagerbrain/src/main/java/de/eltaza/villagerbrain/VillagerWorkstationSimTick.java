package de.eltaza.villagerbrain;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlastFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.level.block.entity.SmokerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Lightweight "daily simulation" for specific profession-related blocks.
 * No AI goals, no path execution for these simulations: we directly mutate nearby blocks and block entities.
 */
public final class VillagerWorkstationSimTick {
    /** Per-dimension key for a station position. */
    private static long workstationLayoutKey(ServerLevel level, BlockPos pos) {
        // Mixes the dimension's hash into the high 32 bits so the same position in two dimensions
        // usually yields different keys; keys can still collide, and a collision makes two
        // stations share one "last layout day".
        return pos.asLong() ^ ((long) level.dimension().hashCode() << 32);
    }

    /** Cauldron used by the daily simulation (leatherworker-style). {@code null} if none in radius. */
    public static BlockPos nearestLeatherworkerCauldron(ServerLevel level, BlockPos center, int radius) {
        return findNearestLeatherworkerCauldron(level, center, radius);
    }

    // Scans a box of the given horizontal radius and two blocks up/down for an empty or water cauldron.
    private static BlockPos findNearestLeatherworkerCauldron(ServerLevel level, BlockPos center, int radius) {
        BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        for (int dx = -radius; dx <= radius; dx++) {
            // The vertical range is fixed at two blocks up and down whatever the radius, so radius
            // 14 scans 29 x 5 x 29 positions.
            for (int dy = -2; dy <= 2; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    BlockPos pos = center.offset(dx, dy, dz);
                    BlockState st = level.getBlockState(pos);
                    if (st.is(Blocks.CAULDRON) || st.is(Blocks.WATER_CAULDRON)) {
                        double d = center.distSqr(pos);
                        // A strict less-than means that on equal distances the first position
                        // found wins: lowest dx, then dy, then dz.
                        if (d < bestD) {
                            bestD = d;
                            // immutable() matters in case offset returns a mutable position.
                            best = pos.immutable();
                        }
                    }
                }
            }
        }
        return best;
    }

    /**
     * Each map records, per station key, the game day its last daily layout was applied. These are
     * static and only kept in memory, so they start empty on each server start and each station
     * gets a fresh layout on its first scan. Entries are never removed.
     */
    private static final Map<Long, Long> BREW_STAND_LAYOUT_DAY = new HashMap<>();
    private static final Map<Long, Long> ARMORER_BLAST_LAYOUT_DAY = new HashMap<>();
    private static final Map<Long, Long> BUTCHER_SMOKER_LAYOUT_DAY = new HashMap<>();
    private static final Map<Long, Long> LEATHER_CAULDRON_LAYOUT_DAY = new HashMap<>();
    private static final Map<Long, Long> LIBRARIAN_LECTERN_LAYOUT_DAY = new HashMap<>();
    private static final int LIBRARIAN_LECTERN_SEARCH_FROM_VILLAGER = 64;
    private static final int LIBRARIAN_LECTERN_SEARCH_FROM_JOB = 48;
    /** Squared distance within which the librarian stocks its lectern. */
    private static final double LIBRARIAN_LECTERN_PLACE_REACH_SQ = 96.0 * 96.0;

    private static final List<Holder<Potion>> BREW_SCENERY_FINISHED = List.of(
        Potions.NIGHT_VISION, Potions.LONG_NIGHT_VISION,
        Potions.INVISIBILITY, Potions.LONG_INVISIBILITY,
        Potions.LEAPING, Potions.LONG_LEAPING,
        Potions.FIRE_RESISTANCE, Potions.LONG_FIRE_RESISTANCE,
        Potions.SWIFTNESS, Potions.LONG_SWIFTNESS, Potions.STRONG_SWIFTNESS,
        Potions.SLOWNESS, Potions.LONG_SLOWNESS,
        Potions.WATER_BREATHING, Potions.LONG_WATER_BREATHING,
        Potions.HEALING, Potions.STRONG_HEALING,
        Potions.HARMING, Potions.STRONG_HARMING,
        Potions.POISON, Potions.LONG_POISON,
        Potions.REGENERATION, Potions.LONG_REGENERATION,
        Potions.STRENGTH, Potions.LONG_STRENGTH,
        Potions.WEAKNESS, Potions.LONG_WEAKNESS,
        Potions.SLOW_FALLING,
        Potions.TURTLE_MASTER);

    private VillagerWorkstationSimTick() {
    }

    public static void tick(ServerLevel level, Iterable<Villager> activeVillagers) {
        // The interval is never below 8 ticks, whatever the config says.
        int interval = Math.max(8, VillagerBrainConfig.get().workstationSimIntervalTicks);
        if (!VillagerBrainMod.isWorkTime(level)) return;
        // Runs only on ticks that are a multiple of the interval, and only during work time.
        if (level.getGameTime() % interval != 0) return;

        ArrayList<Villager> candidates = new ArrayList<>();
        for (Villager v : activeVillagers) {
            Holder<VillagerProfession> prof = v.getVillagerData().profession();
            if (prof.is(VillagerProfession.CLERIC)
                || prof.is(VillagerProfession.ARMORER)
                || prof.is(VillagerProfession.BUTCHER)
                || prof.is(VillagerProfession.LEATHERWORKER)
                || prof.is(VillagerProfession.LIBRARIAN)) {
                candidates.add(v);
            }
        }
        if (candidates.isEmpty()) return;
        // Sorting by UUID keeps the order stable between waves, so the cursor continues where the
        // last wave stopped instead of landing on a different villager when iteration order
        // changes.
        candidates.sort(Comparator.comparing(Entity::getUUID));

        int cap = VillagerBrainConfig.get().workstationVillagersPerWave;
        int n = candidates.size();
        // A cap of zero or below means "no limit": every candidate is ticked this wave.
        int budget = (cap <= 0) ? n : Math.min(cap, n);
        for (int k = 0; k < budget; k++) {
            // Round-robin over the UUID-sorted list: with 10 candidates, a cap of 4 and the cursor
            // at 8, this wave ticks indices 8, 9, 0, 1 and the cursor moves to 2.
            Villager v = candidates.get((workstationSimBatchCursor + k) % n);
            Holder<VillagerProfession> prof = v.getVillagerData().profession();
            if (prof.is(VillagerProfession.CLERIC)) tickCleric(level, v);
            else if (prof.is(VillagerProfession.ARMORER)) tickArmorerBlastFurnace(level, v);
            else if (prof.is(VillagerProfession.BUTCHER)) tickButcherSmoker(level, v);
            else if (prof.is(VillagerProfession.LEATHERWORKER)) tickLeatherworkerCauldron(level, v);
            else if (prof.is(VillagerProfession.LIBRARIAN)) tickLibrarianLectern(level, v);
        }
        if (budget > 0) {
            // Taken modulo the current count so the cursor stays in range; if the candidate count
            // changes between waves, the cursor points into a different list and the rotation
            // shifts.
            workstationSimBatchCursor = (workstationSimBatchCursor + budget) % n;
        }
    }

    private static int workstationSimBatchCursor = 0;

    private static boolean nearStation(Villager v, BlockPos station, double maxDistSq) {
        if (station == null) return false;
        // Measured to the block center: a villager standing on the block right above a station is
        // at a squared distance of about 1.
        return v.distanceToSqr(station.getX() + 0.5, station.getY() + 0.5, station.getZ() + 0.5) <= maxDistSq;
    }

    private static LecternBlockEntity resolveLibrarianLectern(ServerLevel level, Villager v) {
        Brain<Villager> brain = v.getBrain();
        Optional<GlobalPos> jobOpt = brain.getMemory(MemoryModuleType.JOB_SITE);
        BlockPos jobSitePos = null;
        if (jobOpt.isPresent()) {
            GlobalPos gp = jobOpt.get();
            // The job site is only used when it is in this level's dimension. Its position is
            // still kept as a fallback search center even when no lectern stands there.
            if (Objects.equals(gp.dimension(), level.dimension())) {
                BlockPos p = gp.pos();
                jobSitePos = p;
                // isLoaded is checked first so reading the block state does not load the chunk.
                if (level.isLoaded(p) && level.getBlockState(p).is(Blocks.LECTERN)) {
                    if (level.getBlockEntity(p) instanceof LecternBlockEntity le) return le;
                }
            }
        }
        // When the job site is not a lectern, the search from the villager (radius 64) runs before
        // the one from the job site (radius 48).
        LecternBlockEntity le = lecternNearest(level, v.blockPosition(), LIBRARIAN_LECTERN_SEARCH_FROM_VILLAGER);
        if (le != null) return le;
        if (jobSitePos != null) {
            return lecternNearest(level, jobSitePos, LIBRARIAN_LECTERN_SEARCH_FROM_JOB);
        }
        return null;
    }

    private static LecternBlockEntity lecternNearest(ServerLevel level, BlockPos center, int radius) {
        BlockPos p = VillagerBrainMod.findNearestBlock(level, center, Blocks.LECTERN, radius);
        if (p == null || !level.isLoaded(p)) return null;
        if (level.getBlockEntity(p) instanceof LecternBlockEntity le) return le;
        return null;
    }

    /** Position of the lectern the librarian stocks, or {@code null} if none is found. */
    public static BlockPos librarianWorkstationLecternPos(ServerLevel level, Villager villager) {
        LecternBlockEntity le = resolveLibrarianLectern(level, villager);
        return le == null ? null : le.getBlockPos().immutable();
    }

    /** Puts the librarian's book of the day on its lectern when the villager is close enough. */
    public static void tryPlaceBookInWorkstationLectern(ServerLevel level, Villager villager) {
        LecternBlockEntity lectern = resolveLibrarianLectern(level, villager);
        if (lectern == null) return;
        BlockPos pos = lectern.getBlockPos();
        // The reach is 96 blocks, so "close enough" covers most of a loaded village.
        if (!nearStation(villager, pos, LIBRARIAN_LECTERN_PLACE_REACH_SQ)) return;

        long day = level.getGameTime() / 24000L;

        ItemStack book = VillagerBrainMod.librarianDailyBook(level, villager, day);
        // The book is copied so the lectern never holds the instance returned by
        // librarianDailyBook. Placing it overwrites whatever book was there.
        lectern.setBook(book.copy(), null);
        lectern.setChanged();
        var st0 = level.getBlockState(pos);
        // Sends the unchanged state so clients refresh the lectern's contents.
        level.sendBlockUpdated(pos, st0, st0, 3);
    }

    private static void tickCleric(ServerLevel level, Villager v) {
        BlockPos station = VillagerBrainMod.findNearestBlock(level, v.blockPosition(), Blocks.BREWING_STAND, 14);
        if (!nearStation(v, station, 16.0)) return;
        BlockEntity be = level.getBlockEntity(station);
        if (!(be instanceof BrewingStandBlockEntity brew)) return;

        long key = workstationLayoutKey(level, station);
        // One game day is 24000 ticks: tick 50000 falls on day 2.
        long day = level.getGameTime() / 24000L;

        // Move finished potions from the stand into the villager's inventory.
        for (int i = 0; i < 3; i++) {
            ItemStack slot = brew.getItem(i);
            // Glass bottles and empty slots are skipped. Water, awkward, mundane and thick bases
            // stay in place as unfinished brews.
            if (slot.isEmpty() || slot.is(Items.GLASS_BOTTLE)) continue;
            PotionContents pc = slot.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY);
            boolean hasCustom = !pc.customEffects().isEmpty();
            // A potion counts as finished when it has custom effects or a base potion that is not
            // one of the intermediate bases.
            boolean finishedBase = pc.potion().filter(p -> !isIntermediatePotion(p)).isPresent();
            if (hasCustom || finishedBase) {
                // addItem changes only the copy that goes to the villager's inventory. The slot is
                // emptied either way, so any part that does not fit in the inventory is dropped
                // from the stand.
                v.getInventory().addItem(slot.copy());
                brew.setItem(i, ItemStack.EMPTY);
                brew.setChanged();
            }
        }

        // Keep fuel stocked every scan.
        ItemStack fuel = brew.getItem(4);
        // Fuel below 8 is topped up. Slot 4 is only overwritten when empty, and other items are
        // left alone: 5 blaze powder becomes 21, and 60 would stay 60 because the count check
        // fails first.
        if (fuel.isEmpty() || fuel.getCount() < 8) {
            ItemStack add = new ItemStack(Items.BLAZE_POWDER, 16);
            if (fuel.isEmpty()) brew.setItem(4, add);
            else if (fuel.is(Items.BLAZE_POWDER)) {
                // Growth is capped so the stack never passes 64.
                fuel.grow(Math.min(16, 64 - fuel.getCount()));
                brew.setItem(4, fuel);
            }
            brew.setChanged();
        }

        // Daily layout change: each day each stand picks a new scenario.
        if (BREW_STAND_LAYOUT_DAY.getOrDefault(key, Long.MIN_VALUE) != day) {
            BREW_STAND_LAYOUT_DAY.put(key, day);
            applyDailyClericBrewingLayout(brew, level.getRandom());
            brew.setChanged();
        }
    }

    /**
     * Picks one of several synthetic daily layouts: water or awkward bases with or without an ingredient,
     * finished potions, splash potions with dragon's breath, mundane/thick bases, or a partly filled rack.
     */
    private static void applyDailyClericBrewingLayout(BrewingStandBlockEntity brew, RandomSource random) {
        // Clears the three bottle slots and the ingredient slot (0-3) before the roll. Fuel in
        // slot 4 is kept.
        for (int i = 0; i < 4; i++) {
            brew.setItem(i, ItemStack.EMPTY);
        }

        // The rolls split 0-99 into cumulative bands: water plus nether wart 22%, water alone 10%,
        // awkward plus ingredient 15%, awkward alone 10%, finished 15%, finished plus gunpowder
        // 8%, splash plus dragon's breath 6%, water plus fermented spider eye 6%, mundane/thick
        // plus glowstone or redstone 4%, two waters plus bottles 2%, mixed rack 2%.
        int roll = random.nextInt(100);

        if (roll < 22) {
            fillThreeSamePotion(brew, Items.POTION, Potions.WATER);
            brew.setItem(3, new ItemStack(Items.NETHER_WART));
            return;
        }
        if (roll < 32) {
            fillThreeSamePotion(brew, Items.POTION, Potions.WATER);
            return;
        }
        if (roll < 47) {
            fillThreeSamePotion(brew, Items.POTION, Potions.AWKWARD);
            brew.setItem(3, randomPostAwkwardIngredient(random));
            return;
        }
        if (roll < 57) {
            fillThreeSamePotion(brew, Items.POTION, Potions.AWKWARD);
            return;
        }
        if (roll < 72) {
            // Every entry in the list is a finished potion, so a stand laid out this way is
            // emptied by the collection loop on the next scan.
            Holder<Potion> fin = BREW_SCENERY_FINISHED.get(random.nextInt(BREW_SCENERY_FINISHED.size()));
            fillThreeSamePotion(brew, Items.POTION, fin);
            return;
        }
        if (roll < 80) {
            Holder<Potion> fin = BREW_SCENERY_FINISHED.get(random.nextInt(BREW_SCENERY_FINISHED.size()));
            fillThreeSamePotion(brew, Items.POTION, fin);
            brew.setItem(3, new ItemStack(Items.GUNPOWDER, 1 + random.nextInt(5)));
            return;
        }
        if (roll < 86) {
            Holder<Potion> fin = BREW_SCENERY_FINISHED.get(random.nextInt(BREW_SCENERY_FINISHED.size()));
            fillThreeSamePotion(brew, Items.SPLASH_POTION, fin);
            brew.setItem(3, new ItemStack(Items.DRAGON_BREATH, 1 + random.nextInt(3)));
            return;
        }
        if (roll < 92) {
            fillThreeSamePotion(brew, Items.POTION, Potions.WATER);
            brew.setItem(3, new ItemStack(Items.FERMENTED_SPIDER_EYE));
            return;
        }
        if (roll < 96) {
            Holder<Potion> base = random.nextBoolean() ? Potions.MUNDANE : Potions.THICK;
            fillThreeSamePotion(brew, Items.POTION, base);
            brew.setItem(3, random.nextBoolean()
                ? new ItemStack(Items.GLOWSTONE_DUST, 1 + random.nextInt(4))
                : new ItemStack(Items.REDSTONE, 1 + random.nextInt(4)));
            return;
        }
        if (roll < 98) {
            brew.setItem(0, PotionContents.createItemStack(Items.POTION, Potions.WATER));
            brew.setItem(1, PotionContents.createItemStack(Items.POTION, Potions.WATER));
            brew.setItem(2, ItemStack.EMPTY);
            brew.setItem(3, new ItemStack(Items.GLASS_BOTTLE, 1 + random.nextInt(3)));
            return;
        }
        // Mixed water/awkward rack with an optional ingredient.
        brew.setItem(0, PotionContents.createItemStack(Items.POTION, Potions.WATER));
        brew.setItem(1, PotionContents.createItemStack(Items.POTION, Potions.AWKWARD));
        brew.setItem(2, PotionContents.createItemStack(Items.POTION, Potions.WATER));
        // The slot stays empty about 40% of the time.
        brew.setItem(3, random.nextFloat() < 0.4f ? ItemStack.EMPTY : randomPostAwkwardIngredient(random));
    }

    private static void fillThreeSamePotion(BrewingStandBlockEntity brew, Item bottleObj, Holder<Potion> potion) {
        ItemStack base = PotionContents.createItemStack(bottleObj, potion);
        for (int i = 0; i < 3; i++) {
            // Each slot gets its own single-item copy, so the three bottle slots never share one
            // stack instance.
            brew.setItem(i, base.copyWithCount(1));
        }
    }

    private static ItemStack randomPostAwkwardIngredient(RandomSource random) {
        // Twelve cases, 0 to 11, all equally likely. Changing the bound without adding matching
        // cases sends more rolls to the default.
        return switch (random.nextInt(12)) {
            case 0 -> new ItemStack(Items.SUGAR);
            case 1 -> new ItemStack(Items.RABBIT_FOOT);
            case 2 -> new ItemStack(Items.SPIDER_EYE);
            case 3 -> new ItemStack(Items.BLAZE_POWDER);
            case 4 -> new ItemStack(Items.GHAST_TEAR);
            case 5 -> new ItemStack(Items.MAGMA_CREAM);
            case 6 -> new ItemStack(Items.GLOWSTONE_DUST);
            case 7 -> new ItemStack(Items.REDSTONE);
            case 8 -> new ItemStack(Items.GLISTERING_MELON_SLICE);
            case 9 -> new ItemStack(Items.GOLDEN_CARROT);
            case 10 -> new ItemStack(Items.PHANTOM_MEMBRANE);
            default -> new ItemStack(Items.TURTLE_HELMET);
        };
    }

    private static boolean isIntermediatePotion(Holder<Potion> p) {
        return p.is(Potions.WATER) || p.is(Potions.AWKWARD) || p.is(Potions.MUNDANE) || p.is(Potions.THICK);
    }

    private static void tickArmorerBlastFurnace(ServerLevel level, Villager v) {
        BlockPos station = VillagerBrainMod.findNearestBlock(level, v.blockPosition(), Blocks.BLAST_FURNACE, 14);
        if (!nearStation(v, station, 18.0)) return;
        BlockEntity be = level.getBlockEntity(station);
        if (!(be instanceof BlastFurnaceBlockEntity furnace)) return;

        long key = workstationLayoutKey(level, station);
        long day = level.getGameTime() / 24000L;
        // Output is collected before the daily reset, so smelted items are taken before the input
        // and fuel are replaced.
        tryCollectFurnaceOutput(furnace, v);

        // Reset to a new setup each day.
        if (ARMORER_BLAST_LAYOUT_DAY.getOrDefault(key, Long.MIN_VALUE) != day) {
            ARMORER_BLAST_LAYOUT_DAY.put(key, day);
            applyDailyArmorerBlastLayout(furnace, level.getRandom());
            furnace.setChanged();
        }

        // Runs after the daily layout, so an empty input is refilled even on the day the layout
        // was applied. The clamp never takes effect here because 4 + nextInt(8) is already 4..11.
        if (furnace.getItem(0).isEmpty()) {
            furnace.setItem(0, new ItemStack(Items.RAW_IRON, Mth.clamp(4 + level.getRandom().nextInt(8), 1, 16)));
            furnace.setChanged();
        }
        if (furnace.getItem(1).isEmpty() || furnace.getItem(1).getCount() < 4) {
            ItemStack fuel = new ItemStack(Items.COAL, 16);
            if (furnace.getItem(1).isEmpty()) furnace.setItem(1, fuel);
            else if (furnace.getItem(1).is(Items.COAL)) {
                ItemStack cur = furnace.getItem(1);
                // Coal below 4 gets up to 12 more, capped at 64. Any other fuel item is left as it
                // is.
                cur.grow(Math.min(12, 64 - cur.getCount()));
                furnace.setItem(1, cur);
            }
            furnace.setChanged();
        }
    }

    private static void applyDailyArmorerBlastLayout(BlastFurnaceBlockEntity furnace, RandomSource random) {
        ItemStack input;
        int inRoll = random.nextInt(100);
        if (inRoll < 32) {
            // The clamps bound the count: 5 + nextInt(12) gives 5..16, so 16 is the largest stack.
            input = new ItemStack(Items.RAW_IRON, Mth.clamp(5 + random.nextInt(12), 1, 16));
        } else if (inRoll < 52) {
            input = new ItemStack(Items.IRON_ORE, Mth.clamp(4 + random.nextInt(10), 1, 16));
        } else if (inRoll < 64) {
            input = new ItemStack(Items.DEEPSLATE_IRON_ORE, Mth.clamp(4 + random.nextInt(10), 1, 16));
        } else if (inRoll < 78) {
            input = new ItemStack(Items.RAW_GOLD, Mth.clamp(4 + random.nextInt(9), 1, 16));
        } else if (inRoll < 90) {
            input = new ItemStack(Items.GOLD_ORE, Mth.clamp(3 + random.nextInt(8), 1, 16));
        } else if (inRoll < 97) {
            input = new ItemStack(Items.DEEPSLATE_GOLD_ORE, Mth.clamp(3 + random.nextInt(8), 1, 16));
        } else {
            input = new ItemStack(Items.RAW_COPPER, Mth.clamp(6 + random.nextInt(10), 1, 16));
        }

        ItemStack fuel;
        int fuelRoll = random.nextInt(100);
        if (fuelRoll < 40) {
            fuel = new ItemStack(Items.COAL, Mth.clamp(10 + random.nextInt(18), 4, 32));
        } else if (fuelRoll < 70) {
            fuel = new ItemStack(Items.CHARCOAL, Mth.clamp(8 + random.nextInt(16), 4, 28));
        } else if (fuelRoll < 82) {
            fuel = new ItemStack(Items.BLAZE_ROD, Mth.clamp(2 + random.nextInt(5), 1, 8));
        } else if (fuelRoll < 90) {
            fuel = new ItemStack(Items.LAVA_BUCKET, 1);
        } else if (fuelRoll < 96) {
            // 12 + nextInt(28) gives 12..39, well inside the 4..64 clamp.
            fuel = new ItemStack(Items.BAMBOO, Mth.clamp(12 + random.nextInt(28), 4, 64));
        } else {
            fuel = new ItemStack(Items.OAK_LOG, Mth.clamp(3 + random.nextInt(5), 1, 8));
        }

        furnace.setItem(0, input);
        furnace.setItem(1, fuel);
    }

    private static void tickButcherSmoker(ServerLevel level, Villager v) {
        BlockPos station = VillagerBrainMod.findNearestBlock(level, v.blockPosition(), Blocks.SMOKER, 18);
        if (!nearStation(v, station, 22.0)) return;
        BlockEntity be = level.getBlockEntity(station);
        if (!(be instanceof SmokerBlockEntity smoker)) return;

        long key = workstationLayoutKey(level, station);
        long day = level.getGameTime() / 24000L;
        // Same order as the armorer: collect first, then lay out, then refill.
        tryCollectFurnaceOutput(smoker, v);

        if (BUTCHER_SMOKER_LAYOUT_DAY.getOrDefault(key, Long.MIN_VALUE) != day) {
            BUTCHER_SMOKER_LAYOUT_DAY.put(key, day);
            applyDailyButcherSmokerLayout(smoker, level.getRandom());
            smoker.setChanged();
        }

        if (smoker.getItem(0).isEmpty()) {
            // The fallback refill is always a fixed 8 of one of four meats, apart from the daily
            // roll.
            ItemStack raw = switch (level.getRandom().nextInt(4)) {
                case 0 -> new ItemStack(Items.BEEF, 8);
                case 1 -> new ItemStack(Items.PORKCHOP, 8);
                case 2 -> new ItemStack(Items.CHICKEN, 8);
                default -> new ItemStack(Items.MUTTON, 8);
            };
            smoker.setItem(0, raw);
            smoker.setChanged();
        }
        if (smoker.getItem(1).isEmpty() || smoker.getItem(1).getCount() < 4) {
            if (smoker.getItem(1).isEmpty()) smoker.setItem(1, new ItemStack(Items.COAL, 12));
            else if (smoker.getItem(1).is(Items.COAL)) {
                ItemStack cur = smoker.getItem(1);
                cur.grow(Math.min(8, 64 - cur.getCount()));
                smoker.setItem(1, cur);
            }
            smoker.setChanged();
        }
    }

    private static void applyDailyButcherSmokerLayout(SmokerBlockEntity smoker, RandomSource random) {
        ItemStack raw;
        int inRoll = random.nextInt(100);
        if (inRoll < 20) {
            raw = new ItemStack(Items.BEEF, Mth.clamp(4 + random.nextInt(10), 1, 16));
        } else if (inRoll < 36) {
            raw = new ItemStack(Items.PORKCHOP, Mth.clamp(4 + random.nextInt(10), 1, 16));
        } else if (inRoll < 50) {
            raw = new ItemStack(Items.CHICKEN, Mth.clamp(4 + random.nextInt(10), 1, 16));
        } else if (inRoll < 62) {
            raw = new ItemStack(Items.MUTTON, Mth.clamp(4 + random.nextInt(10), 1, 16));
        } else if (inRoll < 72) {
            raw = new ItemStack(Items.RABBIT, Mth.clamp(3 + random.nextInt(8), 1, 16));
        } else if (inRoll < 82) {
            raw = new ItemStack(Items.COD, Mth.clamp(4 + random.nextInt(10), 1, 16));
        } else if (inRoll < 90) {
            raw = new ItemStack(Items.SALMON, Mth.clamp(4 + random.nextInt(10), 1, 16));
        } else if (inRoll < 96) {
            // 8 + nextInt(24) gives 8..31, so kelp never reaches the 32 clamp.
            raw = new ItemStack(Items.KELP, Mth.clamp(8 + random.nextInt(24), 1, 32));
        } else {
            raw = new ItemStack(Items.POTATO, Mth.clamp(6 + random.nextInt(12), 1, 16));
        }

        ItemStack fuel;
        int fuelRoll = random.nextInt(100);
        if (fuelRoll < 42) {
            fuel = new ItemStack(Items.COAL, Mth.clamp(8 + random.nextInt(16), 4, 28));
        } else if (fuelRoll < 72) {
            fuel = new ItemStack(Items.CHARCOAL, Mth.clamp(8 + random.nextInt(14), 4, 24));
        } else if (fuelRoll < 84) {
            fuel = new ItemStack(Items.BLAZE_ROD, Mth.clamp(2 + random.nextInt(4), 1, 8));
        } else if (fuelRoll < 92) {
            fuel = new ItemStack(Items.LAVA_BUCKET, 1);
        } else if (fuelRoll < 97) {
            fuel = new ItemStack(Items.BAMBOO, Mth.clamp(10 + random.nextInt(24), 4, 64));
        } else {
            fuel = new ItemStack(Items.OAK_LOG, Mth.clamp(3 + random.nextInt(5), 1, 8));
        }

        smoker.setItem(0, raw);
        smoker.setItem(1, fuel);
    }

    private static void tryCollectFurnaceOutput(AbstractFurnaceBlockEntity furnace, Villager v) {
        ItemStack out = furnace.getItem(2);
        if (out.isEmpty()) return;
        // Only the copy goes to the villager, and slot 2 is cleared regardless, so output that
        // does not fit in the inventory is lost.
        v.getInventory().addItem(out.copy());
        furnace.setItem(2, ItemStack.EMPTY);
        furnace.setChanged();
    }

    // --- Leatherworker daily cauldron simulation ---
    private static void tickLeatherworkerCauldron(ServerLevel level, Villager v) {
        // Only an empty or water cauldron counts. A lava or powder snow cauldron nearby is
        // ignored.
        BlockPos station = nearestLeatherworkerCauldron(level, v.blockPosition(), 14);
        if (station == null) return;
        if (!nearStation(v, station, 12.0)) return;
        long key = workstationLayoutKey(level, station);
        long day = level.getGameTime() / 24000L;
        // A cauldron changes at most once per day, and only while a leatherworker stands within
        // sqrt(12) of its center.
        if (LEATHER_CAULDRON_LAYOUT_DAY.getOrDefault(key, Long.MIN_VALUE) == day) return;
        LEATHER_CAULDRON_LAYOUT_DAY.put(key, day);
        applyDailyLeatherworkerCauldron(level, station, level.getRandom());
    }

    private static void applyDailyLeatherworkerCauldron(ServerLevel level, BlockPos station, RandomSource random) {
        var old = level.getBlockState(station);
        BlockState next;
        int roll = random.nextInt(100);
        // Bands: empty 28%, water level 1 24%, level 2 24%, level 3 24%.
        if (roll < 28) {
            next = Blocks.CAULDRON.defaultBlockState();
        } else if (roll < 52) {
            next = Blocks.WATER_CAULDRON.defaultBlockState().setValue(LayeredCauldronBlock.LEVEL, 1);
        } else if (roll < 76) {
            next = Blocks.WATER_CAULDRON.defaultBlockState().setValue(LayeredCauldronBlock.LEVEL, 2);
        } else {
            next = Blocks.WATER_CAULDRON.defaultBlockState().setValue(LayeredCauldronBlock.LEVEL, 3);
        }
        // Flag 3 notifies neighbors and sends the change to clients. sendBlockUpdated then pushes
        // it again.
        level.setBlock(station, next, 3);
        level.sendBlockUpdated(station, old, next, 3);
    }

    // --- Librarian lectern: daily book change ---
    private static void tickLibrarianLectern(ServerLevel level, Villager v) {
        LecternBlockEntity le = resolveLibrarianLectern(level, v);
        if (le == null) return;
        BlockPos pos = le.getBlockPos();
        // Uses the same 96-block reach as the placement, so placement does not fail here for
        // distance.
        if (!nearStation(v, pos, 96.0 * 96.0)) return;
        long key = workstationLayoutKey(level, pos);
        long day = level.getGameTime() / 24000L;
        if (LIBRARIAN_LECTERN_LAYOUT_DAY.getOrDefault(key, Long.MIN_VALUE) != day) {
            // The day is recorded before the placement, so if the placement fails it is not
            // retried as a new day. The periodic reassert below still covers it.
            LIBRARIAN_LECTERN_LAYOUT_DAY.put(key, day);
            tryPlaceBookInWorkstationLectern(level, v);
            return;
        }
        // Reassert the daily book in case something removed/rewrote it.
        if (level.getGameTime() % 32 != Math.floorMod(v.getUUID().hashCode(), 32)) return;
        tryPlaceBookInWorkstationLectern(level, v);
    }
}
