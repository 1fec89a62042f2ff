// Stand-in for the game's net.minecraft.core.particles.SimpleParticleType: only what villagerbrain calls.
package net.minecraft.core.particles;

import net.minecraft.resources.Identifier;

/** A particle with no options besides its type. */
public final class SimpleParticleType implements ParticleOptions {
	private final Identifier id;

	public SimpleParticleType(Identifier id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return id.toString();
	}
}
