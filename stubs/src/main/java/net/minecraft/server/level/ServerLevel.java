// Stand-in for the game's net.minecraft.server.level.ServerLevel: only what villagerbrain calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/** A level run by the server: it ticks its entities. */
public class ServerLevel extends Level {
	private final MinecraftServer server;

	public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
		super(dimension);
		this.server = server;
	}

	public MinecraftServer getServer() {
		return server;
	}

	/**
	 * One game tick: advances the game time and the day clock, ticks every entity that was here at
	 * the start and is not removed, drops removed entities, then ticks the block entities.
	 */
	public void tick() {
		setGameTime(getGameTime() + 1);
		setOverworldClockTime(getOverworldClockTime() + 1);
		for (Entity entity : new ArrayList<>(entities.values())) {
			if (!entity.isRemoved()) {
				entity.tick();
			}
		}
		entities.values().removeIf(Entity::isRemoved);
		for (BlockEntity blockEntity : new ArrayList<>(blockEntities.values())) {
			blockEntity.serverTick();
		}
	}

	/** The players in this level. */
	public List<ServerPlayer> players() {
		List<ServerPlayer> out = new ArrayList<>();
		for (Entity e : entities.values()) {
			if (e instanceof ServerPlayer player && !player.isRemoved()) {
				out.add(player);
			}
		}
		return out;
	}

	/** Shows a particle burst to clients; here it is written to the effect log. Returns the count sent. */
	public int sendParticles(ParticleOptions particle, double x, double y, double z, int count,
			double xDist, double yDist, double zDist, double speed) {
		logEffect(String.format(Locale.ROOT, "t=%d particle %s x%d at %.2f %.2f %.2f spread %.2f %.2f %.2f speed %.2f",
				getGameTime(), particle, count, x, y, z, xDist, yDist, zDist, speed));
		// The game returns the number of players the burst reached, not the particle count.
		return count;
	}
}
