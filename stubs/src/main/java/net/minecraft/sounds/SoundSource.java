// Stand-in for the game's net.minecraft.sounds.SoundSource: only what villagerbrain calls.
package net.minecraft.sounds;

/** The mixer category a sound plays in. */
public enum SoundSource {
	BLOCKS, NEUTRAL
}
