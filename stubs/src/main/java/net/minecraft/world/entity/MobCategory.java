// Stand-in for the game's net.minecraft.world.entity.MobCategory: only what villagerbrain and the stand-in types use.
package net.minecraft.world.entity;

public enum MobCategory {
	CREATURE,
	MISC
}
