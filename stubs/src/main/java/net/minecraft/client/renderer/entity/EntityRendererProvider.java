// Stand-in for the game's net.minecraft.client.renderer.entity.EntityRendererProvider: only what villagerbrain calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

/** Makes the renderer of one entity type, e.g. {@code SomeRenderer::new}. */
@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
	EntityRenderer<T, ?> create(Context context);

	/** What renderers are built with; the stand-in client has no shared resources to hand out. */
	final class Context {
	}
}
