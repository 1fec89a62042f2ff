// Stand-in for the game's net.minecraft.core.particles.DustParticleOptions: only what villagerbrain calls.
package net.minecraft.core.particles;

import java.util.Locale;

/** Coloured dust; the colour is packed as 0xAARRGGBB. */
public record DustParticleOptions(int color, float scale) implements ParticleOptions {
	@Override
	public String toString() {
		return String.format(Locale.ROOT, "minecraft:dust #%06x scale %.2f", color & 0xFFFFFF, scale);
	}
}
