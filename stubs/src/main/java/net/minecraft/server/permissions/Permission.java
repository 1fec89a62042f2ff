// Stand-in for the game's net.minecraft.server.permissions.Permission: a named right that needs an operator level.
package net.minecraft.server.permissions;

public record Permission(int opLevel) {
}
