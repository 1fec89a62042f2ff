// Stand-in for the game's net.minecraft.client.renderer.rendertype.RenderType: only what villagerbrain names.
package net.minecraft.client.renderer.rendertype;

/** A way of drawing vertices, here only by its name. */
public record RenderType(String name) {
}
