// The console's "status": per villager its profession, place, hands, inventory, station, showcase pieces, maps,
// projectiles, glow and team; then the player, the pen, loose items and the blocks changed since the village was built.
package net.fabricmc.loader.impl.game;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.scores.PlayerTeam;

final class StatusReport {
	private static final int MAX_CHANGED_BLOCKS = 40;
	// The one team villagerbrain makes (VillagerBrainDebug's exploring cartographers); the stand-in scoreboard has no
	// lookup of a holder's team.
	private static final String EXPLORE_TEAM = "vb_cart_y";

	private final ExampleVillage village;
	private final ServerLevel level;
	private final PrintStream out;
	private final List<Entity> entities;

	StatusReport(ExampleVillage village, PrintStream out) {
		this.village = village;
		this.level = village.level;
		this.out = out;
		this.entities = level.getAllEntitiesList();
	}

	void print() {
		out.printf(Locale.ROOT, "Game time %d, day clock %d.%n", level.getGameTime(), level.getOverworldClockTime() % 24000L);
		for (Villager villager : village.villagers.values()) {
			if (!villager.isRemoved()) {
				villager(villager);
			}
		}
		out.printf(Locale.ROOT, "Player %s at %s, operator level %d.%n", village.player.getScoreboardName(), pos(village.player), village.player.getOpLevel());
		List<String> animals = new ArrayList<>();
		List<String> loose = new ArrayList<>();
		for (Entity e : entities) {
			if (e instanceof Animal a && a.isAlive()) {
				animals.add(e.getClass().getSimpleName() + (a.isBaby() ? " (baby)" : "")
						+ (a instanceof Sheep sheep && !sheep.readyForShearing() ? " (shorn)" : "") + (a.isInLove() ? " (in love)" : "") + " " + pos(e));
			} else if (e instanceof ItemEntity item && !item.isRemoved()) {
				loose.add(item.getItem() + " " + pos(e));
			}
		}
		out.println("Animals: " + (animals.isEmpty() ? "none" : String.join("; ", animals)));
		out.println("Items on the ground: " + (loose.isEmpty() ? "none" : String.join("; ", loose)));
		changedBlocks();
	}

	private void villager(Villager v) {
		String uuid = v.getUUID().toString();
		PlayerTeam team = level.getServer().getScoreboard().getPlayerTeam(EXPLORE_TEAM);
		out.printf(Locale.ROOT, "%s %s at %s: main hand %s, off hand %s, glowing %s, team %s%n",
				v.getVillagerData().profession().value().name(), uuid.substring(0, 8), pos(v), stack(v.getMainHandItem()),
				stack(v.getOffhandItem()), v.hasEffect(MobEffects.GLOWING) ? "yes" : "no", team != null && team.getPlayers().contains(v.getScoreboardName()) ? team.getName() : "-");
		List<ItemStack> maps = new ArrayList<>(List.of(v.getMainHandItem(), v.getOffhandItem()));
		out.println("  inventory: " + contents(v.getInventory()));
		maps.addAll(slots(v.getInventory()));
		BlockPos station = v.getBrain().getMemory(MemoryModuleType.JOB_SITE).map(GlobalPos::pos).orElse(null);
		if (station != null) {
			out.println("  station " + level.getBlockState(station) + " at " + station + ": " + blockEntity(level.getBlockEntity(station)));
		}
		for (Entity e : entities) {
			if (e.isRemoved()) {
				continue;
			}
			if (e.getCustomName() != null && e.getCustomName().getString().endsWith("|" + uuid)) {
				if (e instanceof ItemFrame frame) {
					out.println("  showcase item frame at " + pos(e) + ": " + stack(frame.getItem()));
					maps.add(frame.getItem());
				} else if (e instanceof ArmorStand stand) {
					List<String> worn = new ArrayList<>();
					for (EquipmentSlot slot : EquipmentSlot.values()) {
						if (!stand.getItemBySlot(slot).isEmpty()) {
							worn.add(slot.name().toLowerCase(Locale.ROOT) + " " + stand.getItemBySlot(slot));
						}
					}
					out.println("  showcase armor stand at " + pos(e) + ": " + (worn.isEmpty() ? "empty" : String.join(", ", worn)));
				}
			}
			if (e instanceof Projectile p && p.getOwner() == v) {
				out.println("  " + e.getClass().getSimpleName() + " out at " + pos(e) + (e.onGround() ? " (on ground)" : ""));
			}
		}
		for (ItemStack map : maps) {
			MapItemSavedData data = map.is(Items.FILLED_MAP) ? MapItem.getSavedData(map, level) : null;
			if (data != null) {
				int filled = 0;
				for (byte c : data.colors) {
					filled += c != 0 ? 1 : 0;
				}
				out.printf(Locale.ROOT, "  map centred on %d, %d: %d of %d pixels coloured%n", data.centerX, data.centerZ, filled, data.colors.length);
			}
		}
	}

	private String blockEntity(BlockEntity be) {
		if (be instanceof Container c) {
			return contents(c);
		}
		if (be instanceof LecternBlockEntity lectern) {
			return lectern.getBook().isEmpty() ? "no book" : "book " + lectern.getBook();
		}
		return "-";
	}

	private void changedBlocks() {
		List<String> changed = new ArrayList<>();
		int r = ExampleVillage.RADIUS;
		for (int x = -r; x < r; x++) {
			for (int z = -r; z < r; z++) {
				for (int y = ExampleVillage.GROUND_Y - 2; y < ExampleVillage.GROUND_Y + 8; y++) {
					BlockPos p = new BlockPos(x, y, z);
					BlockState now = level.getBlockState(p);
					BlockState was = village.built.getOrDefault(p, Blocks.AIR.defaultBlockState());
					if (now != was) {
						changed.add(p + " " + was + " -> " + now);
					}
				}
			}
		}
		out.println("Blocks changed since the village was built: " + (changed.isEmpty() ? "none" : changed.size()));
		changed.stream().limit(MAX_CHANGED_BLOCKS).forEach(s -> out.println("  " + s));
	}

	private static List<ItemStack> slots(Container c) {
		List<ItemStack> out = new ArrayList<>();
		for (int i = 0; i < c.getContainerSize(); i++) {
			if (!c.getItem(i).isEmpty()) {
				out.add(c.getItem(i));
			}
		}
		return out;
	}

	private static String contents(Container c) {
		List<String> parts = new ArrayList<>();
		for (int i = 0; i < c.getContainerSize(); i++) {
			if (!c.getItem(i).isEmpty()) {
				parts.add("[" + i + "] " + c.getItem(i));
			}
		}
		return parts.isEmpty() ? "empty" : String.join(", ", parts);
	}

	private static String stack(ItemStack stack) {
		return stack.isEmpty() ? "-" : stack.toString();
	}

	private static String pos(Entity e) {
		return String.format(Locale.ROOT, "%.1f %.1f %.1f", e.getX(), e.getY(), e.getZ());
	}
}
