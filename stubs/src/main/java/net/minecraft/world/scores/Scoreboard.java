// Stand-in for the game's net.minecraft.world.scores.Scoreboard: only what villagerbrain calls.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** Teams by name, and which team each scoreboard name belongs to (at most one). */
public class Scoreboard {
	private final Map<String, PlayerTeam> teams = new LinkedHashMap<>();
	private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

	public PlayerTeam getPlayerTeam(String name) {
		return teams.get(name);
	}

	public PlayerTeam addPlayerTeam(String name) {
		if (teams.containsKey(name)) {
			throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
		}
		PlayerTeam team = new PlayerTeam(name);
		teams.put(name, team);
		return team;
	}

	public PlayerTeam getPlayersTeam(String holder) {
		return teamsByPlayer.get(holder);
	}

	/** Moves the holder into the team, leaving any team it was in. */
	public boolean addPlayerToTeam(String holder, PlayerTeam team) {
		PlayerTeam old = teamsByPlayer.get(holder);
		if (old == team) {
			return false;
		}
		if (old != null) {
			removePlayerFromTeam(holder, old);
		}
		teamsByPlayer.put(holder, team);
		team.players.add(holder);
		return true;
	}

	public void removePlayerFromTeam(String holder, PlayerTeam team) {
		if (teamsByPlayer.get(holder) != team) {
			throw new IllegalStateException("Player is either on another team or not on any team. Cannot remove from team '" + team.getName() + "'.");
		}
		teamsByPlayer.remove(holder);
		team.players.remove(holder);
	}
}
