package de.eltaza.villagerbrain;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

/**
 * Debug visibility: glow status via {@link #routineGlow(Villager)} and cartographer phase markers.
 */
public final class VillagerBrainDebug {
	/** Flip to false to disable all debug hooks at compile time. */
	public static final boolean ENABLED = true;

	private static boolean glowEnabled = false;

	private static final String TEAM_CARTOGRAPHER_EXPLORE = "vb_cart_y";

	private VillagerBrainDebug() {
	}

	/** Short-lived glow, only while glow is enabled. */
	public static void routineGlow(Villager villager) {
		routineGlow(villager, 45);
	}

	public static void routineGlow(Villager villager, int durationTicks) {
		// A glow request is ignored unless glow is toggled on, and also for null or dead
		// villagers.
		if (!ENABLED || !glowEnabled || villager == null || !villager.isAlive()) {
			return;
		}
		// Ambient and hidden particles with a visible icon keep the glow from spawning effect
		// particles; it lapses after durationTicks unless refreshed.
		villager.addEffect(new MobEffectInstance(MobEffects.GLOWING, durationTicks, 0, false, false, true));
	}

	/**
	 * While exploring: sends yellow dust particles and, if glow is enabled, adds the yellow team and glow.
	 * Otherwise removes the team and uses the routine glow; with glow off, clears the glow effect.
	 */
	public static void cartographerPhaseDebug(ServerLevel level, Villager villager, boolean exploring) {
		// The team is cleaned up on every call, so a villager leaves the yellow team once
		// exploring ends or glow is turned off.
		if (!ENABLED || villager == null || !villager.isAlive()) {
			return;
		}
		Scoreboard scoreboard = level.getServer().getScoreboard();
		if (exploring) {
			double px = villager.getX();
			double py = villager.getY() + villager.getBbHeight() * 0.65D;
			double pz = villager.getZ();
			// Packed ARGB colour at 0.85 scale; particles sit at 65 percent of the bounding box
			// height.
			DustParticleOptions dust = new DustParticleOptions(0xFFFFDC28, 0.85F);
			level.sendParticles(dust, px, py, pz, 10, 0.35D, 0.35D, 0.35D, 0.0D);
			if (glowEnabled) {
				joinCartographerExploreYellowTeam(scoreboard, villager);
				// Duration matches the routine glow, so it lapses unless the phase hook is called
				// again within 45 ticks.
				villager.addEffect(new MobEffectInstance(MobEffects.GLOWING, 45, 0, false, false, true));
			} else {
				removeCartographerExploreTeam(scoreboard, villager);
				villager.removeEffect(MobEffects.GLOWING);
			}
		} else {
			removeCartographerExploreTeam(scoreboard, villager);
			if (glowEnabled) {
				routineGlow(villager, 45);
			} else {
				villager.removeEffect(MobEffects.GLOWING);
			}
		}
	}

	private static void joinCartographerExploreYellowTeam(Scoreboard scoreboard, Villager villager) {
		PlayerTeam team = scoreboard.getPlayerTeam(TEAM_CARTOGRAPHER_EXPLORE);
		// Created lazily on first use; the prefix is cleared and the team colour sets the glow
		// outline colour.
		if (team == null) {
			team = scoreboard.addPlayerTeam(TEAM_CARTOGRAPHER_EXPLORE);
			team.setPlayerPrefix(Component.empty());
			team.setColor(ChatFormatting.YELLOW);
		}
		String holder = villager.getScoreboardName();
		// The membership check avoids re-adding a villager that is already on the team.
		if (!team.getPlayers().contains(holder)) {
			scoreboard.addPlayerToTeam(holder, team);
		}
	}

	private static void removeCartographerExploreTeam(Scoreboard scoreboard, Villager villager) {
		PlayerTeam team = scoreboard.getPlayerTeam(TEAM_CARTOGRAPHER_EXPLORE);
		if (team == null) {
			return;
		}
		String holder = villager.getScoreboardName();
		if (team.getPlayers().contains(holder)) {
			scoreboard.removePlayerFromTeam(holder, team);
		}
	}

	/** @return the new glow state */
	public static boolean toggleGlow() {
		// Only flips the flag; existing glow effects run out on their own or are removed by the
		// next phase call.
		glowEnabled = !glowEnabled;
		return glowEnabled;
	}

	public static boolean isGlowEnabled() {
		return glowEnabled;
	}
}
