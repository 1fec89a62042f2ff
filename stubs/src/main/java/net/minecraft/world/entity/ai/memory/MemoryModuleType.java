// Stand-in for the game's net.minecraft.world.entity.ai.memory.MemoryModuleType: the memory kinds villagerbrain reads or erases.
package net.minecraft.world.entity.ai.memory;

import net.minecraft.core.GlobalPos;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.LivingEntity;

public final class MemoryModuleType<U> {
	/**
	 * Not registered here, while the game registers each memory kind in its registry.
	 */
	public static final MemoryModuleType<GlobalPos> JOB_SITE = new MemoryModuleType<>("job_site");
	public static final MemoryModuleType<LivingEntity> INTERACTION_TARGET = new MemoryModuleType<>("interaction_target");
	public static final MemoryModuleType<AgeableMob> BREED_TARGET = new MemoryModuleType<>("breed_target");

	private final String name;

	private MemoryModuleType(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
