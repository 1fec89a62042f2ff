// Stand-in for the game's net.minecraft.world.damagesource.DamageSource: what kind of damage, and who caused it.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

public class DamageSource {
	private final String msgId;
	private final @Nullable Entity causingEntity;

	public DamageSource(String msgId, @Nullable Entity causingEntity) {
		this.msgId = msgId;
		this.causingEntity = causingEntity;
	}

	@Override
	public String toString() {
		return "DamageSource[" + msgId + (causingEntity != null ? " by " + causingEntity : "") + "]";
	}
}
