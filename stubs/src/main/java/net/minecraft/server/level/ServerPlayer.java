// Stand-in for the game's net.minecraft.server.level.ServerPlayer: a player with an operator level.
package net.minecraft.server.level;

import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
	private int opLevel;

	public ServerPlayer(ServerLevel level, String name) {
		super(level, name);
	}

	// Nothing here changes a player's game mode: players stay in survival.
	public boolean isCreative() {
		return false;
	}

	public boolean isSpectator() {
		return false;
	}

	// 0 = not an operator, 1..4 = operator levels; the host's console sets it.
	public int getOpLevel() {
		return opLevel;
	}

	public void setOpLevel(int opLevel) {
		this.opLevel = opLevel;
	}

	public PermissionSet permissions() {
		return PermissionSet.ofOpLevel(opLevel);
	}

	@Override
	public String toString() {
		return super.toString() + "{op " + opLevel + "}";
	}
}
