// Stand-in for the game's net.minecraft.world.scores.Scoreboard: only what villagerbrain calls.
package net.minecraft.world.scores;

import java.util.LinkedHashMap;
import java.util.Map;

/** Teams by name; villagerbrain makes one team and checks membership before it adds or removes. */
public class Scoreboard {
	private final Map<String, PlayerTeam> teams = new LinkedHashMap<>();

	public PlayerTeam getPlayerTeam(String name) {
		return teams.get(name);
	}

	public PlayerTeam addPlayerTeam(String name) {
		// A taken name replaces the team here, while the game throws.
		PlayerTeam team = new PlayerTeam(name);
		teams.put(name, team);
		return team;
	}

	public boolean addPlayerToTeam(String holder, PlayerTeam team) {
		return team.players.add(holder);
	}

	public void removePlayerFromTeam(String holder, PlayerTeam team) {
		team.players.remove(holder);
	}
}
