// Stand-in for the game's net.minecraft.sounds.SoundEvent: only what villagerbrain calls.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public record SoundEvent(Identifier location) {
	@Override
	public String toString() {
		return location.toString();
	}
}
