// Stand-in for the game's net.minecraft.world.entity.MoverType: why an entity moves (for Entity.move).
package net.minecraft.world.entity;

public enum MoverType {
	/**
	 * Only SELF here; the game also has PLAYER, PISTON and others.
	 */
	SELF
}
