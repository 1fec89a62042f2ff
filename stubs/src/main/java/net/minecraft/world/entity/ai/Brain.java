// Stand-in for the game's net.minecraft.world.entity.ai.Brain: the memories a mob keeps (each read as an Optional).
package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

import org.jspecify.annotations.Nullable;

public class Brain<E extends LivingEntity> {
	private final Map<MemoryModuleType<?>, Object> memories = new HashMap<>();

	@SuppressWarnings("unchecked")
	public <U> Optional<U> getMemory(MemoryModuleType<U> type) {
		return Optional.ofNullable((U) memories.get(type));
	}

	// Set by whoever gives the mob its memory (the host, for a villager's job site); null erases.
	public <U> void setMemory(MemoryModuleType<U> type, @Nullable U value) {
		// Unlike the game, any kind is kept and never expires.
		if (value == null) {
			memories.remove(type);
		} else {
			memories.put(type, value);
		}
	}

	public <U> void eraseMemory(MemoryModuleType<U> type) {
		memories.remove(type);
	}
}
