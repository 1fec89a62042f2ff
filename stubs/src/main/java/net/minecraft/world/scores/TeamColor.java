// Stand-in for the game's net.minecraft.world.scores.TeamColor: only what villagerbrain calls.
package net.minecraft.world.scores;

/** The colour a team's members are outlined and named in. */
public enum TeamColor {
	YELLOW
}
