// Stand-in for the game's net.minecraft.client.renderer.entity.EntityRenderer: only what villagerbrain calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.PoseStack;
import net.minecraft.client.renderer.RecordingBuffer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

/**
 * Draws one entity type in two steps: extractRenderState copies what is needed from the entity
 * into a state, render draws from the state alone. render works in entity-local coordinates:
 * the pose is already translated to the entity's position.
 */
public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
	protected EntityRenderer(EntityRendererProvider.Context context) {
	}

	public abstract S createRenderState();

	public void extractRenderState(T entity, S state, float partialTick) {
		state.x = entity.getX();
		state.y = entity.getY();
		state.z = entity.getZ();
	}

	/** Draws nothing by default. */
	public void render(S state, PoseStack poseStack, RecordingBuffer buffer) {
	}

	/** One frame for the entity: a fresh state, extracted, rendered at the entity's position into the buffer. */
	public final S draw(T entity, float partialTick, RecordingBuffer buffer) {
		S state = createRenderState();
		extractRenderState(entity, state, partialTick);
		PoseStack pose = new PoseStack();
		pose.translate(state.x, state.y, state.z);
		render(state, pose, buffer);
		return state;
	}
}
