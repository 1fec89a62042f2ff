// Stand-in for the game's net.minecraft.client.renderer.entity.state.EntityRenderState: only what villagerbrain calls.
package net.minecraft.client.renderer.entity.state;

/** What a renderer copied from its entity for one frame (its world position and light). */
public class EntityRenderState {
	public double x;
	public double y;
	public double z;
	/** Packed block and sky light; the stand-in level has no light, so it stays 0. */
	public int lightCoords;
}
