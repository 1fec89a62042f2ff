// Stand-in for the game's net.minecraft.world.entity.player.Player: a named living entity (offline UUID from the name).
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
	private final String name;

	protected Player(Level level, String name) {
		super(EntityTypes.PLAYER, level);
		this.name = name;
		this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	// A player is moved by its client (here: the host), so the server gives it no gravity.
	@Override
	protected double getDefaultGravity() {
		return 0.0D;
	}

	@Override
	public Component getName() {
		return Component.literal(name);
	}

	@Override
	public String getScoreboardName() {
		return name;
	}
}
