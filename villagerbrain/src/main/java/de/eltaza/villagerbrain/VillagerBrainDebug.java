package de.eltaza.villagerbrain;

import java.util.Optional;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.TeamColor;

/**
 * Debug helpers. Exploring villagers always get a small yellow dust cloud so you can see
 * who is out mapping; GLOWING (and the yellow explore team) only while debug glow is on.
 */
public final class VillagerBrainDebug {

    public static final boolean ENABLED = true;

    private static boolean glowEnabled = false;

    /** Dedicated team so cartographers-in-explore pick up a distinct outline color. */
    private static final String TEAM_CARTOGRAPHER_EXPLORE = "vb_cart_y";

    private VillagerBrainDebug() {}

    /**
     * Short routine glow, only while debug glow is on.
     */
    public static void routineGlow(Villager villager) {
        routineGlow(villager, 45);
    }

    public static void routineGlow(Villager villager, int durationTicks) {
        if (!ENABLED || !glowEnabled || villager == null || !villager.isAlive()) {
            return;
        }
        villager.addEffect(new MobEffectInstance(MobEffects.GLOWING, durationTicks, 0, false, false, true));
    }

    /**
     * Per-phase debug. Exploring Cartographers: yellow dust + yellow team outline (when debug glow is on).
     * Not exploring: remove explore team; optional short routine glow if glow is on.
     */
    public static void cartographerPhaseDebug(ServerLevel level, Villager villager, boolean exploring) {
        if (!ENABLED || villager == null || !villager.isAlive()) {
            return;
        }
        var scoreboard = level.getServer().getScoreboard();
        if (exploring) {
            double y = villager.getY() + villager.getBbHeight() * 0.65;
            // Color packed as 0xAARRGGBB with full alpha; the particle is yellow dust at scale
            // 0.85.
            DustParticleOptions dust = new DustParticleOptions(0xFFFFDC28, 0.85f);
            // Ten particles spread 0.35 blocks on each axis around a point at 65% of the
            // villager's height, speed 0.
            level.sendParticles(dust, villager.getX(), y, villager.getZ(), 10, 0.35, 0.35, 0.35, 0.0);
            // The dust cloud is sent even with debug glow off, so exploring stays visible; only
            // the outline and team are cleared.
            if (!glowEnabled) {
                removeCartographerExploreTeam(scoreboard, villager);
                villager.removeEffect(MobEffects.GLOWING);
                return;
            }
            joinCartographerExploreYellowTeam(scoreboard, villager);
            // 45-tick glow, ambient off and particles hidden, so it fades unless this is called
            // again each phase.
            villager.addEffect(new MobEffectInstance(MobEffects.GLOWING, 45, 0, false, false, true));
        } else {
            // Leaving explore always drops the villager from the yellow team so its outline color
            // reverts.
            removeCartographerExploreTeam(scoreboard, villager);
            if (!glowEnabled) {
                villager.removeEffect(MobEffects.GLOWING);
            } else {
                routineGlow(villager, 45);
            }
        }
    }

    private static void joinCartographerExploreYellowTeam(Scoreboard scoreboard, Villager villager) {
        PlayerTeam team = scoreboard.getPlayerTeam(TEAM_CARTOGRAPHER_EXPLORE);
        // The team is created lazily on first use and reused afterwards, keyed by its fixed name.
        if (team == null) {
            team = scoreboard.addPlayerTeam(TEAM_CARTOGRAPHER_EXPLORE);
            team.setPlayerPrefix(Component.empty());
            team.setColor(Optional.of(TeamColor.YELLOW));
        }
        String holder = villager.getScoreboardName();
        // Membership is checked first so repeated calls each phase do not re-add the same holder.
        if (!team.getPlayers().contains(holder)) {
            scoreboard.addPlayerToTeam(holder, team);
        }
    }

    private static void removeCartographerExploreTeam(Scoreboard scoreboard, Villager villager) {
        PlayerTeam team = scoreboard.getPlayerTeam(TEAM_CARTOGRAPHER_EXPLORE);
        // No team means no villager was ever added, so there is nothing to remove.
        if (team == null) {
            return;
        }
        String holder = villager.getScoreboardName();
        if (team.getPlayers().contains(holder)) {
            scoreboard.removePlayerFromTeam(holder, team);
        }
    }

    /**
     * Flips global state shared by all villagers and returns the new value.
     */
    public static boolean toggleGlow() {
        glowEnabled = !glowEnabled;
        return glowEnabled;
    }

    public static boolean isGlowEnabled() {
        return glowEnabled;
    }
}
