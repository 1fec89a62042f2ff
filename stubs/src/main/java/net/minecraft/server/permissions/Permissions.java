// Stand-in for the game's net.minecraft.server.permissions.Permissions: only what villagerbrain calls.
package net.minecraft.server.permissions;

public final class Permissions {
	public static final Permission COMMANDS_MODERATOR = new Permission(1);
}
