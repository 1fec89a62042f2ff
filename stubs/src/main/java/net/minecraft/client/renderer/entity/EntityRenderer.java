// Stand-in for the game's net.minecraft.client.renderer.entity.EntityRenderer: only what villagerbrain calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.world.entity.Entity;

/**
 * Draws one entity type in two steps: extractRenderState copies what is needed from the entity
 * into a state, submit hands the drawing for that state to the collector. submit works in
 * entity-local coordinates: the pose is already translated to the entity's position.
 */
public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
	protected EntityRenderer(EntityRendererProvider.Context context) {
	}

	public abstract S createRenderState();

	public void extractRenderState(T entity, S state, float partialTick) {
		// partialTick is ignored and the current position copied, where the game interpolates from
		// the previous tick.
		state.x = entity.getX();
		state.y = entity.getY();
		state.z = entity.getZ();
	}

	/** Submits nothing by default. */
	public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
	}

	/** One frame for the entity: a fresh state, extracted, submitted at the entity's position to the collector. */
	public final S draw(T entity, float partialTick, SubmitNodeCollector collector) {
		S state = createRenderState();
		extractRenderState(entity, state, partialTick);
		PoseStack pose = new PoseStack();
		pose.translate(state.x, state.y, state.z);
		submit(state, pose, collector, new CameraRenderState());
		return state;
	}
}
