// Stand-in for the game's net.minecraft.server.permissions.PermissionSet: what a player may do, from its operator level.
package net.minecraft.server.permissions;

public interface PermissionSet {
	boolean hasPermission(Permission permission);

	static PermissionSet ofOpLevel(int opLevel) {
		return permission -> opLevel >= permission.opLevel();
	}
}
