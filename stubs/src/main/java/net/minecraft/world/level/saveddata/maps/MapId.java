// Stand-in for the game's net.minecraft.world.level.saveddata.maps.MapId: only what villagerbrain calls.
package net.minecraft.world.level.saveddata.maps;

/** Number of a filled map; its pixels live in a MapItemSavedData kept per server. */
public record MapId(int id) {
}
