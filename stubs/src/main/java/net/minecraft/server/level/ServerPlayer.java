// Stand-in for the game's net.minecraft.server.level.ServerPlayer: a player with a game mode and an operator level.
package net.minecraft.server.level;

import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
	// The game's GameType values (the real enum lives in the level package).
	public enum GameMode {
		SURVIVAL,
		CREATIVE,
		ADVENTURE,
		SPECTATOR
	}

	private GameMode gameMode = GameMode.SURVIVAL;
	private int opLevel;

	public ServerPlayer(ServerLevel level, String name) {
		super(level, name);
	}

	public GameMode getGameMode() {
		return gameMode;
	}

	public void setGameMode(GameMode gameMode) {
		this.gameMode = gameMode;
	}

	public boolean isCreative() {
		return gameMode == GameMode.CREATIVE;
	}

	public boolean isSpectator() {
		return gameMode == GameMode.SPECTATOR;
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
		return super.toString() + "{" + gameMode + ", op " + opLevel + "}";
	}
}
