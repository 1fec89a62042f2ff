// Stand-in for the game's net.minecraft.world.entity.EquipmentSlot: only what villagerbrain calls.
package net.minecraft.world.entity;

/**
 * The game has more slots than these, such as BODY.
 */
public enum EquipmentSlot {
	MAINHAND,
	OFFHAND,
	FEET,
	LEGS,
	CHEST,
	HEAD
}
