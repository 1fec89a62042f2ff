// Stand-in for the game's net.minecraft.client.renderer.entity.state.EntityRenderState: only what villagerbrain calls.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.EntityType;

import org.jspecify.annotations.Nullable;

/** What a renderer copied from its entity for one frame (world position, type, age). */
public class EntityRenderState {
	public @Nullable EntityType<?> entityType;
	public double x;
	public double y;
	public double z;
	public float ageInTicks;
}
