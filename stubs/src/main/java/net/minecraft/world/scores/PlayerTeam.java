// Stand-in for the game's net.minecraft.world.scores.PlayerTeam: only what villagerbrain calls.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.network.chat.Component;

/** A named team; members are scoreboard names. Membership is changed through the {@link Scoreboard}. */
public class PlayerTeam {
	private final String name;
	final Set<String> players = new LinkedHashSet<>();

	PlayerTeam(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Collection<String> getPlayers() {
		return Collections.unmodifiableSet(players);
	}

	// Nothing here shows team names or colours, so they are not kept.
	public void setPlayerPrefix(Component prefix) {
	}

	public void setColor(Optional<TeamColor> color) {
	}
}
