// Stand-in for the game's net.minecraft.core.particles.ParticleTypes: only what villagerbrain calls.
package net.minecraft.core.particles;

import net.minecraft.resources.Identifier;

public final class ParticleTypes {
	public static final SimpleParticleType SPLASH = simple("splash");
	// Used by the villager fishing bobber while a fish approaches and bites.
	public static final SimpleParticleType BUBBLE = simple("bubble");
	public static final SimpleParticleType FISHING = simple("fishing");

	private static SimpleParticleType simple(String name) {
		return new SimpleParticleType(Identifier.withDefaultNamespace(name));
	}
}
