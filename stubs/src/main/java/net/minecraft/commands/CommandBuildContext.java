// Stand-in for the game's net.minecraft.commands.CommandBuildContext: handed to command registration; villagerbrain reads nothing from it.
package net.minecraft.commands;

/**
 * Empty here; the game's context hands out registry lookups for command arguments.
 */
public final class CommandBuildContext {
}
