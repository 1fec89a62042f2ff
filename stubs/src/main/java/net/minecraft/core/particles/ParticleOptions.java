// Stand-in for the game's net.minecraft.core.particles.ParticleOptions: only what villagerbrain calls.
package net.minecraft.core.particles;

/** What a level is asked to show; its toString names it in the level's effect log. */
public interface ParticleOptions {
}
