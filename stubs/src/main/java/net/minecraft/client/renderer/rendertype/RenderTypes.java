// Stand-in for the game's net.minecraft.client.renderer.rendertype.RenderTypes: only what villagerbrain calls.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

/** The game's ready render types. */
public final class RenderTypes {
	private static final RenderType LINES = new RenderType("lines");

	/** Line segments: each two vertices make one. */
	public static RenderType lines() {
		return LINES;
	}

	/** Textured quads with cut-out transparency: each four vertices make one. */
	public static RenderType entityCutout(Identifier texture) {
		// A new but equal record on each call; the game memoizes one per texture.
		return new RenderType("entity_cutout " + texture);
	}
}
