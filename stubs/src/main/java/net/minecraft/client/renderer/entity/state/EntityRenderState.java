// Stand-in for the game's net.minecraft.client.renderer.entity.state.EntityRenderState: only what villagerbrain calls.
package net.minecraft.client.renderer.entity.state;

/** What a renderer copied from its entity for one frame (its world position). */
public class EntityRenderState {
	public double x;
	public double y;
	public double z;
}
