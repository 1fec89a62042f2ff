// Stand-in for the game's net.minecraft.sounds.SoundEvents: only what villagerbrain calls.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public final class SoundEvents {
	public static final SoundEvent BARREL_OPEN = sound("block.barrel.open");
	public static final SoundEvent FISHING_BOBBER_THROW = sound("entity.fishing_bobber.throw");
	// Used by the villager fishing bobber on a bite and on reel-in.
	public static final SoundEvent FISHING_BOBBER_SPLASH = sound("entity.fishing_bobber.splash");
	public static final SoundEvent FISHING_BOBBER_RETRIEVE = sound("entity.fishing_bobber.retrieve");

	private static SoundEvent sound(String name) {
		return new SoundEvent(Identifier.withDefaultNamespace(name));
	}
}
