/*
 * Simulates work at five villager job stations during work time. On game ticks that are a multiple
 * of the configured interval, tick picks a rotating batch of clerics, armorers, butchers,
 * leatherworkers and librarians and hands each one to a per-profession routine. Each routine finds
 * the nearest matching station and does nothing unless the villager stands close to it. Otherwise
 * it moves finished output into the villager's inventory, tops up inputs or fuel, and once per
 * in-game day (game time divided by 24000) restocks the station with a random layout. The
 * once-per-day check uses five static maps from a dimension-mixed position key to the last day a
 * layout was applied.
 */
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
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlastFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.level.block.entity.SmokerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Lightweight workstation "work" simulation: brewing fuel, smoker/blast fuel, butcher meat, leatherworker cauldron,
 * librarian books — run on a tick interval and spread over a limited number of villagers per wave.
 */
public final class VillagerWorkstationSimTick {

    /**
     * Each map stores, per station key from workstationLayoutKey, the day number when the daily
     * layout was last applied. A missing entry reads as Long.MIN_VALUE, so the first visit to a
     * station applies its layout. The maps are static, so one map serves every level this class is
     * ticked with.
     */
    private static final Map<Long, Long> BREW_STAND_LAYOUT_DAY = new HashMap<>();
    private static final Map<Long, Long> ARMORER_BLAST_LAYOUT_DAY = new HashMap<>();
    private static final Map<Long, Long> BUTCHER_SMOKER_LAYOUT_DAY = new HashMap<>();
    private static final Map<Long, Long> LEATHER_CAULDRON_LAYOUT_DAY = new HashMap<>();
    private static final Map<Long, Long> LIBRARIAN_LECTERN_LAYOUT_DAY = new HashMap<>();

    /**
     * Fallback search radii for resolveLibrarianLectern: first around the villager, then around
     * the remembered job site if the villager search finds nothing.
     */
    private static final int LIBRARIAN_LECTERN_SEARCH_FROM_VILLAGER = 64;
    private static final int LIBRARIAN_LECTERN_SEARCH_FROM_JOB = 48;
    /** Squared reach (96 blocks) within which the librarian's lectern gets its book. */
    private static final double LIBRARIAN_LECTERN_PLACE_REACH_SQ = 96 * 96;

    /**
     * Puts the dimension's hash into the upper 32 bits of the packed position, so the same
     * coordinates in another dimension usually give another key.
     */
    private static long workstationLayoutKey(ServerLevel level, BlockPos pos) {
        return pos.asLong() ^ ((long) level.dimension().hashCode() << 32);
    }

    /**
     * Nearest empty or water cauldron within the horizontal radius and two blocks up or down
     * (same rule as the daily cauldron fill).
     */
    public static BlockPos nearestLeatherworkerCauldron(ServerLevel level, BlockPos center, int radius) {
        return findNearestLeatherworkerCauldron(level, center, radius);
    }

    /**
     * Scans a box of (2·radius+1)² columns and five layers (dy from -2 to 2). With radius 14 that
     * is 29·29·5 = 4205 block-state reads per call.
     */
    private static BlockPos findNearestLeatherworkerCauldron(ServerLevel level, BlockPos center, int radius) {
        BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -2; dy <= 2; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    BlockPos pos = center.offset(dx, dy, dz);
                    BlockState st = level.getBlockState(pos);
                    // A dry cauldron and a water cauldron at any fill level both count. Other
                    // cauldron kinds are ignored.
                    if (st.is(Blocks.CAULDRON) || st.is(Blocks.WATER_CAULDRON)) {
                        double d = center.distSqr(pos);
                        // The strict comparison keeps the first position found among equally
                        // distant ones, in scan order of ascending dx, then dy, then dz.
                        if (d < bestD) {
                            bestD = d;
                            best = pos.immutable();
                        }
                    }
                }
            }
        }
        return best;
    }

    /** Round-robin start index so villagers are served evenly across waves. */
    private static int workstationSimBatchCursor;

    private VillagerWorkstationSimTick() {}

    /** Runs one wave for clerics, armorers, butchers, leatherworkers and librarians during work time. */
    public static void tick(ServerLevel level, Iterable<Villager> activeVillagers) {
        // Intervals below 8 ticks from the config are raised to 8, which caps how often waves can
        // run.
        int interval = Math.max(8,
            VillagerBrainConfig.get().workstationSimIntervalTicks);
        // The cheaper work-time check comes first. A wave runs only on game ticks that are exact
        // multiples of the interval.
        if (!VillagerBrainMod.isWorkTime(level)) {
            return;
        }
        if (level.getGameTime() % interval != 0L) {
            return;
        }
        // Only the five simulated professions become candidates, so the cursor and the budget
        // count only these villagers.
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
        if (candidates.isEmpty()) {
            return;
        }
        // Sorting by UUID gives a stable order from wave to wave, whatever order the iterable
        // yields, so the round-robin cursor keeps pointing at the same villagers.
        candidates.sort(Comparator.comparing(Entity::getUUID));
        int cap = VillagerBrainConfig.get().workstationVillagersPerWave;
        int n = candidates.size();
        // A cap of zero or less means every candidate is served. Otherwise at most cap villagers
        // are served, and never more than exist.
        int budget = cap <= 0 ? n : Math.min(cap, n);
        for (int k = 0; k < budget; k++) {
            // The modulo wraps the batch around the end of the list and also absorbs a cursor left
            // over from a longer list. With n = 5, cap 2 and cursor 4, this wave serves indices 4
            // and 0.
            Villager v = candidates.get((workstationSimBatchCursor + k) % n);
            Holder<VillagerProfession> prof = v.getVillagerData().profession();
            if (prof.is(VillagerProfession.CLERIC)) {
                tickCleric(level, v);
            } else if (prof.is(VillagerProfession.ARMORER)) {
                tickArmorerBlastFurnace(level, v);
            } else if (prof.is(VillagerProfession.BUTCHER)) {
                tickButcherSmoker(level, v);
            } else if (prof.is(VillagerProfession.LEATHERWORKER)) {
                tickLeatherworkerCauldron(level, v);
            } else if (prof.is(VillagerProfession.LIBRARIAN)) {
                // The librarian routine needs the interval to work out its staggered book refresh.
                tickLibrarianLectern(level, v, interval);
            }
        }
        if (budget > 0) {
            // Advances past the villagers just served. With n = 5 and budget 2 the cursor goes 0,
            // 2, 4, 1, so every candidate is reached within three waves.
            workstationSimBatchCursor = (workstationSimBatchCursor + budget) % n;
        }
    }

    /**
     * Measures the squared distance from the villager to the centre of the station block. A null
     * station (none found) always counts as out of reach. For example, 16.0 allows 4 blocks.
     */
    private static boolean nearStation(Villager v, BlockPos station, double maxDistSq) {
        return station != null
            && v.distanceToSqr(station.getX() + 0.5, station.getY() + 0.5, station.getZ() + 0.5) <= maxDistSq;
    }

    /** Librarian's workstation lectern: prefer the remembered job site, else a loaded lectern near the villager or the job site. */
    private static LecternBlockEntity resolveLibrarianLectern(ServerLevel level, Villager villager) {
        Brain<Villager> brain = villager.getBrain();
        Optional<GlobalPos> jobOpt = brain.getMemory(MemoryModuleType.JOB_SITE);
        BlockPos jobSitePos = null;
        if (jobOpt.isPresent()) {
            GlobalPos gp = jobOpt.get();
            // A remembered job site in another dimension is ignored completely, including as a
            // centre for the later fallback search.
            if (Objects.equals(gp.dimension(), level.dimension())) {
                BlockPos p = gp.pos();
                jobSitePos = p;
                // The job site is used only if its chunk is loaded and it still holds a lectern
                // block entity. Otherwise the search falls back to nearby lecterns.
                if (level.isLoaded(p) && level.getBlockState(p).is(Blocks.LECTERN)
                    && level.getBlockEntity(p) instanceof LecternBlockEntity le) {
                    return le;
                }
            }
        }
        // The fallback searches around the villager first, up to 64 blocks.
        LecternBlockEntity fromVillager = lecternNearest(level, villager.blockPosition(), LIBRARIAN_LECTERN_SEARCH_FROM_VILLAGER);
        if (fromVillager != null) {
            return fromVillager;
        }
        // The job-site search (48 blocks) runs only when the villager search found nothing and a
        // same-dimension job site is remembered.
        if (jobSitePos != null) {
            return lecternNearest(level, jobSitePos, LIBRARIAN_LECTERN_SEARCH_FROM_JOB);
        }
        return null;
    }

    /** Nearest loaded lectern block entity within the radius, or null. */
    private static LecternBlockEntity lecternNearest(ServerLevel level, BlockPos center, int radius) {
        BlockPos near = VillagerBrainMod.findNearestBlock(level, center, Blocks.LECTERN, radius);
        // The found position must still be loaded before its block entity is read. Otherwise the
        // result is null.
        if (near == null || !level.isLoaded(near)) {
            return null;
        }
        return level.getBlockEntity(near) instanceof LecternBlockEntity le ? le : null;
    }

    /**
     * Block position of the workstation lectern this villager should keep a book on, if any.
     */
    public static BlockPos librarianWorkstationLecternPos(ServerLevel level, Villager villager) {
        LecternBlockEntity le = resolveLibrarianLectern(level, villager);
        // Returns an immutable copy of the lectern's position, or null when
        // resolveLibrarianLectern finds no lectern.
        return le == null ? null : le.getBlockPos().immutable();
    }

    /** Puts the librarian's daily book on their workstation lectern when they are within reach. */
    public static void tryPlaceBookInWorkstationLectern(ServerLevel level, Villager villager) {
        LecternBlockEntity lectern = resolveLibrarianLectern(level, villager);
        if (lectern == null) {
            return;
        }
        BlockPos pos = lectern.getBlockPos();
        // The wide 96-block reach lets the book be placed while the villager is still walking
        // toward the lectern.
        if (!nearStation(villager, pos, LIBRARIAN_LECTERN_PLACE_REACH_SQ)) {
            return;
        }
        // Always show the book selected for the current day.
        long day = level.getGameTime() / 24000L;
        // The day number is passed to librarianDailyBook, which chooses the book. Placing the book
        // every call replaces whatever book the lectern held.
        ItemStack book = VillagerBrainMod.librarianDailyBook(level, villager, day);
        // The lectern receives its own copy, so later changes to it do not touch the stack that
        // librarianDailyBook returned.
        lectern.setBook(book.copy(), null);
        lectern.setChanged();
        // The has-book state is what shows the book on the lectern and lets it be read or taken.
        BlockState st = level.getBlockState(pos).setValue(LecternBlock.HAS_BOOK, true);
        // Flag 3 writes the has-book block state, and the block update that follows pushes it to
        // clients.
        level.setBlock(pos, st, 3);
        // Flag 3 = notify neighbors and clients so the book shows on the lectern.
        level.sendBlockUpdated(pos, st, st, 3);
    }

    private static void tickCleric(ServerLevel level, Villager villager) {
        // The search reaches up to 14 blocks, but nearStation then requires the villager to be
        // within 4 blocks (squared distance 16) of the stand's centre.
        BlockPos station = VillagerBrainMod.findNearestBlock(level, villager.blockPosition(), Blocks.BREWING_STAND, 14);
        if (!nearStation(villager, station, 16.0)) {
            return;
        }
        // The block entity is checked again because findNearestBlock returns only a position.
        if (!(level.getBlockEntity(station) instanceof BrewingStandBlockEntity brew)) {
            return;
        }
        // key and day decide whether the daily layout below is due.
        long key = workstationLayoutKey(level, station);
        long day = level.getGameTime() / 24000L;
        // Collect only finished potions; water, awkward, mundane, thick and empty bottles
        // stay until the daily reset.
        for (int i = 0; i < 3; i++) {
            ItemStack slot = brew.getItem(i);
            // Slots 0 to 2 are the bottle slots. Glass bottles and empty slots are skipped before
            // the potion contents are read.
            if (slot.isEmpty() || slot.is(Items.GLASS_BOTTLE)) {
                continue;
            }
            // A finished potion is one with custom effects or a base potion other than the four
            // intermediates. For example, an awkward potion stays in place, but swiftness brewed
            // from awkward and sugar is taken on the next wave.
            PotionContents pc = slot.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY);
            boolean hasCustom = !pc.customEffects().isEmpty();
            boolean finishedBase = pc.potion().filter(p -> !isIntermediatePotion(p)).isPresent();
            if (hasCustom || finishedBase) {
                // The potion is copied into the villager's inventory and the stand slot is
                // cleared, so each finished potion is collected only once.
                villager.getInventory().addItem(slot.copy());
                brew.setItem(i, ItemStack.EMPTY);
                brew.setChanged();
            }
        }
        // Slot 4 is the fuel slot. It is refilled only when it holds fewer than 8 items.
        ItemStack fuelSlot = brew.getItem(4);
        if (fuelSlot.isEmpty() || fuelSlot.getCount() < 8) {
            ItemStack blaze = new ItemStack(Items.BLAZE_POWDER, 16);
            // An empty slot gets 16 blaze powder. A smaller stack of blaze powder grows by at most
            // 16 and never past 64, so 5 becomes 21. Any other item in the slot is left alone.
            if (fuelSlot.isEmpty()) {
                brew.setItem(4, blaze);
            } else if (fuelSlot.is(Items.BLAZE_POWDER)) {
                fuelSlot.grow(Math.min(16, 64 - fuelSlot.getCount()));
                brew.setItem(4, fuelSlot);
            }
            brew.setChanged();
        }
        // The layout is applied after collection, so finished potions placed by the layout stay
        // visible until the next wave, which collects them.
        if (BREW_STAND_LAYOUT_DAY.getOrDefault(key, Long.MIN_VALUE) != day) {
            BREW_STAND_LAYOUT_DAY.put(key, day);
            applyDailyClericBrewingLayout(brew, level.getRandom());
            brew.setChanged();
        }
    }

    /**
     * Daily brewing stand loadout: water or awkward bases with ingredients, finished potions (some with gunpowder
     * or as splash with dragon's breath), mundane/thick with glowstone or redstone, and a few odd mixes.
     */
    private static void applyDailyClericBrewingLayout(BrewingStandBlockEntity brew, RandomSource r) {
        // Clears the three bottle slots and the ingredient slot (3), so the previous day's
        // contents are discarded. The fuel slot (4) is kept.
        for (int i = 0; i < 4; i++) {
            brew.setItem(i, ItemStack.EMPTY);
        }
        // Roll bands out of 100: water with nether wart 22, water alone 10, awkward with an
        // ingredient 15, awkward alone 10, finished 15, finished with 1 to 5 gunpowder 8, splash
        // with 1 to 3 dragon's breath 6, water with fermented spider eye 6, mundane or thick with
        // 1 to 4 glowstone or redstone 4, and the two mixed sets 2 each.
        int roll = r.nextInt(100);
        if (roll < 22) {
            fillThreeSamePotion(brew, Items.POTION, Potions.WATER);
            brew.setItem(3, new ItemStack(Items.NETHER_WART));
        } else if (roll < 32) {
            fillThreeSamePotion(brew, Items.POTION, Potions.WATER);
        } else if (roll < 47) {
            fillThreeSamePotion(brew, Items.POTION, Potions.AWKWARD);
            brew.setItem(3, randomPostAwkwardIngredient(r));
        } else if (roll < 57) {
            fillThreeSamePotion(brew, Items.POTION, Potions.AWKWARD);
        } else if (roll < 72) {
            // Each finished layout picks one potion uniformly from BREW_SCENERY_FINISHED and puts
            // it in all three bottle slots.
            Holder<Potion> fin = BREW_SCENERY_FINISHED.get(r.nextInt(BREW_SCENERY_FINISHED.size()));
            fillThreeSamePotion(brew, Items.POTION, fin);
        } else if (roll < 80) {
            Holder<Potion> fin = BREW_SCENERY_FINISHED.get(r.nextInt(BREW_SCENERY_FINISHED.size()));
            fillThreeSamePotion(brew, Items.POTION, fin);
            brew.setItem(3, new ItemStack(Items.GUNPOWDER, 1 + r.nextInt(5)));
        } else if (roll < 86) {
            Holder<Potion> fin = BREW_SCENERY_FINISHED.get(r.nextInt(BREW_SCENERY_FINISHED.size()));
            fillThreeSamePotion(brew, Items.SPLASH_POTION, fin);
            brew.setItem(3, new ItemStack(Items.DRAGON_BREATH, 1 + r.nextInt(3)));
        } else if (roll < 92) {
            fillThreeSamePotion(brew, Items.POTION, Potions.WATER);
            brew.setItem(3, new ItemStack(Items.FERMENTED_SPIDER_EYE));
        } else if (roll < 96) {
            Holder<Potion> base = r.nextBoolean() ? Potions.MUNDANE : Potions.THICK;
            fillThreeSamePotion(brew, Items.POTION, base);
            brew.setItem(3, r.nextBoolean()
                ? new ItemStack(Items.GLOWSTONE_DUST, 1 + r.nextInt(4))
                : new ItemStack(Items.REDSTONE, 1 + r.nextInt(4)));
        } else if (roll < 98) {
            // Two water bottles, an empty third slot, and 1 to 3 glass bottles in the ingredient
            // slot.
            brew.setItem(0, PotionContents.createItemStack(Items.POTION, Potions.WATER));
            brew.setItem(1, PotionContents.createItemStack(Items.POTION, Potions.WATER));
            brew.setItem(2, ItemStack.EMPTY);
            brew.setItem(3, new ItemStack(Items.GLASS_BOTTLE, 1 + r.nextInt(3)));
        } else {
            brew.setItem(0, PotionContents.createItemStack(Items.POTION, Potions.WATER));
            brew.setItem(1, PotionContents.createItemStack(Items.POTION, Potions.AWKWARD));
            brew.setItem(2, PotionContents.createItemStack(Items.POTION, Potions.WATER));
            // The ingredient slot is left empty with probability 0.4. Otherwise it gets a random
            // ingredient.
            brew.setItem(3, r.nextFloat() < 0.4f ? ItemStack.EMPTY : randomPostAwkwardIngredient(r));
        }
    }

    private static void fillThreeSamePotion(BrewingStandBlockEntity brew, Item bottle, Holder<Potion> potion) {
        // One template stack is built and each slot gets its own copy with a count of 1.
        ItemStack stack = PotionContents.createItemStack(bottle, potion);
        for (int i = 0; i < 3; i++) {
            brew.setItem(i, stack.copyWithCount(1));
        }
    }

    private static ItemStack randomPostAwkwardIngredient(RandomSource r) {
        // nextInt(12) yields 0 to 11, so each of the twelve items has an equal 1/12 chance. The
        // default arm covers 11.
        return switch (r.nextInt(12)) {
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

    /**
     * The 29 finished potions that daily layouts pick from uniformly. None of them is
     * intermediate, so the cleric collects any of them still in the stand on the next wave.
     */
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
        Potions.SLOW_FALLING, Potions.TURTLE_MASTER
    );

    /**
     * The four base potions that the cleric leaves in the stand rather than collecting.
     */
    private static boolean isIntermediatePotion(Holder<Potion> p) {
        return p.is(Potions.WATER) || p.is(Potions.AWKWARD) || p.is(Potions.MUNDANE) || p.is(Potions.THICK);
    }

    private static void tickArmorerBlastFurnace(ServerLevel level, Villager villager) {
        // The search reaches up to 14 blocks, but work needs squared distance 18 or less, about
        // 4.2 blocks to the furnace centre.
        BlockPos station = VillagerBrainMod.findNearestBlock(level, villager.blockPosition(), Blocks.BLAST_FURNACE, 14);
        if (!nearStation(villager, station, 18.0)) {
            return;
        }
        if (!(level.getBlockEntity(station) instanceof BlastFurnaceBlockEntity furnace)) {
            return;
        }
        long key = workstationLayoutKey(level, station);
        long day = level.getGameTime() / 24000L;
        // Output (slot 2) is collected before the daily layout, which overwrites slots 0 and 1 but
        // not slot 2.
        tryCollectFurnaceOutput(furnace, villager);
        if (ARMORER_BLAST_LAYOUT_DAY.getOrDefault(key, Long.MIN_VALUE) != day) {
            ARMORER_BLAST_LAYOUT_DAY.put(key, day);
            applyDailyArmorerBlastLayout(furnace, level.getRandom());
            furnace.setChanged();
        }
        // An empty input slot gets 4 to 11 raw iron (4 + nextInt(8)). The clamp to 1 to 16 never
        // changes that range.
        if (furnace.getItem(0).isEmpty()) {
            furnace.setItem(0, new ItemStack(Items.RAW_IRON, Mth.clamp(4 + level.getRandom().nextInt(8), 1, 16)));
            furnace.setChanged();
        }
        // Fuel below 4 is topped up. An empty slot gets 16 coal, and coal grows by at most 12
        // without passing 64, so 3 becomes 15. Other fuels, such as the single lava bucket, are
        // left as they are.
        if (furnace.getItem(1).isEmpty() || furnace.getItem(1).getCount() < 4) {
            ItemStack fuel = new ItemStack(Items.COAL, 16);
            if (furnace.getItem(1).isEmpty()) {
                furnace.setItem(1, fuel);
            } else if (furnace.getItem(1).is(Items.COAL)) {
                ItemStack cur = furnace.getItem(1);
                cur.grow(Math.min(12, 64 - cur.getCount()));
                furnace.setItem(1, cur);
            }
            furnace.setChanged();
        }
    }

    /** Daily smelt loadout: mixed raw metal and ore inputs, varied fuel stacks. */
    private static void applyDailyArmorerBlastLayout(BlastFurnaceBlockEntity furnace, RandomSource r) {
        // Input bands out of 100: raw iron 32 (5 to 16), iron ore 20 (4 to 13), deepslate iron ore
        // 12 (4 to 13), raw gold 14 (4 to 12), gold ore 12 (3 to 10), deepslate gold ore 7 (3 to
        // 10), raw copper 3 (6 to 15).
        ItemStack input;
        int inRoll = r.nextInt(100);
        if (inRoll < 32) {
            input = new ItemStack(Items.RAW_IRON, Mth.clamp(5 + r.nextInt(12), 1, 16));
        } else if (inRoll < 52) {
            input = new ItemStack(Items.IRON_ORE, Mth.clamp(4 + r.nextInt(10), 1, 16));
        } else if (inRoll < 64) {
            input = new ItemStack(Items.DEEPSLATE_IRON_ORE, Mth.clamp(4 + r.nextInt(10), 1, 16));
        } else if (inRoll < 78) {
            input = new ItemStack(Items.RAW_GOLD, Mth.clamp(4 + r.nextInt(9), 1, 16));
        } else if (inRoll < 90) {
            input = new ItemStack(Items.GOLD_ORE, Mth.clamp(3 + r.nextInt(8), 1, 16));
        } else if (inRoll < 97) {
            input = new ItemStack(Items.DEEPSLATE_GOLD_ORE, Mth.clamp(3 + r.nextInt(8), 1, 16));
        } else {
            input = new ItemStack(Items.RAW_COPPER, Mth.clamp(6 + r.nextInt(10), 1, 16));
        }
        ItemStack fuel;
        // Fuel bands out of 100: coal 40 (10 to 27), charcoal 30 (8 to 23), blaze rods 12 (2 to
        // 6), lava bucket 8, bamboo 6 (12 to 39), oak logs 4 (3 to 7). None of the clamps cuts
        // into these ranges.
        int fuelRoll = r.nextInt(100);
        if (fuelRoll < 40) {
            fuel = new ItemStack(Items.COAL, Mth.clamp(10 + r.nextInt(18), 4, 32));
        } else if (fuelRoll < 70) {
            fuel = new ItemStack(Items.CHARCOAL, Mth.clamp(8 + r.nextInt(16), 4, 28));
        } else if (fuelRoll < 82) {
            fuel = new ItemStack(Items.BLAZE_ROD, Mth.clamp(2 + r.nextInt(5), 1, 8));
        } else if (fuelRoll < 90) {
            fuel = new ItemStack(Items.LAVA_BUCKET, 1);
        } else if (fuelRoll < 96) {
            fuel = new ItemStack(Items.BAMBOO, Mth.clamp(12 + r.nextInt(28), 4, 64));
        } else {
            fuel = new ItemStack(Items.OAK_LOG, Mth.clamp(3 + r.nextInt(5), 1, 8));
        }
        // Both slots are replaced outright, and the old input and fuel are discarded.
        furnace.setItem(0, input);
        furnace.setItem(1, fuel);
    }

    private static void tickButcherSmoker(ServerLevel level, Villager villager) {
        // The search reaches up to 18 blocks, but work needs squared distance 22 or less, about
        // 4.7 blocks to the smoker centre.
        BlockPos station = VillagerBrainMod.findNearestBlock(level, villager.blockPosition(), Blocks.SMOKER, 18);
        if (!nearStation(villager, station, 22.0)) {
            return;
        }
        if (!(level.getBlockEntity(station) instanceof SmokerBlockEntity smoker)) {
            return;
        }
        long key = workstationLayoutKey(level, station);
        long day = level.getGameTime() / 24000L;
        tryCollectFurnaceOutput(smoker, villager);
        if (BUTCHER_SMOKER_LAYOUT_DAY.getOrDefault(key, Long.MIN_VALUE) != day) {
            BUTCHER_SMOKER_LAYOUT_DAY.put(key, day);
            applyDailyButcherSmokerLayout(smoker, level.getRandom());
            smoker.setChanged();
        }
        if (smoker.getItem(0).isEmpty()) {
            // When the input slot is empty it gets 8 of one of four raw meats, each with a 1 in 4
            // chance.
            ItemStack raw = switch (level.getRandom().nextInt(4)) {
                case 0 -> new ItemStack(Items.BEEF, 8);
                case 1 -> new ItemStack(Items.PORKCHOP, 8);
                case 2 -> new ItemStack(Items.CHICKEN, 8);
                default -> new ItemStack(Items.MUTTON, 8);
            };
            smoker.setItem(0, raw);
            smoker.setChanged();
        }
        // Fuel below 4 is topped up. An empty slot gets 12 coal, and coal grows by at most 8 up to
        // 64, so 2 becomes 10. Non-coal fuel is left as it is.
        if (smoker.getItem(1).isEmpty() || smoker.getItem(1).getCount() < 4) {
            if (smoker.getItem(1).isEmpty()) {
                smoker.setItem(1, new ItemStack(Items.COAL, 12));
            } else if (smoker.getItem(1).is(Items.COAL)) {
                ItemStack cur = smoker.getItem(1);
                cur.grow(Math.min(8, 64 - cur.getCount()));
                smoker.setItem(1, cur);
            }
            smoker.setChanged();
        }
    }

    /** Daily grill loadout: assorted meats/fish/veg, varied fuel stacks. */
    private static void applyDailyButcherSmokerLayout(SmokerBlockEntity smoker, RandomSource r) {
        ItemStack raw;
        // Input bands out of 100: beef 20, pork 16, chicken 14, mutton 12, rabbit 10, cod 10,
        // salmon 8, kelp 6 (8 to 31), potato 4. Most of the other stacks hold 4 to 13.
        int inRoll = r.nextInt(100);
        if (inRoll < 20) {
            raw = new ItemStack(Items.BEEF, Mth.clamp(4 + r.nextInt(10), 1, 16));
        } else if (inRoll < 36) {
            raw = new ItemStack(Items.PORKCHOP, Mth.clamp(4 + r.nextInt(10), 1, 16));
        } else if (inRoll < 50) {
            raw = new ItemStack(Items.CHICKEN, Mth.clamp(4 + r.nextInt(10), 1, 16));
        } else if (inRoll < 62) {
            raw = new ItemStack(Items.MUTTON, Mth.clamp(4 + r.nextInt(10), 1, 16));
        } else if (inRoll < 72) {
            raw = new ItemStack(Items.RABBIT, Mth.clamp(3 + r.nextInt(8), 1, 16));
        } else if (inRoll < 82) {
            raw = new ItemStack(Items.COD, Mth.clamp(4 + r.nextInt(10), 1, 16));
        } else if (inRoll < 90) {
            raw = new ItemStack(Items.SALMON, Mth.clamp(4 + r.nextInt(10), 1, 16));
        } else if (inRoll < 96) {
            raw = new ItemStack(Items.KELP, Mth.clamp(8 + r.nextInt(24), 1, 32));
        } else {
            raw = new ItemStack(Items.POTATO, Mth.clamp(6 + r.nextInt(12), 1, 16));
        }
        ItemStack fuel;
        int fuelRoll = r.nextInt(100);
        // Fuel bands out of 100: coal 42 (8 to 23), charcoal 30 (8 to 21), blaze rods 12 (2 to 5),
        // lava bucket 8, bamboo 5 (10 to 33), oak logs 3 (3 to 7).
        if (fuelRoll < 42) {
            fuel = new ItemStack(Items.COAL, Mth.clamp(8 + r.nextInt(16), 4, 28));
        } else if (fuelRoll < 72) {
            fuel = new ItemStack(Items.CHARCOAL, Mth.clamp(8 + r.nextInt(14), 4, 24));
        } else if (fuelRoll < 84) {
            fuel = new ItemStack(Items.BLAZE_ROD, Mth.clamp(2 + r.nextInt(4), 1, 8));
        } else if (fuelRoll < 92) {
            fuel = new ItemStack(Items.LAVA_BUCKET, 1);
        } else if (fuelRoll < 97) {
            fuel = new ItemStack(Items.BAMBOO, Mth.clamp(10 + r.nextInt(24), 4, 64));
        } else {
            fuel = new ItemStack(Items.OAK_LOG, Mth.clamp(3 + r.nextInt(5), 1, 8));
        }
        smoker.setItem(0, raw);
        smoker.setItem(1, fuel);
    }

    /**
     * Works for both the blast furnace and the smoker. The whole output stack is copied to the
     * villager and slot 2 is cleared.
     */
    private static void tryCollectFurnaceOutput(AbstractFurnaceBlockEntity furnace, Villager villager) {
        ItemStack out = furnace.getItem(2);
        if (!out.isEmpty()) {
            villager.getInventory().addItem(out.copy());
            furnace.setItem(2, ItemStack.EMPTY);
            furnace.setChanged();
        }
    }

    private static void tickLeatherworkerCauldron(ServerLevel level, Villager villager) {
        // The cauldron scan covers 14 blocks horizontally and 2 vertically. The villager must then
        // be within about 3.5 blocks (squared distance 12).
        BlockPos station = nearestLeatherworkerCauldron(level, villager.blockPosition(), 14);
        if (station == null) {
            return;
        }
        if (!nearStation(villager, station, 12.0)) {
            return;
        }
        long key = workstationLayoutKey(level, station);
        long day = level.getGameTime() / 24000L;
        // The leatherworker does nothing on ordinary waves. The cauldron changes only on the first
        // visit of each day.
        if (LEATHER_CAULDRON_LAYOUT_DAY.getOrDefault(key, Long.MIN_VALUE) != day) {
            LEATHER_CAULDRON_LAYOUT_DAY.put(key, day);
            applyDailyLeatherworkerCauldron(level, station, level.getRandom());
        }
    }

    /** Daily dye bath: dry cauldron, shallow water, medium, or full — cosmetic only. */
    private static void applyDailyLeatherworkerCauldron(ServerLevel level, BlockPos station, RandomSource r) {
        // The old state is kept so that the block update below can report both the old and the new
        // state.
        BlockState old = level.getBlockState(station);
        BlockState next;
        // Bands out of 100: dry cauldron 28, then water at level 1, 2 or 3 with 24 each. Any water
        // already in the cauldron is replaced.
        int roll = r.nextInt(100);
        if (roll < 28) {
            next = Blocks.CAULDRON.defaultBlockState();
        } else if (roll < 52) {
            next = Blocks.WATER_CAULDRON.defaultBlockState().setValue(LayeredCauldronBlock.LEVEL, 1);
        } else if (roll < 76) {
            next = Blocks.WATER_CAULDRON.defaultBlockState().setValue(LayeredCauldronBlock.LEVEL, 2);
        } else {
            next = Blocks.WATER_CAULDRON.defaultBlockState().setValue(LayeredCauldronBlock.LEVEL, 3);
        }
        level.setBlock(station, next, 3);
        level.sendBlockUpdated(station, old, next, 3);
    }

    /**
     * Places the book at once on the first wave of a new day. On later waves the same day it
     * refreshes the book only when the staggered slot below allows it.
     */
    private static void tickLibrarianLectern(ServerLevel level, Villager villager, int interval) {
        LecternBlockEntity le = resolveLibrarianLectern(level, villager);
        if (le == null) {
            return;
        }
        BlockPos pos = le.getBlockPos();
        if (!nearStation(villager, pos, LIBRARIAN_LECTERN_PLACE_REACH_SQ)) {
            return;
        }
        long key = workstationLayoutKey(level, pos);
        long day = level.getGameTime() / 24000L;
        // The key comes from the lectern position, so librarians sharing a lectern share one daily
        // entry.
        if (LIBRARIAN_LECTERN_LAYOUT_DAY.getOrDefault(key, Long.MIN_VALUE) != day) {
            LIBRARIAN_LECTERN_LAYOUT_DAY.put(key, day);
            tryPlaceBookInWorkstationLectern(level, villager);
            return;
        }
        // Refresh the book once every 32 ticks, staggered per villager: waves come only every
        // interval ticks, so the refresh takes the one wave in the villager's interval-long slot.
        if (Math.floorMod(level.getGameTime() - villager.getUUID().hashCode(), 32L) >= interval) {
            return;
        }
        tryPlaceBookInWorkstationLectern(level, villager);
    }

}
