// Stand-in for the game's net.minecraft.client.renderer.texture.OverlayTexture: only what villagerbrain calls.
package net.minecraft.client.renderer.texture;

/**
 * NO_OVERLAY is 0 here; in the game it is a packed, nonzero overlay coordinate.
 */
public final class OverlayTexture {
	/** The overlay that tints nothing (no hurt flash); the stand-in client does not read it. */
	public static final int NO_OVERLAY = 0;
}
