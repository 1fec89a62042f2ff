// Stand-in for the game's net.minecraft.world.entity.npc.villager.Villager: profession data, brain memories and an 8-slot inventory.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.level.Level;

public class Villager extends AgeableMob {
	private final Brain<Villager> brain = new Brain<>();
	private final SimpleContainer inventory = new SimpleContainer(8);
	private VillagerData villagerData = new VillagerData(VillagerProfession.holder(VillagerProfession.NONE), 1);

	public Villager(EntityType<? extends Villager> type, Level level) {
		super(type, level);
	}

	public VillagerData getVillagerData() {
		return villagerData;
	}

	public void setVillagerData(VillagerData villagerData) {
		this.villagerData = villagerData;
	}

	public Brain<Villager> getBrain() {
		return brain;
	}

	public SimpleContainer getInventory() {
		return inventory;
	}

	// Unnamed villagers go by their profession, as in the game.
	@Override
	public Component getName() {
		// Gives a literal English name such as "Farmer"; the game gives a translatable component
		// keyed by the profession.
		return getCustomName() != null ? getCustomName() : Component.literal(villagerData.profession().value().name());
	}
}
